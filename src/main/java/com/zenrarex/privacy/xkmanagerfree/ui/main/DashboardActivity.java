/*
 * Drives a parent-control dashboard for one product whose id arrives in the launching intent;
 * without a valid id the screen shows an alert and finishes. Each onResume, swipe refresh and
 * confirmed mode change fetches the dashboard, and the body type in onSuccess decides what is
 * updated. A Dashboard repaints four blocking tiles, the mode card and the used-time text, a
 * TimeResponse repaints only the used time, and a raw body is routed by URL suffix to the
 * mode-change alert or the live-screen viewer. The fields pcState, parentMode and usedTimeEnabled
 * are written by dashboard responses and read later by click handlers, so those clicks follow the
 * last load. HTTP errors go through onError, which sends 401 and 406 to login flows.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.zenrarex.privacy.xkmanagerfree.AppConstants;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.GenericToolbarActivity;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicTextView;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;
import com.zenrarex.privacy.xkmanagerfree.rest.ServerTimeCallback;
import com.zenrarex.privacy.xkmanagerfree.rest.XKFreeApiRequest;
import com.zenrarex.privacy.xkmanagerfree.rest.model.Dashboard;
import com.zenrarex.privacy.xkmanagerfree.rest.model.TimeResponse;
import com.zenrarex.privacy.xkmanagerfree.ui.pcsetting.PCSettingsActivity;
import com.zenrarex.privacy.xkmanagerfree.ui.report.ReportActivity;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity is its own listener for swipe refresh and for the five clickable dashboard areas
 * registered in onCreate.
 */
public class DashboardActivity extends GenericToolbarActivity
        implements SwipeRefreshLayout.OnRefreshListener,
                   View.OnClickListener,
                   AppConstants,
                   ApiKeys {

    /**
     * Each of the four blocking tiles (video, harmful sites, game sites, programs) has a dot, an
     * icon, a count and a label, and onSuccess switches all four views of a tile between on and
     * off styling together.
     */
    ImageView imageVideoDot;
    ImageView imageVideoIcon;
    NanumBarunGothicTextView textVideoCount;
    NanumBarunGothicTextView textVideoLabel;

    ImageView imageSiteDot;
    ImageView imageSiteIcon;
    NanumBarunGothicTextView textSiteCount;
    NanumBarunGothicTextView textSiteLabel;

    ImageView imageGameDot;
    ImageView imageGameIcon;
    NanumBarunGothicTextView textGameCount;
    NanumBarunGothicTextView textGameLabel;

    ImageView imageProgramDot;
    ImageView imageProgramIcon;
    NanumBarunGothicTextView textProgramCount;
    NanumBarunGothicTextView textProgramLabel;

    /**
     * The mode card uses two text views instead of a count and a label; the primary one is blanked
     * for the shutdown and unrecognised states.
     */
    ImageView imageModeDot;
    ImageView imageModeIcon;
    NanumBarunGothicTextView textModePrimary;
    NanumBarunGothicTextView textModeSecondary;

    NanumBarunGothicTextView textUsedTime;
    ImageView imageTimeGraphic;

    /**
     * Stays -1 until showProduct reads a non-negative "EXTRA_PRODUCT"; all requests and
     * child screens use this id.
     */
    private long productId = -1L;
    /**
     * Last state reported by the server; null until a dashboard response arrives, and the
     * live-screen click will not proceed while it is null or "shutdown".
     */
    String pcState;
    /**
     * True only after a dashboard reports "parent"; the mode card click offers the switch to child
     * mode only in that case.
     */
    boolean parentMode = false;
    /**
     * Copied from the time-limit setting on each dashboard load; it decides both the
     * strike-through styling in showUsedTime and whether the refresh button may request used time.
     */
    boolean usedTimeEnabled = false;

    /**
     * Holds the capture request so that a new capture request or onPause can cancel it; onPause
     * also resets it to null.
     */
    Call<ResponseBody> liveScreenCall = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        SwipeRefreshLayout layout = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        layout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        layout.setOnRefreshListener(this);
        setSwipeRefreshLayout(layout);

        findViewById(R.id.FrameLayoutLiveScreen).setOnClickListener(this);
        findViewById(R.id.FrameLayoutReports).setOnClickListener(this);
        findViewById(R.id.CardViewMode).setOnClickListener(this);
        findViewById(R.id.LinearLayoutRefresh).setOnClickListener(this);
        findViewById(R.id.FrameLayoutPCSettings).setOnClickListener(this);

        imageVideoDot = (ImageView) findViewById(R.id.ImageViewVideoDot);
        imageVideoIcon = (ImageView) findViewById(R.id.ImageViewVideoIcon);
        textVideoCount = (NanumBarunGothicTextView) findViewById(R.id.TextViewVideoCount);
        textVideoLabel = (NanumBarunGothicTextView) findViewById(R.id.TextViewVideoLabel);

        imageSiteDot = (ImageView) findViewById(R.id.ImageViewSiteDot);
        imageSiteIcon = (ImageView) findViewById(R.id.ImageViewSiteIcon);
        textSiteCount = (NanumBarunGothicTextView) findViewById(R.id.TextViewSiteCount);
        textSiteLabel = (NanumBarunGothicTextView) findViewById(R.id.TextViewSiteLabel);

        imageGameDot = (ImageView) findViewById(R.id.ImageViewGameDot);
        imageGameIcon = (ImageView) findViewById(R.id.ImageViewGameIcon);
        textGameCount = (NanumBarunGothicTextView) findViewById(R.id.TextViewGameCount);
        textGameLabel = (NanumBarunGothicTextView) findViewById(R.id.TextViewGameLabel);

        imageProgramDot = (ImageView) findViewById(R.id.ImageViewProgramDot);
        imageProgramIcon = (ImageView) findViewById(R.id.ImageViewProgramIcon);
        textProgramCount = (NanumBarunGothicTextView) findViewById(R.id.TextViewProgramCount);
        textProgramLabel = (NanumBarunGothicTextView) findViewById(R.id.TextViewProgramLabel);

        imageModeDot = (ImageView) findViewById(R.id.ImageViewModeDot);
        imageModeIcon = (ImageView) findViewById(R.id.ImageViewModeIcon);
        textModePrimary = (NanumBarunGothicTextView) findViewById(R.id.TextViewModePrimary);
        textModeSecondary = (NanumBarunGothicTextView) findViewById(R.id.TextViewModeSecondary);

        textUsedTime = (NanumBarunGothicTextView) findViewById(R.id.TextViewUsedTime);
        imageTimeGraphic = (ImageView) findViewById(R.id.ImageViewTimeGraphic);

        // The am/pm graphic is chosen once when the screen is created and is not updated on
        // resume.
        updateTimeGraphic();

        setPrevButtonVisible(true);
        // This runs before onResume, so the first loadDashboard already sends the id taken from
        // the intent.
        showProduct(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that coming back from the report, PC settings or
        // live-screen screens shows fresh data.
        loadDashboard();
    }

    /**
     * Fetches the dashboard for the current manager and productId using the latest JWT, and sends
     * it only when checkResponse accepts the token; with no network it reports an
     * UnknownHostException through notifyFailure instead of sending anything.
     */
    private void loadDashboard() {
        if (isNetworkConnected()) {
            showLoadingDialog(getString(R.string.ProgressWaitDashboard));
            String token = getApp().getLastJwt();
            if (checkResponse(token)) {
                // The callback is wired to this activity for progress, success, error and failure,
                // so the Dashboard body comes back to onSuccess and HTTP errors to onError below.
                @SuppressWarnings("ConstantConditions")
                Call<Dashboard> call = getApp().createApiForUrl(token).getDashboard(getApp().getManagerId(), productId);
                ServerTimeCallback<Dashboard> callback = new ServerTimeCallback<>(this);
                callback.setProgressCallback(this);
                callback.setSuccessCallback(this);
                callback.setErrorCallback(this);
                callback.setFailureCallback(this);
                call.enqueue(callback);
            }
        }
        else {
            notifyFailure(null, new UnknownHostException("unknownHost"));
        }
    }

    /**
     * Follows the same flow as loadDashboard but asks only for the used-time value; the
     * TimeResponse body is handled in onSuccess, and onError stays silent on a 504 for this
     * request.
     */
    private void loadUsedTime() {
        if (isNetworkConnected()) {
            showLoadingDialog(getString(R.string.ProgressWaitUsedTime));
            String token = getApp().getLastJwt();
            if (checkResponse(token)) {
                Call<TimeResponse> call = getApp().createApiForUrl(token).requestTime(getApp().getManagerId(), productId);
                ServerTimeCallback<TimeResponse> callback = new ServerTimeCallback<>(this);
                callback.setProgressCallback(this);
                callback.setSuccessCallback(this);
                callback.setErrorCallback(this);
                callback.setFailureCallback(this);
                call.enqueue(callback);
            }
        }
        else {
            notifyFailure(null, new UnknownHostException("unknownHost"));
        }
    }

    /**
     * Requests a screen capture through a client built with a 60-second timeout (TimeUnit turns 60
     * s into 60000 ms), unlike the other requests, which use createApiForUrl.
     */
    private void requestLiveScreen() {
        if (isNetworkConnected()) {
            showLoadingDialog(getString(R.string.ProgressWaitLiveScreen));
            String token = getApp().getLastJwt();
            if (checkResponse(token)) {
                XKFreeApiRequest request = getApp().createApiWithTimeout(token, TimeUnit.SECONDS.toMillis(60L));
                // An earlier capture that was already sent is cancelled, so liveScreenCall only
                // ever tracks the newest capture.
                if (liveScreenCall != null && liveScreenCall.isExecuted()) {
                    liveScreenCall.cancel();
                }
                liveScreenCall = request.getCapture(getApp().getManagerId(), productId);
                ServerTimeCallback<ResponseBody> callback = new ServerTimeCallback<>(this);
                callback.setSuccessCallback(this);
                callback.setErrorCallback(this);
                callback.setFailureCallback(this);
                callback.setProgressCallback(this);
                liveScreenCall.enqueue(callback);
            }
        }
        else {
            notifyFailure(null, new UnknownHostException("unknownHost"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;
        switch (item.getItemId()) {
            case R.id.MenuSettings:
                openSettings();
                processed = true;
                break;

            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * productId is assigned inside the condition, so a missing extra sets it to -1 and takes the
     * else branch just like a null intent. For example, an intent without EXTRA_PRODUCT_KEY yields
     * -1, fails the >= 0 test, and the alert closes the screen when OK is tapped; an id of 0 is
     * accepted.
     */
    private void showProduct(Intent intent) {
        if (intent != null && (productId = intent.getLongExtra(EXTRA_PRODUCT_KEY, -1L)) >= 0L) {
            String productName = intent.getStringExtra(EXTRA_PRODUCT_NAME_KEY);
            // Without the name extra the toolbar keeps its current title.
            if (productName != null) {
                setToolbarTitle(productName);
            }
        }
        else {
            showDialogWithListener(getString(R.string.AlertNullProduct), getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Every branch logs an analytics click before acting, whether or not the action then goes
        // ahead.
        switch (view.getId()) {
            case R.id.CardViewMode:
                getApp().logButtonClick(R.string.AnalyticsEventActionLabelStateChange);
                // In the child, lock, shutdown or unrecognised states the card click is logged but
                // does nothing else.
                if (parentMode) {
                    showConfirm(getString(R.string.ChangeToChildMode),
                      getString(R.string.ChangeToChildModeDesc),
                      getString(R.string.common_ok),
                      getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              if (which == DialogInterface.BUTTON_POSITIVE) {
                                  requestChildMode();
                              }
                          }
                      }
                    );
                }
                break;

            case R.id.FrameLayoutLiveScreen:
                getApp().logButtonClick(R.string.AnalyticsEventActionLabelStartLivescreen);
                // null means no dashboard has loaded yet and "shutdown" means the PC is off; any
                // other state, including "lock" or unrecognised values, goes on to the confirm
                // dialog.
                if (pcState == null) {
                    showMessage(getString(R.string.AlertMessagePCStatusUnknown));
                }
                else if (pcState.equals("shutdown")) {
                    showMessage(getString(R.string.AlertMessageShutdownPC));
                }
                else {
                    showConfirm(null, getString(R.string.AlertMessageRequestLiveScreen), getString(R.string.CommonOk), getString(R.string.CommonCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                requestLiveScreen();
                            }
                        }
                    });
                }
                break;

            case R.id.FrameLayoutReports:
                getApp().logButtonClick(R.string.AnalyticsEventActionLabelStartReport);
                // Only the product id is passed to the report screen, as it is to the PC settings
                // screen below.
                Intent intent = new Intent(this, ReportActivity.class);
                intent.putExtra(EXTRA_PRODUCT_KEY, productId);
                startActivity(intent);
                break;

            case R.id.LinearLayoutRefresh:
                getApp().logButtonClick(R.string.AnalyticsEventActionLabelRefreshUsedTime);
                showConfirm(null, getString(R.string.RefreshUsedTimeMessage), getString(R.string.CommonYes), getString(R.string.CommonNo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The time-limit setting is checked only after the user confirms, so a
                            // disabled setting shows the AlertUsedTimeOff message instead of
                            // sending a request.
                            if (!usedTimeEnabled) {
                                showMessage(getString(R.string.AlertUsedTimeOff));
                            }
                            else {
                                loadUsedTime();
                            }
                        }
                    }
                });
                break;

            case R.id.FrameLayoutPCSettings:
                getApp().logButtonClick(R.string.AnalyticsEventActionLabelStartSetPCSettings);
                Intent pcSettingsIntent = new Intent(this, PCSettingsActivity.class);
                pcSettingsIntent.putExtra(EXTRA_PRODUCT_KEY, productId);
                startActivity(pcSettingsIntent);
                break;
        }
    }

    /**
     * Posts a JSON body with stateKey set to "child" through setState; onSuccess recognises the
     * reply by its URL ending in "state", shows an alert and then reloads the dashboard.
     */
    private void requestChildMode() {
        if (isNetworkConnected()) {
            showLoadingDialog(getString(R.string.ProgressWaitChangeToChildMode));
            String token = getApp().getLastJwt();
            if (checkResponse(token)) {
                XKFreeApiRequest request = getApp().createApiForUrl(token);
                org.json.simple.JSONObject json = new org.json.simple.JSONObject();
                json.put(stateKey, "child");
                @SuppressWarnings("ConstantConditions")
                Call<ResponseBody> call = request.setState(getApp().getManagerId(), productId, getApp().toRequestBody(json));
                ServerTimeCallback<ResponseBody> callback = new ServerTimeCallback<>(this);
                callback.setProgressCallback(this);
                callback.setFailureCallback(this);
                callback.setSuccessCallback(this);
                callback.setErrorCallback(this);
                call.enqueue(callback);
            }
        }
        else {
            notifyFailure(null, new UnknownHostException("unknownHost"));
        }
    }

    /**
     * Ends the swipe spinner after the superclass has handled the finished refresh.
     */
    @Override
    public void onRefreshed() {
        super.onRefreshed();
        stopRefreshing();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling a Retrofit call stops its success callback from running, so a late capture
        // cannot open LiveScreenActivity after the user has left this screen.
        if (liveScreenCall != null && liveScreenCall.isExecuted()) {
            liveScreenCall.cancel();
            liveScreenCall = null;
        }
    }

    @Override
    public void onSuccess(Call call, Response response) {
        super.onSuccess(call, response);
        Object body = response.body();
        if (body instanceof ResponseBody) {
            // setState and getCapture both return ResponseBody, so the request URL suffix tells
            // them apart; a URL ending in neither suffix is ignored.
            String url = response.raw().request().url().url().toString();
            if (url != null) {
                if (url.endsWith("state")) {
                    showDialogWithListener(getString(R.string.AlertSuccessChangeToChildMode), getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadDashboard();
                        }
                    });
                }
                else if (url.endsWith("capture")) {
                    ResponseBody responseBody = (ResponseBody) body;
                    InputStream inputStream = responseBody.byteStream();
                    Headers headers = response.headers();
                    if (headers != null) {
                        // The capture reply's Date header is stored on the app object only when
                        // present and parseable.
                        Date date = headers.getDate("Date");
                        if (date != null) {
                            getApp().setLastDate(date);
                        }
                    }
                    // The decoded bitmap is cached on the app object, and LiveScreenActivity is
                    // started even when there is no stream to decode.
                    if (inputStream != null) {
                        getApp().setCachedBitmap(BitmapFactory.decodeStream(inputStream));
                    }
                    startActivity(new Intent(this, LiveScreenActivity.class));
                }
            }
        }
        else if (body instanceof TimeResponse) {
            showUsedTime(((TimeResponse) body).getUpdatedAt(), ((TimeResponse) body).getValue());
        }
        else if (body instanceof Dashboard) {
            Dashboard dashboard = (Dashboard) body;
            // pcState is stored before the null checks, so a reply lacking settings or reports
            // still changes what the live-screen click sees while the tiles stay as they were.
            pcState = dashboard.getState();

            Dashboard.DashboardSettings settings = dashboard.getSettings();
            Dashboard.DashboardReports reports = dashboard.getReports();
            // All three parts must be present; otherwise nothing on screen is repainted.
            if (settings != null && reports != null && pcState != null) {

                Dashboard.UsedTime usedTime = reports.getUsedTime();
                String updatedAt = usedTime.getUpdatedAt();
                int value = usedTime.getValue();

                // usedTimeEnabled has to be set before showUsedTime, which reads it to choose
                // plain or struck-through styling.
                usedTimeEnabled = settings.getTimeLimits();
                showUsedTime(updatedAt, value);

                // A tile shows its report count in the on color when its blocking setting is
                // enabled and the OFF string in the off color otherwise; the three tiles below
                // repeat this with their own setting and count.
                if (settings.getBlockVideo()) {
                    imageVideoDot.setImageResource(R.drawable.main_notice_on);
                    imageVideoIcon.setImageResource(R.drawable.main_icon06_aviblock_on);

                    textVideoLabel.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOn));
                    textVideoCount.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOn));
                    textVideoCount.setText(getString(R.string.BlockCountFormat, reports.getVideo()));
                }
                else {
                    imageVideoDot.setImageResource(R.drawable.main_notice_off);
                    imageVideoIcon.setImageResource(R.drawable.main_icon06_aviblock_off);

                    textVideoLabel.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOff));
                    textVideoCount.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOff));
                    textVideoCount.setText(getString(R.string.OFF));
                }

                if (settings.getBlockSiteHarmful()) {
                    imageSiteDot.setImageResource(R.drawable.main_notice_on);
                    imageSiteIcon.setImageResource(R.drawable.main_icon05_siteblock_on);

                    textSiteLabel.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOn));
                    textSiteCount.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOn));
                    textSiteCount.setText(getString(R.string.BlockCountFormat, reports.getSiteHarmful()));
                }
                else {
                    imageSiteDot.setImageResource(R.drawable.main_notice_off);
                    imageSiteIcon.setImageResource(R.drawable.main_icon05_siteblock_off);

                    textSiteLabel.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOff));
                    textSiteCount.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOff));
                    textSiteCount.setText(getString(R.string.OFF));
                }

                if (settings.getBlockSiteGame()) {
                    imageGameDot.setImageResource(R.drawable.main_notice_on);
                    imageGameIcon.setImageResource(R.drawable.main_icon07_game_on);

                    textGameLabel.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOn));
                    textGameCount.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOn));
                    textGameCount.setText(getString(R.string.BlockCountFormat, reports.getSiteGame()));
                }
                else {
                    imageGameDot.setImageResource(R.drawable.main_notice_off);
                    imageGameIcon.setImageResource(R.drawable.main_icon07_game_off);

                    textGameLabel.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOff));
                    textGameCount.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOff));
                    textGameCount.setText(getString(R.string.OFF));
                }

                if (settings.getBlockProgram()) {
                    imageProgramDot.setImageResource(R.drawable.main_notice_on);
                    imageProgramIcon.setImageResource(R.drawable.main_icon08_program_on);

                    textProgramLabel.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOn));
                    textProgramCount.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOn));
                    textProgramCount.setText(getString(R.string.BlockCountFormat, reports.getProgram()));
                }
                else {
                    imageProgramDot.setImageResource(R.drawable.main_notice_off);
                    imageProgramIcon.setImageResource(R.drawable.main_icon08_program_off);

                    textProgramLabel.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOff));
                    textProgramCount.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOff));
                    textProgramCount.setText(getString(R.string.OFF));
                }

                // "child" and "lock" look the same as child mode; only "parent" turns the card on
                // and sets parentMode, which enables the mode-change click.
                switch (pcState) {
                    case "child":
                    case "lock":
                        imageModeDot.setImageResource(R.drawable.main_notice_off);
                        imageModeIcon.setImageResource(R.drawable.main_icon09_parents_off);

                        textModePrimary.setText(R.string.ModeStatusChild);
                        textModeSecondary.setText(R.string.ModeStatusRunning);
                        textModePrimary.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOff));
                        textModeSecondary.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOff));

                        parentMode = false;
                        break;

                    case "parent":
                        imageModeDot.setImageResource(R.drawable.main_notice_on);
                        imageModeIcon.setImageResource(R.drawable.main_icon09_parents_on);

                        textModePrimary.setText(R.string.ModeStatusManager);
                        textModeSecondary.setText(R.string.ModeStatusRunning);
                        textModePrimary.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOn));
                        textModeSecondary.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOn));

                        parentMode = true;
                        break;

                    case "shutdown":
                        imageModeDot.setImageResource(R.drawable.main_notice_off);
                        imageModeIcon.setImageResource(R.drawable.main_icon09_parents_off);

                        textModePrimary.setText("");
                        textModeSecondary.setText(R.string.ModeShutdown);
                        textModePrimary.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOff));
                        textModeSecondary.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOff));

                        parentMode = false;
                        break;

                    // Any other state string gets a fixed literal label instead of a string
                    // resource.
                    default:
                        imageModeDot.setImageResource(R.drawable.main_notice_off);
                        imageModeIcon.setImageResource(R.drawable.main_icon09_parents_off);

                        textModePrimary.setText("");
                        textModeSecondary.setText("알수없는 상태");
                        textModePrimary.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOff));
                        textModeSecondary.setTextColor(ContextCompat.getColor(this, R.color.colorStatusOff));

                        parentMode = false;
                        break;
                }
            }
        }
    }

    @Override
    public void onError(Call call, Response response, int code, String message, String rawData) {
        // The superclass handles every HTTP error first; the cases below add the screen-specific
        // reaction.
        super.onError(call, response, code, message, rawData);
        switch (code) {
            // 401 ends the session through a forced logout once the alert is dismissed; the
            // alert shows the server's message.
            case 401:
                showDialogWithListener(message, getString(R.string.CommonOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLoginActivityForceLogout();
                    }
                });
                break;

            case 406:
                // 406 means the stored agent id does not match; closing the alert goes to the
                // login screen.
                showDialogWithListener(getString(R.string.AlertMismatchAgentId), getString(R.string.CommonOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToLogin();
                    }
                });
                break;

            default:
                // A gateway timeout on the used-time request is not reported
                boolean gatewayTimeout = false;
                try {
                    // Any exception while reading the URL leaves gatewayTimeout false, so the
                    // message is still shown. Example: a 504 on the dashboard URL shows the
                    // message, while a 504 on a URL ending in "time" does not.
                    gatewayTimeout = call.request().url().url().toString().endsWith("time") && code == 504;
                }
                catch (Exception exception) { /* Ignore */ }
                if (gatewayTimeout == false){
                    showMessage(message);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh runs the same load as onResume.
        loadDashboard();
    }

    /**
     * Shows the pm image from hour 19 onward and the am image before it; for example 18:59 gives
     * am, 19:00 gives pm, and after midnight it is am again. Nothing is set when the view was not
     * found.
     */
    private void updateTimeGraphic() {
        Calendar calendar = Calendar.getInstance();
        int pivotHour = 19;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int drawableId = hour >= pivotHour ? R.drawable.main_pm_img : R.drawable.main_am_img;
        if (imageTimeGraphic != null) {
            imageTimeGraphic.setImageResource(drawableId);
        }
    }

    /**
     * Splits value into value / 60 and value % 60; for example 125 gives 2 and 5. Both branches
     * show the same text and differ only in strike-through and color.
     */
    private void showUsedTime(String updatedAt, int value) {
        int minutes = value / 60;
        int seconds = value % 60;
        if (usedTimeEnabled) {
            // Clearing with AND-NOT keeps the view's other paint flags, just as the disabled
            // branch adds the strike-through with OR.
            textUsedTime.setPaintFlags(textUsedTime.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG) );
            textUsedTime.setText(getString(R.string.DashboardUsedTimeFormat, minutes, seconds));
            textUsedTime.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        }
        else {
            textUsedTime.setPaintFlags(textUsedTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textUsedTime.setText(getString(R.string.DashboardUsedTimeFormat, minutes, seconds));
            textUsedTime.setTextColor(ContextCompat.getColor(this, R.color.colorUsedTimeDisabled));
        }
    }
}
