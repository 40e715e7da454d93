/*
 * Sends a refund for a payment request and passes the result to the refund success or error
 * handler on the main thread. It follows the same build, log, rebuild-service and send order as
 * the tip adjustment, but uses createQuestRefundRequest and clearentTransactionRequest, and stores
 * the request's user-defined data on the payment request.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun questRefundTransaction(payReqObject: MPPaymentRequestObject, completion: (Any?,MPError?) -> Unit) {
    val request = MPQuestHelper.createQuestRefundRequest(payReqObject)
    // An empty service URL ends the call silently, and completion is never invoked.
    if (request.serviceURl.isEmpty()) return
    val reqObject = MPDeviceLogManager.createTransactionRequestLoging(payReqObject,request.toJsonString())

    MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl, request.timeoutInterval, request.timeoutInterval))
    MPQuestHelper.saveFileLog(request)
    // Writes into the caller's payReqObject after its log object has already been built.
    payReqObject.refID = request.userDefinedData

    val response = MPApiHelper.clearentTransactionRequest(request)

    when (response) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                questRefundTransactionSuccess(response, reqObject,completion)
            }
        }

        is UseCaseResult.Error -> {
            MPPaxHelperManager.setInTransactionMode(false)
            withContext(Dispatchers.Main) {
                questRefundTransactionError(response,reqObject, completion)
            }
        }

        is UseCaseResult.Empty -> {

        }
        else -> {}
    }
}
