/*
 * Defines the constants that the application class inherits by implementing this interface:
 * analytics bundle keys, push topic name formats, intent extra keys, the API host and base URL,
 * the token lifetime and result codes. Every field in an interface is implicitly public, static
 * and final, so the mixed modifiers below change nothing.
 */
package com.zenrarex.privacy.xkmanagerfree;

public interface AppConstants {
    String NOTICE_CLASS_NAME = "com.zenrarex.privacy.xkmanagerfree" + ".Notice";
    String REPORT_CLASS_NAME = "com.zenrarex.privacy.xkmanagerfree" + ".Report";
    String TEMPORARY_CLASS_NAME = "com.zenrarex.privacy.xkmanagerfree" + ".Temporary";

    final String ACTION_KEY = "Action";
    final String CATEGORY_KEY = "Category";

    /**
     * Filled with String.format and a converted product id; an id that converts to abc gives
     * abc_Report and abc_Temporary, while the product format leaves it as abc.
     */
    public static final String REPORT_TOPIC_FORMAT = "%s_Report";
    public static final String TEMPORARY_TOPIC_FORMAT = "%s_Temporary";

    public static final String PRODUCT_TOPIC_FORMAT = "%s";

    public static final String EXTRA_PRODUCT_NAME_KEY = "EXTRA_PRODUCT_NAME";
    public static final String EXTRA_PRODUCT_KEY = "EXTRA_PRODUCT";
    public static final String EXTRA_MANAGER_KEY = "EXTRA_MANAGER";

    public static final String NOTICE_TOPIC = "Notice";

    public static final String PUSH_API_KEY = "YOUR_FCM_SERVER_KEY";

    public static final String API_HOST = "api.service.example";

    final static int TOKEN_LIFETIME_MINUTES = 10;
    /**
     * Result codes carried by ApiResult; validateToken returns 1111 for a usable token and one of
     * the others otherwise.
     */
    final static int ERROR_EXCEPTION_CODE = 1818;
    final static int ERROR_TOKEN_EXPIRED = 1000;
    final static int ERROR_UNKNOWN_CODE = 9999;
    public final static int RESULT_OK_CODE = 1111;
    public final static int ERROR_INVALID_TOKEN = 4444;

    public static final String API_BASE_URL = String.format("https://%s", API_HOST);
    /** System properties that point the API and instance-info requests at another server. */
    String API_BASE_URL_PROPERTY = "xk.api.baseUrl";
    String IID_BASE_URL_PROPERTY = "xk.iid.baseUrl";

}
