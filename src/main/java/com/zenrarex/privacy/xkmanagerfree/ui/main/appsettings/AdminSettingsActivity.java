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
import com.zenrarex.privacy.xkmanagerfree.rest.model.Profile;

import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen for editing the administrator's name and telephone. It loads the current profile on open
 * and sends edits through setProfile. Both requests report back to this activity, which tells them
 * apart by the type of the response body.
 */
public class AdminSettingsActivity extends GenericToolbarActivity implements View.OnClickListener, View.OnFocusChangeListener, ApiKeys {

  //widgets
  NanumBarunGothicEditText editTextName;
  NanumBarunGothicEditText editTextPhoneNumber;
  NanumBarunGothicTextView errorNameView;
  NanumBarunGothicTextView errorPhoneNumberView;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_adminsettings);

    // note UI widgets
    editTextName = findViewById(R.id.EditTextName);
    editTextName.setOnFocusChangeListener(this);
    editTextPhoneNumber = findViewById(R.id.EditTextPhoneNumber);
    editTextPhoneNumber.setOnFocusChangeListener(this);

    errorNameView = findViewById(R.id.TextViewErrorName);
    errorPhoneNumberView = findViewById(R.id.TextViewErrorPhoneNumber);

    // set others as listeners
    findViewById(R.id.ButtonConfirm).setOnClickListener(this);

    // set custom settings of toolbar
    setPrevButtonVisible(true);


    // show current admin profile for editing
    loadAdminProfile();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ButtonConfirm:
        getApp().logButtonClick(R.string.AnalyticsEventActionLabelAdminSetting);
        submitAdminSettings();
        break;
    }
  }

  /**
   * Requests the current user's profile. When isNetworkConnected() is false, no request is made
   * and notifyFailure gets an UnknownHostException instead. When checkResponse rejects the token,
   * nothing is sent.
   */
  private void loadAdminProfile() {
    if (isNetworkConnected()) {
      showLoadingDialog(getString(R.string.ProgressWaitGetAdmin));
      final String accessToken = getApp().getLastJwt();
      if (checkResponse(accessToken)) {
        Call<Profile> call = getApp().createApiForUrl(accessToken).getProfile(getApp().getManagerId());
        // This activity is the progress, success, error and failure target, so hideProgress closes
        // the loading dialog and onSuccess fills the fields.
        ServerTimeCallback<Profile> callback = new ServerTimeCallback<>(this);
        callback.setProgressCallback(this);
        callback.setSuccessCallback(this);
        callback.setErrorCallback(this);
        callback.setFailureCallback(this);
        call.enqueue(callback);
      }
    } else {
      notifyFailure(null, new UnknownHostException("unknownHost"));
    }
  }

  /**
   * Set {@link AdminSettingsActivity#errorNameView} visible as {@code true} with a message resource if current {@link AdminSettingsActivity#editTextName} value does not meet the validation with a certain rule.
   *
   * Rules are as follows,
   * <ul>
   * <li>Must not be an empty</li>
   * </ul>
   *
   * @return whether it passes the validation test as {@code true} or not as {@code false}.
   */
  private boolean validateName() {
    boolean valid = true;

    // initialize the view
    errorNameView.setText(null);
    errorNameView.setVisibility(View.GONE);

    // validate
    String name = editTextName.getText().toString();
    // The error view was hidden just above, so this guard always passes here. It only matters when
    // several rules fail, as in validatePhoneNumber.
    if (name == null || name.length() == 0) {
      if (errorNameView.getVisibility() == View.GONE) {
        errorNameView.setText(R.string.AlertNullName);
      }
      errorNameView.setVisibility(View.VISIBLE);
      valid = false;
    }

    return valid;
  }

  /**
   * Set {@link AdminSettingsActivity#errorPhoneNumberView} visible as {@code true} with a message resource if current {@link AdminSettingsActivity#editTextPhoneNumber} value does not meet the validation with a certain rule.
   *
   * Rules are as follows,
   * <ul>
   * <li>Must not be an empty</li>
   * <li>Must be a valid phone number</li>
   * </ul>
   *
   * @return whether it passes the validation test as {@code true} or not as {@code false}.
   */
  private boolean validatePhoneNumber() {
    boolean valid = true;

    // initialize the view
    errorPhoneNumberView.setText(null);
    errorPhoneNumberView.setVisibility(View.GONE);

    // validate
    String phoneNumber = editTextPhoneNumber.getText().toString();
    if (phoneNumber == null || phoneNumber.length() == 0) {
      if (errorPhoneNumberView.getVisibility() == View.GONE) {
        errorPhoneNumberView.setText(R.string.AlertNullPhoneNumber);
      }
      errorPhoneNumberView.setVisibility(View.VISIBLE);
      valid = false;
    }

    // This rule also runs when the field is empty. The empty check has already made the view
    // visible, so the guard keeps the "empty" message instead of overwriting it with the
    // invalid-number one. The first failing rule's text wins.
    if (!getApp().isValidPhoneNumber(phoneNumber)) {
      if (errorPhoneNumberView.getVisibility() == View.GONE) {
        errorPhoneNumberView.setText(R.string.AlertInvalidPhoneNumber);
      }
      errorPhoneNumberView.setVisibility(View.VISIBLE);
      valid = false;
    }

    return valid;
  }

  /**
   * Every field validator runs without stopping at the first failure, so all field errors show at
   * once. The isNetworkConnected() check comes last and also blocks submission, reporting through
   * notifyFailure.
   */
  private boolean validateForm() {
    boolean valid = true;
    if (!validateName()) {
      valid = false;
    }
    if (!validatePhoneNumber()) {
      valid = false;
    }

    if (!isNetworkConnected()) {
      notifyFailure(null, new UnknownHostException("unknownHost"));
      valid = false;
    }

    return valid;
  }

  /**
   * It sends current {@link AdminSettingsActivity#editTextName}, {@link AdminSettingsActivity#editTextPhoneNumber} values to the server as new
   * administrator settings. Current form values are validated first through {@link AdminSettingsActivity#validateForm()}
   * before any request is sent to server.
   */
  private void submitAdminSettings() {
    if (validateForm()) {
      showLoadingDialog(getString(R.string.ProgressWaitAdminSetting));
      JSONObject params = new JSONObject();
      // These keys match the "reason" keys read back from a 422 reply in onError.
      params.put(nameKey, editTextName.getText().toString());
      params.put(telephoneKey, editTextPhoneNumber.getText().toString());
      final String accessToken = getApp().getLastJwt();
      if (checkResponse(accessToken)) {
        Call<ResponseBody> call = getApp().createApiForUrl(accessToken).setProfile(getApp().getManagerId(), getApp().toRequestBody(params));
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
  public void onSuccess(Call call, Response response) {
    super.onSuccess(call, response);
    // A Profile body comes from loadAdminProfile and fills the form. A ResponseBody comes from the
    // update and closes the screen once the user taps OK.
    final Object body = response.body();
    if (body instanceof ResponseBody) {
      // update complete
      showDialogWithListener(getString(R.string.AlertSuccessAdminSetting), getString(R.string.common_ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      });
    } else if (body instanceof Profile) {
      Profile profile = (Profile) body;
      editTextName.setText(profile.getName());
      editTextPhoneNumber.setText(profile.getTelephone());
    }
  }

  @Override
  public void onError(Call call, Response response, int code, String message, String rawData) {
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
        if (rawData != null) {
          try {
            // Expects {"reason": {"name": [...], "telephone": [...]}} in rawData, and only the
            // first message per field is shown. A parse or cast error, or a missing reason object,
            // lands in the outer catch and leaves the form unchanged.
            JSONObject reasons = (JSONObject) ((JSONObject) new JSONParser().parse(rawData)).get(reasonKey);
            JSONArray nameErrors = (JSONArray) reasons.get(nameKey);
            if (nameErrors != null && nameErrors.size() > 0) {
              try {
                // A client-side message already on screen is kept, not replaced by the server's.
                if (errorNameView.getVisibility() == View.GONE) {
                  errorNameView.setText(nameErrors.get(0).toString());
                }
                errorNameView.setVisibility(View.VISIBLE);
              } catch (Exception e) {}
            }
            JSONArray phoneErrors = (JSONArray) reasons.get(telephoneKey);
            if (phoneErrors != null && phoneErrors.size() > 0) {
              if (errorPhoneNumberView.getVisibility() == View.GONE) {
                errorPhoneNumberView.setText(phoneErrors.get(0).toString());
              }
              errorPhoneNumberView.setVisibility(View.VISIBLE);
            }
          } catch (Exception ignored) {}
        }
        break;
      default:
        showMessage(message);
        break;
    }
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    switch (view.getId()) {
      case R.id.EditTextName:
        if (!hasFocus && errorNameView.getVisibility() == View.VISIBLE) {
          validateName();
        }
        break;
      case R.id.EditTextPhoneNumber:
        if (!hasFocus && errorPhoneNumberView.getVisibility() == View.VISIBLE) {
          validatePhoneNumber();
        }
        break;
    }
  }
}
