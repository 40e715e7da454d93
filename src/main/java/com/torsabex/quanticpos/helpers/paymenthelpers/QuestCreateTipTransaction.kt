/*
 * Sends a tip adjustment for an existing transaction and hands the outcome to the tip success or
 * failure handler on the main thread. The adjust request is built from tipModel, logged through
 * MPDeviceLogManager and MPQuestHelper, and sent through MPApiHelper after its API service is
 * rebuilt for the request's URL.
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

internal suspend fun tipTransactionTask(tipModel: MPTransactionObject, payRequestObject: MPPaymentRequestObject, completion:(Any?,MPError?) -> Unit) {
    val request = MPQuestHelper.createQuestAdjustRequest(tipModel)
    // With no service URL the function returns without calling completion, so the caller gets no
    // result.
    if (request.serviceURl.isEmpty()) return

    val reqObject = MPDeviceLogManager.createTransactionRequestLoging(payRequestObject,request.toJsonString())

    // The same timeout interval is passed for both timeout arguments.
    MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl, request.timeoutInterval, request.timeoutInterval))
    MPQuestHelper.saveFileLog(request)

    val response = MPApiHelper.clearentAdjustTransactionRequest(request)

    when (response) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                handleTipSuccess(response, reqObject, completion)
            }
        }

        is UseCaseResult.Error -> {
            MPPaxHelperManager.setInTransactionMode(false)
            withContext(Dispatchers.Main) {
                handleTipFailure(response, reqObject, completion)
            }
        }

        is UseCaseResult.Empty -> {

        }
        else -> {}
    }
}
