/*
 * OkHttp interceptor that rebuilds each outgoing request with its Authorization header set to the
 * stored token, replacing any value already there, and passes the copy on down the chain.
 */
package com.zenrarex.privacy.xkmanagerfree.rest.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the token as the Authorization header of every request.
 */
public class AuthHeaderInterceptor implements Interceptor {
    private final String token;

    public AuthHeaderInterceptor(String token) {
        this.token = token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Authorization", token)
                .build();
        return chain.proceed(request);
    }
}
