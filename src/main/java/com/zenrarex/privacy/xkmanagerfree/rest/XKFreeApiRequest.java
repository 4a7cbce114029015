/*
 * Declares the manager-side REST endpoints as a Retrofit service interface. Each method returns a
 * Call that the caller runs; responses come back as Gson-annotated models or a raw ResponseBody.
 * Most routes put a numeric manager id, and for per-child data an agent id, into the path from
 * long values. Methods that send data take a prebuilt RequestBody, so the caller builds the JSON
 * itself.
 */
package com.zenrarex.privacy.xkmanagerfree.rest;

import com.zenrarex.privacy.xkmanagerfree.rest.model.AgentList;
import com.zenrarex.privacy.xkmanagerfree.rest.model.AgentSettings;
import com.zenrarex.privacy.xkmanagerfree.rest.model.Dashboard;
import com.zenrarex.privacy.xkmanagerfree.rest.model.LoginResult;
import com.zenrarex.privacy.xkmanagerfree.rest.model.Notices;
import com.zenrarex.privacy.xkmanagerfree.rest.model.Policies;
import com.zenrarex.privacy.xkmanagerfree.rest.model.Profile;
import com.zenrarex.privacy.xkmanagerfree.rest.model.Report;
import com.zenrarex.privacy.xkmanagerfree.rest.model.SignInResult;
import com.zenrarex.privacy.xkmanagerfree.rest.model.TemporaryResult;
import com.zenrarex.privacy.xkmanagerfree.rest.model.TimeResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface XKFreeApiRequest {
    /**
     * These paths start with a slash, so Retrofit resolves them from the host root and drops any
     * path in the base URL. Routes without a leading slash are appended to the base URL's path
     * instead. The two forms only agree when the base URL has no path.
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/managers/signin")
    Call<SignInResult> getSignIn(@Body RequestBody requestBody);

    @Headers("Content-Type: application/json")
    @POST("/v1/managers/login")
    Call<LoginResult> getLogin(@Body RequestBody requestBody);

    @GET("/v1/managers/{manager}/agents")
    @Headers("Content-Type: application/json")
    Call<AgentList> getAgents(@Path("manager") long manager);

    /**
     * Retrofit applies a Content-Type declared in Headers as the media type of the body,
     * overriding whatever type the RequestBody was built with.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/managers/{manager}/link")
    Call<ResponseBody> setLink(@Path("manager") long manager, @Body RequestBody requestBody);

    /**
     * Returns a raw ResponseBody, which the caller must read or close to release the connection.
     */
    @DELETE("v1/managers/{manager}/link/{agent}")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> deleteLink(@Path("manager") long manager, @Path("agent") long agent);

    @Headers("Content-Type: application/json")
    @PATCH("v1/managers/{manager}/profile")
    Call<ResponseBody> setProfile(@Path("manager") long manager, @Body RequestBody requestBody);

    @GET("v1/managers/{manager}/profile")
    Call<Profile> getProfile(@Path("manager") long manager);

    @Headers("Content-Type: application/json")
    @PATCH("v1/managers/{manager}/password")
    Call<ResponseBody> setPassword(@Path("manager") long manager, @Body RequestBody requestBody);

    /**
     * This is the only password route without a manager segment in its path.
     */
    @Headers("Content-Type: application/json")
    @PATCH("v1/password")
    Call<ResponseBody> initPassword(@Body RequestBody requestBody);

    // Settings for an agent
    @GET("v1/managers/{manager}/agents/{agent}/settings")
    Call<AgentSettings> getSettings(@Path("manager") long manager, @Path("agent") long agent);

    @Headers("Content-Type: application/json")
    @PATCH("v1/managers/{manager}/agents/{agent}/settings")
    Call<ResponseBody> setSettings(@Path("manager") long manager, @Path("agent") long agent, @Body RequestBody requestBody);

    @Headers("Content-Type: application/json")
    @PATCH("v1/managers/{manager}/agents/{agent}/state")
    Call<ResponseBody> setState(@Path("manager") long manager, @Path("agent") long agent, @Body RequestBody requestBody);

    @Headers("Content-Type: application/json")
    @POST("v1/managers/{manager}/agents/{agent}/temporaries")
    Call<TemporaryResult> setTemporaries(@Path("manager") long manager, @Path("agent") long agent, @Body RequestBody requestBody);

    // Dashboard for an agent
    @GET("v1/managers/{manager}/agents/{agent}/dashboard")
    Call<Dashboard> getDashboard(@Path("manager") long manager, @Path("agent") long agent);

    /**
     * Returns the response bytes unparsed as a ResponseBody instead of a model.
     */
    @GET("v1/managers/{manager}/agents/{agent}/capture")
    Call<ResponseBody> getCapture(@Path("manager") long manager, @Path("agent") long agent);
    // Used time for an agent
    @GET("v1/managers/{manager}/agents/{agent}/dashboard/time")
    @Headers("Content-Type: application/json")
    Call<TimeResponse> requestTime(@Path("manager") long manager, @Path("agent") long agent);

    // Reports for an agent
    @GET("/v1/managers/{manager}/agents/{agent}/reports")
    Call<Report> getReports(@Path("manager") long manager, @Path("agent") long agent, @Query("date") String date);

    /**
     * This overload adds the field query on the same path. Retrofit leaves out any query parameter
     * whose argument is null, so passing null for field sends the same request as the
     * three-argument form.
     */
    @GET("/v1/managers/{manager}/agents/{agent}/reports")
    Call<Report> getReports(@Path("manager") long manager, @Path("agent") long agent, @Query("date") String date, @Query("field") String field);

    // Policies for an agent
    @GET("/v1/managers/{manager}/agents/{agent}/policies")
    Call<Policies> getPolicies(@Path("manager") long manager, @Path("agent") long agent, @Query("start") String start, @Query("end") String end);
    // notices for all
    @GET("v1/notices")
    Call<Notices> getNotices();
}
