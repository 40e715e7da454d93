package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MPAMPHelper.ampCloudPreAuth(
    payReqObject: MPPaymentRequestObject,
    transRequest: Ref.ObjectRef<CBTransactionRequest?>,
    completion: (result: Any?, error: MPError?) -> Unit
) {
    val request = MPAMPHelper.createAMPPreAuthCloudRequest(payReqObject)
    // Replaces the shared MPApiHelper.apiService with one built for this request's service URL;
    // this must happen before the request below, which passes only a path.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl)
    val map = MPDeviceLogManager.createTransactionRequestLoging(
        payReqObject,
        MPUtility.convertToHashMap(request)
    )
    // refID is copied from userDefinedData before sending, so payReqObject already carries it when
    // either handler runs.
    payReqObject.refID = request.userDefinedData
    val result = MPApiHelper.createAMPCloudPreAuthRequest(request.requestParams, request.pathUrl)

    when (result) {
        is UseCaseResult.Success -> {
            // Both handlers run on the main thread, so completion is invoked there.
            withContext(Dispatchers.Main) {
                ampCloudPreAuthSuccess(
                    result,
                    payReqObject,
                    transRequest,
                    map,
                    completion,
                    request
                )
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                ampCloudPreAuthError(result, transRequest, payReqObject, completion, map)
            }

        }

        is UseCaseResult.Empty -> {
        }
        else -> {}
    }
}
