/*
 * Sends a capture-survey request built from the payment to the agent service and passes the
 * outcome to the callback on the main thread. Before the call, it replaces the shared API service
 * in MPApiHelper with one built from the request's URL and timeout. A success goes to
 * captureSurveyResult and an error goes to captureSurveyError.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun captureSurveyCommand(
    payRequestObject: MPPaymentRequestObject?,
    callback: (captureResult: HashMap<String, Any>?, error: MPError?) -> Unit
) {
    // A null payment returns at once, and the callback is never invoked.
    if (payRequestObject == null) return
    val requestObject = MPAMPAgentHelper.createAMPCaptureSurveyScreenRequest(payRequestObject)
    MPApiHelper.setApiService(
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            requestObject.serviceURl,
            requestObject.timeoutInterval,
            requestObject.timeoutInterval,
            requestObject.timeoutInterval
        )
    )
    // The network call runs on the caller's dispatcher, and only the callback dispatch switches to
    // Main.
    when (val response = MPApiHelper.createAMPResultCaptureRequest(requestObject.requestParams)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                MPAMPAgentHelper.captureSurveyResult(response, payRequestObject, callback)
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                MPAMPAgentHelper.captureSurveyError(response, callback)
            }
        }

        // An Empty or any other result leaves the callback uncalled.
        UseCaseResult.Empty -> {}
        else -> {}
    }
}
