/*
 * Reads the body of a successful pre-auth status call and walks its nested maps to decide whether
 * the terminal approved the transaction. The raw body is logged first and then parsed. The walk
 * goes through canReload and result, a status of "RECEIVED_RESPONSE" or "DONE", responseData, a
 * TransactionStatus of "RESULT_OK", Payload and finally its result code, which
 * MPAMPHelper.validateApprovedTransactionCode judges. Branches that report an outcome look up the
 * stored pay request, set its progressStatus (2 on approval, 3 otherwise), write a response log,
 * save it and invoke completion with either the payload or an MPError. A bare "504" body only
 * calls back.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject

/**
 * Handles a successful result of the AMP cloud pre-auth status call.
 */
internal fun handleAMPCloudPreAuthStatusSuccess(
    result: UseCaseResult<String>,
        requestLog: HashMap<String, Any>,
    payReqObject: MPPaymentRequestObject,
    completion: (Any?, MPError?) -> Unit
) {
                    // The cast assumes only a Success result reaches here. The raw body is logged
                    // with no error before any parsing, so a body that cannot be turned into a map
                    // is still recorded.
                    val data = (result as UseCaseResult.Success).data
                    MPDeviceLogManager.createTransactionResponseLoging(
                        data,
                        requestLog,
                        null,
                    null
                    )

                    // The parsed map is copied into a new HashMap. When getStringToHashMap returns
                    // null, the final else branch works from the raw text instead.
                    val responseHashMapNew = MPUtility.getStringToHashMap(data)
                    val responseHashMap = if (responseHashMapNew != null) HashMap(responseHashMapNew) else null
                    if (responseHashMap != null) {
                        var resultHashMap: LinkedTreeMap<String, Any?>? = null
                        // result is used only when canReload equals Boolean true and result is a
                        // LinkedTreeMap. A missing flag, a "true" string or a non-map result
                        // leaves resultHashMap null and sends control to the outermost fallback.
                        if (responseHashMap["canReload"] == true && responseHashMap["result"] != null && responseHashMap["result"] is LinkedTreeMap<*, *>) {
                            resultHashMap = (responseHashMap["result"]) as LinkedTreeMap<String, Any?>
                        }
                        // Only these two status strings, together with a map-typed responseData,
                        // lead into the terminal's reply. Any other status, a non-String status or
                        // a missing responseData takes the outermost else.
                        if (resultHashMap != null && resultHashMap["status"] != null && (resultHashMap["status"] is String) &&
                            (resultHashMap["status"] as String == "RECEIVED_RESPONSE" || resultHashMap["status"] as String == "DONE")
                            && resultHashMap["responseData"] != null && (resultHashMap["responseData"] is LinkedTreeMap<*, *>)
                        ) {
                                val responseData =
                                    (resultHashMap["responseData"]) as LinkedTreeMap<String, Any?>
                                // The check uses ==, so TransactionStatus must be exactly the
                                // String "RESULT_OK". Any other value, including a number, goes to
                                // the non-OK branch further down.
                                if (responseData["TransactionStatus"] != null && (responseData["TransactionStatus"] == "RESULT_OK")
                                ) {
                                    if (responseData["Payload"] != null && (responseData["Payload"] is LinkedTreeMap<*, *>)
                                    ) {
                                        val payload = responseData["Payload"] as LinkedTreeMap<String, Any?>
                                        // The result code must be a String. A missing key or a
                                        // numeric value routes to the top-level message branch
                                        // below.
                                        if (payload["response_resultcode_key"] != null && (payload["response_resultcode_key"] is String)
                                        ) {
                                            val responseCode =
                                                payload["response_resultcode_key"] as String

                                            // The Triple is read this way. first says whether the
                                            // code is approved. second holds a decline message,
                                            // which takes precedence over the code lookup when
                                            // non-empty. third carries an optional errorCode for
                                            // the returned error.
                                            val resultTriple =
                                                MPAMPHelper.validateApprovedTransactionCode(
                                                    payload,
                                                    resultHashMap
                                                )
                                            // On approval, progressStatus becomes 2 and the bare
                                            // result code is logged with the full response map.
                                            // The completion with the payload runs even when there
                                            // is no gateway name or stored request.
                                            if (resultTriple.first) {

                                                val gatewayName = payReqObject.gateway?.name
                                                if (gatewayName != null) {
                                                    val currentCardRequest =
                                                        CouchbaseDBHelper.getTransactionRequest(
                                                            payReqObject.orderID,
                                                            payReqObject.checkID,
                                                            "pay",
                                                            gatewayName, 1, payReqObject.payType,
                                                            payReqObject.locationID
                                                        )

                                                    // A missing stored request skips only the save. The
                                                    // caller still gets the payload below.
                                                    if (currentCardRequest != null) {
                                                        currentCardRequest.progressStatus = 2
                                                        MPAMPHelper.createTransactionResponseLog(
                                                            responseHashMap,
                                                            currentCardRequest,
                                                            responseCode
                                                        )
                                                        CouchbaseDBHelper2.updateTransactionRequestAfterSuccess(
                                                            currentCardRequest
                                                        )
                                                    }
                                                }
                                                // The caller receives the terminal's payload, as
                                                // from parseCommonResponse.
                                                completion(HashMap(payload), null)
                                            } else {
                                                // A non-empty validator message wins over
                                                // getErrorMessageFromResponseCode. For example, code
                                                // "05" with message "Declined" logs "05 Declined" on
                                                // the stored request with progressStatus 3.
                                                if (resultTriple.second.length > 0) {
                                                    val gatewayName = payReqObject.gateway?.name
                                                    if (gatewayName != null) {
                                                        val currentCardRequest =
                                                            CouchbaseDBHelper.getTransactionRequest(
                                                                payReqObject.orderID,
                                                                payReqObject.checkID,
                                                                "pay",
                                                                gatewayName,
                                                                1,
                                                                payReqObject.payType,
                                                                payReqObject.locationID
                                                            )

                                                        if (currentCardRequest != null) {
                                                            currentCardRequest.progressStatus = 3
                                                            MPAMPHelper.createTransactionResponseLog(
                                                                responseHashMap,
                                                                currentCardRequest,
                                                                "${responseCode} ${resultTriple.second}"
                                                            )
                                                            CouchbaseDBHelper2.updateTransactionRequestAfterSuccess(
                                                                currentCardRequest
                                                            )
                                                        }
                                                    }
                                                    // The returned error carries the validator's text,
                                                    // and its errorCode comes from the Triple's third
                                                    // element, or is empty when that element or its code
                                                    // is null.
                                                    val errorObj = MPError(resultTriple.second)
                                                    errorObj.errorCode =
                                                        resultTriple.third?.errorCode ?: ""
                                                    completion(null, errorObj)
                                                } else {
                                                    // With no validator message, the text comes from
                                                    // getErrorMessageFromResponseCode and the raw result
                                                    // code becomes errorCode. For example, code "51" is
                                                    // logged as "51" followed by the looked-up text.
                                                    val errMessage =
                                                        MPAMPHelper.getErrorMessageFromResponseCode(
                                                            responseCode
                                                        )

                                                    val gatewayName = payReqObject.gateway?.name
                                                    if (gatewayName != null) {
                                                        val currentCardRequest =
                                                            CouchbaseDBHelper.getTransactionRequest(
                                                                payReqObject.orderID,
                                                                payReqObject.checkID,
                                                                "pay",
                                                                gatewayName,
                                                                1,
                                                                payReqObject.payType,
                                                                payReqObject.locationID
                                                            )
                                                        if (currentCardRequest != null) {
                                                            currentCardRequest.progressStatus = 3
                                                            MPAMPHelper.createTransactionResponseLog(
                                                                responseHashMap,
                                                                currentCardRequest,
                                                                "${responseCode} ${errMessage}"
                                                            )
                                                            CouchbaseDBHelper2.updateTransactionRequestAfterSuccess(
                                                                currentCardRequest
                                                            )
                                                        }
                                                    }

                                                    // Unlike the branch above, errorCode here is the
                                                    // terminal's own result code, not one supplied by
                                                    // the validator.
                                                    val errorObj = MPError(errMessage)
                                                    errorObj.errorCode = responseCode
                                                    completion(null, errorObj)

                                                }
                                            }
                                        } else {
                                            // A Payload without a String result code falls back to
                                            // the response's top-level message. The update and the
                                            // callback run only when that message is a String.
                                            val message = responseHashMap["message"]
                                            if (message is String) {
                                                val gatewayName = payReqObject.gateway?.name
                                                if (gatewayName != null) {
                                                    val currentCardRequest =
                                                        CouchbaseDBHelper.getTransactionRequest(
                                                            payReqObject.orderID,
                                                            payReqObject.checkID,
                                                            "pay",
                                                            gatewayName,
                                                            1,
                                                            payReqObject.payType,
                                                            payReqObject.locationID
                                                        )
                                                    if (currentCardRequest != null) {
                                                        currentCardRequest.progressStatus = 3
                                                        MPAMPHelper.createTransactionResponseLog(
                                                            responseHashMap,
                                                            currentCardRequest,
                                                            message
                                                        )
                                                        CouchbaseDBHelper2.updateTransactionRequestAfterSuccess(
                                                            currentCardRequest
                                                        )
                                                    }
                                                }

                                                // The same top-level text is both logged on the
                                                // stored request and returned as the error.
                                                completion(null, MPError(message))
                                            }
                                        }
                                    } else {
                                        // When Payload is missing or not a map, the handling
                                        // matches the branch above. A String top-level message is
                                        // saved with progressStatus 3 and returned.
                                        val message = responseHashMap["message"]
                                        if (message is String) {
                                            val gatewayName = payReqObject.gateway?.name
                                            if (gatewayName != null) {
                                                val currentCardRequest =
                                                    CouchbaseDBHelper.getTransactionRequest(
                                                        payReqObject.orderID,
                                                        payReqObject.checkID,
                                                        "pay",
                                                        gatewayName,
                                                        1,
                                                        payReqObject.payType,
                                                        payReqObject.locationID
                                                    )
                                                if (currentCardRequest != null) {
                                                    currentCardRequest.progressStatus = 3
                                                    MPAMPHelper.createTransactionResponseLog(
                                                        responseHashMap,
                                                        currentCardRequest,
                                                        message
                                                    )
                                                    CouchbaseDBHelper2.updateTransactionRequestAfterSuccess(
                                                        currentCardRequest
                                                    )
                                                }
                                            }
                                            completion(null, MPError(message))
                                        }
                                    }
                                } else {
                                    // A TransactionStatus other than "RESULT_OK" is reported with
                                    // the top-level message, or a generic error when there is none.
                                    val message = responseHashMap["message"] as? String ?: "Api Response Error."
                                    if (message is String) {
                                        val gatewayName = payReqObject.gateway?.name
                                        if (gatewayName != null) {
                                            // Both a real message and the generic fallback text
                                            // are logged along with the full response map.
                                            val currentCardRequest = CouchbaseDBHelper.getTransactionRequest(
                                                payReqObject.orderID,
                                                payReqObject.checkID,
                                                "pay",
                                                gatewayName,
                                                1,
                                                payReqObject.payType,
                                                payReqObject.locationID
                                            )
                                            if (currentCardRequest != null) {
                                                currentCardRequest.progressStatus = 3
                                                MPAMPHelper.createTransactionResponseLog(
                                                    responseHashMap,
                                                    currentCardRequest,
                                                    message
                                                )
                                                CouchbaseDBHelper2.updateTransactionRequestAfterSuccess(
                                                    currentCardRequest
                                                )
                                            }
                                        }
                                        // The caller gets the same text that was written to the
                                        // stored request's response log.
                                        completion(null, MPError(message))
                                    }
                                }
                        } else {
                            // This is the outermost fallback. Like the non-OK status path, it
                            // reports a generic error when the top-level message is missing.
                            val message = responseHashMap["message"]
                            // A String top-level message is logged together with the full response
                            // map. Otherwise the generic text is used, and null takes the map's
                            // place in the log call.
                            if (message is String) {
                                val gatewayName = payReqObject.gateway?.name
                                if (gatewayName != null) {
                                    val currentCardRequest = CouchbaseDBHelper.getTransactionRequest(
                                        payReqObject.orderID,
                                        payReqObject.checkID,
                                        "pay",
                                        gatewayName,
                                        1,
                                        payReqObject.payType,
                                        payReqObject.locationID
                                    )
                                    if (currentCardRequest != null) {
                                        currentCardRequest.progressStatus = 3
                                        MPAMPHelper.createTransactionResponseLog(
                                            responseHashMap,
                                            currentCardRequest,
                                            message
                                        )
                                        CouchbaseDBHelper2.updateTransactionRequestAfterSuccess(
                                            currentCardRequest
                                        )
                                    }
                                }
                                completion(null, MPError(message))
                            } else {
                                val gatewayName = payReqObject.gateway?.name
                                if (gatewayName != null) {
                                    val currentCardRequest = CouchbaseDBHelper.getTransactionRequest(
                                        payReqObject.orderID,
                                        payReqObject.checkID,
                                        "pay",
                                        gatewayName,
                                        1,
                                        payReqObject.payType,
                                        payReqObject.locationID
                                    )
                                    if (currentCardRequest != null) {
                                        // Even without any message, the stored request is set to
                                        // progressStatus 3 and saved, so it does not keep its
                                        // earlier status.
                                        currentCardRequest.progressStatus = 3
                                        MPAMPHelper.createTransactionResponseLog(
                                            null,
                                            currentCardRequest,
                                            "Api Response Error."
                                        )
                                        CouchbaseDBHelper2.updateTransactionRequestAfterSuccess(
                                            currentCardRequest
                                        )
                                    }
                                }
                                completion(null, MPError("Api Response Error."))
                            }
                        }
                        // This runs after whichever branch handled the parsed map, following that
                        // branch's completion call.
                        QMessage.hideLoader()
                    } else {

                        // A body that did not parse and equals "504" in any letter case reports a
                        // gateway timeout. It does not touch the stored request.
                        if (data.isNotEmpty() && data.equals("504", ignoreCase = true)) {
                            completion(null, MPError("504 Gateway Time-out. Please try again."))
                        } else {
                            // Any other unparseable body sets the stored request's progressStatus
                            // to 3, logs the generic text without a response map and returns the
                            // generic error.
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
                                    currentCardRequest.progressStatus = 3
                                    MPAMPHelper.createTransactionResponseLog(
                                        null,
                                        currentCardRequest,
                                        " Api Response Error."
                                    )
                                    CouchbaseDBHelper2.updateTransactionRequestAfterSuccess(
                                        currentCardRequest
                                    )
                                }
                            }
                            // The callback runs whether or not a stored request was found, so the
                            // caller always receives an error for an unparseable body.
                            completion(null, MPError("Api Response Error."))
                        }
                    }
}
