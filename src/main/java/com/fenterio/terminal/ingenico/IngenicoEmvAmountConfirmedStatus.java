package com.fenterio.terminal.ingenico;

public enum IngenicoEmvAmountConfirmedStatus {
    UNKNOWN;
    public static IngenicoEmvAmountConfirmedStatus getStatusById(String string0) { return null; } //GEN
}
