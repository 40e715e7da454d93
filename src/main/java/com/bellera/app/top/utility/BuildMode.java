package com.bellera.app.top.utility;

import com.bellera.app.top.BuildConfig;
import com.bellera.app.top.R;

/**
 * Build facts of the library: mode (DEV, DEBUG, UAT or PROD), flavour, signature, application id
 * and currency. The mode follows BuildConfig's build type; the system property
 * "bellera.buildMode" overrides it.
 */
public class BuildMode {

    public static String getBuildMode() {
        String mode = System.getProperty("bellera.buildMode");
        if (mode != null && !mode.isEmpty()) {
            return mode;
        }
        return BuildConfig.DEBUG ? "DEBUG" : "PROD";
    }

    public static String getFlavourName() {
        return "US";
    }

    public static boolean isPlayStoreApp() {
        return false;
    }

    public static String getBuildSignature() {
        return BuildConfig.BUILD_TYPE;
    }

    public static String getApplicationID() {
        MyApplication application = MyApplication.getInstance();
        return application != null ? application.getPackageName() : BuildConfig.LIBRARY_PACKAGE_NAME;
    }

    public static String getCurrencySymbol() {
        return "$";
    }

    /**
     * String resource holding the name code (US ...) of the country the phone number picker starts
     * with.
     */
    public int getDefaultCountryCode() {
        return R.string.default_country_code;
    }
}
