/*
 * Listener through which battery receivers deliver a BatteryInfo snapshot.
 */
package com.bellera.app.top.device.battery_manager;

public interface BatteryEventListener {
    void onBatteryStatus(BatteryInfo batteryInfo);
}
