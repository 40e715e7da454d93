package com.fenterio.terminal.ingenico;

public enum IngenicoEmvCompletedStatus {
    UNKNOWN;
    public static IngenicoEmvCompletedStatus getStatusById(String string0) { return null; } //GEN
}
