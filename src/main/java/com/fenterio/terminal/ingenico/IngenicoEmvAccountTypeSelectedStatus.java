package com.fenterio.terminal.ingenico;

public enum IngenicoEmvAccountTypeSelectedStatus {
    UNKNOWN;
    public static IngenicoEmvAccountTypeSelectedStatus getStatusById(String string0) { return null; } //GEN
}
