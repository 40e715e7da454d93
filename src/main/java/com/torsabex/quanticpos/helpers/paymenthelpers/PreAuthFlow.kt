/*
 * Sends a pre-authorization request and routes its outcome to a success or error handler. It
 * builds the request from the payment request, logs it and points the shared MPApiHelper at the
 * request's service URL before posting. If a transaction request is held, that request is also
 * logged and saved to Couchbase. Success and error results are handled on Dispatchers.Main.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
internal suspend fun preAuthFlow(payReqObject: MPPaymentRequestObject,
                        transRequest: Ref.ObjectRef<CBTransactionRequest?>,
                        completion: (result: Any?, error: MPError?) -> Unit) {

    val request = MPPositiveWeblinkHelper.createPositveWeblinkPreAuthRequest(payReqObject)

    // With no service URL the flow stops here, before logging or posting, and completion is never
    // called.
    if(request.serviceURl.isEmpty())
        return

    val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request.toJsonString())

    val apiService = RetrofitUtil.createUnformattedApiServiceUnsafe(request.serviceURl)
    // This is set before the POST below, which is sent through MPApiHelper.
    MPApiHelper.setApiService(apiService = apiService)

    // Logging and saving happen only when a transaction request exists and the request converts to
    // a non-null map.
    transRequest.element?.let {
        val obj = MPUtility.convertToHashMap(request)
        if (obj != null) {
            MPPositiveWeblinkHelper.createTransactionRequestLog(obj, it)
            CouchbaseDBHelper.saveTransactionRequestDocument(transRequest = it)
        }
    }

    // For an Empty or any other result nothing is done, so completion is not called.
    when(val result = MPApiHelper.createPositiveWeblinkCommonPOSTRequest(requestObject = request)){
        is UseCaseResult.Success -> withContext(Dispatchers.Main){
            preAuthSuccessHandler(result = result,request = request,transRequest = transRequest.element,reqLogObject = reqLogObject,payReqObject = payReqObject,completion = completion)
        }
        is UseCaseResult.Error -> {
            // On error, transaction mode is cleared before the switch to the main thread.
            MPPaxHelperManager.setInTransactionMode(value = false)

            withContext(Dispatchers.Main) {
                preAuthErrorHandler(result = result,transRequest = transRequest,reqLogObject = reqLogObject,completion = completion,payReqObject = payReqObject)
            }
        }
        is UseCaseResult.Empty -> {

        }
        else -> {}
    }

}
