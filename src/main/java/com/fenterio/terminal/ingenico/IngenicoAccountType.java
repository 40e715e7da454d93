package com.fenterio.terminal.ingenico;

/**
 * The account the cardholder chose on the reader for a debit card.
 */
public enum IngenicoAccountType {
    CHECKING("C"), SAVINGS("S");

    private final String id;

    IngenicoAccountType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
