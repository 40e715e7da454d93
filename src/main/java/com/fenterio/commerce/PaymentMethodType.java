package com.fenterio.commerce;

/**
 * The gateway's names for how a transaction was paid.
 */
enum PaymentMethodType {
    CASH, ELECTRONICCHECK, CREDITCARD, DEBITCARD;

    /** Case-insensitive; an unknown or null name throws IllegalArgumentException. */
    static PaymentMethodType fromString(String value) {
        if (value == null) {
            throw new IllegalArgumentException("no payment method");
        }
        return valueOf(value.trim().toUpperCase(java.util.Locale.ROOT));
    }
}
