package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoCardReaderConnectionIndicator;

import com.fenterio.terminal.ingenico.IngenicoCardReaderBatteryChargingState;
import com.fenterio.terminal.ingenico.IngenicoCardReaderBatteryLevel;

public class DeviceStatusInformation {
    private IngenicoCardReaderBatteryChargingState batteryChargingState;
    public void setBatteryChargingState(IngenicoCardReaderBatteryChargingState ingenicoCardReaderBatteryChargingState) { this.batteryChargingState = ingenicoCardReaderBatteryChargingState; }
    private IngenicoCardReaderBatteryLevel batteryLevel;
    public void setBatteryLevel(IngenicoCardReaderBatteryLevel ingenicoCardReaderBatteryLevel) { this.batteryLevel = ingenicoCardReaderBatteryLevel; }
    private long chargeLevel;
    public void setChargeLevel(long chargeLevel) { this.chargeLevel = chargeLevel; }
    private IngenicoCardReaderConnectionIndicator connectionStatus;
    public void setConnectionStatus(IngenicoCardReaderConnectionIndicator ingenicoCardReaderConnectionIndicator) { this.connectionStatus = ingenicoCardReaderConnectionIndicator; }
    public IngenicoCardReaderBatteryChargingState getBatteryChargingState() { return batteryChargingState; }
    public IngenicoCardReaderBatteryLevel getBatteryLevel() { return batteryLevel; }
    public long getChargeLevel() { return chargeLevel; }
    public IngenicoCardReaderConnectionIndicator getConnectionStatus() { return connectionStatus; }
}
