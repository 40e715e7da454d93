package com.fenterio.terminal.ingenico;

public enum IngenicoEmvCardOrAppBlockedStatus {
    UNKNOWN;
    public static IngenicoEmvCardOrAppBlockedStatus getStatusById(String string0) { return null; } //GEN
}
