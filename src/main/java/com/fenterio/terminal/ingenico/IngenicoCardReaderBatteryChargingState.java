package com.fenterio.terminal.ingenico;

/**
 * Whether the reader's battery is charging, by the id the reader reports.
 */
public enum IngenicoCardReaderBatteryChargingState {
    UNSET(""), UNKNOWN("-1"), DISCHARGING("0"), CHARGING("1"), CHARGING_USB("2"), CHARGING_AC("3");

    private final String id;

    IngenicoCardReaderBatteryChargingState(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
