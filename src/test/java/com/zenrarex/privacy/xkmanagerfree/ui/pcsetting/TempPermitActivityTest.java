/*
 * Tests the temporary-permit screen, which shows a time-input dialog with hour and minute fields
 * and posts the permitted minutes for an agent. open() logs in and builds the activity from either
 * a product-key intent or a push intent with agent and minute extras. The helpers type into the
 * dialog's fields, read them back and press its buttons. refused() checks that an invalid time
 * shows a message and that OK brings back the still-showing input dialog without finishing. The
 * tests cover defaults, clamping, validation messages, the midnight cap, push presets and server
 * errors.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.pcsetting;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.zenrarex.privacy.xkmanagerfree.ApiTestCase;
import com.zenrarex.privacy.xkmanagerfree.AppConstants;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.ui.account.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TempPermitActivityTest extends ApiTestCase {
    private TempPermitActivity activity;

    private void open(Intent intent) {
        logIn();
        activity = Robolectric.buildActivity(TempPermitActivity.class, intent).setup().get();
    }

    private static Intent product() {
        return new Intent().putExtra(AppConstants.EXTRA_PRODUCT_KEY, 5L);
    }

    private static Intent push(String minute) {
        // A push intent names agent "9", which replaces the product key in the request path, and
        // presets the fields from a minute count: "135" shows 2:15.
        return new Intent(AppConstants.TEMPORARY_CLASS_NAME).putExtra("agent", "9").putExtra("minute", minute);
    }

    private static EditText field(int id) {
        // Fields are looked up in the latest dialog, so the input dialog must be the latest one
        // again before typing.
        return (EditText) latestDialog().findViewById(id);
    }

    private static String shown() {
        // The text is joined without padding, so the default reads "0:0".
        return field(R.id.EditTextHour).getText() + ":" + field(R.id.EditTextMinute).getText();
    }

    private static void type(String hour, String minute) {
        field(R.id.EditTextHour).setText(hour);
        field(R.id.EditTextMinute).setText(minute);
    }

    /**
     * This presses the alert's positive button, unlike ButtonPositive, which belongs to the input
     * dialog's own layout.
     */
    private void ok() throws Exception {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Yes on the typed (null: preset) time shows the message; OK brings the dialog back. */
    private void refused(String hour, String minute, String message) throws Exception {
        if (hour != null) type(hour, minute);
        latestDialog().findViewById(R.id.ButtonPositive).performClick();
        assertTrue(hour + ":" + minute + " " + dialogText(), dialogText().contains(message));
        ok();
        assertTrue(latestDialog() instanceof TempPermitActivity.TimeInputDialog && latestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    private RecordedRequest permit(String hour, String minute) throws Exception {
        type(hour, minute);
        latestDialog().findViewById(R.id.ButtonPositive).performClick();
        // This waits for the POST the valid time triggers.
        return takeRequest();
    }

    @Test
    public void validTimeIsPermittedAndNoCloses() throws Exception {
        open(product());
        assertEquals("0:0", shown());
        enqueue(200, "{\"result\": \"ok\"}");
        RecordedRequest request = permit("0", "1");
        assertEquals("POST /v1/managers/7/agents/5/temporaries HTTP/1.1", request.getRequestLine());
        // A typed 0:1 is posted as 1 minute for agent 5.
        assertEquals(1, new JSONObject(request.getBody().readUtf8()).getInt("minute"));
        assertTrue(dialogText(), dialogText().contains("임시 허용이 설정되었습니다."));
        ok();
        assertTrue(activity.isFinishing());

        open(product());
        // The negative button closes the screen without a request, so the count stays at the
        // single earlier POST.
        latestDialog().findViewById(R.id.ButtonNegative).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void typedTimeIsClampedAndInvalidTimesAreRefused() throws Exception {
        open(product());
        // Typing clamps the values: an hour above 24 becomes 24 and zeroes the minute, 24:30
        // becomes 24:0, and a minute above 59 becomes 59.
        type("30", "20");
        assertEquals("24:0", shown());
        type("24", "30");
        assertEquals("24:0", shown());
        type("5", "75");
        assertEquals("5:59", shown());

        // Each of these (empty hour, empty minute, 0:0) is refused with its own message.
        refused("", "10", "시간을 입력해 주세요.");
        refused("1", "", "분을 입력해 주세요.");
        refused("0", "0", "허용 시간을 1분 이상으로 입력해 주세요.");
        // Push presets skip the typing clamp, so 1500 minutes shows 25:0 and is refused for its
        // hour, and -5 shows 0:-5 and is refused for its minute.
        open(push("1500"));
        assertEquals("25:0", shown());
        refused(null, null, "시간은 0에서 24 사이의 숫자로 입력해 주세요.");
        open(push("-5"));
        assertEquals("0:-5", shown());
        refused(null, null, "분은 0에서 59 사이의 숫자로 입력해 주세요.");
        // No refused time sends anything.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void timeIsCappedAtMidnight() throws Exception {
        open(product());
        Calendar now = Calendar.getInstance();
        // Within ten seconds of the next minute the test sleeps into it so that left stays valid.
        // At second 55 it sleeps 6 seconds.
        if (now.get(Calendar.SECOND) >= 50) Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000);
        now = Calendar.getInstance();
        // This is the number of minutes until midnight. At 22:30, left is 1440 - 1320 - 30 = 90.
        int left = 24 * 60 - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE);
        // One minute past midnight is refused. At 00:00, left is 1440 and left + 1 would type as
        // 24:1, which the field clamps, so that case is skipped.
        if (left < 24 * 60) refused(String.valueOf((left + 1) / 60), String.valueOf((left + 1) % 60), "오늘 자정을 넘는 시간은 허용할 수 없습니다.");
        enqueue(200, "{\"result\": \"ok\"}");
        // Exactly the minutes left are accepted and posted as the minute field.
        assertEquals(left, new JSONObject(permit(String.valueOf(left / 60), String.valueOf(left % 60)).getBody().readUtf8()).getInt("minute"));
    }

    @Test
    public void pushPresetsTheTimeForItsAgent() throws Exception {
        open(push("135"));
        assertEquals("2:15", shown());
        enqueue(200, "{\"result\": \"ok\"}");
        RecordedRequest request = permit("0", "1");
        assertEquals("POST /v1/managers/7/agents/9/temporaries HTTP/1.1", request.getRequestLine());
    }

    @Test
    public void errorsLogOutGoToLoginOrClose() throws Exception {
        // A 401 and a 500 show the server's error and a 406 shows a fixed mismatch text. After OK,
        // a 401 opens login with forced logout, a 406 opens login without it and keeps the screen
        // open, and a 500 starts nothing and closes.
        for (int code : new int[]{401, 406, 500}) {
            open(product());
            enqueue(code, "{\"error\": \"서버 오류\"}");
            permit("0", "1");
            assertTrue(dialogText(), dialogText().contains(code == 406 ? "PC 정보가 일치하지 않습니다" : "서버 오류"));
            ok();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(code == 500 ? null : LoginActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
            assertEquals(code == 401, next != null && next.getBooleanExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA, false));
            assertEquals(code != 406, activity.isFinishing());
        }
    }
}
