/*
 * Finishes a manual payment whose result is an error, choosing the outcome by exception type.
 * Timeouts and unrecognized exceptions add a response log to the transaction request, save it to
 * Couchbase, write the device log and complete with an MPError. An HTTP error instead has its body
 * parsed and, when that works, handed to MPQuestHelper.validateCommonResponse, which supplies what
 * completion receives. Every branch hides the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import java.net.SocketTimeoutException
import retrofit2.HttpException

internal suspend fun handleManualPaymentFailure(
        result: UseCaseResult<*>,
        transRequest: CBTransactionRequest?,
        reqLogObject: HashMap<String, Any>,
        completion: (Any?, MPError?) -> Unit
) {

    // The caller must pass a UseCaseResult.Error; any other result throws ClassCastException here.
    val ex = (result as UseCaseResult.Error).exception
    val msg = ex.message ?: ""
    when (ex) {
        is SocketTimeoutException -> {
            if (transRequest != null) {

                // respList is given an empty list when null, before the response log is created
                // and the request is saved.
                if (transRequest.respList == null) {
                    transRequest.respList = arrayListOf()
                }
                MPQuestHelper.createTransactionResponseLog(
                        transRequest = transRequest,
                        response = MPUtility.convertToHashMap(ex),
                        message = "Transaction cancelled due to timeout."
                )
                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
            }
        // Runs even with no transaction request, logging the original result under the fixed
        // timeout message.
        MPDeviceLogManager.createTransactionResponseLoging(result, reqLogObject, error = MPError("Transaction cancelled due to timeout."))

            completion(null, MPError("Transaction cancelled due to timeout."))
            QMessage.hideLoader()
        }
        is HttpException -> {

            val hashMap = MPUtility.getHashMapFromError(ex)

            // Logging and completion happen inside the validation callback, and transRequest is
            // passed along rather than saved here.
            hashMap?.let {
                MPQuestHelper.validateCommonResponse(null, HashMap(it), { data, error ->
                    if (error == null) { // if we have no error
                        MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject, error = null)
                    } else { // if we have error
                        MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject, error = error)
                    }
                    completion(data, error)
                }, transRequest)
            }
            // Only when the error body could not be parsed do the raw exception message and the
            // original result go to the log and completion.
            if (hashMap == null) {
                MPDeviceLogManager.createTransactionResponseLoging(result, reqLogObject, error = MPError(msg))
                completion(null, MPError(msg))
            }

            QMessage.hideLoader()
        }
        else -> {
            // Same steps as the timeout branch, but with the exception's own message.
            if (transRequest != null) {
                MPQuestHelper.createTransactionResponseLog(
                        transRequest = transRequest,
                        response = MPUtility.convertToHashMap(ex),
                        message = msg
                )

                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
            }
            MPDeviceLogManager.createTransactionResponseLoging(result, reqLogObject, error = MPError(msg))
            completion(null, MPError(msg))
            QMessage.hideLoader()
        }
    }


}
