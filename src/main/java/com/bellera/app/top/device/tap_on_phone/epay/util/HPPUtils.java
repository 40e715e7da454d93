package com.bellera.app.top.device.tap_on_phone.epay.util;

import android.util.Log;

/**
 * Helpers of the hosted payment page module.
 */
public class HPPUtils {

    private static final String TAG = "HPP";

    /**
     * True for a string that holds something other than blanks or "null".
     */
    public static boolean checkStringValue(String value) {
        return value != null && !value.trim().isEmpty() && !value.equalsIgnoreCase("null");
    }

    public static void logPrint(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
