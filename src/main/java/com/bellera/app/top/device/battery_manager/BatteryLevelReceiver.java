/*
 * Turns battery-change broadcasts into a BatteryInfo snapshot with level, rounded percentage and
 * charging source, and hands it to the registered listener. Without a listener the values are
 * computed and logged, then dropped.
 */
package com.bellera.app.top.device.battery_manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.bellera.app.top.utility.Utils;

public class BatteryLevelReceiver extends BroadcastReceiver {

    private BatteryEventListener batteryEventListener = null;

    public void setBatteryEventListener(BatteryEventListener batteryEventListener) {
        this.batteryEventListener = batteryEventListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        // The integer product is formed before the double cast. For example, level 2 with scale 3
        // gives 66.67, shown as "67%", while zero or negative results keep "0%".
        double levelIn_proc = ((double) (level * 100) / (double) scale);
        String percentageLevel = "0%";
        if (levelIn_proc > 0) {
            percentageLevel = Math.round(levelIn_proc) + "%";
        }

        Utils.logPrint('E', "Battery Manager--level--" + level);


        int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Full counts as charging, so a plugged-in device at 100% still reports true.
        boolean isCharging = batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
                batteryStatus == BatteryManager.BATTERY_STATUS_FULL;
        // On one specific device model the charging flag is forced true whatever the broadcast
        // says.
        if (Utils.checkStringValue(Utils.getModel()) && Utils.getModel().equalsIgnoreCase("WIZARPOS Q2(QD5)")) {
            isCharging = true;
        }
        // Gives -1 when the extra is missing, which leaves both USB and AC false; other plug types
        // such as wireless also leave both false.
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

        if (batteryEventListener != null) {

            BatteryInfo batteryInfo = new BatteryInfo();
            batteryInfo.setBatteryLevel(level);
            batteryInfo.setBatteryPercentage(percentageLevel);
            batteryInfo.setCharging(isCharging);
            batteryInfo.setChargingViaUSB(usbCharge);
            batteryInfo.setChargingViaAC(acCharge);
            batteryEventListener.onBatteryStatus(batteryInfo);
        }
    }
}
