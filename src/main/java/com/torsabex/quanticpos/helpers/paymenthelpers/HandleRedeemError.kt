/*
 * Handles a failed redeem the same way as a failed balance lookup, except that the callback takes
 * a read-only Map. A non-empty message from the error body wins over the exception's.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import retrofit2.HttpException

@Suppress("UNCHECKED_CAST")
internal fun handleRedeemError(
    result: UseCaseResult.Error,
    callback: (transactionDetails: Map<String, Any>, error: MPError?) -> Unit
) {
    val e = result.exception
    val errorHashMap = if (e is HttpException) {MPUtility.getHashMapFromError(e)} else null
    var finalMessage = e.message ?: ""
    if (errorHashMap != null) {
        val apiMsg = errorHashMap["message"] as? String
        if (!apiMsg.isNullOrEmpty()) finalMessage = apiMsg
    }
    // The cast is unchecked, hence the suppression. A null conversion falls back to an empty map.
    callback((MPUtility.convertToHashMap(e) ?: hashMapOf()) as HashMap<String, Any>, MPError(finalMessage))
    QMessage.hideLoader()
}
