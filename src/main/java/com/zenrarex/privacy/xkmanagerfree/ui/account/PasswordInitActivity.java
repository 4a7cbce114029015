/*
 * Resets an account password from an email, name and phone number. Each field has its own error
 * text view. validateForm runs all three checks on Confirm, and a field whose error is already
 * visible is checked again when it loses focus. A valid form sends one request. Success clears the
 * stored password and closes the screen after a dialog. A 422 error fills the field errors from
 * the server's reason object.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.View;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.GenericToolbarActivity;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicEditText;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicTextView;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiCallback;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;

import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 회원 비밀번호 초기화 화면 클래스입니다. 
 * @see LoginActivity
 */
public class PasswordInitActivity extends GenericToolbarActivity<ResponseBody> implements View.OnClickListener, View.OnFocusChangeListener, ApiKeys {

	/**
	 * Each input field is paired with the error text view below it.
	 */
	NanumBarunGothicEditText emailField;
	NanumBarunGothicEditText nameField;
	NanumBarunGothicEditText phoneField;
	NanumBarunGothicTextView emailError;
	NanumBarunGothicTextView nameError;
	NanumBarunGothicTextView phoneError;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordinit);

		emailField = (NanumBarunGothicEditText) findViewById(R.id.EditTextEmail);
		nameField = (NanumBarunGothicEditText) findViewById(R.id.EditTextName);
		phoneField = (NanumBarunGothicEditText) findViewById(R.id.EditTextPhoneNumber);
		emailField.setOnFocusChangeListener(this);
		nameField.setOnFocusChangeListener(this);
		phoneField.setOnFocusChangeListener(this);
		
		emailError = (NanumBarunGothicTextView) findViewById(R.id.TextViewErrorEmail);
		nameError = (NanumBarunGothicTextView) findViewById(R.id.TextViewErrorName);
		phoneError = (NanumBarunGothicTextView) findViewById(R.id.TextViewErrorPhoneNumber);
		
		findViewById(R.id.ButtonConfirm).setOnClickListener(this);

		// Shows the toolbar's back button.
		setPrevButtonVisible(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonConfirm:
			getApp().logButtonClick(R.string.AnalyticsEventActionLabelAdminPasswordInit);
			requestPasswordInit();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.EditTextEmail:
			if (!hasFocus && emailError.getVisibility() == View.VISIBLE) {
				validateEmail();
			}
			break;
		case R.id.EditTextName:
			if (!hasFocus && nameError.getVisibility() == View.VISIBLE) {
				validateName();
			}
			break;
		case R.id.EditTextPhoneNumber:
			if (!hasFocus && phoneError.getVisibility() == View.VISIBLE) {
				validatePhone();
			}
			break;
		}
	}
	
	/**
	 * The error is reset first. The message from the first failing check stays, because later
	 * checks set text only while the view is GONE. For example, an empty email shows the
	 * null-email message, and the pattern failure that follows leaves it unchanged, while "abc"
	 * shows the invalid-email message.
	 */
	private boolean validateEmail() {
		emailError.setText(null);
		emailError.setVisibility(View.GONE);

		String email = emailField.getText().toString();
		boolean result = true;
		if (email == null || email.length() == 0) {
			if (emailError.getVisibility() == View.GONE) {
				emailError.setText(R.string.AlertNullEmail);
			}
			emailError.setVisibility(View.VISIBLE);
			result = false;
		}
		result = Patterns.EMAIL_ADDRESS.matcher(email).matches();
		if (!result) {
			if (emailError.getVisibility() == View.GONE) {
				emailError.setText(R.string.AlertInvalidEmail);
			}
			emailError.setVisibility(View.VISIBLE);
		}
		
		return result;
	}
	
	/**
	 * The only check is that the name is not empty.
	 */
	private boolean validateName() {
		nameError.setText(null);
		nameError.setVisibility(View.GONE);
		
		String name = nameField.getText().toString();
		boolean result = true;
		if (name == null || name.length() == 0) {
			if (nameError.getVisibility() == View.GONE) {
				nameError.setText(R.string.AlertNullName);
			}
			nameError.setVisibility(View.VISIBLE);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Same scheme as validateEmail: an empty number keeps the null-phone message even if
	 * isValidPhoneNumber also rejects it.
	 */
	private boolean validatePhone() {
		phoneError.setText(null);
		phoneError.setVisibility(View.GONE);

		String phone = phoneField.getText().toString();
		boolean result = true;
		if (phone == null || phone.length() == 0) {
			if (phoneError.getVisibility() == View.GONE) {
				phoneError.setText(R.string.AlertNullPhoneNumber);
			}
			phoneError.setVisibility(View.VISIBLE);
			result = false;
		}

		if (!getApp().isValidPhoneNumber(phone)) {
			if (phoneError.getVisibility() == View.GONE) {
				phoneError.setText(R.string.AlertInvalidPhoneNumber);
			}
			phoneError.setVisibility(View.VISIBLE);
			result = false;
		}
		
		return result;
	}
	
	private boolean validateForm() {
		boolean result = true;
		// Every validator runs, with no early exit, so all failing fields show their errors
		// together.
		if (!validateEmail()) {
			result = false;
		}
		if (!validateName()) {
			result = false;
		}
		if (!validatePhone()) {
			result = false;
		}
		
		// The network is checked after the fields, so field errors still show when offline. The
		// offline message then comes through notifyFailure.
		if (!isNetworkConnected()) {
			notifyFailure(null, new UnknownHostException("unknownHost"));
			return false;
		}
		
		return result;
	}
	
	private void requestPasswordInit() {
		// The loading dialog and request happen only for a valid form with a connection.
		if (validateForm()) {
			String email = emailField.getText().toString();
			String name = nameField.getText().toString();
			String phone = phoneField.getText().toString();
			
			String message = getString(R.string.ProgressWaitPasswordInit);
			showLoadingDialog(message);
			
			JSONObject params = new JSONObject();
			params.put(emailKey, email);
			params.put(nameKey, name);
			params.put(telephoneKey, phone);

			Call<ResponseBody> call = getApp().createApi().initPassword(getApp().toRequestBody(params));
			ApiCallback<ResponseBody> callback = new ApiCallback<>(this);
			callback.setProgressCallback(this);
			callback.setSuccessCallback(this);
			callback.setErrorCallback(this);
			callback.setFailureCallback(this);
			call.enqueue(callback);
		}
	}

	@Override
	public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
		super.onSuccess(call, response);
		
		// Clearing the stored password means a later saved login does not send the old one. If
		// clearing fails, a generic error is shown instead of the success dialog.
		if (getApp().saveLastPassword(null)) {
			hideLoadingDialog();
			showDialogWithListener(getString(R.string.AlertPasswordInitSuccess), getString(R.string.CommonOk), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}					
			});
		} else {
			showMessage(getString(R.string.AlertUnknwoError));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onError(Call<ResponseBody> call, Response<ResponseBody> response, int code, String message, String rawData) {
		super.onError(call, response, code, message, rawData);
		
		// The loading dialog is hidden here for every error code.
		hideLoadingDialog();

		switch (code) {
		case 401:
			showDialogWithListener(message, getString(R.string.CommonOk), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startLoginActivityForceLogout();
				}				
			});
			break;
		case 422:
			try {
				// rawData must be a JSON object whose reasonKey entry maps field keys to arrays of
				// messages. For example, an email entry holding two messages shows the first under
				// the email field. A parse error or wrong type is caught and nothing is shown.
				JSONObject data = (JSONObject) new JSONParser().parse(rawData);
				JSONObject details = (JSONObject) data.get(reasonKey);
				
				if (details != null) {
					JSONArray email = (JSONArray) details.get(emailKey);
					if (email != null && email.size() > 0) {
						try {
							// If local validation already shows an error for this field, its text
							// is kept and the server message is not used.
							if (emailError.getVisibility() == View.GONE) {
								String text = email.get(0).toString();
								emailError.setText(text);
							}
							emailError.setVisibility(View.VISIBLE);
						} catch (Exception e) {
						}
						
					}
					
					JSONArray name = (JSONArray) details.get(nameKey);
					if (name != null && name.size() > 0) {
						try {
							if (nameError.getVisibility() == View.GONE) {
								String text = name.get(0).toString();
								nameError.setText(text);
							}
							nameError.setVisibility(View.VISIBLE);
						} catch (Exception e) {
						}
					}
					
					// This block has no inner try, so a bad type here falls through to the outer
					// catch.
					JSONArray telephone = (JSONArray) details.get(telephoneKey);
					if (telephone != null && telephone.size() > 0) {
						if (phoneError.getVisibility() == View.GONE) {
							String text = telephone.get(0).toString();
							phoneError.setText(text);
						}
						phoneError.setVisibility(View.VISIBLE);
					}
				} else {
					// With no reason object, the server message is shown as a plain message.
					showMessage(message);
				}
			} catch (Exception e) {
			}
			break;
		default:
			showMessage(message);
			break;
		}
	}

}
