/*
 * Shows a toast saying a print is already running and asking the user to wait.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPESCPrinterHelper.showPrinterBusyToast() {
    QMessage.showToast("Printer is already printing. Please wait.")
}
