/*
 * Sends a void request built from the payment object and reports the reply through completion. The
 * loader is shown on Main, the call runs on the caller's dispatcher, and the result returns to
 * Main.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendVoidRequestOnApio(
    payReqObject: MPPaymentRequestObject,
    completion: (Boolean, String, HashMap<String, Any?>) -> Unit
) {
    withContext(Dispatchers.Main) {
        showProcessingLoader()
    }
    val request = MPMqttHelper.getVoidRequestForMQTT(payReqObject)
    // The shared API service is repointed at this request's URL before the call uses it.
    MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(request.serviceURl))

    val result = MPApiHelper.requestToTipAdjustMQTT(request)
    when (result) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                // handleVoidResult treats only resultCode "000000" as success and hides the loader
                // shown above.
                handleVoidResult(HashMap(result.data), completion)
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
