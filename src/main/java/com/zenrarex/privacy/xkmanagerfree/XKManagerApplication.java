/*
 * Holds process-wide state and helpers for the app. onCreate sets up the preference wrappers, the
 * result cache, the push instance token and Sentry. Login data and the signing key live in
 * AppPreferences: refreshToken signs a short-lived JWT with that key and stores it, validateToken
 * checks one, and the createApi methods build Retrofit clients that can attach a token.
 * updateTopicSubscriptions fetches current push topics from the instance-info service and
 * reconciles them with the stored receive flags. The rest covers analytics logging, fonts, display
 * density, a bitmap cache, a recent-items list and an activity stack, the last two each guarded by
 * a lock on its own collection.
 */
package com.zenrarex.privacy.xkmanagerfree;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenrarex.privacy.xkmanagerfree.legacy.AnalyticsTracker;
import com.zenrarex.privacy.xkmanagerfree.legacy.ScreenRecord;
import com.zenrarex.privacy.xkmanagerfree.rest.XKFreeApiRequest;
import com.zenrarex.privacy.xkmanagerfree.rest.interceptor.AuthHeaderInterceptor;
import com.zenrarex.privacy.xkmanagerfree.rest.model.Report;
import com.zenrarex.privacy.xkmanagerfree.sentry.SentryContextFactory;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.sentry.Sentry;
import io.sentry.event.UserBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import kr.co.hs.firebase.iid.InstanceInfo;
import kr.co.hs.text.convert.StringConverter;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

/**
 * Implements AppConstants only to use its constants without a prefix.
 */
public class XKManagerApplication extends Application implements AppConstants {

    /**
     * Loaded lazily from assets by the font getters and kept for reuse.
     */
    Typeface regularFont = null;
    Typeface boldFont = null;

    AppPreferences prefs;
    /**
     * Default shared preferences of the app, used in this class only for the device identifier
     * fallback.
     */
    SharedPreferences defaultPrefs;

    /**
     * Push instance token read once in onCreate; setInstanceToken replaces it when a newer one
     * arrives.
     */
    String instanceToken;

    @Override
    public void onCreate() {
        super.onCreate();
        // prefs must exist before setSentryUser runs, since that reads the email and manager id
        // from it; resultCache is created here, and putResult assumes this has happened.
        this.prefs = new AppPreferences(this);
        this.resultCache = new HashMap<String, Report>();
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.instanceToken = FirebaseInstanceId.getInstance().getToken();
        // Sentry must be initialised before setSentryUser, which reads its stored client.
        Sentry.init(getString(R.string.SentryDSN), new SentryContextFactory(this));
        setSentryUser();
    }

    /**
     * Plain in-memory values with no persistence; they reset whenever the process restarts.
     */
    String lastValue = null;
    boolean enabled = false;
    Bitmap cachedBitmap = null;
    Date lastDate = null;
    public boolean refreshTokenNow() {
        return refreshToken(new Date());
    }

    /**
     * Signs a JWT valid for TOKEN_LIFETIME_MINUTES after now and stores it as the last JWT; for
     * now at 12:00 the expiry is 12:10, the issuer is the manager id as text (for example "-1" if
     * none is saved) and the audience is API_HOST.
     */
    public boolean refreshToken(Date now) {
        boolean pass = false;
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.add(Calendar.MINUTE, TOKEN_LIFETIME_MINUTES);
        Date expiryTime = new Date(cal.getTimeInMillis());
        // With no secret key nothing is signed or stored and the method returns false; otherwise
        // it returns the result of saving the token.
        String secretKey = getSecretKey();
        if ( secretKey != null ) {
            // The HS256 key is the secret key's bytes in the platform default charset, the same
            // bytes validateToken uses to verify.
            String token = Jwts.builder()
                    .setHeaderParam("typ", "JWT")
                    .signWith(SignatureAlgorithm.HS256, secretKey.getBytes())
                    .setIssuer(String.format("%d", getManagerId()))
                    .setAudience(API_HOST)
                    .setIssuedAt(now)
                    .setExpiration(expiryTime)
                    .compact();
            pass = prefs.setLastJwt(token);
        }
        return pass;
    }

    /**
     * Maps a token to an ApiResult: null gives ERROR_INVALID_TOKEN, an expired token
     * ERROR_TOKEN_EXPIRED, a good one RESULT_OK_CODE with a null message, and any other failure
     * ERROR_EXCEPTION_CODE with the exception's message.
     */
    public ApiResult validateToken(String token) {
        ApiResult result;
        if ( token == null ) {
            result = new ApiResult(ERROR_INVALID_TOKEN, getString(R.string.AlertInValidateTokenExpired));
        } else {
            try {
                String secretKey = getSecretKey();
                JwtParser jwtParser = Jwts.parser();
                // If no secret key is stored, getBytes throws NullPointerException here and the
                // generic catch returns ERROR_EXCEPTION_CODE; a wrong key or altered token fails
                // the signature check and ends the same way.
                jwtParser.setSigningKey(secretKey.getBytes());
                Jws<Claims> claims = jwtParser.parseClaimsJws(token);
                // jjwt already rejects an expired token with ExpiredJwtException, caught below; a
                // token with no expiration claim makes getExpiration() return null, and the
                // resulting exception also ends in ERROR_EXCEPTION_CODE.
                if ( claims.getBody().getExpiration().before(new Date()) ) {
                    result = new ApiResult(ERROR_TOKEN_EXPIRED, getString(R.string.AlertInValidateTokenExpired));
                } else {
                    result = new ApiResult(RESULT_OK_CODE, null);
                }
            } catch (ExpiredJwtException e) {
                // This catch must precede the generic one, since Java rejects a subclass catch
                // placed after its superclass.
                result = new ApiResult(ERROR_TOKEN_EXPIRED, getString(R.string.AlertInValidateTokenExpired));
            } catch (Exception e) {
                result = new ApiResult(ERROR_EXCEPTION_CODE, e.getMessage());
            }
        }
        return result;
    }

    /**
     * Builds a Retrofit instance with Gson conversion. A custom OkHttp client is made only when
     * both timeouts are non-negative or a token is given; otherwise Retrofit uses its own default
     * client. Timeouts are in milliseconds, so the -1 passed by the wrappers means library
     * defaults.
     */
    private Retrofit createRetrofit(String baseUrl, String token, long connectTimeout, long readTimeout) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.addConverterFactory(GsonConverterFactory.create());

        OkHttpClient.Builder httpClientBuilder = null;
        if ( connectTimeout >= 0 && readTimeout >= 0 ) {
            if (httpClientBuilder == null) httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            httpClientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
        // A non-null token adds AuthHeaderInterceptor to every request made through this client.
        if ( token != null ) {
            if (httpClientBuilder == null) httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.addInterceptor(new AuthHeaderInterceptor(token));
        }
        if ( httpClientBuilder != null ) builder.client(httpClientBuilder.build());
        return builder.build();
    }

    private Retrofit createDefaultRetrofit() {
        return createRetrofitForUrlAndTimeout(null, -1);
    }

    private Retrofit createRetrofitWithTimeout(long timeout) {
        return createRetrofitForUrlAndTimeout(null, timeout);
    }

    private Retrofit createRetrofitForUrl(String token) {
        return createRetrofitForUrlAndTimeout(token, -1);
    }

    /**
     * Every API factory ends here: the base URL comes from the API_BASE_URL_PROPERTY system
     * property when set, else API_BASE_URL, and one timeout value serves as both connect and read
     * timeout.
     */
    private Retrofit createRetrofitForUrlAndTimeout(String token, long timeout) {
        return createRetrofit(System.getProperty(API_BASE_URL_PROPERTY, API_BASE_URL), token, timeout, timeout);
    }

    /**
     * Client without a token and with default timeouts.
     */
    public XKFreeApiRequest createApi() {
        return createDefaultRetrofit().create(XKFreeApiRequest.class);
    }

    /**
     * For example a token and 5000 give 5-second connect and read timeouts plus the auth header; a
     * negative timeout keeps the defaults.
     */
    public XKFreeApiRequest createApiWithTimeout(String token, long timeout) {
        return createRetrofitForUrlAndTimeout(token, timeout).create(XKFreeApiRequest.class);
    }

    /**
     * The argument is the auth token; the client keeps the default timeouts and base URL.
     */
    public XKFreeApiRequest createApiForUrl(String token) {
        return createRetrofitForUrl(token).create(XKFreeApiRequest.class);
    }

    /**
     * Returns null for a null node; otherwise the JSON text is sent with a text/plain media type,
     * not application/json.
     */
    public RequestBody toRequestBody(org.json.simple.JSONObject node) {
        RequestBody requestBody = null;
        if ( node != null ) {
            requestBody = RequestBody.create(MediaType.parse("text/plain"), node.toJSONString());
        }
        return requestBody;
    }

    public boolean setManagerId(long managerId) {
        return prefs.setManagerId(managerId);
    }

    public long getManagerId() {
        return prefs.getManagerId();
    }

    public boolean setAutoLogin(boolean autoLogin) {
        return prefs.setAutoLogin(autoLogin);
    }

    public boolean isAutoLogin() {
        return prefs.isAutoLogin();
    }

    /**
     * True only when auto-login is on and both an email and a password are stored; empty strings
     * count as stored.
     */
    public boolean isLoggedIn() {
        boolean loggedIn = false;
        boolean autoLogin = isAutoLogin();
        String email = getLastEmail();
        String password = getLastPassword();
        if ( autoLogin && email != null && password != null ) {
            loggedIn = true;
        }
        return loggedIn;
    }

    public boolean saveLastEmail(String email) {
        boolean pass = false;
        if ( prefs.setLastEmail(email) ) {
            // The analytics user id is set only after the email was committed and only for a
            // non-null email, so saving null leaves the previous analytics id in place.
            if (email != null) FirebaseAnalytics.getInstance(this).setUserId(email);
            pass = true;
        }
        return pass;
    }

    public boolean saveLastPassword(String password) {
        return prefs.setLastPassword(password);
    }

    public String getLastEmail()    {
        return prefs.getLastEmail();
    }

    public String getLastPassword() {
        return prefs.getLastPassword();
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public String getLastJwt() {
        return prefs.getLastJwt();
    }

    /**
     * Replaces the stored token with null; the next refreshToken call writes a new one.
     */
    public void clearLastJwt() {
        this.prefs.setLastJwt(null);
    }

    public String getSecretKey() {
        return prefs.getSecretKey();
    }

    public boolean setSecretKey(String secretKey) {
        return this.prefs.setSecretKey(secretKey);
    }

    /**
     * Names of the topics this instance is subscribed to, skipping null entries; any lookup
     * failure gives an empty list rather than null.
     */
    public ArrayList<String> getSubscribedTopics() {
        ArrayList<String> topics = new ArrayList<String>();
        // Blocks the calling thread on a network request for up to the 10-second timeouts set in
        // fetchInstanceInfo.
        InstanceInfo info = fetchInstanceInfo(PUSH_API_KEY);
        if ( info != null ) {
            List<InstanceInfo.Topic> senderTopics = info.getTopics();
            if ( senderTopics != null ) {
                String topicName;
                for ( InstanceInfo.Topic senderTopic : senderTopics ) {
                    if ( senderTopic != null ) {
                        topicName = senderTopic.getName();
                        if ( topicName != null ) topics.add(topicName);
                    }
                }
            }
        }
        return topics;
    }

    public boolean isReceiveReport() {
        return prefs.isRecvReport();
    }

    public boolean isReceiveTemporary() {
        return prefs.isRecvTemporary();
    }

    /**
     * Reconciles push subscriptions for one product. Example: with subscribed topics Notice,
     * abc_Report and old, report on, temporary off and the id converting to abc, Notice and
     * abc_Report are kept, old is unsubscribed, and abc is subscribed again.
     */
    public boolean updateTopicSubscriptions(String prdId) {
        String topic = StringConverter.getInstance().convert(prdId);
        String reportTopic = String.format(REPORT_TOPIC_FORMAT, topic);
        String temporaryTopic = String.format(TEMPORARY_TOPIC_FORMAT, topic);

        String currentTopic = String.format(PRODUCT_TOPIC_FORMAT, topic);
        boolean receiveReport = isReceiveReport();
        boolean receiveTemporary = isReceiveTemporary();

        boolean hasNoticeTopic = false;
        boolean hasReportTopic = false;
        boolean hasTemporaryTopic = false;

        ArrayList<String> subscribedTopics = getSubscribedTopics();
        for ( String subscribedTopic : subscribedTopics ) {
            // A report or temporary topic whose flag is off fails its branch and falls through to
            // unsubscribe; the product topic itself and topics of other products are unsubscribed
            // too.
            if ( subscribedTopic.equals(reportTopic) && receiveReport ) {
                hasReportTopic = true;
            } else if ( subscribedTopic.equals(temporaryTopic) && receiveTemporary ) {
                hasTemporaryTopic = true;
            } else if ( subscribedTopic.equals(NOTICE_TOPIC) ) {
                hasNoticeTopic = true;
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(subscribedTopic);
            }
        }

        // If the topic lookup failed the list is empty, so nothing is unsubscribed and every
        // wanted topic is requested again.
        if ( !hasReportTopic && receiveReport  ) FirebaseMessaging.getInstance().subscribeToTopic(reportTopic);
        if ( !hasTemporaryTopic && receiveTemporary ) FirebaseMessaging.getInstance().subscribeToTopic(temporaryTopic);
        if ( !hasNoticeTopic ) FirebaseMessaging.getInstance().subscribeToTopic(NOTICE_TOPIC);

        // Subscribed unconditionally, which restores the product topic removed by the loop above.
        FirebaseMessaging.getInstance().subscribeToTopic(currentTopic);
        // The subscribe and unsubscribe tasks are not awaited, so true reports only that the
        // requests were issued.
        return true;
    }

    /**
     * Adds only the product topic and leaves report, temporary and notice subscriptions unchanged.
     */
    public boolean subscribeTopic(String prdId) {
        String topic = String.format(PRODUCT_TOPIC_FORMAT, StringConverter.getInstance().convert(prdId));
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
        return true;
    }

    public boolean setReceiveReport(boolean receive) {
        return prefs.setRecvReport(receive);
    }

    public boolean setReceiveTemporary(boolean receive) {
        return prefs.setRecvTemporary(receive);
    }

    public boolean logButtonClick(int resId) {
        return logButtonClickEvent(getString(resId));
    }

    public boolean logButtonClick(int resId, Object... formatArgs) {
        return logButtonClickEvent(getString(resId, formatArgs));
    }

    public boolean logListClick(int resId) {
        return logListClickEvent(getString(resId));
    }

    public boolean logSwitchClick(int resId, Object... formatArgs) {
        return logSwitchClickEvent(getString(resId, formatArgs));
    }

    public boolean logTabChange(int resId) {
        return logTabChangeEvent(getString(resId));
    }

    public boolean logMenuClick(int resId) { return logMenuClickEvent(getString(resId)); }

    /**
     * Each log*Event method sends the name both to AnalyticsTracker and to Firebase Analytics,
     * where the name itself is the event name and the action and category come from string
     * resources; all of them return true.
     */
    public boolean logButtonClickEvent(String buttonName) {
        AnalyticsTracker.getInstance().trackButtonClick(this, buttonName);
        Bundle params = new Bundle();
        params.putString(ACTION_KEY, getString(R.string.AnalyticsEventActionButtonClick));
        params.putString(CATEGORY_KEY, getString(R.string.AnalyticsEventCategory));
        FirebaseAnalytics.getInstance(this).logEvent(buttonName, params);
        return true;
    }

    public boolean logListClickEvent(String itemName) {
        AnalyticsTracker.getInstance().trackListClick(this, itemName);
        Bundle params = new Bundle();
        params.putString(ACTION_KEY, getString(R.string.AnalyticsEventActionListClick));
        params.putString(CATEGORY_KEY, getString(R.string.AnalyticsEventCategory));
        FirebaseAnalytics.getInstance(this).logEvent(itemName, params);
        return true;
    }

    public boolean logTabChangeEvent(String itemName) {
        AnalyticsTracker.getInstance().trackTabChange(this, itemName);
        Bundle params = new Bundle();
        params.putString(ACTION_KEY, getString(R.string.AnalyticsEventActionTabChange));
        params.putString(CATEGORY_KEY, getString(R.string.AnalyticsEventCategory));
        FirebaseAnalytics.getInstance(this).logEvent(itemName, params);
        return true;
    }

    public boolean logSwitchClickEvent(String itemName) {
        AnalyticsTracker.getInstance().trackSwitchClick(this, itemName);
        Bundle params = new Bundle();
        params.putString(ACTION_KEY, getString(R.string.AnalyticsEventActionSwitchClick));
        params.putString(CATEGORY_KEY, getString(R.string.AnalyticsEventCategory));
        FirebaseAnalytics.getInstance(this).logEvent(itemName, params);
        return true;
    }

    public boolean logMenuClickEvent(String itemName) {
        AnalyticsTracker.getInstance().trackMenuClick(this, itemName);
        Bundle params = new Bundle();
        params.putString(ACTION_KEY, getString(R.string.AnalyticsEventActionMenuClick));
        params.putString(CATEGORY_KEY, getString(R.string.AnalyticsEventCategory));
        FirebaseAnalytics.getInstance(this).logEvent(itemName, params);
        return true;
    }

    /**
     * Created from the asset on first use and reused afterwards.
     */
    public Typeface getRegularFont() {
        if ( regularFont == null ) {
            regularFont = Typeface.createFromAsset(getAssets(),"NanumBarunGothic.ttf");
        }
        return regularFont;
    }

    public Typeface getBoldFont() {
        if ( boldFont == null ) {
            boldFont = Typeface.createFromAsset(getAssets(),"NanumBarunGothicBold.ttf");
        }
        return boldFont;
    }

    public String getLastValue() { return this.lastValue; }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Reads the default display's metrics afresh on every call.
     */
    public float getDensity() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.density;
    }

    public int getDensityDpi() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.densityDpi;
    }

    /**
     * Multiplies dp / density by 0.875, 1.75, 2.625 or 3.5 for the four listed density buckets. At
     * 320 dpi with density 2.0, 10 gives 10 / 2 * 1.75 = 8.75; COMPLEX_UNIT_PX returns that value
     * unchanged.
     */
    public float toDimensionPixels(float dp) {
        float density = getDensity();
        // Other densities keep the size as given.
        float value = dp;
        switch (getDensityDpi()) {
            case DisplayMetrics.DENSITY_HIGH: // 240
                value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dp / density * 0.875f, getResources().getDisplayMetrics());
                break;
            case DisplayMetrics.DENSITY_XHIGH: // 320
                value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dp / density * (0.875f * 2), getResources().getDisplayMetrics());
                break;
            case DisplayMetrics.DENSITY_XXHIGH: // 480
                value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dp / density * (0.875f * 3), getResources().getDisplayMetrics());
                break;
            case DisplayMetrics.DENSITY_XXXHIGH: // 640
                value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dp / density * (0.875f * 4), getResources().getDisplayMetrics());
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * The application owns the cached bitmap: the previous one is recycled before being replaced,
     * so no caller may keep drawing it, and passing null just frees and clears the cache.
     */
    public void setCachedBitmap(Bitmap bitmap) {
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        this.cachedBitmap = bitmap;

    }

    public Bitmap getCachedBitmap() {
        return this.cachedBitmap;
    }

    public void setLastDate(Date date) {
        this.lastDate = date;
    }

    public Date getLastDate() {
        return this.lastDate;
    }

    /**
     * Accepts only 10 to 15 ASCII digits with nothing else: 0123456789 passes, while spaces,
     * dashes or a leading plus fail; a null argument throws NullPointerException.
     */
    public boolean isValidPhoneNumber(String phoneNumber) {
        boolean pass = false;
        if (phoneNumber.matches("^[0-9]{10,15}$")) {
            pass = true;
        }
        return pass;
    }


    /*
    	조회 결과를 일시적으로 저장할 HashMap 변수
     */
    Map<String, Report> resultCache = null;

    public boolean isDataAlertApplied() {
        return prefs.isDataAlertApply();
    }

    public boolean setDataAlertApplied(boolean applied) {
        return prefs.setDataAlertApply(applied);
    }

    /*
            resultCache 변수의 접근 메소드 (조회, 초기화, 저장)
     */
    public Report getResult(String resultKey) {
        // Null when the cache is missing or holds no entry for the key.
        Report result = null;
        if ( resultCache != null ) {
            if ( resultCache.containsKey(resultKey) ) result = resultCache.get(resultKey);
        }
        return result;
    }

    public void clearResults() {
        if ( resultCache != null ) resultCache.clear();
    }

    /**
     * Assumes onCreate has created resultCache; an existing key is overwritten.
     */
    public void putResult(String resultKey, Report result) {
        resultCache.put(resultKey, result);
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * Tags Sentry events with the saved email, which may be null, and the manager id, "-1" when
     * none is saved; any failure is ignored so startup continues.
     */
    public void setSentryUser() {
        try {
            UserBuilder userEvent = new UserBuilder();
            userEvent.setEmail(getLastEmail());
            userEvent.setId(String.valueOf(getManagerId()));
            Sentry.getStoredClient().getContext().setUser(userEvent.build());
        } catch ( Exception e ) { }
    }

    /**
     * Component names of live activities, pushed and popped under a lock on the stack itself so
     * callers on different threads see a consistent size.
     */
    final Stack<ComponentName> activityStack = new Stack<ComponentName>();

    public void pushActivity(ComponentName componentName) {
        synchronized ( activityStack ) {
            this.activityStack.push(componentName);
        }
    }

    /**
     * Stack.pop throws EmptyStackException when nothing was pushed, so each pop must follow a
     * matching push.
     */
    public void popActivity() {
        synchronized ( activityStack ) {
            this.activityStack.pop();
        }
    }

    /**
     * True only when exactly one entry is on the stack; an empty stack gives false.
     */
    public boolean isSingleActivity() {
        boolean isSingle = false;
        synchronized ( activityStack ) {
            if (activityStack.size() == 1) isSingle = true;
        }
        return isSingle;
    }

    /**
     * Queries the instance-info service for this app's instance token. A fresh OkHttp client with
     * 10-second timeouts is built on every call and adds Authorization: key=<serverKey> to each
     * request; the base URL comes from IID_BASE_URL_PROPERTY when set.
     */
    public InstanceInfo fetchInstanceInfo(final String serverKey) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request newRequest = chain.request().newBuilder()
                                .header("Authorization", "key="+serverKey)
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(IID_BASE_URL_PROPERTY, "https://iid.googleapis.com"))
                .client(client)
                .build();

        IidRequest api = retrofit.create(IidRequest.class);
        Call<ResponseBody> call = api.getInfo(getInstanceToken());
        InstanceInfo info = null;
        try {
            // Synchronous call; an unsuccessful status, an empty body or any exception thrown
            // while executing or reading leaves the result null.
            retrofit2.Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    // string() reads the whole body into memory and closes it.
                    String bodyString = body.string();
                    info = new InstanceInfo(bodyString);
                }
            }
        } catch ( Exception e ) { }
        return info;
    }

    public static final String DEVICE_ID_KEY = "HsDeviceID";

    /**
     * Prefers the telephony device id; otherwise it uses the id saved under DEVICE_ID_KEY, and
     * failing that reads ANDROID_ID and saves it so later calls return the same value. The result
     * can still be null if ANDROID_ID is unavailable.
     */
    public String getDeviceIdentifier() {
        String deviceId = "";

        try {
            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // Below API 23 the telephony id is never read, so older devices always use the saved
            // or ANDROID_ID value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ( checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    deviceId = tm.getDeviceId();
                }
            }
        } catch ( Exception e ) { }

        // An empty string is treated like null, so a failed or skipped telephony lookup falls back
        // here; the telephony id itself is never saved.
        if ( deviceId == null || "".equalsIgnoreCase(deviceId) ) {
            deviceId = defaultPrefs.getString(DEVICE_ID_KEY, null);
            if ( deviceId == null || "".equalsIgnoreCase(deviceId) ) {
                ContentResolver cr = getContentResolver();
                deviceId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
                SharedPreferences.Editor editor = defaultPrefs.edit();
                editor.putString(DEVICE_ID_KEY, deviceId);
                editor.commit();
            }
        }

        return deviceId;
    }

    /**
     * The most recent item sits at index 0, so this is that item's name, or null when the list is
     * empty.
     */
    public String getLatestItemName() {
        ArrayList<ScreenRecord> recentItems = getRecentItems();
        String name = null;
        if ( recentItems != null && recentItems.size() > 0 ) {
            ScreenRecord record = recentItems.get(0);
            name = record.getName();
        }
        return name;
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while other threads add or
     * remove items.
     */
    public ArrayList<ScreenRecord> getRecentItems() {
        ArrayList<ScreenRecord> records = new ArrayList<ScreenRecord>();
        synchronized (recentItems) {
            records.addAll(recentItems);
        }
        return records;
    }

    /**
     * Most-recent-first list; indexOf matches records with equals.
     */
    private final ArrayList<ScreenRecord> recentItems = new ArrayList<ScreenRecord>();

    /**
     * Moves an equal record to the front instead of adding a duplicate: with items A, B, C, adding
     * B gives B, A, C. Always returns 0.
     */
    public int addRecentItem(ScreenRecord record) {
        synchronized (recentItems) {
            int index = recentItems.indexOf(record);
            if ( index >= 0 ) {
                recentItems.remove(index);
                recentItems.add(0, record);
            } else {
                recentItems.add(0, record);
            }
            return 0;
        }
    }

    /**
     * Removes the first equal record if present; always returns 0.
     */
    public int removeRecentItem(ScreenRecord record) {
        synchronized (recentItems) {
            int index = recentItems.indexOf(record);
            if ( index >= 0 ) recentItems.remove(index);
            return 0;
        }
    }

    public void setInstanceToken(String instanceToken) {
        this.instanceToken = instanceToken;
    }

    public String getInstanceToken() {
        return this.instanceToken;
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageManager pm = getPackageManager();
        return pm.getPackageInfo(packageName, flags);
    }

    public PackageInfo getPackageInfo(int flags) throws PackageManager.NameNotFoundException {
        String packageName = getPackageName();
        return getPackageInfo(packageName, flags);
    }

    /**
     * Version name of this app's own package, or null if the lookup fails.
     */
    public String getAppVersionName() {
        String versionName = null;
        try {
            PackageInfo pInfo = getPackageInfo(PackageManager.GET_META_DATA);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        return versionName;
    }
}
