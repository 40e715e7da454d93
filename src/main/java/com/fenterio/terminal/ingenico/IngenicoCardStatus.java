package com.fenterio.terminal.ingenico;

public enum IngenicoCardStatus {
    REMOVED;
    public static IngenicoCardStatus getStatusById(String string0) { return null; } //GEN
}
