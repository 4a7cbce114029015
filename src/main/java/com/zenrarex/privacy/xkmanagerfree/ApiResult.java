/*
 * Pairs a numeric result code with an optional message; validateToken returns one for each token
 * check.
 */
package com.zenrarex.privacy.xkmanagerfree;

public class ApiResult {
    int code;
    String message;

    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
