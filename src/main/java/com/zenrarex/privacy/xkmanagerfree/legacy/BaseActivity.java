/*
 * Keeps the application informed of the activities that are alive, turns a layout's Toolbar into
 * the action bar, and gives subclasses one way to show dialogs, loading state and login. The
 * showMessage, showDialogWithListener and showConfirm calls all pass through showConfirm into
 * createDialog, which fills a PopupDialog builder. showQuestion uses the same builder and adds its
 * own dismiss handling. Loading state goes to the swipe layout when one was set with
 * setSwipeRefreshLayout, and to a ProgressDialog otherwise, so showLoadingDialog and
 * hideLoadingDialog must be called in pairs.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.XKManagerApplication;
import com.zenrarex.privacy.xkmanagerfree.ui.PopupDialog;
import com.zenrarex.privacy.xkmanagerfree.ui.account.LoginActivity;
import com.zenrarex.privacy.xkmanagerfree.ui.main.appsettings.AppSettingsActivity;

/**
 * Base of every activity, with the dialog, progress, toolbar and login helpers that BaseFragment
 * gives the pages.
 * <p/>
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The one progress dialog currently tracked, or null. showLoadingDialog closes any earlier one
     * before it opens a new one, so at most one is kept here.
     */
    ProgressDialog progressDialog;
    /**
     * When set, it takes the place of the progress dialog.
     */
    SwipeRefreshLayout refreshLayout;

    String updateSummary;
    String updateDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered in onDestroy before super.onDestroy, so
        // each pushActivity call has a matching popActivity call over the activity's lifetime.
        getApp().pushActivity(getComponentName());
    }

    @Override
    protected void onDestroy() {
        getApp().popActivity();
        super.onDestroy();
    }

    public XKManagerApplication getApp() {
        // The cast holds only while the application class declared for the app is
        // XKManagerApplication; otherwise it throws ClassCastException.
        return (XKManagerApplication) getApplicationContext();
    }

    /**
     * A layout that holds a Toolbar gets it as the action bar.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The lookup has to follow super.setContentView, because the views exist only after the
        // layout is inflated. A layout without this id leaves the action bar as it was.
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        if (toolbar != null) setSupportActionBar(toolbar);
    }

    public void setToolbarVisible(boolean visible) {
        View toolbar = findViewById(R.id.Toolbar);
        if (toolbar != null) toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(title);
    }

    /**
     * Shows or hides the back arrow, which goes back like the back key.
     */
    public void setPrevButtonVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(visible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id of the up arrow enabled by setPrevButtonVisible. Returning
        // true marks the item as handled, so the superclass does not act on it too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showMessage(String message) {
        // This gives a dialog with no title, only an OK button and a null listener, so the button
        // just closes the dialog.
        showDialogWithListener(message, getString(R.string.CommonOk), null);
    }

    public void showDialogWithListener(String message, String buttonTitle, DialogInterface.OnClickListener listener) {
        showConfirm(null, message, buttonTitle, null, listener);
    }

    /**
     * The listener gets both buttons; a null button text leaves that button out.
     */
    public void showConfirm(String title, String message, String positiveButton, String negativeButton,
                            DialogInterface.OnClickListener listener) {
        createDialog(title, message, positiveButton, negativeButton, listener).create().show();
    }

    /**
     * The dismiss listener runs only when the dialog closes without either button.
     */
    public void showQuestion(int messageRes, int yesRes, int noRes,
                             final DialogInterface.OnClickListener yesListener,
                             final DialogInterface.OnClickListener noListener,
                             final DialogInterface.OnDismissListener dismissListener) {
        // A one-element array lets the anonymous click listener set a flag it captured as final. A
        // button also closes the dialog and fires dismiss, so this flag keeps dismissListener from
        // running after an answer.
        final boolean[] answered = {false};
        PopupDialog.PopupDialogBuilder builder = createDialog(null, getString(messageRes), getString(yesRes),
                getString(noRes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        DialogInterface.OnClickListener listener =
                                which == DialogInterface.BUTTON_POSITIVE ? yesListener : noListener;
                        if (listener != null) listener.onClick(dialog, which);
                    }
                });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!answered[0] && dismissListener != null) dismissListener.onDismiss(dialog);
            }
        });
        builder.create().show();
    }

    private PopupDialog.PopupDialogBuilder createDialog(String title, String message, String positiveButton,
                                                        String negativeButton, DialogInterface.OnClickListener listener) {
        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Both buttons get the same listener, so a caller that gave one listener tells the buttons
        // apart by the which argument.
        builder.setPositiveButton(positiveButton, listener);
        builder.setNegativeButton(negativeButton, listener);
        return builder;
    }

    public void showLoadingDialog(String message) {
        // While a swipe layout is set, the message is ignored and only the refresh spinner is
        // shown.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        } else {
            // Closing the earlier dialog first means a second call without a hide in between does
            // not leave an orphaned dialog on screen.
            hideLoadingDialog();
            progressDialog = ProgressDialog.show(this, null, message);
        }
    }

    public void hideLoadingDialog() {
        if (refreshLayout != null) {
            // This does not stop the spinner itself. It only calls onRefreshed, which does nothing
            // here, so a subclass override or a call to stopRefreshing has to clear it.
            onRefreshed();
        } else if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            // Setting the field to null makes a repeated hide, or a hide without a show, do
            // nothing.
            progressDialog = null;
        }
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public void stopRefreshing() {
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    /**
     * Called instead of closing the progress dialog while a swipe layout is set.
     */
    public void onRefreshed() {
    }

    /**
     * Starts login in a cleared task with the force-logout extra. goToLogin does the same without
     * the extra.
     */
    public void startLoginActivityForceLogout() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA, true);
        // NEW_TASK together with CLEAR_TASK finishes the activities already in the task before
        // login starts, so back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void openSettings() {
        // No flags are set, so this activity stays on the back stack under the settings screen.
        startActivity(new Intent(this, AppSettingsActivity.class));
    }

    public void setUpdateSummary(String updateSummary) {
        this.updateSummary = updateSummary;
    }

    public void setUpdateDetail(String updateDetail) {
        this.updateDetail = updateDetail;
    }
}
