/*
 * Hides the refund loader first, so completion runs with it gone, then reports the exception's
 * message or "Failed" with a map built from it.
 */
package com.torsabex.quanticpos.helpers

/**
 * handleRefundError - Handles a failed refund request
 * @param completion Callback with success status, error message, and the exception as a map
 */
suspend fun handleRefundError(
    completion: (Boolean, String, HashMap<String, Any?>) -> Unit,
    result: UseCaseResult<HashMap<String, Any?>>
) {
    QMessage.hideLoader()
    // result must be a UseCaseResult.Error, because any other subtype makes this cast throw.
    val exception = (result as UseCaseResult.Error).exception
    completion(false, exception.message ?: "Failed", MPUtility.convertToHashMap(exception))
}
