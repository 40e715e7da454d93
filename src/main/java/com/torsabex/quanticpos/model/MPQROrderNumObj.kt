package com.torsabex.quanticpos.model

/**
 * Order data carried by a QR receipt.
 */
class MPQROrderNumObj {
    // Reference for storing the order number
    var orderNumber: String? = null

    // Reference for storing the reference number
    var refNumber: String? = null
    /**
     * All fields stay null until set, so every one is optional.
     */
    var customerName: String? = null

    // Parameter to identify if it is from print button
    var isFromPrintButton: Int? = null

    // The name the receipt queue sets it by.
    var fromPrintButton: Int?
        @JvmName("fromPrintButtonValue") get() = isFromPrintButton
        @JvmName("fromPrintButtonValueSet") set(value) { isFromPrintButton = value }

    // Receipt copy type
    var receiptCopy: Int? = null
}
