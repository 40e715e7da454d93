package com.fenterio.commerce;

public enum ECLDeviceBatteryChargingState {
    CHARGING, CHARGING_AC, CHARGING_USB, DISCHARGING, UNKNOWN, UNSET;
}
