/*
 * Sends a batch-close request for a payment gateway to the AMP cloud and reports the outcome
 * through a completion callback. ampCloudCloseBatch builds the request and its log entry, points
 * MPApiHelper at the request's service URL and timeout, and awaits the call. It then switches to
 * the main dispatcher and hands the result to the success or error handler. Both handlers log the
 * response against the request log and call completion, but the success handler may defer
 * completion to a status poll.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ampCloudCloseBatch(gateway: CBPaymentGateway?, completion: (result: Any?, error: MPError?) -> Unit) {
    // Create Request
    val requestObject = MPAMPHelper.createAMPCloudBatchCloseRequest(gateway)

    // request log object for device logs
    val objectLoging = MPDeviceLogManager.createTransactionRequestLoging(gateway, requestObject)
    // The service has to be set before the call below uses it; the same timeoutInterval is passed
    // for both timeout arguments.
    MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            requestObject.serviceURl, requestObject.timeoutInterval, requestObject.timeoutInterval))
    val result = MPApiHelper.createAMPCloudBatchCloseRequest(requestObject.requestParams, requestObject.pathUrl)
    // A result that is neither Success nor Error falls through, so completion is not called.
    if (result is UseCaseResult.Success) {
        withContext(Dispatchers.Main){
            ampCloudCloseBatchSuccess(result, gateway, objectLoging, completion)
        }
    } else if (result is UseCaseResult.Error) {
        withContext(Dispatchers.Main){
            ampCloudCloseBatchError(result, objectLoging, completion)
        }
    }
}

// The cloud takes the batch close as a command; its status is polled under the command ID.
private fun ampCloudCloseBatchSuccess(
    result: UseCaseResult.Success<HashMap<String, Any>>,
    gateway: CBPaymentGateway?,
    requestLog: HashMap<String, Any>,
    completion: (result: Any?, error: MPError?) -> Unit
) {
    // If "result" is missing or not a map, parseCommandID receives null.
    val commandID = MPAMPHelper.parseCommandID((result.data["result"] as? Map<*, *>)?.get("commandId"))
    // Both conditions must hold: a canReload of true with an empty commandId still goes to the
    // error path below.
    if (result.data["canReload"] == true && !commandID.isNullOrEmpty()) {
        val transactionObject = MPTransactionObject()
        transactionObject.ampCommandID = commandID
        transactionObject.gtWayObject = gateway
        // Logging and completion run inside the status callback, so the caller gets the polled
        // outcome rather than this first response.
        MPAMPHelper.doCodeToExecuteAMPTrransactionStatusCall(transactionObject, { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response, requestLog, error = error)
            completion(response, error)
        }, true)
        return
    }
    // The error falls back to "Api Response Error." when "message" is missing or not a String.
    val error = MPError(result.data["message"] as? String ?: "Api Response Error.")
    MPDeviceLogManager.createTransactionResponseLoging(result.data, requestLog, error = error)
    completion(null, error)
    // The loader is hidden only on this path and the transport-error path; the polling path
    // returns without hiding it.
    QMessage.hideLoader()
}

private fun ampCloudCloseBatchError(
    result: UseCaseResult.Error,
    requestLog: HashMap<String, Any>,
    completion: (result: Any?, error: MPError?) -> Unit
) {
    // An exception without a message yields an MPError with an empty string.
    val error = MPError(result.exception.message ?: "")
    MPDeviceLogManager.createTransactionResponseLoging(null, requestLog, error = error)
    completion(null, error)
    QMessage.hideLoader()
}

