/*
 * Sends a capture request built from a tip transaction and hands the outcome to the success or
 * error handler. The request is built first, and an empty service URL stops the flow before
 * anything is logged or sent. A new API service built from the request's URL and timeout is set on
 * `MPApiHelper` before the POST. After the POST, the reply handler runs on the main dispatcher.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The POST runs on the caller's dispatcher; only the handlers run on `Dispatchers.Main`.
 */
suspend fun runCaptureTransaction(tipModel: MPTransactionObject, payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
    var request = MPPositiveWeblinkHelper.createPositiveWeblinkCaptureRequest(tipModel)
    if (request.serviceURl.isEmpty()){
        // Returns without calling `completion`, so the caller gets no callback.
        return
    }
    var reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request.toJsonString())
    // The same `timeoutInterval` is passed for both timeout arguments.
    MPApiHelper.setApiService(
        RetrofitUtil.createUnformattedApiServiceUnsafe(
            request.serviceURl,
            request.timeoutInterval,
            request.timeoutInterval
        )
    )
    var resul = MPApiHelper.createPositiveWeblinkCommonPOSTRequest(request)
    // Any result other than Success or Error falls to the `else` branch and `completion` is never
    // called.
    when (resul){

        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                createCaptureFromUti(resul, request, reqLogObject, completion)
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                handleCaptureError(resul, reqLogObject, completion)
            }
        }
        else -> { UseCaseResult.Empty }
    }
}
