/*
 * Hands the given message, unchanged, to the supplied completion callback.
 */
package com.torsabex.quanticpos.managers

internal fun sendReceiptOnEmailCompletion(completionHandler: (String) -> Unit, message: String) {
    completionHandler(message)
}
