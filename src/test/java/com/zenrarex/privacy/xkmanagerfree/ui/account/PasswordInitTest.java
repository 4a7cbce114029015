/*
 * Tests the password reset screen, where an email, name and phone number are sent in one PATCH and
 * errors show in a text view under each field. A helper fills all three fields and presses
 * confirm, and another reads an error view only while it is visible. The tests cover a successful
 * reset that clears the stored password and closes after the dialog, local validation that sends
 * nothing, and server field reasons placed under their fields.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.account;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrarex.privacy.xkmanagerfree.ApiTestCase;
import com.zenrarex.privacy.xkmanagerfree.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PasswordInitTest extends ApiTestCase {

    /**
     * Builds a fresh activity and submits at once, so a reply must be queued before calling this
     * whenever the form is valid.
     */
    private PasswordInitActivity fill(String email, String name, String phone) {
        PasswordInitActivity activity = Robolectric.buildActivity(PasswordInitActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.EditTextEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.EditTextName)).setText(name);
        ((EditText) activity.findViewById(R.id.EditTextPhoneNumber)).setText(phone);
        activity.findViewById(R.id.ButtonConfirm).performClick();
        return activity;
    }

    /**
     * Returns null for a hidden error view, so a field that passed validation reads as null even
     * if the view keeps old text.
     */
    private static String error(PasswordInitActivity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void validFormResetsPasswordAndCloses() throws Exception {
        // A saved password is set first so the test can show that a successful reset clears it.
        app.saveLastPassword("old");
        enqueue(200, "{}");
        PasswordInitActivity activity = fill("parent@example.com", "홍길동", "01012345678");
        RecordedRequest request = takeRequest();
        assertEquals("PATCH /v1/password HTTP/1.1", request.getRequestLine());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("parent@example.com", body.getString("email"));
        assertEquals("홍길동", body.getString("name"));
        assertEquals("01012345678", body.getString("telephone"));
        // After the reset the stored password is gone, so auto-login cannot reuse the old one.
        assertNull(app.getLastPassword());
        assertTrue(dialogText().contains(activity.getString(R.string.AlertPasswordInitSuccess)));
        // The activity closes only once the success dialog's positive button is pressed.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachFieldShowsItsErrorAndNothingIsSent() throws Exception {
        // All three fields empty must show all three "null" alerts in one pass, not just the first
        // one.
        PasswordInitActivity empty = fill("", "", "");
        assertEquals(empty.getString(R.string.AlertNullEmail), error(empty, R.id.TextViewErrorEmail));
        assertEquals(empty.getString(R.string.AlertNullName), error(empty, R.id.TextViewErrorName));
        assertEquals(empty.getString(R.string.AlertNullPhoneNumber), error(empty, R.id.TextViewErrorPhoneNumber));

        // A valid name beside an email without '@' and the phone "12-34" shows that the fields are
        // checked one by one: only the name's error stays hidden.
        PasswordInitActivity invalid = fill("parent", "홍길동", "12-34");
        assertEquals(invalid.getString(R.string.AlertInvalidEmail), error(invalid, R.id.TextViewErrorEmail));
        assertNull(error(invalid, R.id.TextViewErrorName));
        assertEquals(invalid.getString(R.string.AlertInvalidPhoneNumber), error(invalid, R.id.TextViewErrorPhoneNumber));
        // Idling gives any queued work a chance to send a request before the count is checked.
        idle();
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void serverReasonsShowUnderTheirFields() throws Exception {
        // A 422 reply carries a "reason" object mapping field names to arrays of messages; the
        // message under email and the one under telephone each belong below their own field.
        enqueue(422, "{\"reason\": {\"email\": [\"없는 이메일\"], \"telephone\": [\"다른 번호\"]}}");
        PasswordInitActivity activity = fill("parent@example.com", "홍길동", "01012345678");
        takeRequest();
        assertEquals("없는 이메일", error(activity, R.id.TextViewErrorEmail));
        // No reason for name is given, so its error view stays hidden.
        assertNull(error(activity, R.id.TextViewErrorName));
        assertEquals("다른 번호", error(activity, R.id.TextViewErrorPhoneNumber));
        // A rejected reset keeps the screen open for correction.
        assertFalse(activity.isFinishing());
    }
}
