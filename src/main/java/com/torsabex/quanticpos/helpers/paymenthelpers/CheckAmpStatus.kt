/*
 * Queries the status of a cloud pre-authorisation. It rebuilds the shared API service from the
 * request, runs the status command, and hands success or error to its handler on the main thread,
 * which reports through completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun checkAmpStatus(
    request: MPServiceRequest,
    previousRequest: CBTransactionRequest,
    completion: (Any?, MPError?) -> Unit,
    reqLogObject: HashMap<String, Any?>
) {
    // The same timeout value is passed for both timeout arguments.
    MPApiHelper.setApiService(
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            request.serviceURl,
            request.timeoutInterval,
            request.timeoutInterval
        )
    )
    val response = MPApiHelper.createAMPCloudPreAuthSmallStatusCommand()
    // A result other than Success or Error reaches neither handler, so completion is not called
    // for it.
    when (response) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) {
            handleAmpStatusSuccess(response, previousRequest, completion, reqLogObject)
        }
        is UseCaseResult.Error -> withContext(Dispatchers.Main) {
            handleAmpStatusError(response, previousRequest, completion)
        }
        else -> {}
    }
}
