/*
 * Sends a batch-close request for the given gateway, logs it, and passes the HTTP result to the
 * success or failure handler on the main thread. The request is built first, and its URL and
 * timeout set up the shared API service before the call is made. Only the Success and Error
 * results reach completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MPAMPAgentHelper.closeBatch(
    gateway: CBPaymentGateway,
    payReqObject: MPPaymentRequestObject,
    completion: (Any?, MPError?) -> Unit
) {
    val request = createAMPBatchCloseRequest(gateway)
    // With an empty service URL the function returns early, and completion is never called.
    if (request.serviceURl.isEmpty()) return

    val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(
        payReqObject, request.toJsonString()
    )

    // Reassigns the shared MPApiHelper.apiService for this request's URL, passing the request
    // timeout as both timeout arguments, before the call below.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
        request.serviceURl, request.timeoutInterval, request.timeoutInterval
    )
    saveFileLog(request)

    when (val result = MPApiHelper.createAMPBatchCloseRequest(request.requestParams)) {
        is UseCaseResult.Success -> {
            // Both handlers run on Dispatchers.Main because they end by hiding the loader.
            withContext(Dispatchers.Main) {
                handleCloseBatchSuccess(result, request, reqLogObject, completion)
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                handleCloseBatchFailure(result, reqLogObject, completion)
            }
        }
        // Empty and any other result end the flow with no callback and no logging.
        UseCaseResult.Empty -> Unit
        else -> {}
    }
}
