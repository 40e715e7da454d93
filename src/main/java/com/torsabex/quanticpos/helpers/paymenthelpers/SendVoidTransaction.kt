/*
 * Starts a network void. It builds the void request from the transaction, logs it, and points
 * MPApiHelper at the request's service URL and timeout. It then sends the request and routes the
 * result on the main thread: Success to handleVoidSuccess, Error to handleVoidError.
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

suspend fun sendVoidTransaction(
    model: MPTransactionObject,
    payReqObject: MPPaymentRequestObject,
    completion:  (Any?, MPError?) -> Unit
){
    val request = MPAMPAgentHelper.createAMPVoidRequest(model)
    // An empty service URL ends the void without a log entry or any completion call.
    if (request.serviceURl.isEmpty()){
        return
    }
    var reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request.toJsonString())
    // The API service is rebuilt for each void, passing timeoutInterval for both timeout
    // arguments; this must happen before the send below uses it.
    MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl, request.timeoutInterval, request.timeoutInterval))
    MPAMPAgentHelper.saveFileLog(request)
    when (val resul = MPApiHelper.createAMPVoidRequest(request.requestParams)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                handleVoidSuccess(resul, request, reqLogObject, completion)
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                handleVoidError(resul, reqLogObject, completion)
            }
        }
        // Empty and any other result end silently, with no completion call, no response log and no
        // change to the loader.
        UseCaseResult.Empty -> {}
        else -> {}
    }
}
