package com.fenterio.terminal.ingenico;

public enum IngenicoEmvTransactionCancelledStatus {
    UNKNOWN;
    public static IngenicoEmvTransactionCancelledStatus getStatusById(String string0) { return null; } //GEN
}
