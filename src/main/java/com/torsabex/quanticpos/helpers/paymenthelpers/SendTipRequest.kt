/*
 * Sends the tip adjust for an approved resale sale and hands the sale reply to the caller's
 * completion once the adjust is answered. sendTipRequest runs on a background coroutine, points
 * MPApiHelper.apiService at the tip URL, makes the request and switches to the main dispatcher for
 * the handlers. Both handlers log the tip reply, write the outcome into the sale reply's
 * iposhpresponse TipAmount through setReportTip, and complete with the sale reply rather than the
 * tip reply.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendTipRequest(
    tipService: MPServiceRequest,
    reqLogObjectTip: HashMap<String, Any>,
    tipAmnt: Double?,
    completion: (Any?, MPError?) -> Unit,
    handledResponse: Pair<Boolean, MPError?>,
    previousRequest: CBTransactionRequest,
    payReqObject: MPPaymentRequestObject,
    resultMap: HashMap<String, Any>
) {
    // The service client is built for this URL with timeoutInterval passed as both timeout
    // arguments, and it is assigned before requestCommonDejavoo runs.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
        tipService.serviceURl,
        tipService.timeoutInterval,
        tipService.timeoutInterval
    )

    when (val result = MPApiHelper.requestCommonDejavoo(tipService)) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) {
            handleTipSuccess(
                result,
                reqLogObjectTip,
                tipAmnt,
                completion,
                handledResponse,
                previousRequest,
                payReqObject,
                resultMap
            )
        }

        is UseCaseResult.Error -> withContext(Dispatchers.Main) {
            handleTipError(result, reqLogObjectTip, resultMap, completion)
        }

        // On Empty, or on any other result, completion is not called.
        UseCaseResult.Empty -> Unit
        else -> {}
    }
}

// The report's sale already went through: the tip adjust's answer only sets the tip the report
// shows (the adjusted tip when approved, 0 otherwise) before the sale is handed on.
private fun handleTipSuccess(
    result: UseCaseResult.Success<HashMap<String, Any>>,
    reqLogObjectTip: HashMap<String, Any>,
    tipAmnt: Double?,
    completion: (Any?, MPError?) -> Unit,
    handledResponse: Pair<Boolean, MPError?>,
    previousRequest: CBTransactionRequest,
    payReqObject: MPPaymentRequestObject,
    resultMap: HashMap<String, Any>
) {
    MPDeviceLogManager.createTransactionResponseLoging(result.data, reqLogObjectTip, error = null)
    // Only the approval flag of the tip reply is used, and its parsed error is dropped.
    val tipApproved = MPDejavooTapAndPayHelper.isDejavooTransactionApproved(result.data).first
    MPDejavooTapAndPayHelper.createTransactionResponseLog(result.data, previousRequest, MPDejavooTapAndPayHelper.getParsedMessage(result.data))
    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
    // An approved adjust with a tipAmnt of 5.0 sets TipAmount to 5.0 as a Double, while a declined
    // adjust sets 0 as an Int, as the other paths do.
    setReportTip(resultMap, if (tipApproved) (tipAmnt ?: 0.0) else 0)
    // The error is handed on only when the sale itself was not approved, and from
    // processReportResult the pair is approved, so the error is null.
    completion(resultMap, handledResponse.second.takeIf { !handledResponse.first })
}

// A failed tip adjust leaves the sale as it was: the report shows no tip.
private fun handleTipError(
    result: UseCaseResult.Error,
    reqLogObjectTip: HashMap<String, Any>,
    resultMap: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    MPDeviceLogManager.createTransactionResponseLoging(result.exception, reqLogObjectTip, error = MPError(result.exception.message ?: ""))
    setReportTip(resultMap, 0)
    completion(resultMap, null)
}

/**
 * HashMap(it) copies the nested map so that TipAmount can be put even if the original is
 * read-only, and when iposhpresponse is missing or not a Map, resultMap stays unchanged.
 */
private fun setReportTip(resultMap: HashMap<String, Any>, tip: Any) {
    (resultMap["iposhpresponse"] as? Map<*, *>)?.let { HashMap(it) }?.let {
        it["TipAmount"] = tip
        resultMap["iposhpresponse"] = it
    }
}
