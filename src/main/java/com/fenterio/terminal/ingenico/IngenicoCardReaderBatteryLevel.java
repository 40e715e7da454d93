package com.fenterio.terminal.ingenico;

public enum IngenicoCardReaderBatteryLevel {
    CRITICAL, FULL, GOOD, LOW, UNSET;
    private Object batteryLevel;
    public Object getBatteryLevel() { return batteryLevel; } //GEN??
}
