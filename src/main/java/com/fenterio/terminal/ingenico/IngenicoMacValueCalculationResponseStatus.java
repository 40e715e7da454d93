package com.fenterio.terminal.ingenico;

public enum IngenicoMacValueCalculationResponseStatus {
    SUCCESS;
    public static IngenicoMacValueCalculationResponseStatus getStatusById(String string0) { return null; } //GEN
}
