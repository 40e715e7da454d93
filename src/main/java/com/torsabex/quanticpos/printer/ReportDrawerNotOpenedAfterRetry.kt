/*
 * Invokes the completion callback with false immediately, without checking any helper state.
 */
package com.torsabex.quanticpos.printer

internal fun MPESCPrinterHelper.reportDrawerNotOpenedAfterRetry(completion: (Boolean) -> Unit) {
    completion(false)
}
