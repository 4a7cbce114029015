/*
 * Runs the account login screen, which has three start paths. With a saved login, it shows the
 * splash and logs in with the stored credentials. With no saved login and no forced logout, it
 * shows the splash and runs the version checker. After a forced logout, it goes straight to the
 * form. A successful login response stores the manager id and key, then either starts
 * LoadAccountTask or first runs the version checker, whose callback a() starts LoadAccountTask.
 * When the token refresh and credential saves succeed, SelectActivity opens. onError,
 * notifyFailure and a() decide whether the splash gives way to the form or the screen closes.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenrarex.privacy.xkmanagerfree.AppConstants;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.XKManagerApplication;
import com.zenrarex.privacy.xkmanagerfree.legacy.GenericToolbarActivity;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicEditText;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;
import com.zenrarex.privacy.xkmanagerfree.rest.ServerTimeCallback;
import com.zenrarex.privacy.xkmanagerfree.rest.model.LoginResult;
import com.zenrarex.privacy.xkmanagerfree.ui.select.SelectActivity;
import com.zenrarex.privacy.xkmanagerfree.ui.widget.KeyboardEventLayout;

import java.net.UnknownHostException;

import org.json.simple.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 회원 계정 로그인 화면 클래스입니다. 
 * @see LoginActivity
 * @see JoinGuideActivity
 * @see com.zenrarex.privacy.xkmanagerfree.ui.select.SelectActivity
 */
public class LoginActivity extends GenericToolbarActivity<LoginResult> 
		implements View.OnClickListener, AppConstants, ApiKeys, KeyboardEventLayout.OnKeyboardStateListener,
		kr.co.hs.versionchecker.c.a_2 {

	/** 강제 로그아웃 여부를 전달하는 인텐트 키 */
	public static final String FORCE_LOGGEDOUT_EXTRA = "EXTRA_FORCE_LOGGEDOUT";
	
	/**
	 * Request codes are matched in onActivityResult, and AUTO_LOGIN_MESSAGE is the what value that
	 * AutoLoginHandler acts on.
	 */
	private static final int REQUEST_JOIN = 1001;
	private static final int REQUEST_SELECT = 1002;
	private static final int AUTO_LOGIN_MESSAGE = 10101;
	
	NanumBarunGothicEditText emailField;
	NanumBarunGothicEditText passwordField;
	ImageButton autoLoginButton;
	LinearLayout splashLayout;
	LinearLayout loginLayout;
	KeyboardEventLayout keyboardLayout;
	
	/**
	 * Stays -1 until onSuccess copies the manager id from the login response.
	 */
	private long managerId = -1;
	/**
	 * Current auto-login choice. The handler writes it, the saved-login path forces it to true,
	 * and LoadAccountTask persists it after a successful login.
	 */
	private boolean autoLogin = false;
	
	/**
	 * Credentials that last passed validateAndLogin. LoadAccountTask saves these values rather
	 * than rereading the fields.
	 */
	private String email = null;
	private String password = null;
	/**
	 * Becomes true once a() has run or the check was skipped after a forced logout. onSuccess
	 * reads it to choose between loading the account now and running the version check first.
	 */
	private boolean versionChecked = false;
	private boolean hasSavedLogin = false;
	
	/**
	 * Built during construction on the main thread, so it is bound to that thread's looper.
	 */
	private AutoLoginHandler autoLoginHandler = new AutoLoginHandler();
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		setToolbarVisible(false);
		loginLayout = (LinearLayout) findViewById(R.id.LinearLayoutLogin);
		splashLayout = (LinearLayout) findViewById(R.id.LinearLayoutSplash);
		keyboardLayout = (KeyboardEventLayout) findViewById(R.id.LinearLayoutLayout);
		keyboardLayout.setOnKeyboardStateListener(this);
		
		emailField = (NanumBarunGothicEditText) findViewById(R.id.EditTextEmail);
		String email = getApp().getLastEmail();
		if (email != null) {
			emailField.setText(email);
		}
		passwordField = (NanumBarunGothicEditText) findViewById(R.id.EditTextPassword);
		autoLoginButton = (ImageButton) findViewById(R.id.ImageButtonAutoLogin);
		
		// Calls handleMessage directly instead of sending, so the icon matches the stored setting
		// before onCreate returns.
		autoLoginHandler.handleMessage(autoLoginHandler.obtainMessage(AUTO_LOGIN_MESSAGE, getApp().isAutoLogin()));
		
		findViewById(R.id.ButtonConfirm).setOnClickListener(this);
		findViewById(R.id.LinearLayoutJoin).setOnClickListener(this);
		findViewById(R.id.LinearLayoutAutoLogin).setOnClickListener(this);
		findViewById(R.id.LinearLayoutPasswordInit).setOnClickListener(this);

		// Starts true, so a missing intent is treated like a forced logout. For example, an intent
		// without the extra makes getBooleanExtra return false, which sets this to false, and then
		// isLoggedIn decides hasSavedLogin.
		boolean hasForcedLoggedOut = true;
		if (getIntent() != null) {
			Intent intent = getIntent();
			if (!intent.getBooleanExtra(FORCE_LOGGEDOUT_EXTRA, false)) {
				hasForcedLoggedOut = false;
				if (getApp().isLoggedIn()) {
					hasSavedLogin = true;
				}
			}
		}

		/*
		 * 저장된 로그인 정보가 있으면 바로 로그인하고, 강제 로그아웃 상태가 아니면
		 * 버전 확인을 먼저 진행한다.
		 */
		if (hasSavedLogin) {
			showSplash();
			
			String savedEmail = getApp().getLastEmail();
			String savedPassword = getApp().getLastPassword();
			// Set directly rather than through the handler, so a successful saved login keeps
			// auto-login stored as on.
			autoLogin = true;
			validateAndLogin(savedEmail, savedPassword);
		} else if (!hasForcedLoggedOut) {
			showSplash();

	        try {
	        	kr.co.hs.versionchecker.c.a(this, this);
	        } catch (Exception e) {
				// With no saved login there is no account to load, so this answers as the
				// checker does when no update is forced.
				a(false, null);
			}			
		} else {
			// The forced-logout path skips the checker. Marking it done lets a manual login in
			// onSuccess go straight to LoadAccountTask.
			versionChecked = true;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinearLayoutJoin:
			getApp().logButtonClick(R.string.AnalyticsEventActionLabelStartJoin);
			Intent intent = new Intent(this, JoinGuideActivity.class);
			startActivityForResult(intent, REQUEST_JOIN);
			break;
		case R.id.LinearLayoutAutoLogin:
			// Posts the toggle, so the icon changes after this click handler returns.
			autoLoginHandler.sendMessage(autoLoginHandler.obtainMessage(AUTO_LOGIN_MESSAGE, !autoLogin));
			break;
		case R.id.LinearLayoutPasswordInit:
			getApp().logButtonClick(R.string.AnalyticsEventActionLabelStartPasswordInit);
			Intent passwordInitIntent = new Intent(this, PasswordInitActivity.class);
			startActivity(passwordInitIntent);
			break;
		case R.id.ButtonConfirm:
			getApp().logButtonClick(R.string.AnalyticsEventActionLabelLogin);
			String email = emailField.getText().toString();
			String password = passwordField.getText().toString();
			// True only after the request is enqueued. Focus moves to the layout so the edit
			// fields lose it, and the loading dialog opens only in that case.
			if (validateAndLogin(email, password)) {
				keyboardLayout.requestFocus();
			    String message = getString(R.string.ProgressWaitLogin);
			    showLoadingDialog(message);
			} else {
				return;
			}
			break;
		}
	}
	
	/**
	 * Checks run in order (empty email, email pattern, empty password), and the first failure
	 * shows its message and sends no request. The values are stored before the network check. When
	 * offline, notifyFailure receives an UnknownHostException, so the user sees the network error
	 * text.
	 */
	public boolean validateAndLogin(String email, String password) {
		if (email == null || email.length() == 0) {
			showMessage(getString(R.string.AlertNullEmail));
			return false;
		}
		
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			showMessage(getString(R.string.AlertInvalidEmail));
			return false;
		}

		if (password == null || password.length() == 0) {
			showMessage(getString(R.string.AlertNullPassword));
			return false;
		}

		this.email = email;
		this.password = password;
		
		if (!isNetworkConnected()) {
			notifyFailure(null, new UnknownHostException("unknownHost"));
			return false;
		}

		requestLogin(email, password);

		return true;
	}
	
	private void requestLogin(String email, String password) {
		XKManagerApplication app = getApp();
		// The device and app details below go into the login body next to the credentials.
		String gcmToken = app.getInstanceToken();
		String androidId = app.getDeviceIdentifier();
		String deviceModel = Build.MODEL;
		String deviceOsVersion = Build.VERSION.RELEASE;
		String appVersion = app.getAppVersionName();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = telephonyManager.getNetworkOperatorName();
		
		JSONObject params = new JSONObject();
		params.put(emailKey, email);
		params.put(passwordKey, password);
		params.put(tokenKey, gcmToken);
		params.put(deviceIdKey, androidId);
		params.put(deviceModelKey, deviceModel);
		params.put(osKey, "Android");
		params.put(versionOsKey, deviceOsVersion);
		params.put(versionAppKey, appVersion);
		params.put(carrierKey, carrier);

		// Every callback role points at this activity, so results arrive in onSuccess, onError,
		// notifyFailure and hideProgress.
		Call<LoginResult> call = getApp().createApi().getLogin(getApp().toRequestBody(params));
		ServerTimeCallback<LoginResult> callback = new ServerTimeCallback<>(this);
		callback.setFailureCallback(this);
		callback.setSuccessCallback(this);
		callback.setErrorCallback(this);
		callback.setProgressCallback(this);
		call.enqueue(callback);

        // The saved-login path leaves the password field empty. Filling it lets a later manual
        // retry from the form reuse the stored password.
        if (passwordField.getText().length() == 0) {
        	passwordField.setText(password);
        }

	}
	
	private void startSelectActivity() {
		Intent intent = new Intent(this, SelectActivity.class);
		startActivityForResult(intent, REQUEST_SELECT);
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requestCode is switched on. A join result fills the email field, so data must be
		// non-null when the result is RESULT_JOINED.
		switch (requestCode) {
		case REQUEST_JOIN: {
			if (resultCode == JoinGuideActivity.RESULT_JOINED) {
				String email = data.getStringExtra(JoinGuideActivity.EMAIL_EXTRA);
				emailField.setText(email);
			}
			break;
		}
		case REQUEST_SELECT: {
			// Any return from SelectActivity, whatever the result code, closes this screen.
			finish();
			break;
		}
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void hideProgress() {
		super.hideProgress();
		
		hideLoadingDialog();
	}

	@Override
	public void onSuccess(Call<LoginResult> call, Response<LoginResult> response) {
		super.onSuccess(call, response);
		
		LoginResult loginResult = response.body();
		// The manager id and secret key reach the app before any account loading starts.
		managerId = loginResult.getManager();
		getApp().setManagerId(managerId);

		String secretKey = loginResult.getKey();
		getApp().setSecretKey(secretKey);

		if (versionChecked) {
			// THREAD_POOL_EXECUTOR keeps the task from waiting behind other AsyncTasks on the
			// serial executor.
			new LoadAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			try {
				// If the checker throws, the account loads anyway, the same as when the check has
				// already run.
				kr.co.hs.versionchecker.c.a(this, this);
	        } catch (Exception e) {
				new LoadAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			
		}
		
		getApp().setSentryUser();
	}

	@Override
	public void onError(Call<LoginResult> call, Response<LoginResult> response, int code, String message, String rawData) {
		super.onError(call, response, code, message, rawData);

		switch (code) {
		case 401:
			showDialogWithListener(message, getString(R.string.CommonOk), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (isSplashVisible()) {
						showLoginForm();
					}
				}				
			});
			break;
		default:
			showMessage(message);
			if (isSplashVisible()) {
				showLoginForm();
			}
			break;
		}
	}

	@Override
	public void notifyFailure(Call<LoginResult> call, Throwable failure) {
		hideLoadingDialog();

		try {
			if (failure != null) {
				String message = failure.getMessage();
				// UnknownHostException, including the one validateAndLogin creates, gets the
				// network error text instead of its own message.
				if (failure instanceof UnknownHostException) {
					message = getString(R.string.ErrorMessageNetworkConnect);
				}
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isSplashVisible()) {
							finish();
						}
					}					
				};
				showDialogWithListener(message, getString(R.string.CommonOk), clickListener);
			} else {
				showDialogWithListener(getString(R.string.AlertUnknwoError), getString(R.string.CommonOk), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isSplashVisible()) {
							finish();
						}
					}					
				});
			}
		} catch (Exception e) {
			showDialogWithListener(e.getMessage(), getString(R.string.CommonOk), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (isSplashVisible()) {
						finish();
					}
				}					
			});
		}

	}

	@Override
	public void onKeyboardStateChanged(boolean show) {
		// While the keyboard is up, the logo is replaced by a spacer view and the background
		// changes; this is undone when it hides.
		if (show) {
			findViewById(R.id.LinearLayoutLogo).setVisibility(View.GONE);
			findViewById(R.id.LinearLayoutDummy).setVisibility(View.VISIBLE);
			keyboardLayout.setBackgroundResource(R.drawable.login_bg_key);
		} else {
			findViewById(R.id.LinearLayoutLogo).setVisibility(View.VISIBLE);
			findViewById(R.id.LinearLayoutDummy).setVisibility(View.GONE);
			keyboardLayout.setBackgroundResource(R.drawable.login_bg);
		}
	}
	
	class AutoLoginHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case AUTO_LOGIN_MESSAGE:
				// msg.obj must be a Boolean, because both senders pass the new state as that
				// object.
				autoLogin = (Boolean) msg.obj;
				if (autoLogin) {
					autoLoginButton.setImageResource(R.drawable.login_icon_auto_check);
				} else {
					autoLoginButton.setImageResource(R.drawable.login_icon_auto);
				}
				break;
			}
		}
	}
	
	@Override
	public void a(boolean force, kr.co.hs.versionchecker.a.b update) {
		if (force) {
			setUpdateDetail(update.b());
			setUpdateSummary(update.a());
		}
		
		versionChecked = true;
		
		// A saved login goes on to load the account, and otherwise the form replaces the splash.
		if (hasSavedLogin) {
			new LoadAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			showLoginForm();
		}
	}
	
	private void showLoginForm() {
		loginLayout.setVisibility(View.VISIBLE);
		splashLayout.setVisibility(View.GONE);
		
		/*
		 * 모바일 네트워크 사용이 허용되지 않은 경우 사용 여부를 묻고,
		 * 거부하면 화면을 종료한다.
		 */
		boolean networkEnabled = getApp().isDataAlertApplied();
		// Answering yes stores the flag. Answering no or dismissing the question closes the
		// screen.
		if (!networkEnabled) {
			showQuestion(R.string.AlertMobileNetwork, R.string.CommonYes, R.string.CommonNo, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getApp().setDataAlertApplied(true);
				}					
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}					
			}, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}					
			});
		}
	}
	
	private void showSplash() {
		splashLayout.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.GONE);
	}
	
	private boolean isSplashVisible() {
		// Only GONE counts as hidden, so an INVISIBLE splash still reads as visible.
		return splashLayout!= null && splashLayout.getVisibility() != View.GONE;
	}

	/**
	 * 계정 정보를 불러온 뒤 로그인 정보를 저장하고 선택 화면으로 이동한다.
	 */
	private class LoadAccountTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on a worker thread, where the result of getApp().refreshTokenNow() becomes the
			// task result.
			return checkSession(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread, so the UI work in onLoginResult is allowed.
			onLoginResult(result);
		}

		protected Boolean checkSession(Void... params) {
			return getApp().refreshTokenNow();
		}
		
		protected void onLoginResult(Boolean result) {
			super.onPostExecute(result);

			hideLoadingDialog();

			// On success the auto-login flag, email and password are saved, and SelectActivity
			// opens only if all three saves return true. If any save fails, the screen stays as it
			// is.
			if (result) {
				boolean savedAutoLogin = getApp().setAutoLogin(autoLogin);
				boolean savedEmail = getApp().saveLastEmail(email);
				boolean savedPassword = getApp().saveLastPassword(password);
				
				if (savedAutoLogin && savedEmail && savedPassword) {
					startSelectActivity();
				}
			} else {
				showMessage(getString(R.string.AlertUnknwoError));
			}
		}
		
	}
}
