/*
 * Gson model for the sign-in response: a single result string, null when absent.
 */
package com.zenrarex.privacy.xkmanagerfree.rest.model;

import com.google.gson.annotations.SerializedName;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;

public class SignInResult implements ApiKeys {
    @SerializedName(resultKey)
    String result;

    public String getResult() { return result; }
}
