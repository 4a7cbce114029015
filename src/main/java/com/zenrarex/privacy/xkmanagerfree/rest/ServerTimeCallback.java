package com.zenrarex.privacy.xkmanagerfree.rest;

import com.zenrarex.privacy.xkmanagerfree.legacy.BaseActivity;

import java.util.Date;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Response;

public class ServerTimeCallback<T> extends ApiCallback<T> {
    public ServerTimeCallback(BaseActivity context) {
        super(context);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Listeners run first. The stored date changes only after them, and only on a successful
        // response.
        super.onResponse(call, response);
        if (response.isSuccessful()) {
            try {
                Headers headers = response.headers();
                Date serverDate = headers.getDate("Date");
                // OkHttp returns null for a missing or unparsable Date header rather than
                // throwing, so null can reach setLastDate.
                this.getContext().getApp().setLastDate(serverDate);
            } catch (Exception e) {
                // Runs only when reading the header or storing the date throws.
                this.getContext().getApp().setLastDate(null);
            }
        }

    }
}
