package com.fenterio.commerce;

public enum ECLDeviceBatteryChargeLevelState { //GEN
    CRITICAL, FULL, GOOD, LOW, UNKNOWN, UNSET;
}
