/*
 * String keys for preferences, grouped by area: account, notification block and permit, adult
 * video and site filtering, game sites, use time with its block and shutdown options, programs
 * with P2P and messenger, and one temporary key.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy;

/**
 * Preference Keys
 * <p/>
 */
public interface PreferenceKeys {
    /**
     * Changing a value here means anything already stored under the old key is no longer found.
     */
    String KEY_ADMIN_INFO = "AdminInfo";
    String KEY_LOGOUT = "Logout";
    String KEY_PASSWORD_SETTING = "PasswordSetting";

    String KEY_BLOCK_NOTIFICATION = "BlockNotification";
    String KEY_PERMIT_NOTIFICATION = "PermitNotification";

    String KEY_PREF_ADULT_VIDEO = "PreferenceAdultVideo";
    String KEY_PREF_ADULT_VIDEO_DELETE = "PreferenceAdultVideoDelete";

    String KEY_PREF_ADULT_SITE = "PreferenceAdultSite";
    String KEY_PREF_ADULT_SITE_CATEGORY = "PreferenceAdultSiteCategory";

    String KEY_PREF_GAME_SITE = "PreferenceGameSite";

    String KEY_PREF_USE_TIME = "PreferenceUseTime";

    String KEY_PREF_PROGRAM = "PreferenceProgram";
    String KEY_PREF_PROGRAM_P2P = "PreferenceProgramP2P";
    String KEY_PREF_PROGRAM_MESSENGER = "PreferenceProgramMessenger";

    String KEY_PREF_USE_TIME_OPTION_BLOCK = "PreferenceUseTimeOptionKeyBlock";
    String KEY_PREF_USE_TIME_OPTION_SHUTDOWN = "PreferenceUseTimeOptionShutdown";

    String KEY_PREF_TEMP = "PreferenceTemp";
}
