package com.fenterio.terminal.ingenico;

public enum IngenicoAccountType {
    CHECKING, SAVINGS;
    private Object id;
    public Object getId() { return id; } //GEN??
}
