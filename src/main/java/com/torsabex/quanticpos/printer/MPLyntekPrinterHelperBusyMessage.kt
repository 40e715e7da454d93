/*
 * Shows the user a toast saying the printer is busy and they should wait.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

internal fun MPLyntekPrinterHelper.showPrinterBusyMessageImpl() {
    QMessage.showToast("Printer is already printing. Please wait.")
}
