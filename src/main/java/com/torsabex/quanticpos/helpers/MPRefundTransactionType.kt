/*
 * Refund kinds: none, tip only, partial or full.
 */
package com.torsabex.quanticpos.helpers

enum class MPRefundTransactionType {
    NONE,
    TIP_REFUND,
    PARTIAL_REFUND,
    FULL_REFUND
}
