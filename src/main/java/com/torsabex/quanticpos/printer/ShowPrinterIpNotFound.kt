/*
 * Shows a fixed toast telling the user that the printer IP was not found.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showPrinterIpNotFound() {
    QMessage.showToast("Printer IP not found.")
}
