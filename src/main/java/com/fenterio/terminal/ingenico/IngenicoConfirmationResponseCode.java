package com.fenterio.terminal.ingenico;

public enum IngenicoConfirmationResponseCode {
    APPROVED, COMPLETED, ERROR, DECLINED;

    public static IngenicoConfirmationResponseCode getByCode(String string0) { return null; } //GEN
}
