/*
 * Sends an AMP flush request for a payment gateway and reports the outcome through a callback.
 * MPAMPHelper builds the request, which supplies the base URL, the timeout, the path and the
 * parameters. When the response has canReload true and a non-empty command id, control passes to
 * the transaction status call. The completion then fires from that call's callback, after the
 * response is logged against the request log. Otherwise the completion gets an MPError, built from
 * a response or exception message when one is present.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun flushAMPCode(gateway: CBPaymentGateway, completion: (Any?, MPError?) -> Unit) {
    val request = MPAMPHelper.createAMPFlushRequest(gateway)
    // Reassigned on every flush and before the request below, so the shared MPApiHelper service
    // points at this request's serviceURl; the one timeout value is used for both timeout
    // arguments.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl, request.timeoutInterval, request.timeoutInterval)
    // This log map later gets the command id and is paired with the status response when it is
    // logged.
    val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(gateway, request)
    when (val result = MPApiHelper.createAMPCloudCommonRequest(request.requestParams, request.pathUrl)) {
        is UseCaseResult.Success -> {
            // The callback and dialog run on the main thread; the coroutine suspends until this
            // block finishes.
            withContext(Dispatchers.Main) {
                val responseData = result.data as HashMap<*, *>
                val canReload = responseData["canReload"] as? Boolean
                // A null or false canReload, a missing result map or a blank command id all fall
                // through to the message handling below.
                if (canReload == true) {
                    val resultNew = responseData["result"] as? LinkedTreeMap<*, *>
                    if (resultNew != null) {
                        // A command id in the response means the transaction status has to be polled
                        if (!MPAMPHelper.parseCommandID((resultNew as LinkedTreeMap<String, Any?>)["commandId"]).isNullOrEmpty()){
                            val ampCommandID = MPAMPHelper.parseCommandID((resultNew as LinkedTreeMap<String, Any?>)["commandId"])
                            val transactionObject = MPTransactionObject()
                            // Cannot be null here, because the check above rejected null or empty
                            // ids.
                            transactionObject.ampCommandID = ampCommandID!!
                            transactionObject.gtWayObject = gateway
                            reqLogObject["ampCommandID"] = ampCommandID
                            // Completion waits for the status call's callback, which logs the
                            // status response with the request log before passing it on.
                            MPAMPHelper.doCodeToExecuteAMPTrransactionStatusCall(transactionObject, { responseLogObject, error ->
                                MPDeviceLogManager.createTransactionResponseLoging(responseLogObject, reqLogObject, null, error)
                                completion(responseLogObject, error)
                            })
                            // Leaves only the main-thread block and skips the message branch;
                            // nothing follows the when, so the function ends.
                            return@withContext
                        }
                    }
                }
                // A string message is shown to the user in a dialog and also returned as the
                // error; any other response gets a fixed generic error.
                if ((responseData["message"] as? String) != null){
                    val message = responseData["message"] as String
                    MPDialogManager.showSmallMessageDialog(message = message)
                    val mpError = MPError(responseData["message"] as String)
                    completion(null, mpError)
                }else{
                    val mpError = MPError("Api Response Error.")
                    completion(null, mpError)
                }
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                val exception = result.exception
                // Only HTTP errors have a body parsed into a map; other exceptions use their own
                // message, or an empty string.
                val errorResponse = if (exception is HttpException) {
                    MPUtility.getHashMapFromError(exception)
                } else null
                var message = exception.message ?: ""
                // A non-empty "message" in the body replaces the exception text; an empty one is
                // ignored.
                if (errorResponse != null && !(errorResponse["message"] as? String).isNullOrEmpty()) {
                    message = errorResponse["message"] as String
                }
                val mpError = MPError(message)
                completion(null, mpError)
                // On this path the loader is hidden after the completion runs.
                QMessage.hideLoader()
            }
        }

        is UseCaseResult.Empty -> {}
        else -> {}
    }
}
