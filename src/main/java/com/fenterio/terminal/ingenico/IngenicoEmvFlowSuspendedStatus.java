package com.fenterio.terminal.ingenico;

public enum IngenicoEmvFlowSuspendedStatus {
    SUSPENDED, UNKNOWN;
    public static IngenicoEmvFlowSuspendedStatus getStatusById(String string0) { return null; } //GEN
}
