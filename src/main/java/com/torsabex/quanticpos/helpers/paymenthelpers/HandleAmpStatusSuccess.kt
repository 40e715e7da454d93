/*
 * Interprets a successful status response and settles the transaction with a single completion
 * call and a hidden loader. When status is RECEIVED_RESPONSE or DONE, TransactionStatus is
 * RESULT_OK and the result code is a string, MPAMPHelper's approval check chooses approval, its
 * own message or a code-derived error. Each settled path logs the response, updates or saves
 * previousRequest, calls completion and hides the loader. Any other shape ends in a
 * message-or-generic error.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest

fun handleAmpStatusSuccess(
    response: UseCaseResult.Success<java.util.HashMap<String, Any>>,
    previousRequest: CBTransactionRequest,
    completion: (Any?, MPError?) -> Unit,
    reqLogObject: HashMap<String, Any?>
) {
    val data = response.data
    var itemDataMap: LinkedTreeMap<String, Any?>? = null
    // Both conditions must hold, and canReload must be exactly Boolean true. A missing key, false
    // or a string leaves itemDataMap null, which sends control to the trailing handling after the
    // when.
    if (data["canReload"] == true && data["result"] is LinkedTreeMap<*, *>)
        itemDataMap = (data["result"]) as LinkedTreeMap<String, Any?>
    when {
        itemDataMap == null -> {}
        // A null map, or a status other than these two values, runs no branch body and falls
        // through to the trailing handling.
        itemDataMap["status"] is String && (itemDataMap["status"] == "RECEIVED_RESPONSE" || itemDataMap["status"] == "DONE") -> {
            // Any failed check inside this branch, from a missing responseData to a non-string
            // result code, ends in the message-or-generic block below rather than the trailing
            // one.
            if (itemDataMap["responseData"] is LinkedTreeMap<*, *>) {
                val responseData = itemDataMap["responseData"] as LinkedTreeMap<String, Any?>
                if (responseData["TransactionStatus"] is String && responseData["TransactionStatus"] == "RESULT_OK") {
                    if (responseData["Payload"] is LinkedTreeMap<*, *>) {
                        val payload = (responseData["Payload"]) as LinkedTreeMap<String, Any?>
                        if (payload["response_resultcode_key"] is String) {
                            // Returns a pair: isVerify marks approval, and message is used when
                            // approval fails.
                            val (isVerify, message) = MPAMPHelper.validateApprovedTransactionCode(payload, itemDataMap)
                            val responseCode = payload["response_resultcode_key"]
                            if (isVerify) {
                                // Progress status 2 is set only on the approved path, before the
                                // update stores the request.
                                previousRequest.progressStatus = 2
                                MPAMPHelper.createTransactionResponseLog(
                                    data,
                                    previousRequest,
                                    "$responseCode"
                                )
                                CouchbaseDBHelper2.updateTransactionRequestAfterSuccess(
                                    previousRequest
                                )
                                completion(itemDataMap, null)
                                QMessage.hideLoader()
                                return
                            } else if (message.isNotEmpty()) {
                                MPAMPHelper.createTransactionResponseLog(
                                    data,
                                    previousRequest,
                                    " $message"
                                )
                                // Declined results also go through
                                // updateTransactionRequestAfterSuccess, not the
                                // saveTransactionRequestDocument used by the error paths.
                                CouchbaseDBHelper2.updateTransactionRequestAfterSuccess(
                                    previousRequest
                                )
                                completion(null, MPError(message))
                                QMessage.hideLoader()
                                return
                            } else {
                                val errorMessage =
                                    MPAMPHelper.getErrorMessageFromResponseCode("$responseCode")
                                MPAMPHelper.createTransactionResponseLog(
                                    data,
                                    previousRequest,
                                    " $errorMessage"
                                )
                                CouchbaseDBHelper2.updateTransactionRequestAfterSuccess(
                                    previousRequest
                                )
                                completion(null, MPError(errorMessage))
                                QMessage.hideLoader()
                                return
                            }
                        }
                    }
                }
                // Without a message string, completion receives a generic error; the loader is
                // hidden either way.
                if (data["message"] is String) {
                    MPAMPHelper.createTransactionResponseLog(
                        data,
                        previousRequest,
                        data["message"] as String
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    completion(null, MPError(data["message"] as String))
                } else {
                    // Unlike the trailing fallback, this generic error is neither logged nor
                    // saved.
                    completion(null, MPError("Api Response Error."))
                }
                QMessage.hideLoader()
                return
            }
        }
    }
    // Reached when itemDataMap is null or its status is not RECEIVED_RESPONSE or DONE.
    if (data["message"] is String) {
        MPAMPHelper.createTransactionResponseLog(data, previousRequest, data["message"] as String)
        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
        completion(null, MPError(data["message"] as String))
    } else {
        // Only this path also writes a device log with reqLogObject, and it logs with null data.
        val mpError = MPError("Api Response Error.")
        MPAMPHelper.createTransactionResponseLog(
            null,
            previousRequest,
            " " + mpError.displayMessage
        )
        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
        MPDeviceLogManager.createTransactionResponseLoging(mpError, reqLogObject)
        completion(null, mpError)
    }
    QMessage.hideLoader()
}
