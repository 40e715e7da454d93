package com.fenterio.terminal.ingenico;

public enum IngenicoEmvPaymentTypeReceivedStatus {
    UNKNOWN;
    public static IngenicoEmvPaymentTypeReceivedStatus getStatusById(String string0) { return null; } //GEN
}
