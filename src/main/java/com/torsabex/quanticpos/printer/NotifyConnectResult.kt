/*
 * Forwards the connection result to the completion callback without changing it.
 */
package com.torsabex.quanticpos.printer

internal fun MPESCPrinterHelper.notifyConnectResult(completion: (Boolean) -> Unit, connected: Boolean) {
    completion(connected)
}
