package com.fenterio.terminal.ingenico;

public enum IngenicoEmvContactlessTransactionStartedStatus {
    STARTED, UNKNOWN;
    public void getStatusById(String string0) { } //GEN
}
