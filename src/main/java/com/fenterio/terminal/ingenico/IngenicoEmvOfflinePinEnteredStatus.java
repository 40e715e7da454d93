package com.fenterio.terminal.ingenico;

public enum IngenicoEmvOfflinePinEnteredStatus {
    OFFLINE_PIN_ENTERED, UNKNOWN;
    public static IngenicoEmvOfflinePinEnteredStatus getStatusById(String string0) { return null; } //GEN
}
