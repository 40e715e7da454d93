/*
 * Offers sleep-timeout helpers and a charging check. Both public methods only report true to a
 * non-null listener and read neither the context nor the charge state. The private check queries
 * the current battery state on demand.
 */
package com.bellera.app.top.device.battery_manager.charger;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.bellera.app.top.device.screenTimeOut.SleepTimerListener;

public class ChargeStatusDetector {
    private static ChargeStatusDetector chargeStatusDetector;

    public ChargeStatusDetector() {
    }

    public static ChargeStatusDetector getInstance() {
        if (chargeStatusDetector == null) {
            chargeStatusDetector = new ChargeStatusDetector();

        }
        return chargeStatusDetector;
    }

    public void setSleepTimeOut(Context context, SleepTimerListener sleepTimerListener) {
        if (sleepTimerListener != null) {
            sleepTimerListener.onSetTimeOut(true);
        }
    }

    public void resetToParamBasedTimeout(Context context, SleepTimerListener sleepTimerListener) {
        if (sleepTimerListener != null) {
            sleepTimerListener.onSetTimeOut(true);
        }
    }

    //for checking charge status
    private boolean isDeviceCharging(Context context) {
        boolean result = false;
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver makes registerReceiver return the last sticky battery broadcast
            // without registering anything, so nothing needs unregistering.
            Intent intent = context.registerReceiver(null, intentFilter);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Only AC and USB count; wireless or unplugged gives false, and any exception,
            // including one from a null intent, also gives false.
            result = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
        } catch (Exception ignored) {
        }
        return result;
    }
}
