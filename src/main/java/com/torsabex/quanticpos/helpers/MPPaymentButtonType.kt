package com.torsabex.quanticpos.helpers

/**
 * Payment screen button types
 */
enum class MPPaymentButtonType {
    /**
     * Passed to MPPaymentManager.paymentTypeClickedWithType when a pending transaction resumes.
     */
    NONE,
    CREDITCARD,
    DEBITCARD,
    CASH
}
