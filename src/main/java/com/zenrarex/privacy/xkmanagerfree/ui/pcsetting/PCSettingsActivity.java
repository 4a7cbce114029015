/*
 * Shows and edits the settings of one PC, identified by the product id passed in the intent.
 * onCreate builds an empty list and calls sendSettings(null) to read the settings, and until they
 * arrive the adapter reports no rows. Each tap or spinner choice becomes a one-key JSON change
 * through changeSetting and is sent by sendSettings. onSuccess stores a returned AgentSettings and
 * redraws every row, while any other successful body starts a fresh read, so rows always show the
 * server's reply rather than the tapped value. Sub-rows under a switch are hidden while that
 * switch's value is off.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.pcsetting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenrarex.privacy.xkmanagerfree.AppConstants;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.GenericToolbarActivity;
import com.zenrarex.privacy.xkmanagerfree.legacy.HsRecyclerView;
import com.zenrarex.privacy.xkmanagerfree.legacy.PreferenceKeys;
import com.zenrarex.privacy.xkmanagerfree.legacy.viewholder.ButtonHolder;
import com.zenrarex.privacy.xkmanagerfree.legacy.viewholder.RadioHolder;
import com.zenrarex.privacy.xkmanagerfree.legacy.viewholder.SettingHolder;
import com.zenrarex.privacy.xkmanagerfree.legacy.viewholder.SpinnerHolder;
import com.zenrarex.privacy.xkmanagerfree.legacy.viewholder.SwitchHolder;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;
import com.zenrarex.privacy.xkmanagerfree.rest.ServerTimeCallback;
import com.zenrarex.privacy.xkmanagerfree.rest.XKFreeApiRequest;
import com.zenrarex.privacy.xkmanagerfree.rest.model.AgentSettings;

import java.net.UnknownHostException;
import java.util.Arrays;

import org.json.simple.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Settings of one PC. Each change is sent on its own, and the settings are read again afterwards
 * so the rows show what the server kept.
 */
public class PCSettingsActivity extends GenericToolbarActivity
        implements AppConstants, ApiKeys, PreferenceKeys, HsRecyclerView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * One row per key, in this order; the position is also the row's view type.
     */
    static final String[] KEYS = {
            KEY_PREF_USE_TIME, KEY_PREF_USE_TIME_OPTION_BLOCK, KEY_PREF_USE_TIME_OPTION_SHUTDOWN, KEY_PREF_TEMP,
            KEY_PREF_ADULT_VIDEO, KEY_PREF_ADULT_VIDEO_DELETE, KEY_PREF_ADULT_SITE, KEY_PREF_ADULT_SITE_CATEGORY,
            KEY_PREF_GAME_SITE, KEY_PREF_PROGRAM, KEY_PREF_PROGRAM_P2P, KEY_PREF_PROGRAM_MESSENGER};
    /**
     * LABELS[i] labels KEYS[i], so both arrays must keep the same length and order. The entry for
     * the category row is never used, because that row is a spinner and is given no text.
     */
    static final int[] LABELS = {
            R.string.SettingUseTime, R.string.SettingUseTimeLock, R.string.SettingUseTimeShutdown, R.string.SettingTemp,
            R.string.SettingAdultVideo, R.string.SettingAdultVideoDelete, R.string.SettingAdultSite, R.string.SettingAdultSite,
            R.string.SettingGameSite, R.string.SettingProgram, R.string.SettingProgramP2P, R.string.SettingProgramMessenger};
    /**
     * Rating values in the order of R.array.AdultSiteGradeEntries.
     */
    static final String[] RATINGS = {allKey, twelveKey, fifteenKey, eighteenKey};

    /**
     * -1 when the intent carries no product id; the value is passed to the requests unchanged.
     */
    long productId;
    /**
     * Null until the first read succeeds. The adapter shows no rows while it is null, which is
     * what lets the click and bind code below read it without a null check.
     */
    AgentSettings settings;
    SettingsAdapter adapter = new SettingsAdapter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list);
        setPrevButtonVisible(true);

        HsRecyclerView list = (HsRecyclerView) findViewById(R.id.HsRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        productId = getIntent().getLongExtra(EXTRA_PRODUCT_KEY, -1L);
        // The first call reads the settings; there is no change to send yet.
        sendSettings(null);
    }

    /**
     * Sends one change, or with null reads the settings.
     */
    private void sendSettings(JSONObject change) {
        // When offline, the failure is reported straight away and no loading dialog is shown.
        if (!isNetworkConnected()) {
            notifyFailure(null, new UnknownHostException("unknownHost"));
            return;
        }
        // The loading dialog is shown before the token check, so when checkResponse rejects the
        // token no request is enqueued here.
        showLoadingDialog(getString(R.string.ProgressWaitSettings));
        String token = getApp().getLastJwt();
        if (checkResponse(token)) {
            XKFreeApiRequest request = getApp().createApiForUrl(token);
            long managerId = getApp().getManagerId();
            // A null change selects the read call; otherwise the JSON is turned into a request
            // body and written for the same manager and PC.
            Call call = change == null ? request.getSettings(managerId, productId)
                    : request.setSettings(managerId, productId, getApp().toRequestBody(change));
            // The activity receives all four kinds of callback, so the reply comes back to
            // onSuccess or onError below.
            ServerTimeCallback callback = new ServerTimeCallback(this);
            callback.setProgressCallback(this);
            callback.setSuccessCallback(this);
            callback.setErrorCallback(this);
            callback.setFailureCallback(this);
            call.enqueue(callback);
        }
    }

    /**
     * Each change carries exactly one key. For example, changeSetting(timeLimitsKey, true) sends
     * an object whose only entry is timeLimitsKey set to true.
     */
    private void changeSetting(String key, Object value) {
        JSONObject change = new JSONObject();
        change.put(key, value);
        sendSettings(change);
    }

    @Override
    public void onSuccess(Call call, Response response) {
        super.onSuccess(call, response);
        // The type of the body tells a read reply from a write reply. An AgentSettings replaces
        // the cached copy and redraws everything; any other body, including null, leads to a new
        // read.
        if (response.body() instanceof AgentSettings) {
            settings = (AgentSettings) response.body();
            adapter.notifyDataSetChanged();
        } else {
            sendSettings(null);
        }
    }

    @Override
    public void onError(Call call, Response response, int code, String message, String rawData) {
        super.onError(call, response, code, message, rawData);
        // A 401 shows the server's message and forces a logout once OK is pressed. A 406 shows the
        // agent-mismatch alert and goes to login, and any other code is only shown as a message.
        switch (code) {
            case 401:
                showDialogWithListener(message, getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLoginActivityForceLogout();
                    }
                });
                break;
            case 406:
                showDialogWithListener(getString(R.string.AlertMismatchAgentId), getString(R.string.CommonOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToLogin();
                    }
                });
                break;
            default:
                showMessage(message);
                break;
        }
    }

    @Override
    public void onItemClick(HsRecyclerView parent, RecyclerView.ViewHolder holder, View view, int position) {
        // Switch rows send the opposite of the cached value; for example, if getBlockVideo() is
        // true, blockVideoKey is sent as false. The category row has no case here because its
        // changes come through onItemSelected.
        switch (KEYS[position]) {
            case KEY_PREF_TEMP:
                startActivity(new Intent(this, TempPermitActivity.class).putExtra(EXTRA_PRODUCT_KEY, productId));
                break;
            case KEY_PREF_USE_TIME:
                changeSetting(timeLimitsKey, !settings.getTimeLimits());
                break;
            case KEY_PREF_USE_TIME_OPTION_BLOCK:
                // The two time-limit radios send a fixed method value rather than a toggle, so
                // tapping the radio that is already chosen sends the same value again.
                changeSetting(timeLimitsMethodKey, lockKey);
                break;
            case KEY_PREF_USE_TIME_OPTION_SHUTDOWN:
                changeSetting(timeLimitsMethodKey, shutdownKey);
                break;
            case KEY_PREF_ADULT_VIDEO:
                changeSetting(blockVideoKey, !settings.getBlockVideo());
                break;
            case KEY_PREF_ADULT_VIDEO_DELETE:
                // This radio toggles the trigger between deleteKey and noneKey, depending on
                // whether the current trigger is deleteKey.
                changeSetting(blockVideoTriggerKey, deleteKey.equals(settings.getBlockVideoTrigger()) ? noneKey : deleteKey);
                break;
            case KEY_PREF_ADULT_SITE:
                changeSetting(blockSiteHarmfulKey, !settings.getBlockSiteHarmful());
                break;
            case KEY_PREF_GAME_SITE:
                changeSetting(blockSiteGameKey, !settings.getBlockSiteGame());
                break;
            case KEY_PREF_PROGRAM:
                changeSetting(blockProgramKey, !settings.getBlockProgram());
                break;
            case KEY_PREF_PROGRAM_P2P:
                changeSetting(blockProgramP2pKey, !settings.getBlockProgramP2p());
                break;
            case KEY_PREF_PROGRAM_MESSENGER:
                changeSetting(blockProgramMessengerKey, !settings.getBlockProgramMessenger());
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner positions map to RATINGS in entry order. When the chosen rating equals the
        // stored one, as it does after binding has set the spinner to it, no request is sent.
        if (!RATINGS[position].equals(settings.getBlockSiteRating())) changeSetting(blockSiteRatingKey, RATINGS[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Rows appear once the settings have arrived.
     */
    class SettingsAdapter extends HsRecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // No rows until settings is set, so binding and clicks only happen once settings
            // exists.
            return settings == null ? 0 : KEYS.length;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so onCreateViewHolder finds the key from
            // viewType.
            return position;
        }

        @Override
        public HsRecyclerView.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            String key = KEYS[viewType];
            switch (key) {
                // These five keys are the sub-options, and each is drawn as a radio row.
                case KEY_PREF_USE_TIME_OPTION_BLOCK:
                case KEY_PREF_USE_TIME_OPTION_SHUTDOWN:
                case KEY_PREF_ADULT_VIDEO_DELETE:
                case KEY_PREF_PROGRAM_P2P:
                case KEY_PREF_PROGRAM_MESSENGER:
                    RadioHolder radio = new RadioHolder(PCSettingsActivity.this, inflate(R.layout.viewholder_setting_radio, parent), key);
                    radio.setTextResource(LABELS[viewType]);
                    return radio;
                case KEY_PREF_ADULT_SITE_CATEGORY:
                    SpinnerHolder spinner = new SpinnerHolder(PCSettingsActivity.this, inflate(R.layout.viewholder_setting_spinner, parent), key);
                    spinner.setEntries(R.array.AdultSiteGradeEntries);
                    // Selections on the spinner reach onItemSelected in this activity.
                    spinner.setItemSelectedListener(PCSettingsActivity.this);
                    return spinner;
                case KEY_PREF_TEMP:
                    ButtonHolder button = new ButtonHolder(PCSettingsActivity.this, inflate(R.layout.viewholder_setting_button, parent), key);
                    button.setTextResource(LABELS[viewType]);
                    button.setButtonClickListener(button);
                    return button;
                default:
                    SwitchHolder switchHolder = new SwitchHolder(PCSettingsActivity.this, inflate(R.layout.viewholder_setting_switch, parent), key);
                    switchHolder.setTextResource(LABELS[viewType]);
                    return switchHolder;
            }
        }

        private View inflate(int layout, ViewGroup parent) {
            return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }

        @Override
        public void onBindViewHolder(HsRecyclerView.ItemViewHolder holder, int position, boolean selected) {
            // Switch rows mirror one flag each. Each sub-row is checked from its own value and
            // shown only while its parent flag is on; for example, the lock radio is checked when
            // timeLimitsMethod equals lockKey and is visible only while getTimeLimits() is true.
            switch (KEYS[position]) {
                case KEY_PREF_USE_TIME:
                    ((SwitchHolder) holder).setCheckedAnimated(settings.getTimeLimits(), false);
                    break;
                case KEY_PREF_USE_TIME_OPTION_BLOCK:
                    bindRadio(holder, lockKey.equals(settings.getTimeLimitsMethod()), settings.getTimeLimits());
                    break;
                case KEY_PREF_USE_TIME_OPTION_SHUTDOWN:
                    bindRadio(holder, shutdownKey.equals(settings.getTimeLimitsMethod()), settings.getTimeLimits());
                    break;
                case KEY_PREF_ADULT_VIDEO:
                    ((SwitchHolder) holder).setCheckedAnimated(settings.getBlockVideo(), false);
                    break;
                case KEY_PREF_ADULT_VIDEO_DELETE:
                    bindRadio(holder, deleteKey.equals(settings.getBlockVideoTrigger()), settings.getBlockVideo());
                    break;
                case KEY_PREF_ADULT_SITE:
                    ((SwitchHolder) holder).setCheckedAnimated(settings.getBlockSiteHarmful(), false);
                    break;
                case KEY_PREF_ADULT_SITE_CATEGORY:
                    SpinnerHolder spinner = (SpinnerHolder) holder;
                    spinner.setVisible(settings.getBlockSiteHarmful());
                    // indexOf gives -1 for a rating that is not in RATINGS, or for null, and in
                    // that case the spinner's selection is left as it was.
                    int rating = Arrays.asList(RATINGS).indexOf(settings.getBlockSiteRating());
                    if (rating >= 0) spinner.setSelectedPosition(rating);
                    break;
                case KEY_PREF_GAME_SITE:
                    ((SwitchHolder) holder).setCheckedAnimated(settings.getBlockSiteGame(), false);
                    break;
                case KEY_PREF_PROGRAM:
                    ((SwitchHolder) holder).setCheckedAnimated(settings.getBlockProgram(), false);
                    break;
                case KEY_PREF_PROGRAM_P2P:
                    bindRadio(holder, settings.getBlockProgramP2p(), settings.getBlockProgram());
                    break;
                case KEY_PREF_PROGRAM_MESSENGER:
                    bindRadio(holder, settings.getBlockProgramMessenger(), settings.getBlockProgram());
                    break;
            }
        }

        /**
         * A sub-row shows only while the switch above it is on.
         */
        private void bindRadio(HsRecyclerView.ItemViewHolder holder, boolean checked, boolean visible) {
            ((RadioHolder) holder).setChecked(checked);
            ((SettingHolder) holder).setVisible(visible);
        }
    }
}
