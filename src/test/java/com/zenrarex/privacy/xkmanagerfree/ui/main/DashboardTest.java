/*
 * Tests the PC dashboard against a mock server, after an inherited login as manager 7 and with
 * product 5 passed in the intent. Each dashboard reply is built by dash() from a state and five
 * on/off flags, and the tests compare the card texts, colours and strike-through with them.
 * Reloads come from opening, resuming or a swipe that pull() starts through the refresh layout's
 * listener, and dialogs are confirmed with ok(). The remaining tests cover the used-time refresh,
 * the switch to child mode, the live screen capture, navigation to other screens, a missing
 * product, and the 401 and 406 replies that return to login.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrarex.privacy.xkmanagerfree.ApiTestCase;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.ui.account.LoginActivity;
import com.zenrarex.privacy.xkmanagerfree.ui.main.appsettings.AppSettingsActivity;
import com.zenrarex.privacy.xkmanagerfree.ui.pcsetting.PCSettingsActivity;
import com.zenrarex.privacy.xkmanagerfree.ui.report.ReportActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.graphics.Paint.STRIKE_THRU_TEXT_FLAG;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends ApiTestCase {
    /**
     * Every dashboard request goes to manager 7 and product 5; the 5 comes from the EXTRA_PRODUCT
     * set in open().
     */
    static final String AGENT = "/v1/managers/7/agents/5/", GET = "GET " + AGENT + "dashboard HTTP/1.1";
    static final int ON = R.color.colorStatusOn, OFF = R.color.colorStatusOff;
    /**
     * Child state with only time limits on and no used time, for tests that just need a valid
     * dashboard.
     */
    static final String CHILD = dash("child", "10000", 0);
    /**
     * Set by open(), and shared with the helpers, which all act on this activity.
     */
    ActivityController<DashboardActivity> controller;
    DashboardActivity activity;

    /** flags: '1' for on, in order time limits, video, site, game, program. */
    static String dash(String state, String flags, int used) {
        String[] keys = {"time_limits", "block_video", "block_site_harmful", "block_site_game", "block_program"};
        StringBuilder json = new StringBuilder("{\"state\":\"" + state + "\",\"settings\":{");
        // Each flag becomes a JSON boolean by comparing its character with '1', so any other
        // character means off, and a string shorter than five characters throws. Example: "11010"
        // gives time_limits true, block_video true, block_site_harmful false, block_site_game
        // true, block_program false.
        for (int i = 0; i < 5; i++) json.append(i > 0 ? "," : "").append('"').append(keys[i]).append("\":").append(flags.charAt(i) == '1');
        // The report counts are fixed at video 3, site 4, game 5 and program 6, so an "on" card
        // must read that count; only used_time varies.
        return json + "},\"reports\":{\"used_time\":{\"value\":" + used + "},\"video\":3,\"site_harmful\":4,\"site_game\":5,\"program\":6}}";
    }

    /**
     * Logs in and queues the reply first, because setup() sends the dashboard GET at once; the
     * request must carry the saved JWT as its Authorization header.
     */
    private void open(String body) throws Exception {
        logIn();
        enqueue(200, body);
        controller = Robolectric.buildActivity(DashboardActivity.class, new Intent()
                .putExtra("EXTRA_PRODUCT", 5L).putExtra("EXTRA_PRODUCT_NAME", "거실 PC")).setup();
        activity = controller.get();
        RecordedRequest request = takeRequest();
        assertEquals(GET, request.getRequestLine());
        assertEquals(app.getLastJwt(), request.getHeader("Authorization"));
    }

    /** Pulls the screen down as a swipe does: the layout calls its listener. */
    private SwipeRefreshLayout pull() throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.SwipeRefreshLayout);
        // The support library keeps the listener in a private field, so it is read by reflection;
        // if that field were renamed, getDeclaredField would throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Returned so a caller can check isRefreshing() while the reload is still pending.
        return layout;
    }

    /**
     * Queues the reply before pulling, then takes the request so later counts and checks see the
     * reload finished.
     */
    private void swipe(int code, String body) throws Exception {
        enqueue(code, body);
        pull();
        takeRequest();
    }

    private void tap(int id) throws Exception {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Presses the positive button of the newest dialog and runs pending work, so the request or
     * screen change it triggers has already happened.
     */
    private void ok() throws Exception {
        ((AlertDialog) latestDialog()).getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    private void says(String text) {
        // The dialog text is passed as the failure message, so a failed match prints what was
        // actually shown.
        assertTrue(dialogText(), latestDialog().isShowing() && dialogText().contains(text));
    }

    private Intent started(Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Compares the colour resolved from the resource with the view's current text colour, so the
     * check does not depend on the colour's value.
     */
    private void shows(int id, String text, int color) {
        TextView view = activity.findViewById(id);
        assertEquals(text, view.getText().toString());
        assertEquals(ContextCompat.getColor(activity, color), view.getCurrentTextColor());
    }

    private boolean struck() {
        return (((TextView) activity.findViewById(R.id.TextViewUsedTime)).getPaintFlags() & STRIKE_THRU_TEXT_FLAG) != 0;
    }

    @Test
    public void openResumeAndSwipeLoadTheDashboard() throws Exception {
        // Flags "11010" with 754 seconds used: 754 = 12 × 60 + 34 gives "12분 34초", the site and
        // program cards read OFF, and parent state shows the manager-mode label in the "on"
        // colour.
        open(dash("parent", "11010", 754));
        assertEquals("거실 PC", activity.getSupportActionBar().getTitle());
        shows(R.id.TextViewUsedTime, "사용 시간 12분 34초", R.color.colorBlack);
        assertFalse(struck());
        shows(R.id.TextViewVideoCount, "3건 차단", ON);
        shows(R.id.TextViewSiteCount, "OFF", OFF);
        shows(R.id.TextViewGameCount, "5건 차단", ON);
        shows(R.id.TextViewProgramCount, "OFF", OFF);
        shows(R.id.TextViewModePrimary, "관리자 모드", ON);

        enqueue(200, dash("parent", "11010", 60));
        // Pausing and resuming must reload the dashboard with one more GET.
        controller.pause().resume();
        assertEquals(GET, takeRequest().getRequestLine());
        SwipeRefreshLayout layout = pull();
        // The layout stays refreshing until the reply is handled; the reply is queued only after
        // this check so the request is still pending.
        assertTrue(layout.isRefreshing());
        enqueue(200, dash("parent", "11010", 61));
        assertEquals(GET, takeRequest().getRequestLine());
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void cardsModeAndLiveScreenFollowTheState() throws Exception {
        // An empty reply gives no state, so the live screen can only say the state is unknown.
        open("{}");
        tap(R.id.FrameLayoutLiveScreen);
        says("알 수 없습니다");
        // Lock state with flags "00101": 61 seconds is "1분 1초", greyed and struck through, and
        // only the site and program cards show counts.
        swipe(200, dash("lock", "00101", 61));
        shows(R.id.TextViewUsedTime, "사용 시간 1분 1초", R.color.colorUsedTimeDisabled);
        assertTrue(struck());
        shows(R.id.TextViewVideoCount, "OFF", OFF);
        shows(R.id.TextViewSiteCount, "4건 차단", ON);
        shows(R.id.TextViewGameCount, "OFF", OFF);
        shows(R.id.TextViewProgramCount, "6건 차단", ON);
        shows(R.id.TextViewModePrimary, "자녀 모드", OFF);
        // Tapping the mode card while locked must open no new dialog, so the newest dialog stays
        // the same object.
        Dialog shown = latestDialog();
        tap(R.id.CardViewMode);
        assertSame(shown, latestDialog());

        swipe(200, dash("shutdown", "10000", 0));
        assertFalse(struck());
        // Shutdown leaves the primary mode label empty and shows the off text on the second line,
        // with no strike-through.
        shows(R.id.TextViewModePrimary, "", OFF);
        shows(R.id.TextViewModeSecondary, "PC 꺼짐", OFF);
        tap(R.id.FrameLayoutLiveScreen);
        says("PC가 꺼져 있어");
        swipe(200, dash("rebooting", "10000", 0));
        shows(R.id.TextViewModeSecondary, "알수없는 상태", OFF);
        // One open plus three swipes gives four requests; the tap on the unknown live screen sent
        // none.
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void refreshUsedTime() throws Exception {
        open(CHILD);
        tap(R.id.LinearLayoutRefresh);
        // Refreshing asks first; only confirming sends the time request.
        says("새로 불러오");
        enqueue(200, "{\"value\":125}");
        ok();
        assertEquals("GET " + AGENT + "dashboard/time HTTP/1.1", takeRequest().getRequestLine());
        // The 125 seconds from the time reply are shown as "2분 5초" (125 = 2 × 60 + 5) in black.
        shows(R.id.TextViewUsedTime, "사용 시간 2분 5초", R.color.colorBlack);
    }

    @Test
    public void usedTimeRefreshRules() throws Exception {
        // With time limits off, a confirmed refresh warns that the limit is off and sends nothing,
        // so only the opening request is counted.
        open(dash("child", "00000", 0));
        tap(R.id.LinearLayoutRefresh);
        ok();
        says("제한이 꺼져");
        assertEquals(1, server.getRequestCount());

        swipe(200, CHILD);
        tap(R.id.LinearLayoutRefresh);
        enqueue(504, "{\"error\":\"시간 초과\"}");
        ok();
        // The 504 reply to the time request must leave no dialog on screen.
        assertTrue(takeRequest().getPath().endsWith("/dashboard/time"));
        assertFalse(latestDialog().isShowing());
        // The same 504 on a full reload shows the server's error text instead.
        swipe(504, "{\"error\":\"시간 초과\"}");
        says("시간 초과");
    }

    @Test
    public void childModeFromParentMode() throws Exception {
        open(dash("parent", "10000", 0));
        tap(R.id.CardViewMode);
        // From parent mode, the mode card asks before switching.
        says("자녀 모드로 전환하면");
        enqueue(200, "{}");
        ok();
        RecordedRequest request = takeRequest();
        assertEquals("PATCH " + AGENT + "state HTTP/1.1", request.getRequestLine());
        // The switch is a PATCH to the agent's state with "child" as the new state.
        assertEquals("child", new JSONObject(request.getBody().readUtf8()).getString("state"));
        says("전환되었습니다");
        // Confirming the success message reloads the dashboard, so its reply is queued first.
        enqueue(200, CHILD);
        ok();
        assertEquals(GET, takeRequest().getRequestLine());
    }

    @Test
    public void liveScreenShowsTheCapture() throws Exception {
        open(CHILD);
        tap(R.id.FrameLayoutLiveScreen);
        says("현재 화면을");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 × 3 PNG is written so the live screen can be checked by the decoded bitmap's width.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        // The Date header gives the capture time that the live screen shows.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray()))
                .setHeader("Date", "Wed, 16 Dec 2026 10:20:30 GMT"));
        ok();
        assertEquals("GET " + AGENT + "capture HTTP/1.1", takeRequest().getRequestLine());
        LiveScreenActivity live = Robolectric.buildActivity(LiveScreenActivity.class, started(LiveScreenActivity.class)).setup().get();
        assertEquals(4, ((BitmapDrawable) ((ImageView) live.findViewById(R.id.ImageViewLiveScreen)).getDrawable()).getBitmap().getWidth());
        // The expected text is the Date header's instant formatted in the default time zone,
        // matching how the screen formats it.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1797416430000L)),
                ((TextView) live.findViewById(R.id.TextViewDate)).getText().toString());
    }

    @Test
    public void cardsAndMenuOpenScreensWithTheProduct() throws Exception {
        open(CHILD);
        tap(R.id.FrameLayoutReports);
        // Both cards pass product 5 on; -1 as the default shows the extra was missing.
        assertEquals(5L, started(ReportActivity.class).getLongExtra("EXTRA_PRODUCT", -1));
        tap(R.id.FrameLayoutPCSettings);
        assertEquals(5L, started(PCSettingsActivity.class).getLongExtra("EXTRA_PRODUCT", -1));
        shadowOf(activity).clickMenuItem(R.id.MenuSettings);
        started(AppSettingsActivity.class);
    }

    @Test
    public void missingProductAlertsAndCloses() throws Exception {
        logIn();
        // No product extra, so no dashboard request is made; the screen alerts and closes once the
        // dialog is confirmed.
        activity = Robolectric.buildActivity(DashboardActivity.class, new Intent()).setup().get();
        says("PC 정보가 없습니다");
        ok();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unauthorizedAndMismatchGoToLogin() throws Exception {
        open(CHILD);
        // A 401 shows the server text and, once confirmed, starts login with forced logout set.
        swipe(401, "{\"error\":\"인증 만료\"}");
        says("인증 만료");
        ok();
        assertTrue(started(LoginActivity.class).getBooleanExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA, false));
        // A 406 shows the screen's own mismatch message, not the server text, and also goes to
        // login.
        swipe(406, "{\"error\":\"불일치\"}");
        says("일치하지 않습니다");
        ok();
        started(LoginActivity.class);
    }
}
