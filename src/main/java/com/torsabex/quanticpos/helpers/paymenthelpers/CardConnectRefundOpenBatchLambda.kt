/*
 * Sends a CardConnect refund against the open batch and hands the result to the success or error
 * handler on the main thread. The request is built from the parent transaction's reference and
 * auth code, and the API service is pointed at the gateway URL. The request is logged before the
 * call, so both handlers can attach the response to the same log entry.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CardConnectRefundOpenBatchLambda(
    private val amnt: Double,
    private val model: MPTransactionObject,
    private val completion: MPErrorCompletionBlock
) {
    suspend fun invoke() {
        // A missing parent transaction reference or auth code is sent as an empty string rather
        // than stopping the request.
        val request = MPCardConnectHelper.cardConnectRefundInOpenBatchRequest(
            amnt,
            model.parentObject?.transaction?.transactionRef ?: "",
            model.parentObject?.transactionDetail?.authCode ?: "",
            "",
            model.gtWayObject
        )
        // The URL must be set before the service is created from it; a missing gateway gives an
        // empty URL.
        request.serviceURl = model.gtWayObject?.gateWayURL ?: ""
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(request.serviceURl))

        val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(model, request)
        // Result kinds other than Success and Error fall through the empty branch, and completion
        // is not called for them.
        when (val result = MPApiHelper.cardConnectRefundInOpenBatchRequest(request)) {
            is UseCaseResult.Success -> withContext(Dispatchers.Main) {
                CardConnectRefundOpenBatchSuccessLambda(result, reqLogObject, model, completion).invoke()
            }
            is UseCaseResult.Error -> withContext(Dispatchers.Main) {
                CardConnectRefundOpenBatchErrorLambda(result, reqLogObject, completion).invoke()
            }
            else -> {
            }
        }
    }
}
