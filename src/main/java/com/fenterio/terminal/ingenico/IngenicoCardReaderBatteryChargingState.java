package com.fenterio.terminal.ingenico;

public enum IngenicoCardReaderBatteryChargingState {
    CHARGING, DISCHARGING, UNSET;
    private Object id;
    public Object getId() { return id; } //GEN??
}
