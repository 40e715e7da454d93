package com.fenterio.terminal.ingenico;

public enum IngenicoSoftResetType {
    ACTION_STOP, LINE_ITEMS_RESET;
    private Object id;
    public Object getId() { return id; }
}
