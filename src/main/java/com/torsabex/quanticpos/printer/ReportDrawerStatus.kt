/*
 * Hands the given status straight to the completion callback, without transforming it.
 */
package com.torsabex.quanticpos.printer

internal fun MPESCPrinterHelper.reportDrawerStatus(completion: (Boolean) -> Unit, status: Boolean) {
    completion(status)
}
