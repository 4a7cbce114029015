/*
 * Collects a duration in hours and minutes through a dialog and sends it to the server as a
 * temporary permit for one product, then reports the result in an alert. The product id comes
 * either from a long extra, which opens the dialog at 0:00, or from string extras for agent id and
 * minutes, which prefill the dialog. The dialog's positive button calls back into the activity's
 * onClick. That method validates the input, converts it to minutes, checks it does not run past
 * midnight and calls requestTemporaryPermit. ServerTimeCallback routes progress, success and error
 * back to the overrides here, and any dismissal not caused by the positive button finishes the
 * activity.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.pcsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zenrarex.privacy.xkmanagerfree.AppConstants;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.GenericToolbarActivity;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicButton;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicEditText;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;
import com.zenrarex.privacy.xkmanagerfree.rest.ServerTimeCallback;
import com.zenrarex.privacy.xkmanagerfree.rest.model.TemporaryResult;
import com.zenrarex.privacy.xkmanagerfree.ui.widget.KeyboardEventLayout;

import java.net.UnknownHostException;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

public class TempPermitActivity extends GenericToolbarActivity<TemporaryResult> implements DialogInterface.OnClickListener, AppConstants, ApiKeys {
	/**
	 * The dialog now on screen. onClick reads its fields, and showTimeDialog replaces it each time
	 * input is rejected.
	 */
	TimeInputDialog timeDialog;
	/**
	 * Holds -1 when the long extra is absent. In the fallback path it is parsed from the agent id
	 * string, and it is then sent to setTemporaries.
	 */
	long productId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only API level 26 leaves the orientation unspecified. Every other version is locked to
		// portrait.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		showProduct(getIntent());
	}

	@Override
	protected void onResume() {
		// Passing zero for both animations suppresses the transition animation when the activity
		// resumes.
		overridePendingTransition(0, 0);
		super.onResume();
	}

	private void showProduct(Intent intent) {
		// With no intent there is no product to act on, so an alert is shown and OK closes the
		// activity.
		if (intent == null) {
			showDialogWithListener(
					getString(R.string.AlertNullProduct),
					getString(R.string.common_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}
			);
			return;
		}
		productId = intent.getLongExtra(EXTRA_PRODUCT_KEY, -1L);
		// Any non-negative long extra counts as a product id, and the dialog starts empty at 0
		// hours 0 minutes.
		if (productId >= 0) {
			timeDialog = new TimeInputDialog(this, 0, 0, this);
			timeDialog.show();
			// ADJUST_RESIZE lets the dialog window resize when the soft keyboard opens instead of
			// being covered by it.
			timeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			// Fallback path: both values arrive as strings and both must be present.
			Bundle bundle = intent.getExtras();
			if (bundle == null) bundle = new Bundle();
			String agentIdString = bundle.getString(agentKey, null);
			String minuteString = bundle.getString(minuteKey, null);
			if (agentIdString != null && minuteString != null) {
				productId = Long.parseLong(agentIdString);
				int minute = Integer.parseInt(minuteString);
				// The total minutes are split for the two fields, e.g. "135" gives hour 2 and mm
				// 15.
				int hour = minute / 60;
				int mm = minute % 60;
				timeDialog = new TempPermitActivity.TimeInputDialog(this, hour, mm, this);
				timeDialog.show();
				timeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			} else {
				showDialogWithListener(
						getString(R.string.AlertNullProduct),
						getString(R.string.common_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}
				);
			}
		}
	}

	/**
	 * Sends the duration as a JSON body holding minuteKey, together with the manager id and
	 * productId, through setTemporaries. The reply arrives on the callbacks registered below.
	 */
	private void requestTemporaryPermit(int minute) {
		// Offline goes through notifyFailure with an UnknownHostException, so it gets the same
		// handling as a network error.
		if (!isNetworkConnected())
			notifyFailure(null, new UnknownHostException("unknownHost"));
		else {
			// The loading dialog shown here is hidden by the hideProgress override.
			showLoadingDialog(getString(R.string.ProgressWaitTempPermit));
			String accessToken = getApp().getLastJwt();
			// When checkResponse rejects the token, the method returns before any call is made.
			if (!checkResponse(accessToken))
				return;
			org.json.simple.JSONObject body = new org.json.simple.JSONObject();
			body.put(minuteKey, minute);
			Call<TemporaryResult> call = getApp().createApiForUrl(accessToken).setTemporaries(
					getApp().getManagerId(),
					productId,
					getApp().toRequestBody(body)
			);
			// The activity is registered for progress, success, error and failure, so all four
			// outcomes come back to this class.
			ServerTimeCallback<TemporaryResult> timeCallback = new ServerTimeCallback<>(this);
			timeCallback.setProgressCallback(this);
			timeCallback.setSuccessCallback(this);
			timeCallback.setErrorCallback(this);
			timeCallback.setFailureCallback(this);
			call.enqueue(timeCallback);
		}
	}

	@Override
	public void hideProgress() {
		super.hideProgress();
		hideLoadingDialog();
	}

	@Override
	public void onSuccess(Call<TemporaryResult> call, Response<TemporaryResult> response) {
		super.onSuccess(call, response);
		showDialogWithListener(
				getString(R.string.AlertSuccessTempPermit),
				getString(R.string.common_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}
		);
	}

	@Override
	public void onError(Call<TemporaryResult> call, Response<TemporaryResult> response, final int code, String message, String rawData) {
		super.onError(call, response, code, message, rawData);
		// 401 closes the screen and logs out once the alert is acknowledged. 406 hands off to
		// the login screen. Any other code shows the server message and closes.
		switch (code) {
			case 401:
				showDialogWithListener(
						message,
						getString(R.string.common_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
								startLoginActivityForceLogout();
							}
						}
				);
				break;
			case 406:
				showDialogWithListener(
						getString(R.string.AlertMismatchAgentId), getString(R.string.CommonOk),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToLogin();
							}
						}
				);
				break;
			default:
				showDialogWithListener(message, getString(R.string.CommonOk), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				break;
		}
	}

	/**
	 * Opens a fresh dialog at 0:00, so rejected input is not kept. Each error alert in onClick
	 * calls this on OK so the user can try again.
	 */
	private void showTimeDialog() {
		timeDialog = new TempPermitActivity.TimeInputDialog(TempPermitActivity.this, 0, 0, TempPermitActivity.this);
		timeDialog.show();
		timeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				getApp().logButtonClick(R.string.AnalyticsEventActionLabelTemoporary);

				// A null result means both fields passed validation.
				String validateMsg = timeDialog.validateInput();
				if (validateMsg != null) {
					// The positive button already set confirmed to false, so this dismiss does not
					// finish the activity and the alert can appear.
					dialog.dismiss();
					showDialogWithListener(validateMsg, getString(R.string.CommonOk), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showTimeDialog();
						}
					});
					return;
				}

				int hour = timeDialog.getHour();
				int minute = timeDialog.getMinute();

				// Remaining minutes until local midnight. At 22:30, hourMinuteFromMidnight is 1350
				// and remainMinuteFromMidnight is 90, so 1:30 (90) is accepted while 1:31 (91) is
				// rejected with AlertNoBeforeTime.
				Calendar calendar = Calendar.getInstance();
				int hourMinuteFromMidnight = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
				int remainMinuteFromMidnight = (24 * 60) - hourMinuteFromMidnight;
				int minuteByInputHourMinute = hour * 60 + minute;

				// A zero duration is rejected before the midnight check.
				if (minuteByInputHourMinute == 0) {
					dialog.dismiss();
					showDialogWithListener(getString(R.string.AlertMinuteIsZero), getString(R.string.CommonOk), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showTimeDialog();
						}
					});
				} else if (minuteByInputHourMinute <= remainMinuteFromMidnight) {
					// The request starts before the dialog closes, and the dismiss that follows
					// leaves the activity open to receive the reply.
					requestTemporaryPermit(minuteByInputHourMinute);
					dialog.dismiss();
				}
				else {
					dialog.dismiss();
					showDialogWithListener(getString(R.string.AlertNoBeforeTime), getString(R.string.CommonOk), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showTimeDialog();
						}
					});
				}
				break;
		}
	}

	/**
	 * Dialog with hour and minute fields plus yes and no buttons. Yes reports BUTTON_POSITIVE to
	 * the callback. No, or any other dismissal while confirmed is still true, finishes the
	 * activity through onDismiss.
	 */
	class TimeInputDialog extends Dialog implements DialogInterface.OnDismissListener {
		DialogInterface.OnClickListener callback;
		NanumBarunGothicEditText hourEdit, minuteEdit;
		CharSequence hourHint, minuteHint;
		// stays true unless the positive button was pressed; a dismiss while true closes the activity
		boolean confirmed = true;
		/**
		 * Hidden at first, then shown while the keyboard is open and hidden again when it closes.
		 */
		LinearLayout dummyLayout;
		KeyboardEventLayout keyboardLayout;

		/**
		 * Initial values only. After onCreate the edit fields hold the current input.
		 */
		int hour = 0, minute = 0;

		public TimeInputDialog(@NonNull Context context, int hour, int minute, DialogInterface.OnClickListener callback) {
			super(context, R.style.xkDialog);
			this.callback = callback;
			this.hour = hour;
			this.minute = minute;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Dims the content behind the dialog to 80 percent.
			WindowManager.LayoutParams layoutParams= new WindowManager.LayoutParams();
			layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			layoutParams.dimAmount = 0.8f;
			getWindow().setAttributes(layoutParams);

			setContentView(R.layout.dialog_temppermit);

			dummyLayout = (LinearLayout)findViewById(R.id.LinearLayoutDummy);
			dummyLayout.setVisibility(View.GONE);

			keyboardLayout = (KeyboardEventLayout)findViewById(R.id.LinearLayoutKeyboardEvent);
			keyboardLayout.setOnKeyboardStateListener(new KeyboardEventLayout.OnKeyboardStateListener() {
				@Override
				public void onKeyboardStateChanged(boolean state) {
					if (state)
						dummyLayout.setVisibility(View.VISIBLE);
					else
						dummyLayout.setVisibility(View.GONE);
				}
			});

			hourEdit = (NanumBarunGothicEditText) findViewById(R.id.EditTextHour);
			hourEdit.setText(String.format("%d", hour));
			hourEdit.addTextChangedListener(inputWatcher);
			minuteEdit = (NanumBarunGothicEditText) findViewById(R.id.EditTextMinute);
			minuteEdit.setText(String.format("%d", minute));
			minuteEdit.addTextChangedListener(inputWatcher);

			NanumBarunGothicButton positiveButton = (NanumBarunGothicButton) findViewById(R.id.ButtonPositive);
			positiveButton.setText(getString(R.string.CommonYes));
			positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDialogPositiveButtonText));
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cleared before the callback runs, because the callback dismisses this dialog
					// and onDismiss must not finish the activity.
					confirmed = false;
					if (callback != null)
						callback.onClick(TimeInputDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			});
			NanumBarunGothicButton negativeButton = (NanumBarunGothicButton) findViewById(R.id.ButtonNegative);
			negativeButton.setText(getString(R.string.CommonNo));
			negativeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDialogPositiveButtonText));
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// The dialog is its own dismiss listener, so every way of closing it passes through
			// onDismiss.
			setOnDismissListener(this);
		}

		/**
		 * Checks the hour first: it must be non-empty, parse as an integer and lie in 0–24. Only
		 * then does it check the minute: non-empty, an integer, and 0–60. It returns the first
		 * failing message, or null when both pass.
		 */
		public String validateInput() {
			String validateMsg = null;
			String hourInput = hourEdit.getText().toString();

			if (hourInput != null && hourInput.length() != 0) {
				int hourValue = 0;
				try {
					hourValue = Integer.parseInt(hourInput);
				} catch (Exception e) {
					return getString(R.string.AlertHourInvalid);
				}
				if (hourValue < 0 || hourValue > 24) {
					return getString(R.string.AlertHourInvalid);
				} else {
					String minuteInput = minuteEdit.getText().toString();
					if (minuteInput != null && minuteInput.length() != 0) {
						int minuteValue = 0;
						try {
							minuteValue = Integer.parseInt(minuteInput);
						} catch (Exception e) {
							return getString(R.string.AlertMinuteInvalid);
						}
						if (minuteValue < 0 || minuteValue > 60) {
							return getString(R.string.AlertMinuteInvalid);
						}
					} else {
						return getString(R.string.AlertMinuteNull);
					}
				}
			} else {
				return getString(R.string.AlertHourNull);
			}

			return validateMsg;
		}

		/**
		 * Returns 0 for empty or unparsable text. onClick calls it only after validateInput has
		 * passed.
		 */
		public int getHour() {
			int hourValue = 0;
			String hourInput = hourEdit.getText().toString();
			if (hourInput != null && hourInput.length() != 0) {
				try {
					hourValue = Integer.parseInt(hourInput);
				} catch (Exception e) {
				}
			}
			return hourValue;
		}

		/**
		 * Same parsing as getHour, applied to the minute field.
		 */
		public int getMinute() {
			int minuteValue = 0;
			String minuteInput = minuteEdit.getText().toString();
			if (minuteInput != null && minuteInput.length() != 0) {
				try {
					minuteValue = Integer.parseInt(minuteInput);
				} catch (Exception e) {
				}
			}
			return minuteValue;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (confirmed)
				finish();
		}

		/**
		 * Runs on every change to either field and treats empty text as 0. The first matching rule
		 * wins: hour above 24 becomes 24 with minute 0; 24 with nonzero minutes clears the
		 * minutes; minutes above 59 become 59, so typing 75 leaves 59. Each setText fires the
		 * watcher again, and that pass finds the values in range and changes nothing.
		 */
		private TextWatcher inputWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String hourInput = hourEdit.getText().toString();
				String minuteInput = minuteEdit.getText().toString();

				if ("".equalsIgnoreCase(hourInput)) {
					hourInput = "0";
				}

				if ("".equalsIgnoreCase(minuteInput)) {
					minuteInput = "0";
				}

				int hourValue = Integer.parseInt(hourInput);
				int minuteValue = Integer.parseInt(minuteInput);

				if (hourValue > 24) {
					hourEdit.setText(String.valueOf(24));
					// Puts the cursor back at the end of the replaced text so typing continues
					// after it.
					hourEdit.setSelection(String.valueOf(24).length());
					minuteEdit.setText(String.valueOf(0));
				} else if (hourValue == 24 && minuteValue != 0) {
					minuteEdit.setText(String.valueOf(0));
				} else if (hourValue < 0) {
					hourEdit.setText(String.valueOf(0));
					hourEdit.setSelection(String.valueOf(0).length());
				} else if (minuteValue > 59) {
					minuteEdit.setText(String.valueOf(59));
					minuteEdit.setSelection(String.valueOf(59).length());
				} else if (minuteValue < 0) {
					minuteEdit.setText(String.valueOf(0));
					minuteEdit.setSelection(String.valueOf(0).length());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
