/*
 * Tests the per-PC settings screen against a mock server that acts as a small settings store.
 * open() seeds a JSON object, and the dispatcher merges each PATCH's key into it and answers every
 * other request with the whole object. start() launches the activity for product key 5 and checks
 * that its first request is the settings GET. click() taps a row and expects exactly one PATCH and
 * then a reload GET, returning the patched body. row(), on() and checked() lay the list out and
 * read a switch state or which drawable a radio button shows.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.pcsetting;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.zenrarex.privacy.xkmanagerfree.ApiTestCase;
import com.zenrarex.privacy.xkmanagerfree.AppConstants;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.HsRecyclerView;
import com.zenrarex.privacy.xkmanagerfree.ui.account.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import kr.co.hs.uiswitch.HsSwitch;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PCSettingsActivityTest extends ApiTestCase {
    private PCSettingsActivity activity;
    /**
     * The server-side settings, shared by the dispatcher and the assertions; each GET returns its
     * current state.
     */
    private JSONObject kept;

    /** A server that keeps each PATCHed field and answers every request with what it keeps. */
    private void open(String settings) throws Exception {
        logIn();
        kept = new JSONObject(settings);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    if ("PATCH".equals(request.getMethod())) {
                        // Reading a clone leaves the recorded body unread, so click() can still
                        // read the same PATCH body later.
                        JSONObject change = new JSONObject(request.getBody().clone().readUtf8());
                        // Only the first key is merged, since click() expects the screen to send
                        // one field per PATCH.
                        String key = change.keys().next();
                        kept.put(key, change.get(key));
                        return new MockResponse().setBody("{}");
                    }
                    return new MockResponse().setBody(kept.toString());
                } catch (Exception e) {
                    // A body that is not JSON gets a 400 instead of an exception escaping the
                    // dispatcher.
                    return new MockResponse().setResponseCode(400);
                }
            }
        });
        start();
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(PCSettingsActivity.class,
                new Intent().putExtra(AppConstants.EXTRA_PRODUCT_KEY, 5L)).setup().get();
        // The agent in the path is the product-key extra, 5.
        assertEquals("GET /v1/managers/7/agents/5/settings HTTP/1.1", takeRequest().getRequestLine());
    }

    private View row(int position) {
        HsRecyclerView list = (HsRecyclerView) activity.findViewById(R.id.HsRecyclerView);
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean on(int position) {
        return ((HsSwitch) row(position).findViewById(R.id.HsSwitch)).isOn();
    }

    private boolean checked(int position) {
        ImageButton radio = (ImageButton) row(position).findViewById(R.id.ImageButtonRadio);
        // A radio counts as checked only when its drawable was created from circleradio_btn_check.
        return shadowOf(radio.getDrawable()).getCreatedFromResId() == R.drawable.circleradio_btn_check;
    }

    /** Clicks a row as a user does and returns the change sent, after the reload it causes. */
    private JSONObject click(int position) throws Exception {
        View row = row(position);
        // Switch rows react on their foreground layout, while radio rows have none and are clicked
        // as a whole.
        if (row.findViewById(R.id.LinearLayoutForeground) != null) row.findViewById(R.id.LinearLayoutForeground).performClick();
        else row.performClick();
        RecordedRequest patch = takeRequest();
        assertEquals("PATCH /v1/managers/7/agents/5/settings HTTP/1.1", patch.getRequestLine());
        // Every change is followed by a reload, so the states read afterwards come from kept.
        assertEquals("GET /v1/managers/7/agents/5/settings HTTP/1.1", takeRequest().getRequestLine());
        return new JSONObject(patch.getBody().readUtf8());
    }

    @Test
    public void showsSettingsAndSendsAChange() throws Exception {
        open("{\"time_limits\": true, \"time_limits_method\": \"shutdown\", \"block_video\": false,"
                + " \"block_site_harmful\": true, \"block_site_rating\": \"15\", \"block_site_game\": false, \"block_program\": false}");
        // This lays the list out before texts() reads it.
        row(0);
        String screen = texts(activity.findViewById(R.id.HsRecyclerView));
        assertTrue(screen, screen.contains("[시간이 끝나면 종료] [임시 허용] [음란 동영상 차단] [유해 사이트 차단] [15세 이상]"));
        // Row positions: 0 is the time-limit switch and 1 and 2 are its lock and shutdown radios
        // (shutdown here, so 2 is checked). Rows 4, 6, 8 and 9 are the video, harmful-site,
        // game-site and program switches.
        assertTrue(on(0) && !checked(1) && checked(2) && !on(4) && on(6) && !on(8) && !on(9));

        // block_site_game was false, so a click sends true, and the reload shows the switch on.
        assertEquals("{\"block_site_game\":true}", click(8).toString());
        assertTrue(on(8));

        // Row 3's button opens the temporary-permit screen for the same product key.
        row(3).findViewById(R.id.FrameLayoutButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TempPermitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5L, next.getLongExtra(AppConstants.EXTRA_PRODUCT_KEY, -1));
    }

    @Test
    public void eachRowSendsItsFieldAndSubRowsFollowTheirSwitch() throws Exception {
        open("{\"time_limits\": true, \"time_limits_method\": \"lock\", \"block_video\": true, \"block_video_trigger\": \"none\","
                + " \"block_site_harmful\": true, \"block_site_game\": true,"
                + " \"block_program\": true, \"block_program_p2p\": true, \"block_program_messenger\": false}");
        // row(7) lays out the rating spinner row, and after idling only the initial GET has
        // reached the server, so the spinner's first selection sends nothing.
        row(7);
        idle();
        assertEquals("the spinner's own first pick is not sent", 1, server.getRequestCount());
        // The method is lock, so tapping the shutdown radio (row 2) sends shutdown and tapping row
        // 1 sends lock back.
        assertEquals("{\"time_limits_method\":\"shutdown\"}", click(2).toString());
        assertTrue(checked(2) && !checked(1));
        assertEquals("{\"time_limits_method\":\"lock\"}", click(1).toString());
        // Row 5 toggles block_video_trigger between none and delete, so two clicks send delete and
        // then none.
        assertEquals("{\"block_video_trigger\":\"delete\"}", click(5).toString());
        assertTrue(checked(5));
        assertEquals("{\"block_video_trigger\":\"none\"}", click(5).toString());
        // Rows 10 and 11 flip their program options: p2p goes from true to false and messenger
        // from false to true.
        assertEquals("{\"block_program_p2p\":false}", click(10).toString());
        assertEquals("{\"block_program_messenger\":true}", click(11).toString());
        assertTrue(!checked(10) && checked(11));

        // Selecting spinner index 3 sends rating "18"; the PATCH is read directly and the reload
        // GET after it is discarded.
        row(7).findViewById(R.id.ImageButtonSpinner).performClick();
        ((Spinner) row(7).findViewById(R.id.SpinnerAdultSiteGrade)).setSelection(3);
        row(7);
        idle();
        assertEquals("{\"block_site_rating\":\"18\"}", takeRequest().getBody().readUtf8());
        takeRequest();

        // Turning each master switch off sends false for its key. Afterwards its sub-rows are
        // GONE: rows 1 and 2 under time limits, 5 under video, 7 under harmful sites, and 10 and
        // 11 under programs.
        int[] switches = {0, 4, 6, 8, 9};
        String[] keys = {"time_limits", "block_video", "block_site_harmful", "block_site_game", "block_program"};
        for (int i = 0; i < switches.length; i++) {
            assertEquals("{\"" + keys[i] + "\":false}", click(switches[i]).toString());
            assertFalse(keys[i], on(switches[i]));
        }
        for (int sub : new int[]{1, 2, 5, 7, 10, 11}) assertEquals("row " + sub, View.GONE, row(sub).getVisibility());
    }

    @Test
    public void rejectedTokenLogsOutAndMismatchGoesToLogin() throws Exception {
        logIn();
        // A 401 shows the server's message and forces logout, while a 406 shows a fixed mismatch
        // message whatever the body says and opens login without the forced flag.
        for (int code : new int[]{401, 406}) {
            enqueue(code, "{\"error\": \"만료된 토큰\"}");
            // Each pass starts a new activity that consumes the queued error reply.
            start();
            assertTrue(dialogText(), dialogText().contains(code == 401 ? "만료된 토큰" : "PC 정보가 일치하지 않습니다"));
            ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(code == 401, next.getBooleanExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA, false));
        }
    }
}
