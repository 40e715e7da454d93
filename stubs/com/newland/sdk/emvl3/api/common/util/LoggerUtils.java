// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.sdk.emvl3.api.common.util;

import android.util.Log;

public class LoggerUtils {
    private static final String TAG = "EmvL3";

    public static void d(String msg) { Log.d(TAG, msg); }
    public static void i(String msg) { Log.i(TAG, msg); }
    public static void e(String msg) { Log.e(TAG, msg); }
}
