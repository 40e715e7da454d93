package com.bellera.app.top.utility;

import android.app.Application;

/**
 * Base class of the host app's Application: keeps the instance for code without a context and
 * whether one of the library's screens is in the foreground.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private static boolean activityVisible;
    private int errorCode;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * String resource of the last card reader error (0 when none).
     */
    public int getErrorCode() {
        return errorCode;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
