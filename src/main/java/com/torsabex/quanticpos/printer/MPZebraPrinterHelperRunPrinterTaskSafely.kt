/*
 * Runs a suspending printer task; any Exception it throws is reported through showPrintError, then
 * the connection is closed.
 */
package com.torsabex.quanticpos.printer

private suspend fun MPZebraPrinterHelper.runPrinterTaskSafely(block: suspend () -> Unit) {
    try {
        block()
    } catch (exception: Exception) {
        showPrintError("Zebra printer error", exception)
        disconnectSafely()
    }
}
