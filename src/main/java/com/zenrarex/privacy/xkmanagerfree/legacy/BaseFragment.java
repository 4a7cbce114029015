/*
 * Page fragment base that sends progress and popup-dialog requests through a Handler, and forwards
 * app-wide services to the Application object: API clients, the clock, fonts, stored values and
 * click logging. showProgress, dismissProgress, showFullDialog and dismissDialog only post
 * messages. MessageHandler then reads and writes the shared fields dialogBuilder, dialog,
 * progressDialog and refreshLayout when it handles them. If a refresh layout has been set,
 * progress shows as that layout's refreshing spinner instead of a ProgressDialog. Both login
 * helpers start LoginActivity in a new task that clears the current one.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.XKManagerApplication;
import com.zenrarex.privacy.xkmanagerfree.rest.XKFreeApiRequest;
import com.zenrarex.privacy.xkmanagerfree.ui.PopupDialog;
import com.zenrarex.privacy.xkmanagerfree.ui.account.LoginActivity;
import com.zenrarex.privacy.xkmanagerfree.ui.widget.hsfragmentpager.HsFragmentPager;

/**
 * A page fragment with progress and dialog helpers
 * <p/>
 */
public abstract class BaseFragment extends HsFragmentPager.PageFragment {
    private static final int MSG_SHOW_PROGRESS = 100100;
    private static final int MSG_HIDE_PROGRESS = 100101;
    private static final int MSG_SHOW_DIALOG = 12345;
    private static final int MSG_DISMISS_DIALOG = 12346;
    ProgressDialog progressDialog;
    SwipeRefreshLayout refreshLayout;

    PopupDialog dialog;
    PopupDialog.PopupDialogBuilder dialogBuilder;

    /**
     * Created with the no-argument Handler constructor during construction, so it is bound to the
     * looper of the thread that builds the fragment, and messages are handled there in the order
     * they were sent.
     */
    private MessageHandler handler = new MessageHandler();

    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String message;
            switch (msg.what) {
                case MSG_SHOW_DIALOG:
                    // A dialog that is still showing is dismissed and dropped, so repeated show
                    // requests replace the popup instead of stacking it; if dialogBuilder is null,
                    // nothing new is shown.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (dialogBuilder != null) {
                        // The builder is read when the message is handled, not when it was posted.
                        // If showFullDialog runs twice before either message is handled, both
                        // messages build from the second builder, and the second message dismisses
                        // the first copy and shows another.
                        dialog = dialogBuilder.create();
                        dialog.show();
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
                case MSG_SHOW_PROGRESS:
                    // A refresh layout takes the place of the progress dialog
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(true);
                    } else {
                        // The object carried by the message is the text given to showProgress, and
                        // it may be null.
                        message = (String) msg.obj;
                        // An open progress dialog is closed before a new one opens, so calling
                        // showProgress twice leaves one dialog, not two.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        progressDialog = ProgressDialog.show(getContext(), null, message);
                    }
                    break;
                case MSG_HIDE_PROGRESS:
                    // Hiding takes the same branch as showing only if refreshLayout did not change
                    // between the two messages.
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                    break;
            }
        }
    }

    protected XKManagerApplication getAppInstance() {
        // The fragment must be attached so getContext is non-null, and the application context
        // must be an XKManagerApplication or the cast throws.
        return (XKManagerApplication) (getContext().getApplicationContext());
    }

    protected XKFreeApiRequest getApiRequest() {
        return getAppInstance().createApi();
    }

    protected XKFreeApiRequest getApiRequest(String token) {
        return getAppInstance().createApiForUrl(token);
    }

    protected long getCurrentTime() {
        return getAppInstance().getCurrentTime();
    }

    protected void showProgress(String message) {
        handler.sendMessage(handler.obtainMessage(MSG_SHOW_PROGRESS, message));
    }

    protected void dismissProgress() {
        handler.sendMessage(handler.obtainMessage(MSG_HIDE_PROGRESS));
    }

    /**
     * A non-null layout makes later progress messages drive its spinner instead of a dialog;
     * passing null switches back to ProgressDialog.
     */
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    protected void forceLogout() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // The forced-logout extra is the only difference from goToLogin.
        intent.putExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA, true);

        // NEW_TASK together with CLEAR_TASK removes the existing task, so Back from the login
        // screen cannot return here.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    protected void goToLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);

        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        // Goes through the host activity, so the fragment must be attached or getActivity returns
        // null.
        getActivity().startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Because the activity starts the request, the result goes to the activity's
        // onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(intent, requestCode);
    }

    public boolean logButtonClick(int resId) {
        return getAppInstance().logButtonClick(resId);
    }

    public Typeface getBoldTypeface() {
        return getAppInstance().getBoldFont();
    }

    public Typeface getRegularTypeface() {
        return getAppInstance().getRegularFont();
    }

    /**
     * Every dialog helper ends in showFullDialog and passes null for the parts it does not set.
     */
    public void showMessage(String message) {
        showFullDialog(null, message, null, null, null);
    }

    public void showDialog(String title, String message) {
        showFullDialog(title, message, null, null, null);
    }

    public void showDialogWithButton(String caption, String buttonTitle, DialogInterface.OnClickListener listener) {

        showFullDialog(null, caption, buttonTitle, null, listener);
    }

    public void showDialogWithOk(String caption, DialogInterface.OnClickListener listener) {
        showFullDialog(null, caption, getString(R.string.CommonOk), null, listener);
    }

    public void showDialogWithResources(int titleRes,
                                        int messageRes,
                                        int positiveButtonRes,
                                        int negativeButtonRes,
                                        DialogInterface.OnClickListener listener) {

        // Every resource id must be valid, because getString throws when a resource is not found.
        showFullDialog(getString(titleRes), getString(messageRes), getString(positiveButtonRes), getString(negativeButtonRes), listener);
    }

    public void showFullDialog(String title,
                               String message,
                               String positiveButton,
                               String negativeButton,
                               DialogInterface.OnClickListener listener) {
        // A fresh builder replaces the shared one on each call. The listener is attached only to
        // the positive button; the negative button always gets null.
        dialogBuilder = new PopupDialog.PopupDialogBuilder(getContext());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positiveButton, listener);
        dialogBuilder.setNegativeButton(negativeButton, null);

        // The dialog appears only when the handler processes this message, not during this call.
        handler.sendMessage(handler.obtainMessage(MSG_SHOW_DIALOG));
    }

    public void dismissDialog() {
        handler.sendMessage(handler.obtainMessage(MSG_DISMISS_DIALOG));
    }

    public String getStoredString() {
        return getAppInstance().getLastValue();
    }

    public void setStoredString(String string) {
        getAppInstance().setLastValue(string);
    }

    public boolean isStoredFlag() {
        return getAppInstance().isEnabled();
    }

    public void setStoredFlag(boolean enabled) {
        getAppInstance().setEnabled(enabled);
    }

    protected boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, and that case gives false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
