/*
 * Checks the form fields in a fixed order and shows the first problem as a message. When the
 * device is offline, it reports a failure without sending anything. Otherwise it shows progress
 * and sends the sign-up fields as a JSON body through the application's API, with this activity
 * receiving every callback. On success it returns RESULT_JOINED with the email to the caller and
 * closes. On a server error it shows the message from the server.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.GenericToolbarActivity;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiCallback;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;
import com.zenrarex.privacy.xkmanagerfree.rest.model.SignInResult;

import java.net.UnknownHostException;

import org.json.simple.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 회원 가입 화면 클래스입니다. 가입에 성공하면 가입한 이메일을 로그인 화면에 돌려줍니다.
 * @see LoginActivity
 */
public class JoinGuideActivity extends GenericToolbarActivity<SignInResult> implements View.OnClickListener, ApiKeys {

	/**
	 * The caller compares the result code with this value and then reads the email from the
	 * EMAIL_EXTRA extra.
	 */
	public static final int RESULT_JOINED = 100010;
	public static final String EMAIL_EXTRA = "EXTRA_EMAIL";

	EditText emailField;
	EditText passwordField;
	EditText nameField;
	EditText phoneField;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joinguide);

		emailField = (EditText) findViewById(R.id.EditTextEmail);
		passwordField = (EditText) findViewById(R.id.EditTextPassword);
		nameField = (EditText) findViewById(R.id.EditTextName);
		phoneField = (EditText) findViewById(R.id.EditTextPhoneNumber);
		findViewById(R.id.ButtonConfirm).setOnClickListener(this);

		setPrevButtonVisible(true);
	}

	@Override
	public void onClick(View v) {
		String email = emailField.getText().toString();
		// Order of checks: empty email, email format, empty password, network. Name and phone are
		// not checked and are sent as typed, even when empty.
		if (email.length() == 0) {
			showMessage(getString(R.string.AlertNullEmail));
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			showMessage(getString(R.string.AlertInvalidEmail));
		} else if (passwordField.getText().length() == 0) {
			showMessage(getString(R.string.AlertNullPassword));
		} else if (!isNetworkConnected()) {
			// Offline input goes through the same notifyFailure path, with an
			// UnknownHostException, and no request is made.
			notifyFailure(null, new UnknownHostException("unknownHost"));
		} else {
			showLoadingDialog(getString(R.string.ProgressWaitJoin));
			JSONObject params = new JSONObject();
			params.put(emailKey, email);
			params.put(passwordKey, passwordField.getText().toString());
			params.put(nameKey, nameField.getText().toString());
			params.put(telephoneKey, phoneField.getText().toString());

			// This activity handles progress, success, error and failure for this call, so the
			// overrides below run when the response arrives.
			Call<SignInResult> call = getApp().createApi().getSignIn(getApp().toRequestBody(params));
			ApiCallback<SignInResult> callback = new ApiCallback<>(this);
			callback.setProgressCallback(this);
			callback.setSuccessCallback(this);
			callback.setErrorCallback(this);
			callback.setFailureCallback(this);
			call.enqueue(callback);
		}
	}

	@Override
	public void onSuccess(Call<SignInResult> call, Response<SignInResult> response) {
		super.onSuccess(call, response);
		// The email is read from the field when the response arrives, not taken from the request,
		// so an edit made during the request changes the value returned.
		setResult(RESULT_JOINED, new Intent().putExtra(EMAIL_EXTRA, emailField.getText().toString()));
		finish();
	}

	@Override
	public void onError(Call<SignInResult> call, Response<SignInResult> response, int code, String message, String rawData) {
		// The inherited handling runs first, and then the server's message is shown in a dialog.
		super.onError(call, response, code, message, rawData);
		showMessage(message);
	}
}
