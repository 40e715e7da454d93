package com.fenterio.terminal.ingenico;

public enum IngenicoEmvErrorDetectedStatus {
    UNKNOWN;
    public static IngenicoEmvErrorDetectedStatus getStatusById(String string0) { return null; } //GEN
}
