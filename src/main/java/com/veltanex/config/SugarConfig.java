/*
 * Holds the SDK's fixed constants and picks the ad request URL. getAdReqUrl consults four
 * environment checks, each of which compares the literal "prod" with a fixed name, so only isProd
 * returns true. Only in the test case does it turn to getUrlFromAppBuildConfig, which reads the
 * host app's BuildConfig by reflection.
 */
package com.veltanex.config;

import android.content.Context;

import com.veltanex.SugarSdk;

import java.lang.reflect.Field;

public class SugarConfig {
    public static final String SUGAR_SDK_VERSION = "1.8.1";
    public static final int MIN_SDK_VER = 16;
    public static final String AD_DEV_REQUEST_URL = "https://stg-adreq.vendor.example/load_ad";
    public static final String AD_STG_REQUEST_URL = "https://stg-adreq.vendor.example/load_ad";
    public static final String AD_PROD_REQUEST_URL = "https://adreq.vendor.example/load_ad";
    /**
     * Fallback returned by getUrlFromAppBuildConfig when the host app's BuildConfig cannot supply
     * a URL.
     */
    public static final String AD_SIMULATOR_REQUEST_URL = "http://10.0.2.2:3000/load_ad";

    public static final String ASSET_MOVIE_FILE_NAME = "movie";
    public static final int MAX_ASSETS_SIZE = 500;
    public static final int MAX_ASSETS = 20;
    public static final int EXPIRE_DAYS = 7;

    // Asset
    public static final int SUGAR_ASSET_STATUS_WAIT             = 0;
    public static final int SUGAR_ASSET_STATUS_DOWNLOADING      = 1;
    public static final int SUGAR_ASSET_STATUS_READY            = 2;
    public static final int SUGAR_ASSET_STATUS_DOWNLOAD_ERROR   = 3;

    // Device
    public static final int DEVICE_PRODUCT_MODE = 0;
    public static final int DEVICE_TEST_MODE = 1;

    // Activities
    public static final String SUGAR_FULL_SCREEN_ACTIVITY = "com.veltanex.sdk.VeltaNexFullScreen";
    public static final String SUGAR_BILL_BOARD_AD_ACTIVITY = "com.veltanex.sdk.GlossomBillboardAdActivity";

    // Worker
    public static final int WORKER_RUNNING_MAX_NUM = 2;
    public static final int WORKER_LOOP_INTERVAL = 5000;
    public static final int DEFAULT_NEXT_LOAD_INTERVAL_SECOND = 60;
    public static final int DEFAULT_WORKER_ORDER_NO = 1;

    // View
    public static final int DIRECTION_ALL = 0;
    public static final int DIRECTION_LANDSCAPE = 1;
    public static final int DIRECTION_PORTRAIT = 2;

    // Timer
    public static final int TIMER_INTERVAL = 500;

    // ClientOptions
    public static final String CLIENT_OPTIONS_APP_NAME = "app_name";
    public static final String CLIENT_OPTIONS_APP_CATEGORY = "app_category";
    public static final String CLIENT_OPTIONS_ADFULLY_VER = "adfully_ver";
    public static final String CLIENT_OPTIONS_ADSTIR_VER = "adstir_ver";
    public static final String CLIENT_OPTIONS_BID_FLOOR_PREFIX_KEY = "bid_floor_";

    /**
     * Checks test, dev, prod, then stg, and the first true check wins; if none is true, the dev
     * URL set first is kept. With the current checks, isTest and isDev are false and isProd is
     * true, so the production URL is returned.
     */
    public static String getAdReqUrl() {
        String url = AD_DEV_REQUEST_URL;

        if (isTest()) {
            url = getUrlFromAppBuildConfig();
        } else if (isDev()) {
            url = AD_DEV_REQUEST_URL;
        } else if (isProd()) {
            url = AD_PROD_REQUEST_URL;
        } else if (isStg()) {
            url = AD_STG_REQUEST_URL;
        }

        return url;
    }

    /**
     * Any exception, such as a missing BuildConfig class or field, or a null context failing
     * inside the try, leaves the simulator URL as the result.
     */
    private static String getUrlFromAppBuildConfig() {
        String url = AD_SIMULATOR_REQUEST_URL;
        Context context = SugarSdk.getApplicationContext();

        try {
            Class<?> appBuildConf = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = appBuildConf.getField("GAD_REQUEST_URL");
            // Passing null to get works because the field is read as a static field; "/load_ad" is
            // appended to its value.
            url = (String) field.get(null) + "/" + "load_ad";
        } catch (Exception e) {
            // nop
        }

        return url;
    }

    /**
     * Compares two fixed literals, so the result never changes at runtime; the other three checks
     * work the same way.
     */
    public static boolean isTest() {
        return "prod".equals("mock");
    }

    public static boolean isDev() {
        return "prod".equals("dev");
    }

    public static boolean isProd() {
        return "prod".equals("prod");
    }

    public static boolean isStg() {
        return "prod".equals("stg");
    }
}
