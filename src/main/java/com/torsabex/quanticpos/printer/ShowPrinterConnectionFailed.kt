/*
 * Shows a toast with a fixed message saying the printer connection failed.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

private suspend fun showPrinterConnectionFailed() {
    QMessage.showToast("Printer connection failed.")
}
