/*
 * Turns a failed batch-detail request into an MPError for the callback, preferring a non-empty
 * "message" from an HTTP error body over the exception's own message, and then hides the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import retrofit2.HttpException

fun allBatchDetailError(result: UseCaseResult.Error, completion: ((Any?, MPError?) -> Unit)) {
    val exception = result.exception
    val errorResponse = if (exception is HttpException) {
        MPUtility.getHashMapFromError(exception)
    } else null
    // Empty string when the exception has no message.
    var message = exception.message ?: ""
    if (errorResponse != null && !(errorResponse["message"] as? String).isNullOrEmpty()) {
        message = errorResponse["message"] as String
    }
    val  mpError = MPError(message)
    completion(null, mpError)
    QMessage.hideLoader()
}
