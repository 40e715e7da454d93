/*
 * Interprets a successful batch-close result and calls completion exactly once. A list, or a map
 * whose respcode is "success", is passed on with no error. A "noBatch" respcode returns the
 * no-batch message, and any other shape returns the unknown-error message.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPError

internal suspend fun cardConnectBatchCloseSuccess(
    result: UseCaseResult<*>,
    completion: (data: Any?, error: MPError?) -> Unit
) {
    var foundResult = false

    val batchCloseData = (result as UseCaseResult.Success).data
    // Any list is treated as a completed close without inspecting its contents.
    if (batchCloseData is ArrayList<*>) {
        foundResult = true
        completion(batchCloseData, null)
    }

    if (!foundResult && batchCloseData is Map<*, *>) {
        val resp = batchCloseData as? Map<String, Any> ?: return
        // A missing or unrecognised respcode falls through to the unknown error below
        when (resp["respcode"] as? String) {
            "success" -> {
                foundResult = true
                completion(batchCloseData, null)
            }
            "noBatch" -> {
                foundResult = false
                completion(batchCloseData, MPError(localizedString(R.string.no_batch_to_close)))
                // Returning here skips the unknown-error fallback, so completion is not called
                // twice.
                return
            }
        }
    }

    // Reached when the data is neither a list nor a map, or when the map's respcode is missing or
    // has some other value, such as "error".
    if (!foundResult) {
        completion(batchCloseData, MPError(localizedString(R.string.unknown_error)))
    }
}
