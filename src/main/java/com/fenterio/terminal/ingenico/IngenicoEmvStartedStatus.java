package com.fenterio.terminal.ingenico;

public enum IngenicoEmvStartedStatus {
    UNKNOWN;
    public static IngenicoEmvStartedStatus getStatusById(String string0) { return null; } //GEN
}
