/*
 * Handles a failed void call. It hides the loader, picks an error message, logs that message
 * against the request's log entry, and passes the original throwable and an MPError to the
 * completion block.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import retrofit2.HttpException

internal class CardConnectVoidErrorLambda(
    private val result: UseCaseResult.Error,
    private val reqLogObject: HashMap<String, Any>,
    private val completion: MPErrorCompletionBlock,
) {
    fun invoke() {
        QMessage.hideLoader()

        var error : Throwable = result.exception
        var errorMsg = error.message ?: ""
        // For an HTTP error, a non-empty errorMessage from the parsed error body overrides the
        // exception message. An empty or absent entry keeps the exception message, or an empty
        // string.
        if(error is HttpException) {
            MPUtility.getHashMapFromError(error)?.let {
                val msg = it["errorMessage"] as? String
                if(!msg.isNullOrEmpty()) errorMsg = msg
            }
        }

        val qpResponse = MPError(errorMsg)
        MPDeviceLogManager.createTransactionResponseLoging(qpResponse, reqLogObject)


        completion(error, MPError(errorMsg))
    }
}
