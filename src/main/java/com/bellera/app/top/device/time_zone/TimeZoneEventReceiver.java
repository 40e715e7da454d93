package com.bellera.app.top.device.time_zone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the device's time zone changed.
 */
public class TimeZoneEventReceiver extends BroadcastReceiver {

    /**
     * Told after each time zone change.
     */
    public interface TimeZoneEventListener {
        void onTimeZoneChanged();
    }

    private TimeZoneEventListener timeZoneEventListener;

    public void setTimeZoneEventListener(TimeZoneEventListener listener) {
        this.timeZoneEventListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (timeZoneEventListener != null && Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            timeZoneEventListener.onTimeZoneChanged();
        }
    }
}
