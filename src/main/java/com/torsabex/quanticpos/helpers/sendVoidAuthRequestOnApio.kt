/*
 * Sends a void-auth request built from the payment object and passes the reply to completion. The
 * loader is shown on Main, the network call runs on the caller's dispatcher, and each outcome is
 * handled back on Main.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendVoidAuthRequestOnApio(
    payReqObject: MPPaymentRequestObject,
    completion: (Boolean, String, HashMap<String, Any?>) -> Unit
) {
    withContext(Dispatchers.Main) {
        showProcessingLoader()
    }
    val request = MPMqttHelper.getVoidAuthRequestForMQTT(payReqObject)
    // The shared API service is repointed at this request's URL, so this must come before the call
    // below.
    MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(request.serviceURl))

    val result = MPApiHelper.requestToTipAdjustMQTT(request)
    when (result) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                // Hands on a fresh HashMap copy of the reply data.
                handleAuthResult(HashMap(result.data), completion)
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                handleError(completion, result)
            }
        }

        else -> {}
    }
}
