/*
 * Shows a connection-error toast; a null exception message leaves the text after the colon empty.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showConnectionError(e: Exception) {
    QMessage.showToast("Printer connection error: ${e.message ?: ""}")
}
