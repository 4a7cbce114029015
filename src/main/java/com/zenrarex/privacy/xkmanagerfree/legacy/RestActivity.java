/*
 * Activity base that receives Retrofit API callbacks for one result type. onSuccess and onError do
 * nothing, so subclasses override them to handle responses. A failure hides the loading dialog and
 * shows a message, and checkResponse validates a token through the app and blocks the caller on
 * three error codes. After that block, a dialog leads to a forced logout.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.UnknownHostException;

import com.zenrarex.privacy.xkmanagerfree.ApiResult;
import com.zenrarex.privacy.xkmanagerfree.AppConstants;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiCallback;
import retrofit2.Call;
import retrofit2.Response;

/**
 * An abstract RestActivity
 * <p/>
 */
public abstract class RestActivity<APIResult> extends BaseActivity
        implements AppConstants, ApiCallback.FailureListener<APIResult>,
        ApiCallback.ProgressListener, ApiCallback.ErrorListener<APIResult>, ApiCallback.SuccessListener<APIResult> {

    @Override
    public void onSuccess(Call<APIResult> call, Response<APIResult> response) {

    }

    @Override
    public void onError(Call<APIResult> call, Response<APIResult> response, int code, String message, String rawData) {

    }

    @Override
    public void hideProgress() {
        // Progress callbacks close the activity's loading dialog.
        hideLoadingDialog();
    }

    @Override
    public void notifyFailure(Call<APIResult> call, Throwable throwable) {
        hideLoadingDialog();

        // UnknownHostException gets the network error string, any other throwable shows its own
        // message (which may be null), and a null throwable gets the unknown-error string. The
        // catch shows the message of any exception thrown while doing this.
        try {
            if (throwable != null) {
                String msg = throwable.getMessage();
                if (throwable instanceof UnknownHostException) {
                    msg = getString(R.string.ErrorMessageNetworkConnect);
                }
                showMessage(msg);
            } else {
                showMessage(getString(R.string.AlertUnknwoError));
            }
        } catch (Exception e) {
            showMessage(e.getMessage());
        }
    }

    /**
     * Returns false for ERROR_TOKEN_EXPIRED, ERROR_EXCEPTION_CODE and ERROR_UNKNOWN_CODE, and the
     * caller should then stop. Any other code lets processing continue.
     */
    protected boolean checkResponse(String token) {
        boolean shouldContinue = true;
        ApiResult apiResult = getApp().validateToken(token);
        // Only the three codes below stop processing. Any other code returns true, and that
        // includes ERROR_INVALID_TOKEN, which RestFragment does stop on.
        switch (apiResult.getCode()) {
            case ERROR_TOKEN_EXPIRED:
                shouldContinue = false;
                break;
            case ERROR_EXCEPTION_CODE:
                shouldContinue = false;
                break;
            case ERROR_UNKNOWN_CODE:
                shouldContinue = false;
                break;
        }

        if (!shouldContinue) {
            // The loading dialog closes before the alert appears, and the forced logout starts
            // only when the user taps the button.
            hideLoadingDialog();
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startLoginActivityForceLogout();
                }
            };
            String message = apiResult.getMessage();
            showDialogWithListener(message, getString(R.string.common_ok), listener);
        }

        return shouldContinue;
    }

    protected boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, which gives a null NetworkInfo, counts as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
