package com.torsabex.quanticpos.printer

/**
 * Errors while handling the second receiver's result are reported, not rethrown.
 */
private suspend fun MPZebraPrinterHelper.usbZebraReceiver1OnReceive3(e: Exception) {
    showPrintError("Zebra USB permission handling failed", e)
}
