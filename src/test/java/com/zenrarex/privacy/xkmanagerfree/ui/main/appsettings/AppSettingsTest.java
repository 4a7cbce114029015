/*
 * Robolectric tests for the app settings screen that drive its list rows as a user would and check
 * the stored preferences and the activities each row starts. The helpers build the activity and
 * force a full-screen layout so that the list's view holders exist. They then read a row's
 * HsSwitch or the class of the next started activity. The tests cover the row labels and their
 * navigation, the two notification switches and how the next topic update follows them, and
 * logout.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.main.appsettings;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrarex.privacy.xkmanagerfree.ApiTestCase;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.ui.account.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.hs.uiswitch.HsSwitch;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AppSettingsTest extends ApiTestCase {

    /**
     * setup() takes the activity through create, start and resume, so the list's adapter is
     * attached before any row is read.
     */
    private AppSettingsActivity open() {
        return Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
    }

    private static View row(AppSettingsActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.HsRecyclerView);
        // RecyclerView makes view holders only during layout, so without this measure-and-layout
        // pass findViewHolderForAdapterPosition returns null and reading itemView throws.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean on(AppSettingsActivity a, int position) {
        return ((HsSwitch) row(a, position).findViewById(R.id.HsSwitch)).isOn();
    }

    private static String started(AppSettingsActivity a) {
        // getNextStartedActivity consumes the intent it returns, so consecutive calls see
        // consecutive starts.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsShowTheirLabelsAndOpenAccountScreens() {
        app.saveLastEmail("parent@example.com");
        AppSettingsActivity a = open();
        // Laying the list out first lets texts() see bound rows.
        row(a, 0);
        // The email saved before opening appears right after the admin-info label in position 0,
        // so position 1 is the password row.
        assertEquals("[" + a.getString(R.string.SettingAdminInfo) + "] [parent@example.com] [" + a.getString(R.string.SettingPassword)
                + "] [" + a.getString(R.string.SettingReportNotification) + "] [" + a.getString(R.string.SettingTemporaryNotification)
                + "] [" + a.getString(R.string.SettingLogout) + "] ", texts(a.findViewById(R.id.HsRecyclerView)));
        row(a, 0).performClick();
        assertEquals(AdminSettingsActivity.class.getName(), started(a));
        row(a, 1).performClick();
        assertEquals(PasswordSettingsActivity.class.getName(), started(a));
    }

    @Test
    public void switchesStoreTheChoiceThatTheNextTopicUpdateHonours() throws Exception {
        // Only the temporary flag is set here, and the report switch is expected to start on.
        app.setReceiveTemporary(false);
        AppSettingsActivity a = open();
        assertTrue(on(a, 2));
        assertFalse(on(a, 3));
        // Each click on a row's foreground layout flips both the stored flag and the switch, as
        // the assertions below show.
        row(a, 2).findViewById(R.id.LinearLayoutForeground).performClick();
        row(a, 3).findViewById(R.id.LinearLayoutForeground).performClick();
        assertFalse(app.isReceiveReport());
        assertTrue(app.isReceiveTemporary());
        assertFalse(on(a, 2));
        assertTrue(on(a, 3));

        // The reply lists 12_Report as already subscribed. With reports now off and temporaries
        // on, the update for id 12 unsubscribes 12_Report and subscribes 12_Temporary, Notice and
        // the bare id, in that order.
        enqueue(200, "{\"rel\":{\"topics\":{\"12_Report\":{\"addDate\":\"2020-01-01\"}}}}");
        app.updateTopicSubscriptions("12");
        assertTrue(server.takeRequest().getPath().startsWith("/iid/info/"));
        List<String> calls = new ArrayList<>();
        // The messaging calls are checked through their log lines under the FirebaseMessaging tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging")) calls.add(item.msg);
        assertEquals(Arrays.asList("unsubscribeFromTopic: 12_Report", "subscribeToTopic: 12_Temporary",
                "subscribeToTopic: Notice", "subscribeToTopic: 12"), calls);
    }

    @Test
    public void logoutClearsTheSessionAndForcesTheLoginScreen() {
        logIn();
        app.setAutoLogin(true);
        AppSettingsActivity a = open();
        // Row 4 is logout, which must clear auto-login and the JWT and start the login screen with
        // the forced-logout extra.
        row(a, 4).performClick();
        assertFalse(app.isAutoLogin());
        assertNull(app.getLastJwt());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA, false));
    }
}
