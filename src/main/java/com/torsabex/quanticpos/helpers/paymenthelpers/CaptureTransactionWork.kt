/*
 * Sends a cloud capture request for an MPTransactionObject and reports the outcome through the
 * completion callback on the main thread. MPAMPHelper builds the request, and the API service is
 * replaced with one built from that request's URL and timeout. A request log entry is created
 * before the call so that either outcome can attach its response to it. A success is handed whole
 * to MPAMPHelper, while a failure is turned into an MPError here.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun doCodeToCreateAMPCloudCaptureTransactionWork(
    model: MPTransactionObject,
    completion: completionBlock
) {
    val request = MPAMPHelper.createAMPCloudCaptureRequest(model)
    // The same timeoutInterval is passed for both timeout arguments of the new service.
    MPApiHelper.setApiService(
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            request.serviceURl, request.timeoutInterval, request.timeoutInterval,
        )
    )
    val reqLogObject =
        MPDeviceLogManager.createTransactionRequestLoging(model,request.toString())
    when (
        val result =
            MPApiHelper.createAMPCloudCaptureRequest(request.requestParams, request.pathUrl)
    ) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                MPAMPHelper.doCodeToCreateAMPCloudCaptureTransactionResult(result, model, reqLogObject, completion)
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                // A non-empty "message" field in an HTTP error body replaces the exception's own
                // text. For example, a body of {"message":"Declined"} yields MPError("Declined"),
                // while a non-HTTP exception with a null message yields an empty message.
                var listOfDeniedMessages =
                    if (result.exception is HttpException) MPUtility.getHashMapFromError(result.exception) else null
                var errorMessage = result.exception.message ?: ""
                if (!(listOfDeniedMessages?.get("message") as? String).isNullOrEmpty()) {
                    errorMessage = listOfDeniedMessages?.get("message") as String
                }

                MPDeviceLogManager.createTransactionResponseLoging(
                    result.exception,
                    reqLogObject
                )
                completion(null, MPError(errorMessage))
                QMessage.hideLoader()
            }
        }
        else -> UseCaseResult.Empty
    }
}
