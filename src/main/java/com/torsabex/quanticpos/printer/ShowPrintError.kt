/*
 * Shows a toast built from the exception's toString, which includes its class name.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showPrintError(e: Exception) {
    QMessage.showToast("Error $e")
}
