/*
 * Handles a successful report reply from the Dejavoo terminal. The reply is logged and checked for
 * approval, and the stored transaction request is updated and saved before the caller's completion
 * gets the reply or an MPError. For an approved resale sale with a positive pre-tip, a tip adjust
 * is built from the reply's reference number and sent on the payment thread pool through
 * sendTipRequest, which calls completion later. Declines are sorted by error code, and the code
 * decides whether progressStatus becomes 3.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.isValidUrl
import com.torsabex.quanticpos.helpers.removeAllSpaces
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun processReportResult(
    result: UseCaseResult.Success<HashMap<String, Any>>,
    reqLogObject: HashMap<String, Any>,
    previousRequest: CBTransactionRequest,
    payReqObject: MPPaymentRequestObject,
    completion: (Any?, MPError?) -> Unit
) {
    val resultMap = result.data
    // The raw reply goes to the device log first, for approved and declined replies alike.
    MPDeviceLogManager.createTransactionResponseLoging(resultMap, reqLogObject, error = null)
    // first tells whether the sale was approved, and second holds the parsed MPError used by the
    // decline branches below.
    val handledResponse = MPDejavooTapAndPayHelper.isDejavooTransactionApproved(resultMap)
    if (handledResponse.first) {
        // progressStatus 2 marks the approved request, and it is saved before any tip adjust
        // starts, so the saved state does not wait on the tip request.
        previousRequest.progressStatus = 2
        MPDejavooTapAndPayHelper.createTransactionResponseLog(
            resultMap, previousRequest, MPDejavooTapAndPayHelper.getParsedMessage(
                resultMap
            )
        )
        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
        val preTipAmnt: Double? = payReqObject.preTipAmount
        // The tip path needs a resale and a non-null pre-tip above 0.0, so a pre-tip of 0.0 or
        // null skips it.
        if (payReqObject.isFromResale && preTipAmnt != null && preTipAmnt > 0.0) {
            val reportResult = resultMap["iposhpresponse"]
            // rrn must be a String inside a Map, and any other shape falls to the else branch,
            // where no tip adjust is made.
            if (reportResult is Map<*, *> && reportResult["rrn"] != null && reportResult["rrn"] is String) {
                // Adjust the pre-tip on the reported transaction, found by its reference number
                val refNo = reportResult["rrn"] as String
                val currentObject = MPTransactionObject()
                val parentObject = MPTransactionObject()
                // The parent transaction is built from an empty map, and only its traceNumber is
                // filled, with the rrn.
                val reportTransaction = CBTransaction().getObjectFromDictonary(emptyMap())
                reportTransaction.traceNumber = refNo
                parentObject.transaction = reportTransaction
                currentObject.parentObject = parentObject

                val preTipSurCharge: Double = payReqObject.tipSurCharge ?: 0.0
                // The adjust amount includes the surcharge: a pre-tip of 5.0 and a tipSurCharge of
                // 0.15 give 5.15, while a null surcharge counts as 0.0 and gives 5.0.
                currentObject.currentAmount = preTipAmnt + preTipSurCharge
                currentObject.preTipSurcharge = preTipSurCharge
                currentObject.gtWayObject = payReqObject.gateway
                currentObject.currentAction = MPTransactionAction.TIPADD

                val tipService =
                    MPDejavooTapAndPayHelper.createDejavooTransactTipAdjustRequest(
                        currentObject
                    )
                // A separate log object is made for the tip request, so its reply is logged apart
                // from the sale's reqLogObject.
                val reqLogObjectTip = MPDeviceLogManager.createTransactionRequestLoging(
                    payReqObject,
                    tipService
                )

                // With an invalid URL no tip request is sent, and the sale is handed on with no tip.
                if (tipService.serviceURl.isValidUrl()) {
                    // The launch returns at once, so processReportResult ends before the tip reply
                    // arrives, and sendTipRequest later calls completion on the main dispatcher.
                    CoroutineScope(MPUtility.threadPaymentPool).launch {
                        sendTipRequest(
                            tipService = tipService,
                            reqLogObjectTip = reqLogObjectTip,
                            tipAmnt = preTipAmnt,
                            completion = completion,
                            handledResponse = handledResponse,
                            previousRequest = previousRequest,
                            payReqObject = payReqObject,
                            resultMap = resultMap
                        )
                    }
                } else {
                    (resultMap["iposhpresponse"] as? Map<*, *>)?.let { resultMap["iposhpresponse"] = HashMap(it).apply { put("TipAmount", 0) } }
                    completion(resultMap, null)
                }
            } else {
                // With no usable rrn the tip cannot be adjusted, so TipAmount is set to 0 in a
                // HashMap copy of iposhpresponse, and the copy lets the put work even if the
                // nested map is read-only.
                if (payReqObject.isFromResale && preTipAmnt > 0.0) {
                    val reportData =
                        (resultMap["iposhpresponse"] as? Map<*, *>)?.let { HashMap(it) }
                    if (reportData != null) {
                        reportData["TipAmount"] = 0
                        resultMap["iposhpresponse"] = reportData
                    }
                }
                completion(resultMap, null)
            }
        } else {
            if (payReqObject.isFromResale && preTipAmnt != null && preTipAmnt > 0.0) {
                val responseMap = resultMap.toMutableMap()
                val reportData =
                    (responseMap["iposhpresponse"] as? Map<*, *>)?.let { HashMap(it) }
                if (reportData != null) {
                    reportData["TipAmount"] = 0
                    responseMap["iposhpresponse"] = reportData
                }
                completion(responseMap, null)
            } else {
                // When this is not a resale, or there is no positive pre-tip, the reply is handed
                // on unchanged.
                completion(resultMap, null)
            }
        }
    } else {

        val parsedError = handledResponse.second
        if (parsedError != null) {
            when {
                // Code 1012 is matched first, and the reply is logged and saved with
                // progressStatus left as it was.
                parsedError.errorCode == "1012" -> {
                    MPDejavooTapAndPayHelper.createTransactionResponseLog(
                        resultMap, previousRequest, MPDejavooTapAndPayHelper.getParsedMessage(
                            resultMap
                        )
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    completion(null, parsedError)
                }

                // Codes 1001 and 2009 mark the request with progressStatus 3.
                parsedError.errorCode == "1001" || parsedError.errorCode == "2009" -> {
                    previousRequest.progressStatus = 3
                    MPDejavooTapAndPayHelper.createTransactionResponseLog(
                        resultMap,
                        previousRequest,
                        MPDejavooTapAndPayHelper.getParsedMessage(resultMap)
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    completion(null, parsedError)
                }

                // Code 422 counts as a decline only when the configuration value
                // markFraudAlertTransactionDeclined is 1, with 0 passed as its fallback, and
                // otherwise it falls to the else branch.
                parsedError.errorCode == "422" && MPConfigurationManager.getConfigurationIntValueForKey(
                    "markFraudAlertTransactionDeclined",
                    0
                ) == 1 -> {
                    previousRequest.progressStatus = 3
                    MPDejavooTapAndPayHelper.createTransactionResponseLog(
                        resultMap, previousRequest, MPDejavooTapAndPayHelper.getParsedMessage(
                            resultMap
                        )
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    completion(null, parsedError)
                }

                // Code 1015 also sets progressStatus 3.
                parsedError.errorCode == "1015" || (parsedError.errorCode == "1012" && (parsedError.displayMessage.removeAllSpaces().toLower()
                    .contains("DECLINE".toLower(), ignoreCase = true) ||
                        parsedError.displayMessage.toLower().contains("duplicate transaction".toLower(), ignoreCase = true))) -> {
                    previousRequest.progressStatus = 3
                    MPDejavooTapAndPayHelper.createTransactionResponseLog(
                        resultMap, previousRequest, MPDejavooTapAndPayHelper.getParsedMessage(
                            resultMap
                        )
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    completion(null, parsedError)
                }

                else -> {
                    // Any other code sets progressStatus 3 unless isInvalidTransaction reports it
                    // as an invalid transaction, and the reply is logged and saved either way.
                    if (!MPDejavooTapAndPayHelper.isInvalidTransaction(parsedError.errorCode)) {
                        previousRequest.progressStatus = 3
                    }
                    MPDejavooTapAndPayHelper.createTransactionResponseLog(
                        resultMap,
                        previousRequest,
                        MPDejavooTapAndPayHelper.getParsedMessage(resultMap)
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    completion(null, parsedError)
                }
            }
        } else {
            // Without a parsed error, nothing is logged into or saved on the request, and the
            // caller gets a generic MPError.
            completion(null, MPError("Parsed Error Response"))
        }
    }
}
