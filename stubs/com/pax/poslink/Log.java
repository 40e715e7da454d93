package com.pax.poslink;

/** Stand-in for the PAX POSLink SDK's log (no registry serves the SDK): writes to Android's log. */
public class Log {
    private static final String TAG = "POSLink";

    public static void exceptionLog(Throwable e) {
        android.util.Log.e(TAG, "exception", e);
    }

    public void v(String message) {
        android.util.Log.v(TAG, message);
    }

    public void e(String message) {
        android.util.Log.e(TAG, message);
    }
}
