/*
 * Shows a fixed toast telling the user that the print failed.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showPrintFailed() {
    QMessage.showToast("Print failed.")
}
