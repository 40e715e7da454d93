package com.torsabex.quanticpos.helpers

/**
 * Payment Actions based on the type of payment
 */
enum class MPPaymentAction {
    /**
     * There is no raw value, so only the name and ordinal identify an entry.
     */
    CASH,
    CREDIT,
    MANUAL,
    OTHER
}
