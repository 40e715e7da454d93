/*
 * Three receipt kinds: pay, refund, and NONE.
 */
package com.torsabex.quanticpos.helpers

enum class ReceiptType {
    PAYTRANSACTION, NONE, REFUNDTRANSACTION
}
