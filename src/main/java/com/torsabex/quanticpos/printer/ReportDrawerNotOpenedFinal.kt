/*
 * Passes false to the completion callback; nothing else is read or changed.
 */
package com.torsabex.quanticpos.printer

internal fun MPESCPrinterHelper.reportDrawerNotOpenedFinal(completion: (Boolean) -> Unit) {
    completion(false)
}
