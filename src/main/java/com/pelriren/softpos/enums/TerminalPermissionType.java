package com.pelriren.softpos.enums;

/* Permissions that the backend grants a terminal, by the name the backend sends. */
public enum TerminalPermissionType {
    REFUND("refund"),
    VOID("void"),
    PARTIAL_REFUND("partialRefund"),
    PARTIAL_VOID("partialVoid"),
    STANDALONE("standalone");

    private final String name;

    TerminalPermissionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
