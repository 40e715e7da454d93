package com.bellera.app.top.device.battery_manager;

/**
 * Battery state: level, percentage and how it is charging.
 */
public class BatteryInfo {

    private int batteryLevel;
    private String batteryPercentage;
    private boolean charging;
    private boolean chargingViaUSB;
    private boolean chargingViaAC;

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getBatteryPercentage() {
        return batteryPercentage;
    }

    public void setBatteryPercentage(String batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public void setChargingViaUSB(boolean chargingViaUSB) {
        this.chargingViaUSB = chargingViaUSB;
    }

    public void setChargingViaAC(boolean chargingViaAC) {
        this.chargingViaAC = chargingViaAC;
    }

    public boolean isChargingViaUSB() {
        return chargingViaUSB;
    }

    public boolean isChargingViaAC() {
        return chargingViaAC;
    }
}
