package com.fenterio.commerce;

public enum ECLDeviceBatteryChargingState { //GEN
    CHARGING, CHARGING_AC, CHARGING_USB, DISCHARGING, UNKNOWN, UNSET;
}
