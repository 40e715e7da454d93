/*
 * Reports a failed batch close by hiding the loader and building an error message, which is passed
 * to completion as an MPError along with the exception. The message is the exception's own
 * message, or the errorMessage from an HTTP error body when that is a non-empty String.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import retrofit2.HttpException

internal suspend fun cardConnectBatchCloseError(
    result: UseCaseResult<*>,
    completion: (data: Any?, error: MPError?) -> Unit
) {
    QMessage.hideLoader()
    // The caller must pass an Error result; a Success makes this cast throw.
    val errorResult = result as UseCaseResult.Error
    var message = errorResult.exception.message ?: ""
    if (errorResult.exception is HttpException) {
        val errorMsg = MPUtility.getHashMapFromError(errorResult.exception)?.get("errorMessage")
        if (errorMsg is String && errorMsg.isNotEmpty()) {
            message = errorMsg
        }
    }
    completion(errorResult.exception, MPError(message))
}
