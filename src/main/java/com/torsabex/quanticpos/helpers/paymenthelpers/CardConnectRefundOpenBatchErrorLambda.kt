/*
 * Handles a failed open-batch refund call. It hides the loader, picks an error message, logs that
 * message against the request's log entry, and passes the original throwable and an MPError to the
 * completion block.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import retrofit2.HttpException

internal class CardConnectRefundOpenBatchErrorLambda(
    private val result: UseCaseResult.Error,
    private val reqLogObject: HashMap<String, Any>,
    private val completion: MPErrorCompletionBlock
) {
    fun invoke() {
        QMessage.hideLoader()

        var error : Throwable = result.exception
        var errorMsg = error.message ?: ""
        // For an HTTP error, a non-empty errorMessage string read from the error body's map
        // replaces the exception message. Otherwise the exception message stays, or an empty
        // string if it had none.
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
