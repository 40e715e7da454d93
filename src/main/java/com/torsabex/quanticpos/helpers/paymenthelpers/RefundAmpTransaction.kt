/*
 * Sends a refund for an AMP transaction over HTTP. It builds the request from the transaction,
 * logs it, and points the shared MPApiHelper.apiService at the request's URL. It then passes the
 * outcome to refundSuccess or refundError on the main thread. The API service is replaced on every
 * call, so it must be set before MPApiHelper.createAMPRefundRequest runs.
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

suspend fun MPAMPAgentHelper.refundAmpTransaction(
    model: MPTransactionObject,
    payReqObject: MPPaymentRequestObject,
    completion: (Any?, MPError?) -> Unit
) {

    val request = MPAMPAgentHelper.createAMPRefundRequest(model)
    // An empty service URL returns at once, with no log entry, no network call and no completion
    // callback.
    if (request.serviceURl.isEmpty()) {
        return
    }

    val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request.toJsonString())

    MPApiHelper.apiService =
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            request.serviceURl,
            request.timeoutInterval,
            request.timeoutInterval
        )

    MPAMPAgentHelper.saveFileLog(request)
    // refID is set before the call, so it is on payReqObject whether the refund succeeds or fails.
    payReqObject.refID = request.userDefinedData

    when (val result = MPApiHelper.createAMPRefundRequest(request.requestParams)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main){
                refundSuccess(result, request, reqLogObject, payReqObject, completion)
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main){
                refundError(result, reqLogObject, payReqObject, request, completion)
            }
        }

        is UseCaseResult.Empty -> {

        }
        else -> {}
    }
}
