/*
 * Handles survey capture responses. captureSurveyResult logs a successful response and runs the
 * capture-result command when ecrConnectResponseCode is 0. Otherwise it returns the raw map with a
 * Failed error, and both paths hide the loader on the main thread. handleCaptureSurveyResult, for
 * a reloadable response with a non-empty command ID, requests transaction status and then the
 * capture result. In every other case it reports the map's message as an error.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.model.MPTransactionObject

internal fun MPAMPAgentHelper.captureSurveyResult(
    result: UseCaseResult<java.util.HashMap<String, Any>>,
    payRequestObject: MPPaymentRequestObject,
    callback: (captureResult: HashMap<String, Any>?, error: MPError?) -> Unit
) {
    // The caller must pass a Success, because any other result throws here.
    val fResult = (result as UseCaseResult.Success).data
    saveFileLog(fResult)
    when {
        fResult["ecrConnectResponseCode"]?.fromAnyToInt() == 0 ->
            callCaptureResultCommand(payRequestObject) { result, error ->
                CoroutineScope(Dispatchers.Main).launch {
                    QMessage.hideLoader()
                    callback.invoke(result, error)
                }
            }

        else ->
            CoroutineScope(Dispatchers.Main).launch {
                QMessage.hideLoader()
                callback.invoke(fResult, MPError("Failed"))
            }
    }
}

fun handleCaptureSurveyResult(commonMap : HashMap<String, Any>, payRequestObject: MPPaymentRequestObject, callback: (HashMap<String, Any>?, MPError?) -> Unit) {
    // Only a Boolean true enables reload, so a missing or non-Boolean value goes to the error
    // path.
    val canReload = commonMap["canReload"] as? Boolean
    if (canReload != null && canReload){
        var commandID: String? = ""
        val resultLTM = commonMap["result"] as? LinkedTreeMap<String, Any?>
        // commandID stays empty when result is absent or not a LinkedTreeMap.
        resultLTM?.let { commandID = MPAMPHelper.parseCommandID(it["commandId"]) }
        if  (commandID.isNullOrEmpty().not()){
            val mpTransactionObject = MPTransactionObject()
            mpTransactionObject.ampCommandID = commandID!!
            mpTransactionObject.gtWayObject = payRequestObject.gateway
            MPAMPHelper.doCodeToExecuteAMPTrransactionStatusCall(
                mpTransactionObject,
                { _, _ ->
                    MPAMPHelper.callCaptureResultCommand(payRequestObject){
                            respMap, error ->
                        CoroutineScope(Dispatchers.Main).launch {
                            QMessage.hideLoader()
                            callback.invoke(respMap as HashMap<String, Any>?, error)
                        }
                    }
                }
            )
            // Returning here keeps the error path below from also invoking the callback.
            return
        }
    }

    // The cast requires message to be a String. Unlike the reload path, this callback runs on the
    // calling thread without hiding the loader.
    val message = commonMap["message"] as String
    callback.invoke(commonMap, MPError(message))
}
