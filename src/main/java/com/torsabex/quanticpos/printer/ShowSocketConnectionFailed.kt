/*
 * Shows a fixed toast telling the user that the printer connection failed.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showSocketConnectionFailed() {
    QMessage.showToast("Printer connection failed.")
}
