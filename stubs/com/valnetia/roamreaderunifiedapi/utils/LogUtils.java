package com.valnetia.roamreaderunifiedapi.utils;

import android.util.Log;

/** Stand-in for the Roam reader API's logging helper (a device SDK that no registry serves): the members this project calls. */
public class LogUtils {
    public static void write(String tag, Exception exception) {
        Log.w(tag, exception);
    }
}
