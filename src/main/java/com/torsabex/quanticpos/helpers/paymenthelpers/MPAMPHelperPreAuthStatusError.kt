/*
 * Turns a failed pre-auth status call into a logged, persisted failure and an error callback. It
 * builds one message from the exception and prefers a non-empty "message" entry from the map
 * MPUtility builds for an HttpException. It then writes the device log, updates and saves the
 * matching stored pay request, calls completion and finally hides the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject

import java.net.SocketTimeoutException

import retrofit2.HttpException

/**
 * Handles a failed result of the AMP cloud pre-auth status call.
 */
internal fun handleAMPCloudPreAuthStatusError(
    result: UseCaseResult<String>,
        requestLog: HashMap<String, Any>,
    payReqObject: MPPaymentRequestObject,
    completion: (Any?, MPError?) -> Unit
) {
                    // The cast assumes the caller passes only an Error result, and a Success here
                    // throws ClassCastException. The message starts as the exception's own text,
                    // or empty when it has none.
                    val exception = (result as UseCaseResult.Error).exception
                    var errorObj: Map<String, Any?>? = null
                    var errorMessage = exception.message ?: ""

                    if (exception is HttpException) {
                        errorObj = MPUtility.getHashMapFromError(exception)
                    }

                    // Only a non-empty String replaces the exception text. For example, an
                    // HttpException whose parsed map holds "message" = "Card declined" reports
                    // "Card declined", while an empty or non-String entry keeps the exception's
                    // message.
                    if (errorObj != null) {
                        if (errorObj["message"] is String && (errorObj["message"] as String).isNotEmpty()) {
                            errorMessage = errorObj["message"] as String
                        }
                    }
                    MPDeviceLogManager.createTransactionResponseLoging(
                        exception,
                        requestLog,
                        null,
                        MPError(errorMessage)
                    )
                    // The stored request is found by order, check, the literal "pay", gateway
                    // name, 1, pay type and location. Without a gateway name or a match nothing is
                    // saved, but the callback still runs.
                    if (payReqObject.gateway?.name != null) {
                        val currentCardRequest = CouchbaseDBHelper.getTransactionRequest(
                            payReqObject.orderID,
                            payReqObject.checkID,
                            "pay",
                            payReqObject.gateway!!.name!!,
                            1,
                            payReqObject.payType,
                            payReqObject.locationID
                        )
                        if (currentCardRequest != null) {
                            // An HTTP -1001 code leaves the progress status unchanged
                            if (!(exception is HttpException && exception.code() == -1001)) {
                                currentCardRequest.progressStatus = 3
                            }

                            // The log entry and the save run whether or not progressStatus
                            // changed, so a matched record gets the error message in both cases.
                            MPAMPHelper.createTransactionResponseLog(
                                null,
                                currentCardRequest,
                                errorMessage
                            )
                            CouchbaseDBHelper2.updateTransactionRequestAfterSuccess(currentCardRequest)
                        }
                    }

                    val errorobj = MPError(errorMessage)
                    // Only a SocketTimeoutException gets errorCode "-1002". Any other exception
                    // leaves errorCode as MPError's constructor sets it.
                    if (exception is SocketTimeoutException) {
                        errorobj.errorCode = "-1002"
                    }
                    completion(null, errorobj)

                    QMessage.hideLoader()
}
