/*
 * Runs the batch-close request for open pre-auths. It logs the request and sets MPApiHelper's
 * service to one built for the request's URL and timeout. It then sends request.requestParams and
 * switches to the main dispatcher to pass the result to the success or error handler. The
 * completion callback is handed down unchanged, and those handlers are the ones that call it.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runAllOpenPreAuthDetail(payReqObject: MPPaymentRequestObject, request: MPServiceRequest, completion: (Any?, MPError?) -> Unit) {
    // The returned log object is passed to every later step, so each response log is tied to this
    // request.
    val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request.toJsonString())
    // The same timeoutInterval is used for both timeout arguments.
    val apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl, request.timeoutInterval, request.timeoutInterval)
    MPApiHelper.setApiService(apiService)

    // This suspending call runs on the caller's dispatcher; only the handlers are moved to Main.
    val resultkp = MPApiHelper.createAMPBatchCloseRequest(request.requestParams)
    if (resultkp is UseCaseResult.Success) {
        withContext(Dispatchers.Main) {
            handleBatchCloseSuccess(resultkp, request, reqLogObject, completion)
        }
    } else if (resultkp is UseCaseResult.Error) {
        withContext(Dispatchers.Main) {
            handleBatchCloseError(resultkp, reqLogObject, completion)
        }
    } else {
        // For any other result neither handler runs, so completion is not called.
        UseCaseResult.Empty
    }
}
