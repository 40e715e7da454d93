/*
 * Sends a card pre-authorization to the AMP cloud and settles the answer on the main thread. The
 * entry function builds and logs the request, then routes a success to ampCloudPreAuthSuccess and
 * an error to ampCloudPreAuthError. ampCloudPreAuthSuccess passes a returned command ID on to the
 * status poll. Both refusal paths end in ampCloudPreAuthFailed, which logs the response, marks the
 * caller's transaction request document and calls completion. The request log map made at the
 * start travels down every path so that the response log pairs with it.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import retrofit2.HttpException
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
    // The shared apiService is rebuilt for this request's service URL before the API call below,
    // so this step must stay ahead of that call.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl)
    val map = MPDeviceLogManager.createTransactionRequestLoging(
        payReqObject,
        MPUtility.convertToHashMap(request)
    )
    // The request's userDefinedData becomes the payment's reference ID before the call is made.
    payReqObject.refID = request.userDefinedData
    val result = MPApiHelper.createAMPCloudPreAuthRequest(request.requestParams, request.pathUrl)

    when (result) {
        is UseCaseResult.Success -> {
            // Result handling switches to the main thread, so completion and the loader calls run
            // there.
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

// The cloud takes the pre-auth as a command ({canReload, result: {commandId}}); its status is then
// polled under that command ID. Any other answer fails with the cloud's message.
private fun ampCloudPreAuthSuccess(
    result: UseCaseResult.Success<HashMap<String, Any>>,
    payReqObject: MPPaymentRequestObject,
    transRequest: Ref.ObjectRef<CBTransactionRequest?>,
    requestLog: HashMap<String, Any>,
    completion: (result: Any?, error: MPError?) -> Unit,
    request: MPServiceRequest
) {
    val commandID = MPAMPHelper.parseCommandID((result.data["result"] as? Map<*, *>)?.get("commandId"))
    // Polling needs a real Boolean true for canReload; a string "true" or a missing key falls
    // through to the failure path, as does an empty command ID.
    if (result.data["canReload"] == true && !commandID.isNullOrEmpty()) {
        payReqObject.ampCommandID = commandID
        MPAMPHelper.doCodeToExecuteAMPCloudPreAuthStatusCall(payReqObject, requestLog, completion)
        return
    }
    // A missing or non-string message falls back to "Api Response Error.".
    val error = MPError(result.data["message"] as? String ?: "Api Response Error.")
    ampCloudPreAuthFailed(error, transRequest, requestLog, completion)
}

// A failed call: logged, the request document marked failed (3), the error handed on.
private fun ampCloudPreAuthError(
    result: UseCaseResult.Error,
    transRequest: Ref.ObjectRef<CBTransactionRequest?>,
    payReqObject: MPPaymentRequestObject,
    completion: (result: Any?, error: MPError?) -> Unit,
    requestLog: HashMap<String, Any>
) {
    val errorMap = if (result.exception is HttpException) MPUtility.getHashMapFromError(result.exception) else null
    // The message is taken from the HTTP error body when that message is non-empty; otherwise it
    // is the exception's message, and failing that an empty string.
    val message = (errorMap?.get("message") as? String).takeUnless { it.isNullOrEmpty() } ?: result.exception.message ?: ""
    ampCloudPreAuthFailed(MPError(message), transRequest, requestLog, completion)
}

private fun ampCloudPreAuthFailed(
    error: MPError,
    transRequest: Ref.ObjectRef<CBTransactionRequest?>,
    requestLog: HashMap<String, Any>,
    completion: (result: Any?, error: MPError?) -> Unit
) {
    MPDeviceLogManager.createTransactionResponseLoging(null, requestLog, error = error)
    // With no transaction request held, nothing is saved, but the error is still logged and
    // reported.
    transRequest.element?.let {
        it.progressStatus = 3
        CouchbaseDBHelper.saveTransactionRequestDocument(it)
    }
    // The caller is told of the failure before the loader is hidden.
    completion(null, error)
    QMessage.hideLoader()
}

