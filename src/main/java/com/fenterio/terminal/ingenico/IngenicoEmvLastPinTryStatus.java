package com.fenterio.terminal.ingenico;

public enum IngenicoEmvLastPinTryStatus {
    UNKNOWN;
    public static IngenicoEmvLastPinTryStatus getStatusById(String string0) { return null; } //GEN
}
