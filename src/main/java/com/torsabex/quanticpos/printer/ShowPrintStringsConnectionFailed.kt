/*
 * Shows a fixed toast saying the printer connection failed, the same text as the socket and
 * Bluetooth variants.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showPrintStringsConnectionFailed() {
    QMessage.showToast("Printer connection failed.")
}
