package com.fenterio.commerce;

public enum ECLDeviceBatteryChargeLevelState {
    CRITICAL, FULL, GOOD, LOW, UNKNOWN, UNSET;
}
