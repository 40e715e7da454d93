/*
 * Sends a CardConnect refund-in-close-batch request and routes the result to the success or error
 * handler on the Main dispatcher. An Empty result, or any other result type, never reaches the
 * completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cardConnectRefundCloseBatch(
    request: MPServiceRequest,
    reqLogObject: HashMap<String, Any?>,
    completion: (Any?, MPError?) -> Unit
) {
    // The network call runs in the caller's coroutine context, and only the handlers are switched
    // to Main.
    when (val result = MPApiHelper.cardConnectRefundInCloseBatchRequest(request)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                handleRefundCloseBatchSuccess(result, reqLogObject, completion)
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                handleRefundCloseBatchError(result, reqLogObject, completion)
            }
        }

        is UseCaseResult.Empty -> {
            // No action required
        }
        else -> {}
    }
}
