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
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Builds, logs and sends the AMP pre-auth request, then passes the result to the success or error
 * handler on the main thread.
 */
internal suspend fun runPreAuthRequest(callLastTransaction: Boolean,
                                      payReqObject: MPPaymentRequestObject,
                                      transRequest: Ref.ObjectRef<CBTransactionRequest?>,
                                      completion: (resul: Any?, err: MPError?) -> Unit){
    // Short wait when a last-transaction call was requested
    if (callLastTransaction){
        delay(1000)
    }

    val request = MPAMPAgentHelper.createAMPPreAuthRequest(payReqObject)
    // An empty service URL returns silently. Completion is not called and the loader is not hidden
    // here.
    if (request.serviceURl.isEmpty()) { return }

    //Save Transaction Request Logs
    val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, toJsonString(request))

    // Save request for Transaction (Couchbase Backup)
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl, request.timeoutInterval, request.timeoutInterval, request.timeoutInterval)
    // The request is logged and saved before it is sent, so a record exists even if the call never
    // returns.
    MPAMPAgentHelper.saveFileLog(request)
    transRequest.element?.let {
        val reqObject = MPUtility.convertToHashMap(request)
        reqObject?.let {req ->
            MPAMPAgentHelper.createTransactionRequestLog(req, it)
            CouchbaseDBHelper.saveTransactionRequestDocument(it)
        }
    }

     // The shared apiService was rebuilt above with this request's URL and timeouts, so this call
     // must come after that. Any result other than Success or Error calls no completion.
     when (val result = MPApiHelper.createAMPPreAuthRequest(request.requestParams)) {
        is UseCaseResult.Success -> {
            // The handlers hide the loader and call completion, so they run on Main.
            withContext(Dispatchers.Main) {
                handlePreAuthSuccess(result, request, transRequest, reqLogObject, payReqObject, completion)
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                handlePreAuthError(result, payReqObject, transRequest, reqLogObject, completion)
            }
        }
         else -> {}
     }
}
