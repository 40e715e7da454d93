/*
 * Turns a failed clear-screen call into a false result with an error message for the callback.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError

import retrofit2.HttpException

internal fun clearScreenErrorHandler(
    resultType: UseCaseResult.Error,
    callback: (isSuccess: Boolean, error: MPError?) -> Unit
) {
    val error = resultType.exception
    val errorData = if (error is HttpException) {
        MPUtility.getHashMapFromError(error)
    } else {
        null
    }

    var errorMsg = error.message?:""

    // If the error is an HttpException and its parsed body has a non-empty message string, that
    // text replaces the exception message; otherwise the exception message is used, or empty.
    if (errorData !=null && !(errorData["message"] as? String).isNullOrEmpty()) {
        
        errorMsg = errorData["message"] as String
    }
    callback(false,MPError(errorMsg))
}
