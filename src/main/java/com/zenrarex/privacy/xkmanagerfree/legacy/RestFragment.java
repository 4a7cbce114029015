/*
 * Fragment version of RestActivity that receives Retrofit API callbacks on top of BaseFragment's
 * helpers. onSuccess and onError are no-ops for subclasses to override, and a failure hides
 * progress and shows a message. checkResponse validates a token through the app and sends the user
 * to login on four error codes.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy;

import android.content.DialogInterface;

import java.net.UnknownHostException;

import com.zenrarex.privacy.xkmanagerfree.ApiResult;
import com.zenrarex.privacy.xkmanagerfree.AppConstants;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiCallback;
import retrofit2.Call;
import retrofit2.Response;

/**
 * A Rest enabled BaseFragment
 * <p/>
 */
public abstract class RestFragment<APIResult> extends BaseFragment
        implements AppConstants, ApiCallback.FailureListener<APIResult>,
        ApiCallback.ProgressListener, ApiCallback.ErrorListener<APIResult>, ApiCallback.SuccessListener<APIResult> {

    @Override
    public void onSuccess(Call<APIResult> call, Response<APIResult> response) {

    }

    @Override
    public void onError(Call<APIResult> call, Response<APIResult> response, int code, String message, String rawData) {

    }

    @Override
    public void notifyFailure(Call<APIResult> call, Throwable throwable) {

        // Posts the hide message, so progress goes away when the handler processes it, before or
        // along with the message dialog.
        dismissProgress();

        try {
            if (throwable != null) {
                String msg = throwable.getMessage();
                if (throwable instanceof UnknownHostException) {
                    // A host that cannot be resolved is shown as the network error string instead
                    // of the exception text.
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

    @Override
    public void hideProgress() {

    }

    /**
     * Returns false for ERROR_INVALID_TOKEN, ERROR_TOKEN_EXPIRED, ERROR_EXCEPTION_CODE and
     * ERROR_UNKNOWN_CODE. Any other code lets the caller continue.
     */
    protected boolean checkResponse(String token) {

        boolean shouldContinue = true;
        ApiResult apiResult = getAppInstance().validateToken(token);
        // ERROR_INVALID_TOKEN logs out at once with no dialog. The other three codes show the
        // result message with an OK button and log out only when it is tapped. Every blocking case
        // hides progress first and returns false, and any other code returns true.
        switch (apiResult.getCode()) {
            case ERROR_INVALID_TOKEN:
                dismissProgress();
                forceLogout();
                shouldContinue = false;
                break;
            case ERROR_TOKEN_EXPIRED:
            case ERROR_EXCEPTION_CODE:
            case ERROR_UNKNOWN_CODE:
                dismissProgress();
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        forceLogout();
                    }
                };
                String message = apiResult.getMessage();
                showDialogWithButton(message, getString(R.string.common_ok), listener);

                shouldContinue = false;
                break;


        }

        return shouldContinue;
    }
}
