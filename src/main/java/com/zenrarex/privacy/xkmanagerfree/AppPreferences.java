/*
 * Persists login and notification settings as typed key/value pairs through the inherited
 * BasePreference store. Each setter stages one value and immediately calls commit(), returning its
 * result, so every change is written on its own rather than batched. Each getter falls back to a
 * fixed default when the key is absent: -1 for the manager id, null for the stored strings, false
 * for auto-login and data-alert, and true for the two receive flags.
 */
package com.zenrarex.privacy.xkmanagerfree;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.hs.content.preference.BasePreference;

public class AppPreferences extends BasePreference {

    /**
     * Stored key names; renaming any of them orphans values already saved on devices, which would
     * then read back as defaults.
     */
    private static final String KEY_MANAGER_ID = "XKManagerPreference.PREF_KEY_MANAGER";
    /**
     * -1 stands for no manager id saved yet; it is also what becomes the JWT issuer and Sentry
     * user id before one is stored.
     */
    private static final long DEFAULT_MANAGER_ID = -1L;

    private static final String KEY_AUTOLOGIN = "XKManagerPreference.PREF_KEY_AUTOLOGIN";
    private static final boolean DEFAULT_AUTOLOGIN = false;

    private static final String KEY_LAST_EMAIL = "XKManagerPreference.PREF_KEY_LAST_LOGGED_EMAIL";
    private static final String KEY_LAST_PASSWORD = "XKManagerPreference.PREF_KEY_LAST_LOGGED_PASSWORD";
    private static final String KEY_LAST_JWT = "XKManagerPreference.PREF_KEY_LAST_JWT";

    private static final String KEY_SECRET_KEY = "XKManagerPreference.PREF_KEY_SECRET_KEY";

    private static final String KEY_RECV_REPORT = "XKManagerPreference.PREF_KEY_RECV_REPORT";
    /**
     * Both receive flags default to true, so report and temporary topics are subscribed until the
     * user turns them off.
     */
    private static final boolean DEFAULT_RECV_REPORT = true;
    private static final String KEY_RECV_TEMPORARY = "XKManagerPreference.PREF_KEY_RECV_TEMPORARY";
    private static final boolean DEFAULT_RECV_TEMPORARY = true;

    private static final String KEY_DATA_ALERT_APPLY = "XKManagerPreference.PREF_KEY_DATA_ALERT_APPLY";
    private static final boolean DEFAULT_DATA_ALERT_APPLY = false;

    private static final String DEFAULT_LAST_EMAIL = null;
    private static final String DEFAULT_LAST_PASSWORD = null;
    private static final String DEFAULT_LAST_JWT = null;
    private static final String DEFAULT_SECRET_KEY = null;

    public AppPreferences(Context context) {
        super(context);
    }
    public AppPreferences(Context context, String prefsName, int mode) {
        super(context, prefsName, mode);
    }

    public AppPreferences(SharedPreferences prefs) {
        super(prefs);
    }

    /**
     * Returns whatever the inherited commit() reports for this write.
     */
    public boolean setManagerId(long id) {
        putLong(KEY_MANAGER_ID, id);
        return commit();
    }

    public long getManagerId() {
        return getLong(KEY_MANAGER_ID, DEFAULT_MANAGER_ID);
    }

    public boolean setAutoLogin(boolean autoLogin) {
        putBoolean(KEY_AUTOLOGIN, autoLogin);
        return commit();
    }

    public boolean isAutoLogin() {
        return getBoolean(KEY_AUTOLOGIN, DEFAULT_AUTOLOGIN);
    }

    public boolean setLastEmail(String value) {
        putString(KEY_LAST_EMAIL, value);
        return commit();
    }

    public String getLastEmail() {
        return getString(KEY_LAST_EMAIL, DEFAULT_LAST_EMAIL);
    }

    public boolean setLastPassword(String value) {
        putString(KEY_LAST_PASSWORD, value);
        return commit();
    }

    public String getLastPassword() {
        return getString(KEY_LAST_PASSWORD, DEFAULT_LAST_PASSWORD);
    }

    /**
     * clearLastJwt in the application class passes null here to drop the token.
     */
    public boolean setLastJwt(String value) {
        putString(KEY_LAST_JWT, value);
        return commit();
    }

    public String getLastJwt() {
        return getString(KEY_LAST_JWT, DEFAULT_LAST_JWT);
    }

    /**
     * Holds the key that signs and verifies the JWTs; while it is null no token can be issued.
     */
    public boolean setSecretKey(String value) {
        putString(KEY_SECRET_KEY, value);
        return commit();
    }

    public String getSecretKey() {
        return getString(KEY_SECRET_KEY, DEFAULT_SECRET_KEY);
    }

    public boolean isRecvReport() {
        return getBoolean(KEY_RECV_REPORT, DEFAULT_RECV_REPORT);
    }

    public boolean setRecvReport(boolean receive) {
        putBoolean(KEY_RECV_REPORT, receive);
        return commit();
    }

    public boolean isRecvTemporary() {
        return getBoolean(KEY_RECV_TEMPORARY, DEFAULT_RECV_TEMPORARY);
    }

    public boolean setRecvTemporary(boolean receive) {
        putBoolean(KEY_RECV_TEMPORARY, receive);
        return commit();
    }

    public boolean isDataAlertApply() {
        return getBoolean(KEY_DATA_ALERT_APPLY, DEFAULT_DATA_ALERT_APPLY);
    }

    public boolean setDataAlertApply(boolean applied) {
        putBoolean(KEY_DATA_ALERT_APPLY, applied);
        return commit();
    }

}
