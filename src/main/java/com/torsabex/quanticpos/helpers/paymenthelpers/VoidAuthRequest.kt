/*
 * Voids an authorization: sends the PATCH request on the caller's coroutine, then switches to the
 * main dispatcher to log the outcome against reqLogObject and call completion. A Success result is
 * passed unchanged to handleVoidRequestSuccess, so voided authorizations use the same response
 * parsing as plain voids. An Error result is logged as the exception's JSON and reported with both
 * the exception and an MPError built from it. An Empty result, or any other subtype, returns
 * without calling completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the void authorization PATCH request and reports the outcome on the main thread.
 */
suspend fun runStartVoidAuthRequest(
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    completion: (response: Any?, error: MPError?) -> Unit
) {
    // The request runs in the caller's context; only the result handling below moves to
    // Dispatchers.Main.
    val result = MPApiHelper.createPaidYetPatchRequest(request)

    when (result) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                handleVoidAuthSuccess(result, reqLogObject, completion)
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                handleVoidAuthError(result, reqLogObject, completion)
            }
        }
        is UseCaseResult.Empty -> {
            // No action needed
        }
        else -> {}
    }
}

/**
 * Handle void authorization success case; the response has the same shape as a void request.
 */
private fun handleVoidAuthSuccess(
    result: UseCaseResult.Success<HashMap<String, Any?>>,
    reqLogObject: HashMap<String, Any>,
    completion: (response: Any?, error: MPError?) -> Unit
) {
    // The HashMap result fits the Success<*> and Map<String, Any?> parameters without conversion.
    handleVoidRequestSuccess(result, reqLogObject, completion)
}

/**
 * Handle void authorization error case
 */
private fun handleVoidAuthError(
    result: UseCaseResult.Error,
    reqLogObject: HashMap<String, Any>,
    completion: (response: Any?, error: MPError?) -> Unit
) {
    MPDeviceLogManager.createTransactionResponseLoging(
        result.exception.toJsonString(),
        reqLogObject
    )

    // The exception is passed as the response too, so callers get a non-null response alongside
    // the error.
    completion(
        result.exception,
        MPError(MPPaidYetHelper.parseExceptionMessage(result.exception))
    )
}
