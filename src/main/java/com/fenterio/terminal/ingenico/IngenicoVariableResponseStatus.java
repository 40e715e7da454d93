package com.fenterio.terminal.ingenico;

public enum IngenicoVariableResponseStatus {
    SUCCESS;
    public static IngenicoVariableResponseStatus getStatusById(String string0) { return null; } //GEN
}
