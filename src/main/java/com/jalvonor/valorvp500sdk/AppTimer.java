/*
 * Keeps a process-wide Timer and a timeout value in static fields. It also holds a background
 * check for whether the app's own process appears among the running processes, and a listener type
 * for timeout events. stop() cancels and clears the shared timer while holding the class lock, so
 * a second call finds null and does nothing.
 */
package com.jalvonor.valorvp500sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;
import java.util.Timer;

public final class AppTimer {
    public static Timer timer;
    /**
     * This is 5 * 60 * 1000 = 300000 ms, or 5 minutes. The field is public and not final, so any
     * caller may change it.
     */
    public static int timeoutMs = 5 * 60 * 1000;

    public static final class IsAppRunningTask extends AsyncTask<Context, Void, Boolean> {
        // Checks in the background whether this app's process is running
        @Override
        public final Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
                if (procInfos != null)
                {
                    final String packageName = context.getPackageName();
                    for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                        // The match is exact, so a process whose name adds a suffix after the
                        // package name does not count as running.
                        if (processInfo.processName.equals(packageName) == true)
                            return true;
                    }
                }
            }
            return false;
        }
    }

    public interface TimeoutListener {
        void onTimeout();
    }

    public static synchronized void stop() {
        if (timer != null) {
            new AppLogger().logDebug("", "Timer Stopped------------>");
            timer.cancel();
            timer = null;
        }
    }
}
