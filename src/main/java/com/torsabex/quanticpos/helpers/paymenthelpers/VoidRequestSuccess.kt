/*
 * Parses a successful void response and is also used by the void authorization path. It logs the
 * response, then reaches a single completion call. An error list under messages takes precedence
 * and returns early. Otherwise the first item of payload.items must have status "approved" to
 * report success, and every other shape reports MPError("No Response Code") with a null response.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError

/**
 * Handle void request success case
 */
internal fun handleVoidRequestSuccess(
    result: UseCaseResult.Success<*>,
    reqLogObject: Map<String, Any?>,
    completion: (response: Any?, error: MPError?) -> Unit
) {
    // Unchecked cast: if data is not a map, this throws ClassCastException before anything is
    // logged.
    val responseObj = result.data as Map<String, Any?>
    MPDeviceLogManager.createTransactionResponseLoging(responseObj, reqLogObject)

    val payload = responseObj["payload"] as? Map<*, *>
    val messages = responseObj["messages"] as? Map<*, *>

    // Check for error messages first
    messages?.let { msgs ->
        val errorList = msgs["error"] as? ArrayList<*>
        // An empty error list still counts: it yields (null, "No Response Code") instead of
        // falling through to the payload.
        if (errorList != null) {
            val firstError = errorList.firstOrNull() as Map<*, *>?
            val message = firstError?.get("message") as? String
            if (message.isNullOrEmpty()) {
                completion(null, MPError("No Response Code"))
            } else {
                completion(responseObj, MPError(message))
            }
            // Non-local return from the inline let exits the function, so the payload check is
            // skipped.
            return
        }
    }

    // Check payment status
    payload?.let { pay ->
        val items = pay["items"] as? ArrayList<*>
        if (items != null && items.isNotEmpty()) {
            // Safe casts: a non-map item or a non-string status leads to the generic error instead
            // of an exception.
            val firstItem = items.firstOrNull() as? Map<*, *>
            val status = firstItem?.get("status") as? String

            if (status == "approved") {
                completion(responseObj, null)
            } else {
                completion(null, MPError("No Response Code"))
            }
        } else {
            completion(null, MPError("No Response Code"))
        }
    } ?: completion(null, MPError("No Response Code"))
}
