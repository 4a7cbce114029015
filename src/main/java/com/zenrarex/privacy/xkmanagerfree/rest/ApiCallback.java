/*
 * Splits Retrofit's single Callback into optional listeners that are set through setters after
 * construction. onResponse first hides progress, then sends 2xx responses to the success listener
 * and other statuses to the error listener, along with the status code, a message taken from the
 * body's error field and the raw body text. Transport failures reach the failure listener through
 * onFailure. Any listener left null is skipped. The activity is kept only for subclasses, through
 * getContext.
 */
package com.zenrarex.privacy.xkmanagerfree.rest;

import com.zenrarex.privacy.xkmanagerfree.legacy.BaseActivity;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallback<T> implements ApiKeys, Callback<T> {

    public interface SuccessListener<T> {
        void onSuccess(Call<T> call, Response<T> response);
    }
    public interface ErrorListener<T> {
        void onError(Call<T> call, Response<T> response, int code, String message, String rawData);
    }
    public interface FailureListener<T> {
        void notifyFailure(Call<T> call, Throwable t );
    }
    public interface ProgressListener {
        void hideProgress();
    }


    private BaseActivity context = null;
    private SuccessListener<T> successCallback = null;
    private ErrorListener<T> errorCallback = null;
    private FailureListener<T> failureCallback = null;
    private ProgressListener progressCallback = null;

    public ApiCallback(BaseActivity context) {
        this.context = context;
    }

    public void setSuccessCallback(SuccessListener<T> successCallback) {
        this.successCallback = successCallback;
    }
    public void setErrorCallback(ErrorListener<T> errorCallback) {
        this.errorCallback = errorCallback;
    }
    public void setFailureCallback(FailureListener<T> failureCallback) {
        this.failureCallback = failureCallback;
    }
    public void setProgressCallback(ProgressListener progressCallback) {
        this.progressCallback = progressCallback;
    }

    protected BaseActivity getContext() {
        return this.context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Progress is hidden before the status check, so it goes away on both success and error
        // statuses; onFailure does not hide it.
        if ( this.progressCallback != null ) this.progressCallback.hideProgress();
        if ( response.isSuccessful() ) {
            if ( this.successCallback != null ) this.successCallback.onSuccess(call, response);
        } else {
            int code = response.code();
            String rawData = null, message = null;
            try {
                // If reading or parsing throws (for example, a body that is not a JSON object, or
                // an error value that is not a string), message becomes the exception's toString
                // and rawData keeps the text if it was read. A parsed object with no error field
                // gives a null message and no exception.
                rawData = response.errorBody().string();
                JSONObject respBody = (JSONObject)new JSONParser().parse(rawData);
                message = (String) respBody.get(errorKey);
            } catch (Exception e) {
                message = e.toString();
            }
            if ( this.errorCallback != null ) this.errorCallback.onError(call, response, code, message, rawData);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if ( this.failureCallback != null ) this.failureCallback.notifyFailure(call, t);
    }
}
