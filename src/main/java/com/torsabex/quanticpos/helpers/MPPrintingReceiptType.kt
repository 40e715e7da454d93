/*
 * Receipt kinds for printing: pay, refund, custom or none.
 */
package com.torsabex.quanticpos.helpers

//Printing receipt Type
enum class MPPrintingReceiptType (val rawValue: String)  {
    PAYTRANSACTION("payTransaction"),
    REFUNDTRANSACTION("refundTransaction"),
    CUSTOM_TRANSACTION("customTransaction"),
    NONE("none")

}
