/*
 * Fixed app-wide settings: web and image base addresses, an app id, photo count limits, a minimum
 * password length, a fee, two delays, a storage folder and the text charset.
 */
package com.gardafen.android.constant;

public final class AppConstant {
    public static final String APP_WEB_URL = "http://www.app.example";
    public static final String ABOUT_WEB_URL = "http://www.app.example/pages/about";
    public static final String SERVICES_WEB_URL = "http://www.app.example/pages/services";
    public static final String IMAGE_WEB_URL = "http://cdn.app.example";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String CUNGUAN_SUBDOMAIN = "cunguan";

    public static final int MAX_COLLECTION_PHOTO_COUNT = 8;
    public static final int MAX_COMMENT_PHOTO_COUNT = 4;

    public static final int MIN_PASSWORD_LENGTH = 6;

    public static final double IDENTIFY_SERVICE_FEE = 70D;

    public static final int SPLASH_DELAY_TIME = 3000;
    public static final int SEARCH_DELAY_TIME = 1000;

    /**
     * Ends in a slash so a file name can be appended directly, as in EXT_STORAGE_DIR + name.
     */
    public static final String EXT_STORAGE_DIR = "gardafen/";

    public static final String DEFAULT_CHARSET = "utf-8";
}
