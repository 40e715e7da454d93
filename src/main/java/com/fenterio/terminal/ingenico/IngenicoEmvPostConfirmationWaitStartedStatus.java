package com.fenterio.terminal.ingenico;

public enum IngenicoEmvPostConfirmationWaitStartedStatus {
    UNKNOWN;
    public void getStatusById(String string0) { } //GEN
}
