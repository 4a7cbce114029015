/*
 * Tests how the app handles its token around requests, using ApiTestCase's mock server and logIn
 * helper. The tests cover the Authorization header on a request, a token the app rejects before
 * sending, a screen opened with no token at all, the codes validateToken returns, and how
 * ApiCallback turns an error body into a message and raw text.
 */
package com.zenrarex.privacy.xkmanagerfree;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenrarex.privacy.xkmanagerfree.rest.ApiCallback;
import com.zenrarex.privacy.xkmanagerfree.ui.account.LoginActivity;
import com.zenrarex.privacy.xkmanagerfree.ui.report.ReportActivity;
import com.zenrarex.privacy.xkmanagerfree.ui.select.SelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TokenTest extends ApiTestCase {

    /**
     * A forced login means an intent for LoginActivity with FORCE_LOGGEDOUT_EXTRA set to true.
     */
    private static void assertForcedLogin(Intent intent) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(LoginActivity.FORCE_LOGGEDOUT_EXTRA, false));
    }

    @Test
    public void authorisedRequestCarriesTheToken() throws Exception {
        logIn();
        // The queued reply answers the agent request. The header must equal the stored token
        // exactly, with nothing put in front of it.
        enqueue(200, "{\"agents\": []}");
        Robolectric.buildActivity(SelectActivity.class).setup();
        assertEquals(app.getLastJwt(), takeRequest().getHeader("Authorization"));
    }

    @Test
    public void rejectedTokenStopsTheRequestAndLogsOutAfterOk() throws Exception {
        logIn();
        // The secret key is changed after logIn, and the test expects the token made by logIn to
        // be refused before anything is sent.
        app.setSecretKey("another secret key, another signature");
        SelectActivity activity = Robolectric.buildActivity(SelectActivity.class).setup().get();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertForcedLogin(shadowOf(activity).getNextStartedActivity());
        // A request count of zero shows the rejection happened on the device, not on the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void pageWithoutTokenLogsOutAtOnce() throws Exception {
        // logIn is not called, so the activity starts with no stored token; 12L is only a product
        // id for the intent.
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class,
                new Intent().putExtra(AppConstants.EXTRA_PRODUCT_KEY, 12L)).setup().get();
        idle();
        assertForcedLogin(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void validateTokenCodes() {
        // Expected codes: null gives ERROR_INVALID_TOKEN, a fresh token gives RESULT_OK_CODE, a
        // token refreshed with a time one hour back gives 1000, and a malformed string gives 1818.
        assertEquals(AppConstants.ERROR_INVALID_TOKEN, app.validateToken(null).getCode());
        logIn();
        assertEquals(AppConstants.RESULT_OK_CODE, app.validateToken(app.getLastJwt()).getCode());
        app.refreshToken(new Date(System.currentTimeMillis() - 60 * 60 * 1000L));
        assertEquals(1000, app.validateToken(app.getLastJwt()).getCode());
        assertEquals(1818, app.validateToken("not.a.token").getCode());
    }

    @Test
    public void errorBodyGivesTheErrorTextOrTheParseFailure() {
        // An array is used because the anonymous listener can only capture effectively final
        // locals, while its elements can still be written.
        final String[] seen = new String[3];
        ApiCallback<Object> callback = new ApiCallback<>(null);
        callback.setErrorCallback(new ApiCallback.ErrorListener<Object>() {
            @Override
            public void onError(Call<Object> call, Response<Object> response, int code, String message, String rawData) {
                seen[0] = String.valueOf(code);
                seen[1] = message;
                seen[2] = rawData;
            }
        });
        MediaType json = MediaType.parse("application/json");
        // For a JSON body with an error field, the message is that field's text and rawData is the
        // whole body.
        callback.onResponse(null, Response.error(422, ResponseBody.create(json, "{\"error\": \"잘못된 값\"}")));
        assertEquals("422", seen[0]);
        assertEquals("잘못된 값", seen[1]);
        assertEquals("{\"error\": \"잘못된 값\"}", seen[2]);

        // For a body that is not JSON, rawData keeps the text and the message carries the parse
        // failure; seen[1] is also passed as the assertion message, so a failed check shows it.
        callback.onResponse(null, Response.error(500, ResponseBody.create(json, "Bad gateway")));
        assertEquals("Bad gateway", seen[2]);
        assertTrue(seen[1], seen[1].contains("Unexpected"));
    }
}
