/*
 * Drives the manager login screen end to end against a mock HTTP server, with app state shared
 * through the inherited ApiTestCase. Each test opens LoginActivity, fills in or clicks views,
 * queues a server reply and then checks the recorded request, the stored account fields, the shown
 * dialog and the next started activity. The tests cover manual login, form validation, server and
 * network failures, auto-login through the splash, the mobile-data question, sign-up returning an
 * email, and forced logout. A reply must be queued before the click that sends its request.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zenrarex.privacy.xkmanagerfree.ApiTestCase;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.ui.select.SelectActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ApiTestCase {
    /**
     * Manager id 42 is what validLoginStoresAccountAndOpensSelect later reads back from
     * app.getManagerId().
     */
    static final String LOGIN_REPLY = "{\"manager\": 42, \"key\": \"0123456789abcdef0123456789abcdef\"}";

    /**
     * Opens the plain form: the data alert is marked applied so the mobile-data question never
     * shows, and the forced-logout extra keeps the splash and auto-login out, so these tests begin
     * at the form with no request sent.
     */
    private LoginActivity openForm() {
        app.setDataAlertApplied(true);
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA, true)).setup().get();
    }

    /**
     * Types both fields and presses confirm; any request goes out during performClick, so callers
     * queue the reply first.
     */
    private static void submit(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.EditTextEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.EditTextPassword)).setText(password);
        activity.findViewById(R.id.ButtonConfirm).performClick();
    }

    @Test
    public void validLoginStoresAccountAndOpensSelect() throws Exception {
        LoginActivity activity = openForm();
        enqueue(200, LOGIN_REPLY);
        submit(activity, "parent@example.com", "pw1234");

        // The request line pins both the HTTP method and the path; the body must be JSON.
        RecordedRequest request = takeRequest();
        assertEquals("POST /v1/managers/login HTTP/1.1", request.getRequestLine());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("parent@example.com", body.getString("email"));
        assertEquals("pw1234", body.getString("password"));
        assertEquals("Android", body.getString("os"));
        // Only the presence of token, device_id and version_app is checked, because their values
        // come from the device.
        assertTrue(body.has("token") && body.has("device_id") && body.has("version_app"));
        // The account is stored after the reply is handled, so the test waits until the saved
        // password appears before reading the other fields.
        idleUntil(() -> app.getLastPassword() != null);
        assertEquals(42, app.getManagerId());
        // The JWT saved from the reply must validate with code 1111.
        assertEquals(1111, app.validateToken(app.getLastJwt()).getCode());
        assertEquals("parent@example.com", app.getLastEmail());
        assertEquals("pw1234", app.getLastPassword());
        assertEquals(SelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invalidFormShowsItsAlertAndSendsNothing() throws Exception {
        LoginActivity activity = openForm();
        // Each row holds an email, a password and the name of the string resource its alert must
        // contain; each row breaks a different rule: empty email, email without '@', then empty
        // password.
        String[][] cases = {{"", "pw", "AlertNullEmail"}, {"parent", "pw", "AlertInvalidEmail"},
                {"parent@example.com", "", "AlertNullPassword"}};
        for (String[] c : cases) {
            submit(activity, c[0], c[1]);
            idle();
            // The alert text is looked up by resource name at run time, which keeps the cases
            // table free of R ids.
            int id = activity.getResources().getIdentifier(c[2], "string", activity.getPackageName());
            assertTrue(dialogText(), dialogText().contains(activity.getString(id)));
        }
        // None of the three invalid submissions may reach the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void failedLoginShowsServerErrorOrNetworkMessage() throws Exception {
        LoginActivity activity = openForm();
        // A 401 carrying an "error" field must show that server text as is.
        enqueue(401, "{\"error\": \"비밀번호가 틀립니다\"}");
        submit(activity, "parent@example.com", "wrong");
        takeRequest();
        assertTrue(dialogText(), dialogText().contains("비밀번호가 틀립니다"));
        // After a failed login the manager id stays at -1, so nothing from the rejected reply is
        // stored.
        assertEquals(-1, app.getManagerId());

        // Clearing the active network makes the next submit fail before sending, so the server
        // count stays at the single earlier request.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(activity, "parent@example.com", "pw1234");
        idle();
        assertTrue(dialogText(), dialogText().contains(activity.getString(R.string.ErrorMessageNetworkConnect)));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void autoLoginRowTogglesAndSavedLoginSignsInBySplash() throws Exception {
        LoginActivity form = openForm();
        ImageButton image = (ImageButton) form.findViewById(R.id.ImageButtonAutoLogin);
        // Starts unchecked, and clicking the whole row (not just the image) must switch it to the
        // checked icon.
        assertEquals(R.drawable.login_icon_auto, shadowOf(image.getDrawable()).getCreatedFromResId());
        form.findViewById(R.id.LinearLayoutAutoLogin).performClick();
        idle();
        assertEquals(R.drawable.login_icon_auto_check, shadowOf(image.getDrawable()).getCreatedFromResId());
        enqueue(200, LOGIN_REPLY);
        submit(form, "parent@example.com", "pw1234");
        takeRequest();
        idle();
        // Waits until the logged-in state is saved, so the next activity finds a stored login to
        // use.
        idleUntil(() -> app.isLoggedIn());

        // Queued before the restart because a saved auto-login sends its request from the splash
        // during setup, with no click.
        enqueue(200, LOGIN_REPLY);
        LoginActivity restart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, restart.findViewById(R.id.LinearLayoutSplash).getVisibility());
        JSONObject body = new JSONObject(takeRequest().getBody().readUtf8());
        // The splash login resends the saved password, so it was kept from the manual login above.
        assertEquals("pw1234", body.getString("password"));
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda record the intent it found, since locals captured
        // by a lambda must be effectively final.
        idleUntil(() -> (next[0] = shadowOf(restart).getNextStartedActivity()) != null);
        assertEquals(SelectActivity.class.getName(), next[0].getComponent().getClassName());

        // A 500 during auto-login must show the server text and fall back to the form with the
        // splash hidden.
        enqueue(500, "{\"error\": \"점검 중입니다\"}");
        LoginActivity failed = Robolectric.buildActivity(LoginActivity.class).setup().get();
        takeRequest();
        assertTrue(dialogText(), dialogText().contains("점검 중입니다"));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.LinearLayoutLogin).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.LinearLayoutSplash).getVisibility());

        // Even with a saved login, the forced-logout extra must go straight to the form without a
        // request.
        Activity forced = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA, true)).setup().get();
        idle();
        assertEquals(View.VISIBLE, forced.findViewById(R.id.LinearLayoutLogin).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.LinearLayoutSplash).getVisibility());
        // Three requests in all: the manual login, the successful auto-login and the failed one;
        // the forced start adds none.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void mobileDataQuestionYesIsRememberedNoOrDismissCloses() throws Exception {
        // Built without openForm, so the data alert has not been applied and the mobile-data
        // question shows during startup.
        LoginActivity yes = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        assertTrue(dialogText().contains(yes.getString(R.string.AlertMobileNetwork)));
        // Yes stores the answer and keeps the form open.
        press(DialogInterface.BUTTON_POSITIVE);
        idle();
        assertTrue(app.isDataAlertApplied());
        assertFalse(yes.isFinishing());
        assertEquals(View.VISIBLE, yes.findViewById(R.id.LinearLayoutLogin).getVisibility());

        // Reset so the question shows again for the next two activities.
        app.setDataAlertApplied(false);
        LoginActivity no = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        // No closes the screen and leaves the answer unstored.
        press(DialogInterface.BUTTON_NEGATIVE);
        idle();
        assertTrue(no.isFinishing());
        assertFalse(app.isDataAlertApplied());

        LoginActivity dismissed = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        // Cancelling the dialog acts like No and closes the screen.
        latestDialog().cancel();
        idle();
        assertTrue(dismissed.isFinishing());
    }

    @Test
    public void signUpReturnsTheNewEmailToTheForm() throws Exception {
        LoginActivity login = openForm();
        // Clicking the join row must start the sign-up guide, whose intent is reused below to
        // build it.
        login.findViewById(R.id.LinearLayoutJoin).performClick();
        Intent join = shadowOf(login).getNextStartedActivity();
        assertEquals(JoinGuideActivity.class.getName(), join.getComponent().getClassName());

        JoinGuideActivity activity = Robolectric.buildActivity(JoinGuideActivity.class, join).setup().get();
        ((EditText) activity.findViewById(R.id.EditTextEmail)).setText("new@example.com");
        ((EditText) activity.findViewById(R.id.EditTextPassword)).setText("pw1234");
        ((EditText) activity.findViewById(R.id.EditTextName)).setText("홍길동");
        ((EditText) activity.findViewById(R.id.EditTextPhoneNumber)).setText("01012345678");
        enqueue(200, "{\"result\": \"ok\"}");
        activity.findViewById(R.id.ButtonConfirm).performClick();
        RecordedRequest request = takeRequest();
        assertEquals("POST /v1/managers/signin HTTP/1.1", request.getRequestLine());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("new@example.com", body.getString("email"));
        assertEquals("01012345678", body.getString("telephone"));
        assertTrue(activity.isFinishing());
        // Sign-up must finish with result code 100010, which the login form takes as a new
        // account.
        assertEquals(100010, shadowOf(activity).getResultCode());

        // Hands the sign-up result back to the login form as the system would, so its result
        // handler fills in the email field.
        shadowOf(login).receiveResult(join, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals("new@example.com", ((EditText) login.findViewById(R.id.EditTextEmail)).getText().toString());
    }

    @Test
    public void forcedLogoutFormHasNoSplashNorAutoLogin() throws Exception {
        // Saves an auto-login account before opening, to show that the forced-logout extra
        // overrides it.
        app.setAutoLogin(true);
        app.saveLastEmail("parent@example.com");
        app.saveLastPassword("pw1234");
        LoginActivity activity = openForm();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearLayoutLogin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.LinearLayoutSplash).getVisibility());
        assertEquals(0, server.getRequestCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The forced form must not erase the saved password, even though it does not use it.
        assertNotNull(app.getLastPassword());
    }
}
