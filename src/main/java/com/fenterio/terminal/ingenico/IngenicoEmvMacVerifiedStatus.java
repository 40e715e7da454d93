package com.fenterio.terminal.ingenico;

public enum IngenicoEmvMacVerifiedStatus {
    UNKNOWN;
    public static IngenicoEmvMacVerifiedStatus getStatusById(String string0) { return null; } //GEN
}
