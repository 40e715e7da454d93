package com.bellera.app.top.utility;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Screen orientation of the library's screens: phones stay in portrait, tablets follow the sensor.
 */
public class DeviceLayoutHelper {

    public static void applyPhonePortraitTabletSensor(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean tablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        activity.setRequestedOrientation(tablet ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
