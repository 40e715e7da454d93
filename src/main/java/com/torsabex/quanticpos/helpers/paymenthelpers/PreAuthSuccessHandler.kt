/*
 * Handles an accepted pre-auth that still has to be finished through a status call. The command ID
 * is read from the response body. If it is missing, the caller gets an error built from the body's
 * "message" or from a generic text. If it is present, the ID is stored on the payment request, the
 * transaction request and the request log, and a request document is created. The status call's
 * outcome is then passed to the completion, followed by a flush and manual reversal when that call
 * fails with -1002.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPServiceRequest

internal suspend fun handlePreAuthSuccess(
    result: UseCaseResult.Success<HashMap<String, Any>>,
    payReqObject: MPPaymentRequestObject,
    transRequest: CBTransactionRequest?,
    reqLogObject: HashMap<String, Any>,
    completion: completionBlock,
    request: MPServiceRequest
) {
    val resBody = result.data
    // "result" is read only when "canReload" is exactly true, so a missing or false flag, or a
    // result that is not a map, leads to the error path below.
    val resResult =
        if (resBody["canReload"] as? Boolean == true)
            resBody["result"] as? LinkedTreeMap<String, Any> else null

    val ampCommandId = resResult?.let { MPAMPHelper.parseCommandID(it["commandId"]) }
    // Both error paths log the response body with no error attached.
    if (resResult == null || ampCommandId.isNullOrEmpty()) {
        val message = resBody["message"] as? String
        if (message != null) {
            MPDeviceLogManager.createTransactionResponseLoging(
                result.data, reqLogObject, error = null
            )
            completion(null, MPError(message))
            QMessage.hideLoader()
        } else {
            MPDeviceLogManager.createTransactionResponseLoging(
                result.data, reqLogObject, error = null
            )
            completion(null, MPError("Api Response Error."))
            QMessage.hideLoader()
        }
        return
    }
    payReqObject.ampCommandID = ampCommandId
    transRequest?.referenceNumber = ampCommandId
    transRequest?.let {
        // The request must convert to a non-null map, because !! throws otherwise.
        MPAMPHelper.createTransactionRequestLog(MPUtility.convertToHashMap(request)!!, it)
        MPPaymentManager.createTransactionRequestDocument(it)
    }

    reqLogObject["ampCommandID"] = ampCommandId
    MPAMPHelper.doCodeToExecuteAMPCloudPreAuthStatusCall(payReqObject, reqLogObject) { obj, err ->
        completion(obj, err)
        // Error -1002 from the status call: flush the terminal and reverse the pre-auth
        if (err?.errorCode == "-1002") {
            // The caller has already received the error when this flush starts. The reversal runs
            // whatever the flush returns, and gateway must be non-null.
            MPAMPHelper.doCodeToFlushAMP(payReqObject.gateway!!) {s, e ->
                MPAMPHelper.callManualReversalTransaction(payReqObject)
            }
        }
    }
}
