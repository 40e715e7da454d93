package com.fenterio.terminal.ingenico;

public enum IngenicoEmvOnlinePinRequestedStatus {
    UNKNOWN;
    public static IngenicoEmvOnlinePinRequestedStatus getStatusById(String string0) { return null; } //GEN
}
