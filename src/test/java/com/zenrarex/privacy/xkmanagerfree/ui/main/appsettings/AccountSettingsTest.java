/*
 * Tests the account settings screens against a mock server after an inherited login as manager 7.
 * Admin settings load the profile with a GET during setup, check name and phone locally, then
 * PATCH the edits and place any server field reasons under their fields. Password settings check
 * three fields locally, PATCH the old and new passwords, and store the new password only after the
 * success dialog is confirmed. A 401 shows the server text and then leads to the login screen with
 * forced logout set.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.main.appsettings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.zenrarex.privacy.xkmanagerfree.ApiTestCase;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.ui.account.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountSettingsTest extends ApiTestCase {
    private static final String PROFILE = "{\"email\":\"p@example.com\",\"name\":\"Kim\",\"telephone\":\"01012345678\"}";

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The text a view shows, or "" when it is hidden. */
    private static String shown(Activity a, int id) {
        TextView view = a.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * Presses confirm and waits for the request it sends, so a reply must be queued first.
     */
    private RecordedRequest confirm(Activity a) throws Exception {
        a.findViewById(R.id.ButtonConfirm).performClick();
        return takeRequest();
    }

    private void ok() throws Exception {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The profile reply is queued before setup because creating the screen sends the GET, which
     * must carry the saved JWT.
     */
    private AdminSettingsActivity openAdmin(String profile) throws Exception {
        logIn();
        enqueue(200, profile);
        AdminSettingsActivity a = Robolectric.buildActivity(AdminSettingsActivity.class).setup().get();
        RecordedRequest get = takeRequest();
        assertEquals("GET /v1/managers/7/profile HTTP/1.1", get.getRequestLine());
        assertEquals(app.getLastJwt(), get.getHeader("Authorization"));
        return a;
    }

    @Test
    public void adminInfoLoadsTheProfileAndSavesEdits() throws Exception {
        AdminSettingsActivity a = openAdmin(PROFILE);
        // Name and phone come from the profile; the email is not checked here.
        assertEquals("Kim", shown(a, R.id.EditTextName));
        assertEquals("01012345678", shown(a, R.id.EditTextPhoneNumber));
        type(a, R.id.EditTextName, "Lee");
        enqueue(200, "{}");
        RecordedRequest patch = confirm(a);
        assertEquals("PATCH /v1/managers/7/profile HTTP/1.1", patch.getRequestLine());
        JSONObject body = new JSONObject(patch.getBody().readUtf8());
        assertEquals("Lee", body.getString("name"));
        // Only the name was changed, but the phone is still sent with the value loaded from the
        // profile.
        assertEquals("01012345678", body.getString("telephone"));
        assertTrue(dialogText().contains(a.getString(R.string.AlertSuccessAdminSetting)));
        ok();
        assertTrue(a.isFinishing());
    }

    @Test
    public void adminInfoRejectsEmptyOrInvalidFieldsWithoutSending() throws Exception {
        // An empty profile leaves both fields blank, so the first confirm trips both "null"
        // alerts.
        AdminSettingsActivity a = openAdmin("{}");
        a.findViewById(R.id.ButtonConfirm).performClick();
        assertEquals(a.getString(R.string.AlertNullName), shown(a, R.id.TextViewErrorName));
        assertEquals(a.getString(R.string.AlertNullPhoneNumber), shown(a, R.id.TextViewErrorPhoneNumber));
        type(a, R.id.EditTextName, "Kim");
        // A phone number with dashes is rejected as invalid even though it has the right digits.
        type(a, R.id.EditTextPhoneNumber, "010-1234-5678");
        a.findViewById(R.id.ButtonConfirm).performClick();
        idle();
        assertEquals("", shown(a, R.id.TextViewErrorName));
        assertEquals(a.getString(R.string.AlertInvalidPhoneNumber), shown(a, R.id.TextViewErrorPhoneNumber));
        // The one request is the profile GET; neither failed confirm sent anything.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void adminInfoShowsServerFieldErrorsAndLogsOutWhenUnauthorized() throws Exception {
        AdminSettingsActivity a = openAdmin(PROFILE);
        // Each array under "reason" holds a message; the first one under name and under telephone
        // must show below their fields.
        enqueue(422, "{\"error\":\"invalid\",\"reason\":{\"name\":[\"name taken\"],\"telephone\":[\"unknown number\"]}}");
        confirm(a);
        assertEquals("name taken", shown(a, R.id.TextViewErrorName));
        assertEquals("unknown number", shown(a, R.id.TextViewErrorPhoneNumber));
        enqueue(401, "{\"error\":\"token expired\"}");
        confirm(a);
        assertTrue(dialogText().contains("token expired"));
        ok();
        // Login is started only after the 401 dialog is confirmed.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA, false));
    }

    /**
     * Logs in and types all three fields without submitting, so callers decide when to confirm.
     */
    private PasswordSettingsActivity openPassword(String current, String fresh, String retype) {
        logIn();
        PasswordSettingsActivity a = Robolectric.buildActivity(PasswordSettingsActivity.class).setup().get();
        type(a, R.id.EditTextCurrentPassword, current);
        type(a, R.id.EditTextNewPassword, fresh);
        type(a, R.id.EditTextNewPasswordRetype, retype);
        return a;
    }

    @Test
    public void passwordChangeSendsOldAndNewAndStoresTheNewOne() throws Exception {
        // The password is saved before the change so the test can show it is replaced.
        app.saveLastPassword("old1");
        PasswordSettingsActivity a = openPassword("old1", "new2", "new2");
        enqueue(200, "{}");
        RecordedRequest patch = confirm(a);
        assertEquals("PATCH /v1/managers/7/password HTTP/1.1", patch.getRequestLine());
        assertEquals(app.getLastJwt(), patch.getHeader("Authorization"));
        JSONObject body = new JSONObject(patch.getBody().readUtf8());
        assertEquals("old1", body.getString("old"));
        assertEquals("new2", body.getString("new"));
        assertTrue(dialogText().contains(a.getString(R.string.AlertPasswordSettingSuccess)));
        ok();
        // The new password is stored only after the success dialog is confirmed.
        assertEquals("new2", app.getLastPassword());
        assertTrue(a.isFinishing());
    }

    @Test
    public void passwordFormRulesAndServerFieldErrors() throws Exception {
        PasswordSettingsActivity a = openPassword("", "", "");
        a.findViewById(R.id.ButtonConfirm).performClick();
        // All three empty fields show their own alerts in one confirm.
        assertEquals(a.getString(R.string.AlertNoCurrentPassword), shown(a, R.id.TextViewErrorCurrentPassword));
        assertEquals(a.getString(R.string.AlertNoNewPassword), shown(a, R.id.TextViewErrorPassword));
        assertEquals(a.getString(R.string.AlertNoNewPasswordRetype), shown(a, R.id.TextViewErrorPasswordRetype));
        type(a, R.id.EditTextCurrentPassword, "old1");
        type(a, R.id.EditTextNewPassword, "new2");
        type(a, R.id.EditTextNewPasswordRetype, "new3");
        a.findViewById(R.id.ButtonConfirm).performClick();
        idle();
        // With current and new password filled, their errors are hidden and joining them gives "".
        assertEquals("", shown(a, R.id.TextViewErrorCurrentPassword) + shown(a, R.id.TextViewErrorPassword));
        // A retype that differs from the new password shows the mismatch alert and sends nothing.
        assertEquals(a.getString(R.string.AlertNoEqPassword), shown(a, R.id.TextViewErrorPasswordRetype));
        assertEquals(0, server.getRequestCount());

        type(a, R.id.EditTextNewPasswordRetype, "new2");
        // The "old" reason goes under the current password field.
        enqueue(422, "{\"error\":\"invalid\",\"reason\":{\"old\":[\"wrong password\"],\"new\":[\"too short\"]}}");
        confirm(a);
        assertEquals("wrong password", shown(a, R.id.TextViewErrorCurrentPassword));
        // The "new" reason appears somewhere in the window in its bracketed list form, rather than
        // in a known error view.
        assertTrue(texts(a.getWindow().getDecorView()).contains("[too short]"));
    }
}
