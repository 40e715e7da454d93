/*
 * Turns a failed refund call into a log entry and one completion call, picking the message by
 * exception type: a fixed timeout text, the parsed HTTP error body, or the exception's own
 * message. The loader is hidden on every branch, and transaction mode is left alone because
 * questRefundTransaction clears it before calling.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import java.net.SocketTimeoutException
import retrofit2.HttpException

internal suspend fun questRefundTransactionError(result: UseCaseResult.Error, reqLogObject: HashMap<String, Any>, completion: (Any?,MPError?) -> Unit) {
    // A null exception message becomes an empty string, so completion can receive an MPError with
    // empty text.
    val errMessage = result.exception.message.orEmpty()
    if (result.exception is SocketTimeoutException) {
        MPDeviceLogManager.createTransactionResponseLoging(result, reqLogObject, error = MPError("Transaction cancelled due to timeout."))
        completion(null, MPError("Transaction cancelled due to timeout."))
        QMessage.hideLoader()
    } else if (result.exception is HttpException) {
        // When the error body yields no map, the exception message is reported instead.
        val errorMap = MPUtility.getHashMapFromError(result.exception as HttpException)
        errorMap?.let {
            // The copied error map is checked like a success body, so its error fields reach
            // completion the same way; the lambda ends with a Boolean, true only for error code
            // "10".
            MPQuestHelper.validateCommonResponse(null, HashMap(it), completion = {responseList, mpError ->
                if (mpError == null){
                    MPDeviceLogManager.createTransactionResponseLoging(responseList, reqLogObject, error = null)
                }else{
                    MPDeviceLogManager.createTransactionResponseLoging(responseList, reqLogObject, error = mpError)
                }
                completion(responseList, mpError)
                mpError?.errorCode == "10"
            }, null)
        }
        if (errorMap == null) {
            MPDeviceLogManager.createTransactionResponseLoging(result, reqLogObject, error = MPError(errMessage))
            completion(null, MPError(errMessage))
        }
        QMessage.hideLoader()
    } else {
        MPDeviceLogManager.createTransactionResponseLoging(result, reqLogObject, error = MPError(errMessage))
        completion(null, MPError(errMessage))
        QMessage.hideLoader()
    }
}
