/*
 * Ends a void or refund run by hiding the loader, then reporting success only when no capture
 * error was passed.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPError

internal suspend inline fun runVoidRefundedTransactionsResult(
    captureError: MPError?,
    completion: (Boolean, java.util.HashMap<String, kotlin.Any>) -> Unit
) {
    QMessage.hideLoader()
    // Both branches hand back an empty map, so only the Boolean carries the outcome.
    if (captureError == null) {
        completion(true, hashMapOf())
    } else {
        completion(false, hashMapOf())
    }
}
