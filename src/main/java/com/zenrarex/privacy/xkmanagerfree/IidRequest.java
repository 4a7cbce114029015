package com.zenrarex.privacy.xkmanagerfree;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The push service's instance-info request: the topics an instance token is subscribed to.
 */
public interface IidRequest {
    @GET("/iid/info/{token}?details=true")
    Call<ResponseBody> getInfo(@Path("token") String token);
}
