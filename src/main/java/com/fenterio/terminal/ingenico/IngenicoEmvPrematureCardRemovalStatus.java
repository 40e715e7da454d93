package com.fenterio.terminal.ingenico;

public enum IngenicoEmvPrematureCardRemovalStatus {
    UNKNOWN;
    public static IngenicoEmvPrematureCardRemovalStatus getStatusById(String string0) { return null; } //GEN
}
