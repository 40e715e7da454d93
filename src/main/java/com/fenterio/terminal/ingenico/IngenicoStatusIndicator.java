package com.fenterio.terminal.ingenico;

public enum IngenicoStatusIndicator {
    Undefined_Empty;
    public static IngenicoStatusIndicator getStatusIndicatorById(String string0) { return null; } //GEN
}
