/*
 * Keeps process-wide static state that links a release request to the next activity resume.
 * scheduleResumeUnlockRetry raises a flag, and a lifecycle callback installed once by
 * registerApplication consumes it. The callback lowers the flag before asking the shared
 * SystemExtApiClient to unlock, so each request yields at most one repeat. Nothing repeats until
 * registerApplication has run with a context whose application context is an Application.
 */
package com.bellera.app.invokewizor.restrictedmode.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.bellera.app.invokewizor.restrictedmode.models.RestrictedModeResult;

/**
 * Repeats the status bar pull-down unlock on the next activity resume after a release request.
 */
final class StatusBarReleaseCoordinator {

    private static final String TAG = "invokewizorRestricted";

    /**
     * Written from the caller's thread and read in the resume callback on the main thread, hence
     * volatile.
     */
    private static volatile boolean repeatStatusBarUnlockOnNextResume;
    private static volatile Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private StatusBarReleaseCoordinator() {
    }

    static void registerApplication(Context context) {
        // A non-null callback means registration already happened, so repeated initialize calls do
        // not stack callbacks.
        if (context == null || lifecycleCallbacks != null) {
            return;
        }
        Context app = context.getApplicationContext();
        if (!(app instanceof Application)) {
            return;
        }
        Application application = (Application) app;
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (!repeatStatusBarUnlockOnNextResume) {
                    return;
                }
                // Cleared before the unlock, so a failed unlock is not retried on later resumes.
                repeatStatusBarUnlockOnNextResume = false;
                SystemExtApiClient client = SystemExtApiClient.getInstance();
                // This runs on the main thread, so if the service is not connected yet the client
                // only queues a bind and returns its pending error.
                RestrictedModeResult result = client.setStatusBarLocked(false);
                Log.i(TAG, "Repeat status bar unlock on activity resume: " + result.getCode());
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    static void scheduleResumeUnlockRetry() {
        repeatStatusBarUnlockOnNextResume = true;
    }
}
