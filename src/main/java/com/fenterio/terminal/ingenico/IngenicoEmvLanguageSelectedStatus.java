package com.fenterio.terminal.ingenico;

public enum IngenicoEmvLanguageSelectedStatus {
    AUTOMATICALLY_SELECTED, MANUALLY_SELECTED, UNKNOWN;
    public static IngenicoEmvLanguageSelectedStatus getStatusById(String string0) { return null; } //GEN
}
