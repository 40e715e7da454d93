package com.fenterio.terminal.ingenico;

/**
 * How full the reader's battery is; each level starts at its percentage.
 */
public enum IngenicoCardReaderBatteryLevel {
    UNSET(-2), UNKNOWN(-1), CRITICAL(0), LOW(10), GOOD(40), FULL(90);

    private final long batteryLevel;

    IngenicoCardReaderBatteryLevel(long batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public long getBatteryLevel() {
        return batteryLevel;
    }
}
