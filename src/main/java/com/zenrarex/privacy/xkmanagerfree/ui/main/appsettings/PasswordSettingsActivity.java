package com.zenrarex.privacy.xkmanagerfree.ui.main.appsettings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.GenericToolbarActivity;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicEditText;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicTextView;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;
import com.zenrarex.privacy.xkmanagerfree.rest.ServerTimeCallback;

import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen for changing the administrator password, with fields for the current password, the new
 * one and a retyped copy. The request sends "old" and "new". After the server accepts it, the new
 * password is also kept through getApp().saveLastPassword.
 */
public class PasswordSettingsActivity extends GenericToolbarActivity<ResponseBody> implements View.OnClickListener, View.OnFocusChangeListener, ApiKeys {

  // widgets
  NanumBarunGothicEditText editTextCurrentPassword;
  NanumBarunGothicEditText editTextNewPassword;
  NanumBarunGothicEditText editTextNewPasswordRetype;
  NanumBarunGothicTextView errorCurrentPasswordView;
  NanumBarunGothicTextView errorNewPasswordView;
  NanumBarunGothicTextView errorNewPasswordRetypeView;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_passwordsettings);

    // note UI widgets
    editTextCurrentPassword = findViewById(R.id.EditTextCurrentPassword);
    editTextNewPassword = findViewById(R.id.EditTextNewPassword);
    editTextNewPasswordRetype = findViewById(R.id.EditTextNewPasswordRetype);

    editTextCurrentPassword.setOnFocusChangeListener(this);
    editTextNewPassword.setOnFocusChangeListener(this);
    editTextNewPasswordRetype.setOnFocusChangeListener(this);

    errorCurrentPasswordView = findViewById(R.id.TextViewErrorCurrentPassword);
    errorNewPasswordView = findViewById(R.id.TextViewErrorPassword);
    errorNewPasswordRetypeView = findViewById(R.id.TextViewErrorPasswordRetype);

    // set others as listeners
    findViewById(R.id.ButtonConfirm).setOnClickListener(this);

    // set custom settings of toolbar
    setPrevButtonVisible(true);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ButtonConfirm:
        getApp().logButtonClick(R.string.AnalyticsEventActionLabelAdminPasswordSetting);
        submitPasswordChange();
        break;
    }
  }

  /**
   * Set {@link PasswordSettingsActivity#errorCurrentPasswordView} visible as {@code true} if current {@link PasswordSettingsActivity#editTextCurrentPassword} value does not meet the validation with a certain rule.
   *
   * Rules are as follows,
   * <ul>
   * <li>Must not be an empty</li>
   * </ul>
   *
   * @return whether it passes the validation test or not.
   */
  private boolean validateCurrentPassword() {
    boolean valid = true;

    // initialize the view
    errorCurrentPasswordView.setText(null);
    errorCurrentPasswordView.setVisibility(View.GONE);

    // validate
    String password = editTextCurrentPassword.getText().toString();
    if (password == null || password.length() == 0) {
      if (errorCurrentPasswordView.getVisibility() == View.GONE) {
        errorCurrentPasswordView.setText(R.string.AlertNoCurrentPassword);
      }
      errorCurrentPasswordView.setVisibility(View.VISIBLE);
      valid = false;
    }

    return valid;
  }

  /**
   * Set {@link PasswordSettingsActivity#errorNewPasswordView} visible as {@code true} with a message resource if current {@link PasswordSettingsActivity#editTextNewPassword} value does not meet the validation with a certain rule.
   *
   * Rules are as follows,
   * <ul>
   * <li>Must not be an empty</li>
   * </ul>
   *
   * @return whether it passes the validation test as {@code true} or not as {@code false}.
   */
  private boolean validateNewPassword() {
    boolean valid = true;

    // initialize the view
    errorNewPasswordView.setText(null);
    errorNewPasswordView.setVisibility(View.GONE);

    // validate
    String password = editTextNewPassword.getText().toString();
    if (password == null || password.length() == 0) {
      if (errorNewPasswordView.getVisibility() == View.GONE) {
        errorNewPasswordView.setText(R.string.AlertNoNewPassword);
      }
      errorNewPasswordView.setVisibility(View.VISIBLE);
      valid = false;
    }

    return valid;
  }

  /**
   * Set {@link PasswordSettingsActivity#errorNewPasswordRetypeView} visible as {@code true} with a message resource if current {@link PasswordSettingsActivity#editTextNewPasswordRetype} value does not meet the validation with a certain rule.
   *
   * Rules are as follows,
   * <ul>
   * <li>Must not be an empty</li>
   * <li>Must meet the requirement which is equal to {@link PasswordSettingsActivity#editTextNewPassword}</li>
   * </ul>
   *
   * @return whether it passes the validation test as {@code true} or not as {@code false}.
   */
  private boolean validateNewPasswordRetype() {
    boolean valid = true;

    // initialize the view
    errorNewPasswordRetypeView.setText(null);
    errorNewPasswordRetypeView.setVisibility(View.GONE);

    // validate
    String password = editTextNewPassword.getText().toString();
    String retypePassword = editTextNewPasswordRetype.getText().toString();
    if (retypePassword == null || retypePassword.length() == 0) {
      if (errorNewPasswordRetypeView.getVisibility() == View.GONE) {
        errorNewPasswordRetypeView.setText(R.string.AlertNoNewPasswordRetype);
      }
      errorNewPasswordRetypeView.setVisibility(View.VISIBLE);
      valid = false;
    }

    // This check runs even after the empty check has failed. With new "abc" and retype "", the
    // view is already visible, so the "empty" message stays and the mismatch text is not set. With
    // both fields empty the strings are equal, so only the empty message shows.
    if (!password.equals(retypePassword)) {
      if (errorNewPasswordRetypeView.getVisibility() == View.GONE) {
        errorNewPasswordRetypeView.setText(R.string.AlertNoEqPassword);
      }
      errorNewPasswordRetypeView.setVisibility(View.VISIBLE);
      valid = false;
    }

    return valid;
  }

  /**
   * Check whether current form value(s) are all pass the validation test with certain rule(s) or not.
   *
   * @return {@code true} only if the validation tests of three {@link EditText}s ({@link PasswordSettingsActivity#editTextCurrentPassword}, {@link PasswordSettingsActivity#editTextNewPassword}
   * and {@link PasswordSettingsActivity#editTextNewPasswordRetype}) all succeed, otherwise return {@code false}.
   */
  private boolean validateForm() {
    // All three validators run so each field shows its own error at once. The isNetworkConnected()
    // check comes last, reports through notifyFailure and also blocks submission.
    boolean valid = true;
    if (!validateCurrentPassword()) {
      valid = false;
    }
    if (!validateNewPassword()) {
      valid = false;
    }
    if (!validateNewPasswordRetype()) {
      valid = false;
    }

    if (!isNetworkConnected()) {
      notifyFailure(null, new UnknownHostException("unknownHost"));
      valid = false;
    }

    return valid;
  }

  /**
   * It notifies the server to change the administrator password.
   */
  private void submitPasswordChange() {
    if (validateForm()) {
      // Read only after validation passes, so these are the exact values that get sent.
      String oldPassword = editTextCurrentPassword.getText().toString();
      String newPassword = editTextNewPassword.getText().toString();
      showLoadingDialog(getString(R.string.ProgressWaitPasswordSetting));
      JSONObject params = new JSONObject();
      // These keys match the "reason" keys parsed from a 422 reply in onError.
      params.put(oldKey, oldPassword);
      params.put(newKey, newPassword);
      final String accessToken = getApp().getLastJwt();
      // If checkResponse rejects the token, no request is sent.
      if (checkResponse(accessToken)) {
        Call<ResponseBody> call = getApp().createApiForUrl(accessToken).setPassword(getApp().getManagerId(), getApp().toRequestBody(params));
        ServerTimeCallback<ResponseBody> callback = new ServerTimeCallback<>(this);
        callback.setProgressCallback(this);
        callback.setSuccessCallback(this);
        callback.setErrorCallback(this);
        callback.setFailureCallback(this);
        call.enqueue(callback);
      }
    }
  }

  @Override
  public void hideProgress() {
    super.hideProgress();
    hideLoadingDialog();
  }

  @Override
  public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
    super.onSuccess(call, response);
    // The screen closes only when the user taps OK on the success dialog.
    showDialogWithListener(getString(R.string.AlertPasswordSettingSuccess), getString(R.string.common_ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The stored password is read from the field when OK is tapped, after the server has
        // accepted the change, not when the request was built.
        String password = editTextNewPassword.getText().toString();
        getApp().saveLastPassword(password);
        finish();
      }
    });
  }

  @Override
  public void onError(Call<ResponseBody> call, Response<ResponseBody> response, int code, String message, String rawData) {
    super.onError(call, response, code, message, rawData);
    switch (code) {
      // startLoginActivityForceLogout runs only after the user dismisses the message.
      case 401: // unauthorized
        showDialogWithListener(message, getString(R.string.common_ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            startLoginActivityForceLogout();
          }
        });
        break;
      case 422: // validation error
        try {
          // Expects {"reason": {"old": [...], "new": [...]}} in rawData, and only the first
          // message per field is shown. Without a reason object, the server message is shown
          // instead. A parse or cast error is caught and shows nothing.
          JSONObject reasons = (JSONObject) ((JSONObject) new JSONParser().parse(rawData)).get(reasonKey);
          if (reasons != null) {
            JSONArray oldErrors = (JSONArray) reasons.get(oldKey);
            if (oldErrors != null && oldErrors.size() > 0) {
              try {
                // A client-side message already on screen is kept, not replaced by the server's.
                if (errorCurrentPasswordView.getVisibility() == View.GONE) {
                  errorCurrentPasswordView.setText(oldErrors.get(0).toString());
                }
                errorCurrentPasswordView.setVisibility(View.VISIBLE);
              } catch (Exception e) {}
            }
            // Server errors for "new" go under the retype field, not under the new-password field.
            JSONArray newErrors = (JSONArray) reasons.get(newKey);
            if (newErrors != null && newErrors.size() > 0) {
              if (errorNewPasswordRetypeView.getVisibility() == View.GONE) {
                errorNewPasswordRetypeView.setText(newErrors.get(0).toString());
              }
              errorNewPasswordRetypeView.setVisibility(View.VISIBLE);
            }
          } else {
            showMessage(message);
          }
        } catch (Exception ignored) {}
        break;
      default:
        showMessage(message);
        break;
    }
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    // A field is re-validated only when it loses focus while its error is showing. A fixed value
    // clears its error early, but new errors wait for submit.
    switch (view.getId()) {
      case R.id.EditTextCurrentPassword:
        if (!hasFocus && errorCurrentPasswordView.getVisibility() == View.VISIBLE) {
          validateCurrentPassword();
        }
        break;
      case R.id.EditTextNewPassword:
        if (!hasFocus && errorNewPasswordView.getVisibility() == View.VISIBLE) {
          validateNewPassword();
        }
        break;
      case R.id.EditTextNewPasswordRetype:
        if (!hasFocus && errorNewPasswordRetypeView.getVisibility() == View.VISIBLE) {
          validateNewPasswordRetype();
        }
        break;
    }
  }
}
