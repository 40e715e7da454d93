/*
 * Turns a failed refund-close-batch call into an MPError after hiding the loader. For an
 * HttpException, a non-empty errorMessage from the error body replaces the exception message. The
 * message is logged against the request log, then the raw exception and the MPError go to the
 * completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import retrofit2.HttpException

internal fun handleRefundCloseBatchError(
    result: UseCaseResult.Error,
    reqLogObject: HashMap<String, Any?>,
    completion: (Any?, MPError?) -> Unit
) {
    QMessage.hideLoader()
    // An exception without a message yields an empty text unless the server body supplies one.
    var errMessage: String =
        result.exception.message ?: ""
    var errorObj: Any = result.exception

    // For an HttpException, prefer the server's error message
    if (errorObj is HttpException) {
        val dict = MPUtility.getHashMapFromError(errorObj)
        if (dict != null) {
            val msg = dict["errorMessage"] as? String
            if (!msg.isNullOrEmpty()) {
                errMessage = msg
            }
        }
    }

    // Log the error
    MPDeviceLogManager.createTransactionResponseLoging(
        MPError(errMessage),
        reqLogObject
    )
    // Report it to caller
    completion(errorObj, MPError(errMessage))
}
