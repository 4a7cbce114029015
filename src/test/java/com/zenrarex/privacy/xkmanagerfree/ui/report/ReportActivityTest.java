/*
 * Tests the report screen, a three-tab pager of daily report, policy report and notices for one
 * agent. Before each test it logs in, syncs the emulated clock, and installs a dispatcher that
 * answers from the first replies entry whose key occurs in the path, or else with an empty details
 * list. The helpers lay views out until their text is bound and let the pager's smooth scroll
 * finish. They also pick a date through the picker, checking that its range runs from six months
 * back to today, and press OK on alerts. The tests cover request paths per tab, caching of past
 * days and its reset per PC, expanding rows, push intents and rejected requests.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.report;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.zenrarex.privacy.xkmanagerfree.ApiTestCase;
import com.zenrarex.privacy.xkmanagerfree.AppConstants;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.ui.account.LoginActivity;
import com.zenrarex.privacy.xkmanagerfree.ui.main.DashboardActivity;
import com.zenrarex.privacy.xkmanagerfree.ui.select.SelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportActivityTest extends ApiTestCase {
    /**
     * This daily report has 135 minutes used and video, site and program totals of 4, 2 and 1,
     * with one detail row each.
     */
    private static final String REPORT = "{\"used_time\":135,\"video\":{\"total_count\":4,\"details\":[{\"file\":\"a.mp4\",\"count\":3}]},"
            + "\"site\":{\"total_count\":2,\"details\":[{\"url\":\"x.example\",\"count\":2}]},"
            + "\"program\":{\"total_count\":1,\"details\":[{\"name\":\"game.exe\",\"count\":1}]}}";
    /**
     * Insertion order decides which key matches first, so narrower keys such as a dated path must
     * be added before a broad one like "reports".
     */
    private final Map<String, MockResponse> replies = new LinkedHashMap<>();

    @Before
    public void answerByPath() {
        logIn();
        // the framework's "today" reads the emulated clock, so start it at the real time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matching uses the path with its query, so a date key matches only that day's
                // report.
                for (Map.Entry<String, MockResponse> e : replies.entrySet())
                    if (request.getPath().contains(e.getKey())) return e.getValue();
                return new MockResponse().setBody("{\"details\":[]}");
            }
        });
    }

    private void reply(String path, int code, String body) {
        replies.put(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return c;
    }

    private static String shown(View v) {
        // Two layout-and-idle passes let data posted during the first pass be bound and laid out
        // before the text is read.
        for (int i = 0; i < 2; i++) {
            v.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
            v.layout(0, 0, 1080, 1920);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return texts(v);
    }

    private ReportActivity open(Intent intent) {
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    /** Lets the pager's smooth scroll run to its end, as drawing frames would. */
    private void settle(ReportActivity activity) {
        // With no frames drawn, computeScroll is called by hand to advance the scroller, and ten
        // 100 ms steps let it reach its end.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.viewPager.computeScroll();
        }
    }

    private void switchTab(ReportActivity activity, int index) {
        activity.tabLayout.getTabAt(index).select();
        settle(activity);
    }

    private void pressOk() throws Exception {
        idle();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void pick(ReportActivity activity, Calendar c) throws Exception {
        activity.findViewById(R.id.FrameLayoutDatePicker).performClick();
        DatePickerDialog dialog = (DatePickerDialog) latestDialog();
        assertEquals(day(Calendar.getInstance()), day(at(dialog.getDatePicker().getMaxDate())));
        Calendar min = Calendar.getInstance();
        min.add(Calendar.MONTH, -6);
        assertEquals(day(min), day(at(dialog.getDatePicker().getMinDate())));
        // The dialog's date is set directly and then confirmed with its positive button.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Calendar at(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    @Test
    public void dailyReportShowsTodayWithExpandableSections() throws Exception {
        reply("reports", 200, REPORT);
        ReportActivity activity = open(new Intent().putExtra("EXTRA_PRODUCT", 3L));
        // The first load asks for today's report for agent 3, taken from EXTRA_PRODUCT.
        assertEquals("GET /v1/managers/7/agents/3/reports?date=" + day(daysAgo(0)) + " HTTP/1.1",
                takeRequest().getRequestLine());
        DailyReportFragment page = (DailyReportFragment) activity.pagerAdapter.getFragment(0);
        Calendar now = Calendar.getInstance();
        // The month is shown 1-based, since Calendar months start at 0.
        assertEquals(now.get(Calendar.YEAR) + "년 " + (now.get(Calendar.MONTH) + 1) + "월 " + now.get(Calendar.DATE) + "일",
                page.dateText.getText().toString());
        // 135 minutes is shown as 02 hours 15 minutes (2 × 60 + 15), followed by the three block
        // totals.
        assertEquals("[PC를 02시간 15분 사용했습니다] [동영상을 총 4회 차단했습니다] [사이트를 총 2회 차단했습니다] [프로그램을 1회 차단했습니다] ",
                shown(page.reportList));
        assertTrue(page.getRefreshLayout().isEnabled());
        // Positions 1 to 3 are the section rows, and clicking one toggles its detail lines;
        // clicking position 1 again collapses the video details.
        for (int i = 1; i <= 3; i++) page.reportList.findViewHolderForAdapterPosition(i).itemView.performClick();
        String open = shown(page.reportList);
        assertTrue(open, open.contains("[a.mp4] [3] ") && open.contains("[x.example] [2] ") && open.contains("[game.exe] [1] "));
        page.reportList.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(shown(page.reportList).contains("a.mp4"));

        // The list is shrunk to 100 px so it can scroll. Once scrolled off the top,
        // pull-to-refresh is disabled, and it comes back at the top.
        page.reportList.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(100, EXACTLY));
        page.reportList.layout(0, 0, 1080, 100);
        page.reportList.scrollBy(0, 50);
        assertFalse(page.getRefreshLayout().isEnabled());
        page.reportList.scrollBy(0, -50);
        assertTrue(page.getRefreshLayout().isEnabled());
    }

    @Test
    public void pastDayIsKeptAndTodayIsFetchedAgain() throws Exception {
        Calendar past = daysAgo(3);
        reply("date=" + day(past), 200, "{\"used_time\":61}");
        reply("reports", 200, "{\"used_time\":5}");
        ReportActivity activity = open(new Intent().putExtra("EXTRA_PRODUCT", 3L));
        takeRequest();
        DailyReportFragment page = (DailyReportFragment) activity.pagerAdapter.getFragment(0);

        // Picking the past day fetches it, and picking today fetches again and shows 5 minutes.
        pick(activity, past);
        assertEquals("/v1/managers/7/agents/3/reports?date=" + day(past), takeRequest().getPath());
        pick(activity, daysAgo(0));
        takeRequest();
        assertTrue(shown(page.reportList).startsWith("[PC를 00시간 05분"));
        pick(activity, past);
        // Re-picking the past day makes no new request, so three requests in all (first today,
        // past, second today) and a stored 61 minutes shown as 01:01. Today, picked again, is
        // requested once more.
        assertEquals(3, server.getRequestCount());
        assertTrue(shown(page.reportList).startsWith("[PC를 01시간 01분"));
        pick(activity, daysAgo(0));
        assertEquals("/v1/managers/7/agents/3/reports?date=" + day(daysAgo(0)), takeRequest().getPath());
    }

    @Test
    public void pickingAnotherPcDropsTheKeptPastDays() throws Exception {
        Calendar past = daysAgo(3);
        // The /iid/ and dashboard replies let the select and dashboard screens load along the way.
        reply("/iid/", 200, "{\"rel\":{\"topics\":{}}}");
        reply("agents/3/reports?date=" + day(past), 200, "{\"used_time\":61}");
        reply("agents/9/reports?date=" + day(past), 200, "{\"used_time\":122}");
        reply("reports", 200, "{\"used_time\":5}");
        reply("dashboard", 200, "{\"state\":\"parent\",\"settings\":{},\"reports\":{\"used_time\":{\"value\":0}}}");
        final Dispatcher byPath = server.getDispatcher();
        // Paths ending in /agents get a list of agents 3 and 9, and every other request goes to
        // the path-based dispatcher.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return request.getPath().endsWith("/agents")
                        ? new MockResponse().setBody("{\"agents\":[{\"agent\":3,\"label\":\"A\"},{\"agent\":9,\"label\":\"B\"}]}")
                        : byPath.dispatch(request);
            }
        });
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        takeRequest();
        RecyclerView agents = select.findViewById(R.id.HsRecyclerView);
        String[] used = {"[PC를 01시간 01분", "[PC를 02시간 02분"};
        // For each PC: select it, open the dashboard from the started intent, open reports from
        // the dashboard, and pick the same past day. Agent 3 shows 61 minutes as 01:01 and agent 9
        // shows 122 minutes as 02:02, so a day kept for one PC is not reused for the other.
        for (int pc = 0; pc < used.length; pc++) {
            shown(agents);
            agents.findViewHolderForAdapterPosition(pc).itemView.performClick();
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                    shadowOf(select).getNextStartedActivity()).setup().get();
            idle();
            dashboard.findViewById(R.id.FrameLayoutReports).performClick();
            ReportActivity activity = open(shadowOf(dashboard).getNextStartedActivity());
            idle();
            pick(activity, past);
            DailyReportFragment page = (DailyReportFragment) activity.pagerAdapter.getFragment(0);
            assertTrue(shown(page.reportList).startsWith(used[pc]));
        }
    }

    @Test
    public void policyReportCoversSevenDaysAndShowsEmptyText() throws Exception {
        ReportActivity activity = open(new Intent().putExtra("EXTRA_PRODUCT", 3L));
        takeRequest();
        switchTab(activity, 1);
        // The policy tab asks for a range from seven days ago to today.
        assertEquals("GET /v1/managers/7/agents/3/policies?start=" + day(daysAgo(7)) + "&end=" + day(daysAgo(0)) + " HTTP/1.1",
                takeRequest().getRequestLine());
        PolicyReportFragment page = (PolicyReportFragment) activity.pagerAdapter.getFragment(1);
        // The fallback reply has no details, so the empty text shows.
        assertEquals(View.VISIBLE, page.emptyDescription.getVisibility());

        reply("policies", 200, "{\"count\":1,\"details\":[{\"content\":\"게임 사이트 차단\",\"created_at\":\"2026-01-05\"}]}");
        // A manual refresh uses the new reply and hides the empty text.
        page.onRefresh();
        assertTrue(takeRequest().getPath().contains("/policies?"));
        assertEquals("[2026-01-05] [게임 사이트 차단] ", shown(page.recyclerView));
        assertEquals(View.GONE, page.emptyDescription.getVisibility());
    }

    @Test
    public void noticeRowsExpandToTheirContent() throws Exception {
        // The content holds a bold tag that does not appear in the expanded text.
        reply("notices", 200, "{\"count\":1,\"details\":[{\"title\":\"점검 안내\",\"content\":\"<b>내일</b> 점검\",\"created_at\":\"2026-01-02\"}]}");
        ReportActivity activity = open(new Intent().putExtra("EXTRA_PRODUCT", 3L));
        takeRequest();
        switchTab(activity, 2);
        assertEquals("GET /v1/notices HTTP/1.1", takeRequest().getRequestLine());
        NoticeFragment page = (NoticeFragment) activity.pagerAdapter.getFragment(2);
        assertEquals("[점검 안내] [2026-01-02] ", shown(page.recyclerView));
        View row = page.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        ImageView arrow = row.findViewById(R.id.ImageViewArrow);
        row.performClick();
        assertEquals("[점검 안내] [2026-01-02] [내일 점검] ", shown(page.recyclerView));
        // The arrow uses the close drawable while expanded and the open drawable while collapsed.
        assertEquals(R.drawable.graph_list_folding_close, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        row.performClick();
        assertEquals("[점검 안내] [2026-01-02] ", shown(page.recyclerView));
        assertEquals(R.drawable.graph_list_folding_open, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pushOpensTheAgentOnItsTab() throws Exception {
        // Both push actions resolve to the report screen through the package manager.
        for (String action : new String[]{AppConstants.REPORT_CLASS_NAME, AppConstants.NOTICE_CLASS_NAME})
            assertEquals(ReportActivity.class.getName(),
                    app.getPackageManager().resolveActivity(new Intent(action), 0).activityInfo.name);
        // A push with agent "9" and tab "policy" first loads today's report and then moves the
        // pager to index 1, which loads policies for that agent.
        ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class,
                new Intent(AppConstants.REPORT_CLASS_NAME).putExtra("agent", "9").putExtra("tab", "policy")).setup();
        ReportActivity activity = controller.get();
        assertEquals("/v1/managers/7/agents/9/reports?date=" + day(daysAgo(0)), takeRequest().getPath());
        settle(activity);
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(takeRequest().getPath().startsWith("/v1/managers/7/agents/9/policies?"));

        // A new intent for the running activity reloads the report and then moves to the notice
        // tab, index 2.
        controller.newIntent(new Intent(AppConstants.NOTICE_CLASS_NAME).putExtra("agent", "9").putExtra("tab", "notice"));
        takeRequest();
        settle(activity);
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals("/v1/notices", takeRequest().getPath());
    }

    @Test
    public void pushWithoutAgentAlertsAndCloses() throws Exception {
        // A push without an agent, with or without a tab, shows AlertNullProduct and closes on OK.
        for (Intent intent : new Intent[]{new Intent(AppConstants.REPORT_CLASS_NAME).putExtra("tab", "report"),
                new Intent(AppConstants.REPORT_CLASS_NAME)}) {
            ReportActivity activity = open(intent);
            assertTrue(dialogText(), dialogText().contains(activity.getString(R.string.AlertNullProduct)));
            pressOk();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void rejectedRequestsLeadToLogin() throws Exception {
        // The report 401 shows the server's message and forces logout. The policy 406 shows
        // AlertMismatchAgentId and opens login without the forced-logout extra. The notice 401
        // forces logout again.
        reply("reports", 401, "{\"error\":\"세션이 만료되었습니다\"}");
        reply("policies", 406, "{\"error\":\"mismatch\"}");
        reply("notices", 401, "{\"error\":\"다시 로그인하세요\"}");
        ReportActivity activity = open(new Intent().putExtra("EXTRA_PRODUCT", 3L));
        takeRequest();
        assertTrue(dialogText(), dialogText().contains("세션이 만료되었습니다"));
        pressOk();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA, false));

        switchTab(activity, 1);
        takeRequest();
        assertTrue(dialogText(), dialogText().contains(activity.getString(R.string.AlertMismatchAgentId)));
        pressOk();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.hasExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA));

        switchTab(activity, 2);
        takeRequest();
        pressOk();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA, false));
    }
}
