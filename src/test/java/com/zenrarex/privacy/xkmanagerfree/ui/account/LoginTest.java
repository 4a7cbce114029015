package com.zenrarex.privacy.xkmanagerfree.ui.account;

import android.content.Intent;
import android.widget.EditText;

import com.zenrarex.privacy.xkmanagerfree.ApiTestCase;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.ui.select.SelectActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ApiTestCase {

    @Test
    public void validLoginStoresAccountAndOpensSelect() throws Exception {
        app.setDataAlertApplied(true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA, true)).setup().get();
        enqueue(200, "{\"manager\": 42, \"key\": \"0123456789abcdef0123456789abcdef\"}");
        ((EditText) activity.findViewById(R.id.EditTextEmail)).setText("parent@example.com");
        ((EditText) activity.findViewById(R.id.EditTextPassword)).setText("pw1234");
        activity.findViewById(R.id.ButtonConfirm).performClick();

        RecordedRequest request = takeRequest();
        assertEquals("POST /v1/managers/login HTTP/1.1", request.getRequestLine());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("parent@example.com", body.getString("email"));
        assertEquals("pw1234", body.getString("password"));
        idle();
        assertEquals(42, app.getManagerId());
        assertNotNull(app.getLastJwt());
        assertEquals("parent@example.com", app.getLastEmail());
        assertEquals("pw1234", app.getLastPassword());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rejectedLoginShowsServerError() throws Exception {
        app.setDataAlertApplied(true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA, true)).setup().get();
        enqueue(401, "{\"error\": \"비밀번호가 틀립니다\"}");
        ((EditText) activity.findViewById(R.id.EditTextEmail)).setText("parent@example.com");
        ((EditText) activity.findViewById(R.id.EditTextPassword)).setText("wrong");
        activity.findViewById(R.id.ButtonConfirm).performClick();
        takeRequest();
        assertTrue(dialogText(), dialogText().contains("비밀번호가 틀립니다"));
    }
}
