/*
 * Asks the AMP cloud service for a pre-auth status, using a command built from the payment
 * request. It then passes the result to the success or error handler on the main thread, together
 * with the request log and completion. Only Success and Error results reach a handler.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun doCodeToExecuteAMPCloudPreAuthStatusCall(payReqObject: MPPaymentRequestObject, requestLog: HashMap<String, Any>, completion: (Any?, MPError?) -> Unit) {
    val command = MPAMPHelper.createAMPCloudPreAuthStatusCommand(payReqObject)
    // The request call below takes no arguments, so the shared MPApiHelper.apiService must be
    // pointed at the command's service URL before it runs.
    MPApiHelper.apiService = RetrofitUtil.createUnformattedApiService(command.serviceURl)
    when (val response = MPApiHelper.createAMPCloudPreAuthStatusCommand()) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) { handleAMPCloudPreAuthStatusSuccess(response, requestLog, payReqObject, completion) }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) { handleAMPCloudPreAuthStatusError(response, requestLog, payReqObject, completion) }
        }
        // Empty and any other result types never invoke completion, so the caller gets no callback
        // for them.
        UseCaseResult.Empty -> {}
        else -> {}
    }
}
