/*
 * Switches the sleep timeout on power events: connecting power sets it to never, disconnecting
 * restores the parameter-based value.
 */
package com.bellera.app.top.device.battery_manager.charger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellera.app.top.device.screenTimeOut.SleepTimer;

public class ChargeStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // A fresh SleepTimer is built for each broadcast, and any other action leaves the timeout
        // untouched.
        SleepTimer timer = new SleepTimer(context);
        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            timer.setSleepTimeOutNEVER();
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            timer.setSleepTimeOutFromParam();
        }
    }
}
