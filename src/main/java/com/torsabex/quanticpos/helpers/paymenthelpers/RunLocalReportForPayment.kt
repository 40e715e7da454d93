/*
 * Sends a local report request for a payment and routes its outcome to a success or error handler
 * on the main thread. The transaction-status flag on MPDejavooHelper is raised before the call and
 * lowered once a success or error result arrives, before the dispatcher switch.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runLocalReportForPayment(
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    payReqObject: MPPaymentRequestObject,
    previousRequest: CBTransactionRequest,
    completion: (value: Any?, error: MPError?) -> Unit
) {
    // request.timeoutInterval is passed for both timeout arguments.
    val apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
        request.serviceURl,
        request.timeoutInterval,
        request.timeoutInterval
    )
    // Installed on MPApiHelper before the request is sent; requestCommonDejavoo receives only the
    // request itself.
    MPApiHelper.setApiService(apiService)
    MPDejavooHelper.changeransactionStatusApi(true)
    when (val result = MPApiHelper.requestCommonDejavoo(request)) {
        is UseCaseResult.Success -> {
            MPDejavooHelper.changeransactionStatusApi(false)
            // The handlers and completion run on the main dispatcher, while the network call above
            // runs in the caller's context.
            withContext(Dispatchers.Main) {
                handleLocalReportResponse(result, reqLogObject, payReqObject, previousRequest, completion)
            }
        }

        is UseCaseResult.Error -> {
            MPDejavooHelper.changeransactionStatusApi(false)
            withContext(Dispatchers.Main) {
                handleLocalReportError(result, previousRequest, reqLogObject, completion)
            }
        }

        is UseCaseResult.Empty -> {
            // No response
        }
        else -> {}
    }
}
