/*
 * Handles a refund request that returned a reply, and moves on only if the terminal connection
 * code allows it. The raw reply is saved to the file log. When ecrConnectResponseCode converts to
 * 0, the transaction result is fetched and handed to refundParsedResponse, which logs it, gives
 * feedback and calls completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * If ecrConnectResponseCode is missing or not 0, the refund fails: completion gets "Failed." and
 * the loader is hidden.
 */
fun refundSuccess(
    result: UseCaseResult.Success<*>,
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    payReqObject: MPPaymentRequestObject,
    completion: (Any?, MPError?) -> Unit
) {
    val data = result.data as Map<String, Any?>
    MPAMPAgentHelper.saveFileLog(data)
    // Only query the transaction result once the terminal connection succeeded
    if (data["ecrConnectResponseCode"]?.let { fromAnyToInt(it) } == 0) {

        // The loader stays visible until refundParsedResponse hides it.
        MPAMPAgentHelper.getTransactionResult(request) { resul, error ->

            CoroutineScope(Dispatchers.Main).launch {
                refundParsedResponse(error, resul, reqLogObject, payReqObject, completion)
            }
        }
    } else {
        MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject, error = MPError("Failed."))
        completion(null, MPError("Failed."))
        QMessage.hideLoader()
    }
}
