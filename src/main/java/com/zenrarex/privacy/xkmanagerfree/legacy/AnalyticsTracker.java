package com.zenrarex.privacy.xkmanagerfree.legacy;

import android.content.Context;
import android.util.Log;

/**
 * Records the screen events the app reports. The analytics server is not part of this app, so
 * each event is written to the log.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void trackButtonClick(Context context, String name) {
        track("ButtonClick", name);
    }

    public void trackListClick(Context context, String name) {
        track("ListClick", name);
    }

    public void trackTabChange(Context context, String name) {
        track("TabChange", name);
    }

    public void trackSwitchClick(Context context, String name) {
        track("SwitchClick", name);
    }

    public void trackMenuClick(Context context, String name) {
        track("MenuClick", name);
    }

    private void track(String action, String name) {
        Log.i(TAG, action + ": " + name);
    }
}
