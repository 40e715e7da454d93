/*
 * Sends a refund request to the endpoint in request, logs the response or the parsed error, and
 * reports the outcome through completion on the main thread. It installs a fresh API service on
 * MPApiHelper and raises the MPDejavooHelper transaction-status flag before the call, lowering it
 * as soon as a success or error result comes back. A success is passed on only if MPDejavooHelper
 * judges it approved.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Execute refund request
 */
internal suspend fun runRefundRequest(
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    completion: (response: Any?, error: MPError?) -> Unit
) {
    
    val apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
        request.serviceURl,
        request.timeoutInterval,
        request.timeoutInterval
    )
    MPApiHelper.setApiService(apiService)
    
    MPDejavooHelper.changeransactionStatusApi(true)
    
    when (val result = MPApiHelper.requestCommonDejavoo(request)) {
        is UseCaseResult.Success -> {
            MPDejavooHelper.changeransactionStatusApi(false)
            withContext(Dispatchers.Main) {
                val response = result.data
                MPDeviceLogManager.createTransactionResponseLoging(response, reqLogObject, error = null)
                // first tells whether the refund was approved; on a decline, the MPError in second
                // reaches completion only when it has a display message.
                val isApproved = MPDejavooHelper.isDejavooTransactionApproved(response)
                if (isApproved.first) {
                    completion(response, null)
                } else {
                    if (isApproved.second?.displayMessage != null) {
                        completion(null, isApproved.second)
                    }
                }

            }
        }

        is UseCaseResult.Error -> {
            MPDejavooHelper.changeransactionStatusApi(false)
            withContext(Dispatchers.Main) {

                // Here errors.first goes into the log as the error itself and is wrapped in
                // MPError only for completion, while errors.third is logged as the response.
                val errors = MPDejavooHelper.parseErrorMessage(result.exception)
                MPDeviceLogManager.createTransactionResponseLoging(
                    errors.third,
                    reqLogObject,
                    error = errors.first
                )
                completion(null, MPError(errors.first))
            }
        }

        is UseCaseResult.Empty -> {}
        else -> {}
    }
}
