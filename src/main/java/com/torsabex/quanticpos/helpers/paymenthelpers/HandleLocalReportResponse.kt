/*
 * Turns a successful local report response into a completion call, choosing the path from the
 * approval check. An approved report may switch payReqObject to the stored request's own gateway,
 * and it marks the request with progressStatus 2 and saves it. For a resale with a pre-tip, it
 * then either hands the report on with TipAmount 0 or launches a tip adjust whose result
 * startTipAdjustment folds into the report. A report declined with code 1110 becomes a reverse or
 * void request; any other decline logs and saves the request and returns the parsed error.
 * Completion is called directly on every path except the launched tip adjust and the reverse
 * request, where it is handed on.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.isValidUrl
import com.torsabex.quanticpos.helpers.removeAllSpaces
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * result.data is changed in place on some paths (responseType, TipAmount), so the map handed to
 * completion may be that same instance.
 */
suspend fun handleLocalReportResponse(
    result: UseCaseResult.Success<HashMap<String, Any>>,
    reqLogObject: HashMap<String, Any>,
    payReqObject: MPPaymentRequestObject,
    previousRequest: CBTransactionRequest,
    completion: (response: Any?, error: MPError?) -> Unit
) {
    val value = result.data
    // The raw response is logged against the request log before any branch, so it is recorded even
    // when the report later becomes a reverse or an error.
    MPDeviceLogManager.createTransactionResponseLoging(value, reqLogObject, error = null)

    // Process the response and handle it
    val (isApproved, error) = MPDejavooHelper.isDejavooTransactionApproved(
        value, false,
        (payReqObject.charityRoundUp
            ?: 0.0) > 0.0
    )

    // The third argument is true only when charityRoundUp is above 0, with a null round-up
    // counting as 0. isApproved is compared with true, so null counts as not approved.
    if (isApproved == true) {
        // When the stored request names a gateway other than the payment object's, that gateway is
        // looked up and swapped in. responseType is marked only if the lookup finds one; a failed
        // lookup keeps the old gateway.
        if (previousRequest.gatewayID != null && previousRequest.gatewayID != payReqObject.gateway?.gatewayID) {
            val newGateway =
                MPPaymentGatewayManager.getCurrentGatewayByID(previousRequest.gatewayID!!)
            newGateway?.let {
                payReqObject.gateway = it
                value["responseType"] = "transactLocalReport"
            }
        }
        // progressStatus 2 is set before the log and save, so the stored request carries it.
        previousRequest.progressStatus = 2
        MPDejavooHelper.createTransactionResponseLog(
            value,
            previousRequest,
            MPDejavooHelper.getParsedMessage(value)
        )
        CouchbaseDBHelper.saveTransactionRequestDocument(
            previousRequest
        )
        val preTipAmount: Double? = payReqObject.preTipAmount
        // The tip adjust only runs for a resale carrying a positive pre-tip. This check also
        // smart-casts preTipAmount to a non-null Double for the sums below.
        if (payReqObject.isFromResale == true && preTipAmount != null && preTipAmount > 0) {
            val map = value["iposhpresponse"] as? Map<*, *>
            val rrn = map?.get("rrn") as? String

            // The adjust needs the rrn from iposhpresponse, which becomes the parent transaction's
            // traceNumber. Without a String rrn, the report goes on with no adjust.
            if (map != null && rrn != null) {
                val object1 = MPTransactionObject()
                val parentObject = MPTransactionObject()
                val transaction = CBTransaction().getObjectFromDictonary(emptyMap())
                transaction.traceNumber = rrn
                parentObject.transaction = transaction
                object1.parentObject = parentObject
                // The adjusted amount is the pre-tip plus any tip surcharge, e.g. 5.0 and 0.25
                // give 5.25; a null surcharge counts as 0.
                object1.currentAmount = preTipAmount + (payReqObject.tipSurCharge ?: 0.0)
                object1.preTipSurcharge = payReqObject.tipSurCharge ?: 0.0
                object1.gtWayObject = payReqObject.gateway
                object1.currentAction = MPTransactionAction.TIPADD
                val reportRequest =
                    MPDejavooHelper.createDejavooTransactTipAdjustRequest(
                        object1
                    )
                val reqLogObject1 =
                    MPDeviceLogManager.createTransactionRequestLoging(
                        payReqObject,
                        reportRequest
                    )

                // With no valid URL, the report is copied at top level and in iposhpresponse, so
                // value itself is not changed, and the copy is handed on with TipAmount 0.
                if (!reportRequest.serviceURl.isValidUrl()) { // No valid URL, hand on the report with no tip
                    val report = HashMap(value)
                    (report["iposhpresponse"] as? Map<*, *>)?.let {
                        report["iposhpresponse"] = HashMap(it).apply { put("TipAmount", 0) }
                    }
                    return completion.invoke(report, null)
                }

                // The adjust runs in a new scope on the payment thread pool, not as a child of the
                // caller. This function therefore returns before completion fires, and cancelling
                // the caller does not stop the adjust.
                CoroutineScope(MPUtility.threadPaymentPool).launch {
                    startTipAdjustment(
                        reportRequest,
                        reqLogObject1,preTipAmount, completion,value
                    )
                }
            } else {
                // Without a usable rrn, the tip is reported as 0. The copied iposhpresponse with
                // TipAmount 0 replaces the one inside value, so value itself changes.
                if (payReqObject.isFromResale == true && preTipAmount > 0) {
                    val map = value["iposhpresponse"] as? Map<*, *>
                    val updatedMap = map?.let { HashMap(it) } // Copy original values if exist
                    if (updatedMap != null) {
                        updatedMap.put("TipAmount", 0)
                        value["iposhpresponse"] = updatedMap
                    }
                }
                completion.invoke(value, null)
            }
        } else if (payReqObject.isFromResale == true && (preTipAmount ?: 0.0) > 0) {
            val updatedValue = value.toMutableMap() // Make a copy
            val updatedIposh = (updatedValue["iposhpresponse"] as? Map<*, *>)?.let { HashMap(it) }
            if (updatedIposh != null) {
                updatedIposh.put("TipAmount", 0)
                updatedValue["iposhpresponse"] = updatedIposh
            }

            completion.invoke(updatedValue, null)
        } else {
            // When the report is not a resale or has no positive pre-tip, it is handed on
            // unchanged.
            completion.invoke(value, null)
        }
    } else {
        // Code 1110 is not returned as an error. The response is logged and saved without touching
        // progressStatus, then a reverse object is built and completion is handed to
        // startReverseOrVoidRequest.
        if (error?.errorCode == "1110") {
            MPDejavooHelper.createTransactionResponseLog(
                value,
                previousRequest,
                MPDejavooHelper.getParsedMessage(value)
            )
            CouchbaseDBHelper.saveTransactionRequestDocument(
                previousRequest
            )
            // reverseObject carries the gateway as a map, the order and check IDs, and the whole
            // response as partialResponse. The amount, rrn and display message are filled in
            // below.
            val reverseObject = hashMapOf<String, Any?>()
            payReqObject.gateway?.let {
                reverseObject["gateway"] = CBPaymentGateway().getHashMapFromObject(it)
            }
            reverseObject["orderID"] = payReqObject.orderID
            reverseObject["checkID"] = payReqObject.checkID
            reverseObject["partialResponse"] = value

            // Extract amount from nested ExtendedDataByApplication
            (value["ExtendedDataByApplication"] as? Map<*, *>)?.values?.firstOrNull()?.let {
                // Only the first entry of ExtendedDataByApplication is read. ApprovedAmnt is used
                // only when it is a String that parses, e.g. "12.50" gives 12.5.
                val extendedData = it as? Map<*, *>
                extendedData?.get("ApprovedAmnt")?.let { amount ->
                    if (amount is String) {
                        amount.toDoubleOrNull()?.let { parsedAmount ->
                            reverseObject["amount"] = parsedAmount
                        }
                    }
                }
            }

            // Extract RRN & amount from iposhpresponse
            val iposhResponse = value["iposhpresponse"] as? Map<*, *>
            if (iposhResponse != null) {
                when {
                    // The first of rrn, RRN and Rrn holding a String wins, in that order;
                    // non-String values are skipped.
                    iposhResponse["rrn"] is String -> reverseObject["rrn"] = iposhResponse["rrn"]
                    iposhResponse["RRN"] is String -> reverseObject["rrn"] = iposhResponse["RRN"]
                    iposhResponse["Rrn"] is String -> reverseObject["rrn"] = iposhResponse["Rrn"]
                }

                // totalAmount is divided by 100, e.g. 1250 becomes 12.5. It replaces any
                // ApprovedAmnt taken above, since it is written later.
                fromAnyToDouble(iposhResponse["totalAmount"])?.let { totalAmount ->
                    reverseObject["amount"] = totalAmount / 100
                }
            } else {
                // Fallback for RRN if iposhresponse is absent
                if (value["RRN"] is String) {
                    // value's own RRN is read only when iposhresponse is missing, not when
                    // iposhresponse is present but has no rrn key.
                    reverseObject["rrn"] = value["RRN"]
                }
            }

            // Use the error's display message or set default
            reverseObject["displayMessage"] = error?.displayMessage ?: "Declined."

            // Proceed with the reverse or void request
            MPDejavooHelper.startReverseOrVoidRequest(reverseObject, completion)
        } else {
            // work on error response
            error?.let { paymentError ->
                if (paymentError.errorCode == "1012"
                    && (paymentError.displayMessage.removeAllSpaces().toLower()
                        .contains("DECLINE".toLower(), true)
                            || paymentError.displayMessage.toLower()
                        .contains("duplicate transaction".toLower(), true))
                ) {
                    // Save response record for given transaction
                    previousRequest.progressStatus = 3
                    // Branch order matters, because each 1012 case is tested before the later
                    // ones. The decline match drops spaces and ignores case, so "Card Declined"
                    // becomes "carddeclined" and matches, while the duplicate phrase keeps its
                    // space.
                    MPDejavooHelper.createTransactionResponseLog(
                        value,
                        previousRequest,
                        MPDejavooHelper.getParsedMessage(value)
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(
                        previousRequest
                    )
                    // Each error branch logs and saves the request, then returns the error with no
                    // response; the branches differ only in whether progressStatus becomes 3. A
                    // null error skips all of them and returns a generic "Parsed Error Response"
                    // error without saving.
                    return completion.invoke(null, paymentError)
                } else if (paymentError.errorCode == "1012"
                    && paymentError.displayMessage.removeAllSpaces().toLower()
                        .contains("WRONGPIN".toLower(), true)
                ) {
                    // Save response record for given transaction
                    previousRequest.progressStatus = 3
                    // WRONGPIN matches after spaces are dropped, e.g. "Wrong PIN" becomes
                    // "wrongpin".
                    MPDejavooHelper.createTransactionResponseLog(
                        value,
                        previousRequest,
                        MPDejavooHelper.getParsedMessage(value)
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(
                        previousRequest
                    )
                    return completion.invoke(
                        null,
                        paymentError
                    )
                } else if (paymentError.errorCode == "1012") {
                    // Any other 1012 message is logged and saved with progressStatus left as it
                    // was.
                    MPDejavooHelper.createTransactionResponseLog(
                        value,
                        previousRequest,
                        MPDejavooHelper.getParsedMessage(value)
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(
                        previousRequest
                    )
                    return completion.invoke(null, paymentError)
                } else if (paymentError.errorCode == "1001"
                    || paymentError.errorCode == "2009"
                ) {
                    // Codes 1001 and 2009 set progressStatus 3 with no message check.
                    previousRequest.progressStatus = 3
                    MPDejavooHelper.createTransactionResponseLog(
                        value,
                        previousRequest,
                        MPDejavooHelper.getParsedMessage(value)
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(
                        previousRequest
                    )
                    return completion.invoke(null, paymentError)
                } else if (paymentError.errorCode == "422" && MPConfigurationManager.getConfigurationIntValueForKey(
                        "markFraudAlertTransactionDeclined", 0
                    ) == 1
                ) {
                    // Code 422 takes this branch only when markFraudAlertTransactionDeclined is
                    // configured as 1 (default 0). Otherwise it falls through to the final branch,
                    // which sets progressStatus 3 only if isInvalidTransaction rejects 422.
                    previousRequest.progressStatus = 3
                    MPDejavooHelper.createTransactionResponseLog(
                        value,
                        previousRequest,
                        MPDejavooHelper.getParsedMessage(value)
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(
                        previousRequest
                    )
                    return completion.invoke(null, paymentError)
                } else if (paymentError.errorCode == "1015"
                    || (paymentError.errorCode == "1012"
                            && (paymentError.displayMessage.removeAllSpaces().toLower()
                        .contains("DECLINE".toLower(), true) ||
                            paymentError.displayMessage.toLower()
                                .contains("duplicate transaction".toLower(), true)))
                ) {
                    previousRequest.progressStatus = 3
                    MPDejavooHelper.createTransactionResponseLog(
                        value,
                        previousRequest,
                        MPDejavooHelper.getParsedMessage(value)
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(
                        previousRequest
                    )
                    return completion.invoke(null, paymentError)
                } else {
                    // progressStatus 3 is set only when isInvalidTransaction rejects the code;
                    // otherwise the request is saved with its status unchanged.
                    if (!MPDejavooHelper.isInvalidTransaction(paymentError.errorCode)) {
                        previousRequest.progressStatus = 3
                    }
                    // this code block for all other cases
                    MPDejavooHelper.createTransactionResponseLog(
                        value,
                        previousRequest,
                        MPDejavooHelper.getParsedMessage(value)
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(
                        previousRequest
                    )
                    return completion.invoke(null, paymentError)
                }
            } ?: return completion.invoke(null, MPError("Parsed Error Response"))
        }
    }
}

// The resale tip adjust after an approved local report: the sale already went through, so the
// report is handed on either way, with the adjusted tip as its TipAmount when approved, else 0.
private suspend fun startTipAdjustment(
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    tipAmount: Double,
    completion: (response: Any?, error: MPError?) -> Unit,
    value: HashMap<String, Any>
) {
    // The callback logs the tip response first. The adjust counts as approved only with no error,
    // a Map result and a positive approval check.
    commonAPIPOSTRequestwithCallback(request) { tipRes, tipError ->
        MPDeviceLogManager.createTransactionResponseLoging(tipRes, reqLogObject, null, tipError)
        val approved = tipError == null && tipRes is Map<*, *> && MPDejavooHelper.isDejavooTransactionApproved(tipRes).first
        // The report and its iposhpresponse are copied, so value is not changed by the adjust
        // result.
        val report = HashMap(value)
        (report["iposhpresponse"] as? Map<*, *>)?.let {
            // TipAmount is the pre-tip alone, without the surcharge sent in the adjust. For
            // example, an approved adjust of 5.0 plus 0.25 surcharge reports 5.0.
            report["iposhpresponse"] = HashMap(it).apply { put("TipAmount", if (approved) tipAmount else 0) }
        }
        completion(report, null)
    }
}
