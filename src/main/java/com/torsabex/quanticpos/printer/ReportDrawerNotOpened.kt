/*
 * Calls the completion callback once with false, synchronously, on the calling thread.
 */
package com.torsabex.quanticpos.printer

internal fun MPESCPrinterHelper.reportDrawerNotOpened(completion: (Boolean) -> Unit) {
    completion(false)
}
