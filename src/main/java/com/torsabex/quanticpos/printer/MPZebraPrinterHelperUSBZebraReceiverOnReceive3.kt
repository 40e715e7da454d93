package com.torsabex.quanticpos.printer

/**
 * Failures while handling the permission result are reported here, not rethrown.
 */
private suspend fun MPZebraPrinterHelper.usbZebraReceiverOnReceive3(e: Exception) {
    showPrintError("Zebra USB permission handling failed", e)
}
