/*
 * Sends an all-batch-detail request for a payment gateway and passes the outcome to the success or
 * error handler on the main dispatcher. It builds the request with MPAMPHelper, points MPApiHelper
 * at a service built from that request, and logs the request before making the call.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun requestAllBatchDetail(
    paymentGateWay: CBPaymentGateway,
    completion: (obj: Any?, error: MPError?) -> Unit
) {
    val request = MPAMPHelper.createAMPAllBatchDetail(paymentGateWay)
    // The service is set before the call below is made, and the one timeoutInterval is passed for
    // both timeout arguments.
    MPApiHelper.setApiService(
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            request.serviceURl,
            request.timeoutInterval,
            request.timeoutInterval
        )
    )
    // The request log is passed on to allBatchDetailSuccess.
    var requestLogData =
        com.torsabex.quanticpos.managers.MPDeviceLogManager.createTransactionRequestLoging(
            paymentGateWay,
            request
        )
    val result = MPApiHelper.createAMPCloudBatchCloseRequest(
        request.requestParams,
        request.pathUrl
    )
    if (result is UseCaseResult.Success) {
        // Both handlers run on Dispatchers.Main, so completion is called on the main thread.
        withContext(Dispatchers.Main) {
            val responseDic = result.data ?: mapOf<String, Any?>()
            allBatchDetailSuccess(result, paymentGateWay, requestLogData, completion)
        }
    } else if (result is UseCaseResult.Error) {
        withContext(Dispatchers.Main) {
            val responseDic = result.exception
            allBatchDetailError(result, completion)
        }
    } else if (result is UseCaseResult.Empty) {
    }
}
