/*
 * Sends a pre-authorization to a payment host in two variants of one shape: runPreAuthRequest
 * builds the request with MPAMPAgentHelper, and doCodeToCreatePreAuth builds it with
 * MPQuestHelper. Each variant logs the request and repoints the shared MPApiHelper service at the
 * request's URL with its timeouts. It then copies the request into the held transaction document
 * and saves it. Finally it awaits the API call and switches to the main dispatcher to pass the
 * result to a success or error handler, which calls completion.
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun runPreAuthRequest(callLastTransaction: Boolean,
                                      payReqObject: MPPaymentRequestObject,
                                      transRequest: Ref.ObjectRef<CBTransactionRequest?>,
                                      completion: (resul: Any?, err: MPError?) -> Unit){
    // Short wait when a last-transaction call was requested
    if (callLastTransaction){
        // Suspends for 1000 ms without blocking the thread.
        delay(1000)
    }

    val request = MPAMPAgentHelper.createAMPPreAuthRequest(payReqObject)
    // An empty service URL ends the call silently: nothing is logged, no request is sent and
    // completion is never invoked.
    if (request.serviceURl.isEmpty()) { return }

    //Save Transaction Request Logs
    val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, toJsonString(request))

    // Save request for Transaction (Couchbase Backup)
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl, request.timeoutInterval, request.timeoutInterval, request.timeoutInterval)
    MPAMPAgentHelper.saveFileLog(request)
    // The request is logged into the document and the document is saved only if a transaction
    // document is held and the request converts to a map.
    transRequest.element?.let {
        val reqObject = MPUtility.convertToHashMap(request)
        reqObject?.let {req ->
            MPAMPAgentHelper.createTransactionRequestLog(req, it)
            CouchbaseDBHelper.saveTransactionRequestDocument(it)
        }
    }

     // Success and Error are each handled on Dispatchers.Main, and any other UseCaseResult variant
     // is dropped with no completion call. The success handler receives the current document,
     // while the error handler receives the Ref itself.
     when (val result = MPApiHelper.createAMPPreAuthRequest(request.requestParams)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                handlePreAuthSuccess(result, payReqObject, transRequest.element, reqLogObject, completion, request)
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

/**
 * Makes a pre-authorization API request.
 */
internal suspend fun doCodeToCreatePreAuth(
    callLastTransaction: Boolean,
    payReqObject: MPPaymentRequestObject,
    transRequest: Ref.ObjectRef<CBTransactionRequest?>,
    completion: (Any?, MPError?) -> Unit,
) {
    if (callLastTransaction)
        delay(1000)

    // Same flow as runPreAuthRequest, but the request is built by MPQuestHelper, sent with
    // clearentTransactionRequest, and has no file-log step.
    val pr = MPQuestHelper.createQuestPreAuthRequest(payReqObject)

    if (pr.serviceURl.isEmpty()) {
        return
    }
    val reqLogObject =
        MPDeviceLogManager.createTransactionRequestLoging(payReqObject, pr.toJsonString())
    MPApiHelper.setApiService(
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            pr.serviceURl,
            pr.timeoutInterval,
            pr.timeoutInterval
        )
    )

    transRequest.element?.let { trasReq ->
        MPUtility.convertToHashMap(pr)?.let { req ->
            MPQuestHelper.createTransactionRequestLog(req, trasReq)
            CouchbaseDBHelper.saveTransactionRequestDocument(trasReq)
        }
    }

    when (val result = MPApiHelper.clearentTransactionRequest(pr)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                preAuthSuccess(result, payReqObject, transRequest.element, reqLogObject, completion)
            }
        }
        is UseCaseResult.Error -> {
            // Only the error path clears the in-transaction flag here, and it does so before
            // switching to the main dispatcher.
            MPPaxHelperManager.setInTransactionMode(false)
            withContext(Dispatchers.Main) {
                handlePreAuthFailure(result, transRequest, reqLogObject, completion, payReqObject)
            }
        }
        else -> {}
    }
}
