/*
 * Sends a clear-screen display request built from the payment to the agent service and reports a
 * boolean plus an optional MPError to the callback on the main thread. As with the other commands,
 * it first swaps the shared API service for one built from the request's URL and timeout.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun clearScreenCommand(
    payRequestObject: MPPaymentRequestObject,
    callback: (success: Boolean, error: MPError?) -> Unit
) {
    val requestObject = MPAMPAgentHelper.createAMPClearScreenRequest(payRequestObject)
    MPApiHelper.setApiService(
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            requestObject.serviceURl,
            requestObject.timeoutInterval,
            requestObject.timeoutInterval,
            requestObject.timeoutInterval
        )
    )
    when (val response = MPApiHelper.createAMPDisplayRequest(requestObject.requestParams)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                // The success data is cast to a map, and the whole response is written to the file
                // log before its code is read.
                val res = response.data as HashMap<String, Any?>
                MPAMPAgentHelper.saveFileLog(res)
                val statusCode = res["ecrConnectResponseCode"]?.fromAnyToInt()
                // Only a code of 0 counts as success. An absent key gives null, so it fails like a
                // code of 5 would, with a fixed message.
                if (statusCode == 0){
                    callback(true, null)
                } else {
                    callback(false, MPError("Failed to clear screen"))
                }
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                // An exception with no message yields an MPError with an empty text.
                val excResponse = response.exception.message ?: ""
                callback(false, MPError(excResponse))
            }
        }

        // An Empty result invokes no callback.
        UseCaseResult.Empty -> {}
        else -> {}
    }
}
