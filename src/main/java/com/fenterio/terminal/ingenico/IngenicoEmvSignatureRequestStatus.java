package com.fenterio.terminal.ingenico;

public enum IngenicoEmvSignatureRequestStatus {
    UNKNOWN;
    public static IngenicoEmvSignatureRequestStatus getStatusById(String string0) { return null; } //GEN
}
