package com.bellera.app.top.device.time_zone;

import android.app.AlarmManager;
import android.content.Context;

import com.bellera.app.top.utility.Utils;

/**
 * Sets the device's time zone (needs the system's SET_TIME_ZONE permission; without it the change
 * is only logged).
 */
public class TimeZoneChange {

    private final Context context;

    public TimeZoneChange(Context context) {
        this.context = context;
    }

    public void changeTimeZone(String timeZoneId) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setTimeZone(timeZoneId);
        } catch (RuntimeException e) {
            Utils.logPrint('E', "time zone not changed: " + e.getMessage());
        }
    }
}
