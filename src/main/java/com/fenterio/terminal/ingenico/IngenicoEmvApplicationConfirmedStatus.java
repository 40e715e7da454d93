package com.fenterio.terminal.ingenico;

public enum IngenicoEmvApplicationConfirmedStatus {
    CONFIRMATION_ACCEPTED, CONFIRMATION_REJECTED, UNKNOWN;
    public static IngenicoEmvApplicationConfirmedStatus getStatusById(String string0) { return null; } //GEN
}
