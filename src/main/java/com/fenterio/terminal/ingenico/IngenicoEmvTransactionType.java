package com.fenterio.terminal.ingenico;

public enum IngenicoEmvTransactionType {
    REFUND, UNKNOWN;
    public static IngenicoEmvTransactionType getTransactionTypeById(String string0) { return null; } //GEN
}
