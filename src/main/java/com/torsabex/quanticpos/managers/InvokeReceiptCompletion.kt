/*
 * Passes the message unchanged to the caller's completion handler.
 */
package com.torsabex.quanticpos.managers

private suspend fun invokeReceiptCompletion(completionHandler: (String) -> Unit, message: String) {
    completionHandler(message)
}
