package com.fenterio.terminal.ingenico;

public enum IngenicoEmvTransactionPreparationSentStatus {
    UNKNOWN;
    public void getStatusById(String string0) { } //GEN
}
