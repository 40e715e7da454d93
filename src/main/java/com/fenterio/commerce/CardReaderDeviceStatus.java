package com.fenterio.commerce;

/** Status of a card reader: connection, battery level and charging state. */
public class CardReaderDeviceStatus {
    private final ECLDeviceConnectionState connectionState;
    private final long batteryLevel;
    private final ECLDeviceBatteryChargeLevelState batteryChargeLevelState;
    private final ECLDeviceBatteryChargingState batteryChargingState;

    public CardReaderDeviceStatus(ECLDeviceConnectionState connectionState, long batteryLevel,
                                  ECLDeviceBatteryChargeLevelState batteryChargeLevelState,
                                  ECLDeviceBatteryChargingState batteryChargingState) {
        this.connectionState = connectionState;
        this.batteryLevel = batteryLevel;
        this.batteryChargeLevelState = batteryChargeLevelState;
        this.batteryChargingState = batteryChargingState;
    }

    public ECLDeviceConnectionState getConnectionState() { return connectionState; }

    public long getBatteryLevel() { return batteryLevel; }

    public ECLDeviceBatteryChargeLevelState getBatteryChargeLevelState() { return batteryChargeLevelState; }

    public ECLDeviceBatteryChargingState getBatteryChargingState() { return batteryChargingState; }
}
