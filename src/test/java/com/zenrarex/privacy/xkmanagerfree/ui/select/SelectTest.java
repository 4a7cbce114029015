/*
 * Runs SelectActivity under Robolectric against the mock server from ApiTestCase, after logIn().
 * The first test serves agents and instance info by path, clicks the second agent, then checks the
 * DashboardActivity intent, the instance-info request and the topic calls the FirebaseMessaging
 * stub logs. The second test answers the agent list with 401 and expects the dialog's confirm
 * button to start LoginActivity flagged as forced logout.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.select;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.zenrarex.privacy.xkmanagerfree.ApiTestCase;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.ui.account.LoginActivity;
import com.zenrarex.privacy.xkmanagerfree.ui.main.DashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SelectTest extends ApiTestCase {

    /**
     * The messaging stub records its calls only as log lines, so these are joined in log order,
     * one per line, for startsWith and contains checks.
     */
    private static String topics() {
        String out = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging")) out += item.msg + "\n";
        return out;
    }

    @Test
    public void pickingAnAgentSubscribesAndOpensItsDashboard() throws Exception {
        logIn();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Chooses the body by path, so each request gets its body in any order: /iid/
                // paths get topics 3_Report and Notice, all others get agents 3 and 9.
                return new MockResponse().setBody(request.getPath().startsWith("/iid/")
                        ? "{\"rel\":{\"topics\":{\"3_Report\":{},\"Notice\":{}}}}"
                        : "{\"agents\":[{\"agent\":3,\"label\":\"거실 PC\"},{\"agent\":9,\"label\":\"서재 PC\"}]}");
            }
        });
        SelectActivity activity = Robolectric.buildActivity(SelectActivity.class).setup().get();
        assertEquals("GET /v1/managers/7/agents HTTP/1.1", takeRequest().getRequestLine());
        RecyclerView list = activity.findViewById(R.id.HsRecyclerView);
        // Without a measured size and layout the list binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("[거실 PC] [서재 PC] ", texts(list));

        // Position 1 is the second agent in the response, id 9 labelled 서재 PC, as the intent
        // checks expect.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9L, next.getLongExtra("EXTRA_PRODUCT", -1));
        assertEquals("서재 PC", next.getStringExtra("EXTRA_PRODUCT_NAME"));
        assertEquals("/iid/info/" + app.getInstanceToken() + "?details=true", takeRequest().getPath());
        // Polls up to 100 times at 50 ms, about five seconds; on timeout the assertion below fails
        // with the whole log as message.
        for (int i = 0; i < 100 && !topics().contains("subscribeToTopic: 9\n"); i++) Thread.sleep(50);
        // The server listed 3_Report, so picking agent 9 must drop 3_Report and then add 9_Report,
        // with topic 9 added later.
        assertTrue(topics(), topics().startsWith("unsubscribeFromTopic: 3_Report\nsubscribeToTopic: 9_Report\n")
                && topics().contains("subscribeToTopic: 9\n"));
    }

    @Test
    public void unauthorizedAgentListForcesLogout() throws Exception {
        logIn();
        // The dialog must show the error text from this 401 body.
        enqueue(401, "{\"error\":\"인증 만료\"}");
        SelectActivity activity = Robolectric.buildActivity(SelectActivity.class).setup().get();
        takeRequest();
        assertTrue(dialogText().contains("인증 만료"));
        ((AlertDialog) latestDialog()).getButton(BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA, false));
    }
}
