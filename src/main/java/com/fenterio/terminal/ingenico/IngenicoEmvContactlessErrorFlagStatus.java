package com.fenterio.terminal.ingenico;

public enum IngenicoEmvContactlessErrorFlagStatus {
    UNKNOWN;
    public void getStatusById(String string0) { } //GEN
}
