/*
 * Turns a failed balance lookup into a callback result. The error message is the exception's own,
 * replaced by the body's "message" field when an HTTP error supplies a non-empty one. The loader
 * is hidden after the callback.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import retrofit2.HttpException

@Suppress("UNCHECKED_CAST")
internal fun handleBalanceError(
    result: UseCaseResult.Error,
    callback: (transactionDetails: HashMap<String, Any>, error: MPError?) -> Unit
) {
    val e = result.exception
    // Only HTTP failures carry a response body to parse, so any other exception leaves this null.
    val errorHashMap = if (e is HttpException) {MPUtility.getHashMapFromError(e)} else null
    // 1. Extract message
    var finalMessage = e.message ?: ""
    if (errorHashMap != null) {
        val apiMsg = errorHashMap["message"] as? String
        if (!apiMsg.isNullOrEmpty()) finalMessage = apiMsg
    }
    callback((MPUtility.convertToHashMap(e) ?: hashMapOf()) as HashMap<String, Any>, MPError(finalMessage))
    QMessage.hideLoader()
}
