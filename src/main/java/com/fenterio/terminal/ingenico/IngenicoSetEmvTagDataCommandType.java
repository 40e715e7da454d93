package com.fenterio.terminal.ingenico;

public enum IngenicoSetEmvTagDataCommandType {
    CANCEL_TRANSACTION, RESUME_AND_RUN_BUILTIN_SCREEN;
    private Object id;
    public Object getId() { return id; }
}
