/*
 * Sends a capture-signature command for a payment and reports the outcome through a callback on
 * the main thread. The request is built from the payment request object, the shared API service is
 * rebuilt for that request's URL and timeout, and the common cloud request is awaited. A success
 * that allows reloading and carries a command ID triggers a transaction status call, then a
 * capture-result command whose response reaches the callback. Every other outcome hides the loader
 * and passes an MPError to the callback.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun captureSignatureCommand(payRequestObject: MPPaymentRequestObject,
                                    callback: (HashMap<String, Any>?, MPError?) -> Unit){
    val amapCaptureSignatureRequest = MPAMPHelper.createAMPCaptureSignatureRequest(payRequestObject)
    val baseUrl = amapCaptureSignatureRequest.serviceURl
    val rTimeout = amapCaptureSignatureRequest.timeoutInterval
    // Reassigns the shared MPApiHelper.apiService before the request, using the request's single
    // timeout for all three timeout arguments.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(baseUrl, rTimeout, rTimeout, rTimeout)
    when (val mResult = MPApiHelper.createAMPCloudCommonRequest(
        amapCaptureSignatureRequest.requestParams ,
        amapCaptureSignatureRequest.pathUrl
    ))
    {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main){
                val commonMap = mResult.data as HashMap<String, Any>

                val canReload = commonMap["canReload"] as? Boolean
                // Only an explicit true continues; a null or false canReload falls through to the
                // message path below.
                if (canReload != null && canReload){
                    var commandID: String? = ""
                    val resultLTM = commonMap["result"] as? LinkedTreeMap<String, Any?>
                    resultLTM?.let { commandID = MPAMPHelper.parseCommandID(it["commandId"]) }
                    // A missing result map or a null or empty command ID also falls through to the
                    // message path.
                    if  (commandID.isNullOrEmpty().not()){
                        val mpTransactionObject = MPTransactionObject()
                        mpTransactionObject.ampCommandID = commandID!!
                        mpTransactionObject.gtWayObject = payRequestObject.gateway
                        // The status callback ignores both of its arguments, so the capture-result
                        // command runs whatever the status call reports.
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
                        // Returning here skips the fallback callback below; the loader is hidden
                        // later, inside the capture-result callback.
                        return@withContext
                    }
                }

                // A successful request still reaches the callback with an MPError here, built from
                // the response's message, alongside the full response map.
                val message = commonMap["message"] as String
                QMessage.hideLoader()
                callback.invoke(commonMap, MPError(message))
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main){
                QMessage.hideLoader()
                // A null exception message becomes an empty string in the MPError.
                callback.invoke(null, MPError(mResult.exception.message ?: ""))
            }
        }
        else -> {}
    }
}
