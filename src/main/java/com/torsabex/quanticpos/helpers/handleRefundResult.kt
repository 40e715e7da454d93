/*
 * Turns a refund result map into a single completion call. Success passes the map itself as
 * receipt data, and failure passes its message or "Failed". The loader is hidden only after
 * completion returns.
 */
package com.torsabex.quanticpos.helpers

/**
 * handleRefundResult - Processes the result map of a refund request
 * @param resultMap The result map containing resultCode and message
 * @param completion Callback with success status, error message, and result data
 */
suspend fun handleRefundResult(
    resultMap: HashMap<String, Any?>,
    completion: (Boolean, String, HashMap<String, Any?>) -> Unit
) {
    val resultCode = resultMap["resultCode"] as? String
    // Only the exact string "000000" counts as success, so a missing or non-string resultCode is a
    // failure.
    if (resultCode == "000000") {
        // Refund successful
        val realReceiptData = resultMap
        completion(true, "", realReceiptData)
    } else {
        // Refund failed
        val message = resultMap["message"] as? String ?: "Failed"
        completion(false, message, resultMap)
    }
    // Hide loader
    QMessage.hideLoader()
}
