/*
 * Sends a tip adjustment for an existing transaction to a terminal service and reports the parsed
 * outcome. The request model built from the tip transaction supplies both the service address,
 * which becomes the API base URL, and the parameters for the call. A request log entry is made up
 * front and paired with a response log entry on each reported outcome. When the terminal answers
 * with connection code 0, the transaction result is fetched through a callback and parsed before
 * completion receives it, with UI work kept on the main dispatcher.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Suspends on the network call; payRequestObject is used only to build the request log entry.
 */
suspend fun sendTipAdjustment(tipModel: MPTransactionObject, payRequestObject: MPPaymentRequestObject, completion: ErrorCompletion) {

    val requestModel = MPAMPAgentHelper.createAMPTipAdjustRequest(tipModel)
    // An empty service URL leaves nowhere to send the request, so the function returns before any
    // logging or API call.
    if (requestModel.serviceURl.isEmpty()){
        return
    }
    val requestLogs =
        MPDeviceLogManager.createTransactionRequestLoging(payRequestObject, request = requestModel.toJsonString())

    val baseURL = requestModel.serviceURl
    // Replaces the shared API service with one aimed at this request's URL, so it has to run
    // before the request below is sent.
    MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(baseUrl = baseURL))

    MPAMPAgentHelper.saveFileLog(requestModel)

    when (val result = MPApiHelper.createAMPTipAdjustRequest(requestModel.requestParams)) {
        is UseCaseResult.Success -> {
            // Logging, dialogs and completion touch the UI, so the response is handled on the main
            // dispatcher.
            withContext(Dispatchers.Main) {
                MPAMPAgentHelper.saveFileLog(result.data)
                // Only a successful terminal connection (code 0) goes on to fetch the transaction result
                if (result.data["ecrConnectResponseCode"]?.fromAnyToInt() == 0){
                    // The callback may arrive outside this coroutine, so its handling is
                    // relaunched on Main in a new scope.
                    MPAMPAgentHelper.getTransactionResult(requestModel, callback = { res, err ->
                        CoroutineScope(Dispatchers.Main).launch {
                            if (err != null || res == null) {
                                // A missing or empty message is logged and toasted as "Failed.";
                                // otherwise that message is logged and shown in a dialog.
                                if (err?.displayMessage.isNullOrEmpty()) {
                                    MPDeviceLogManager.createTransactionResponseLoging(res, requestLogs, error = MPError("Failed."))
                                    QMessage.showToast("Failed.")
                                } else {
                                    MPDeviceLogManager.createTransactionResponseLoging(res, requestLogs, error = MPError(err?.displayMessage ?: ""))
                                    MPDialogManager.showSmallMessageDialog(message = err?.displayMessage ?: "")
                                }
                            } else {
                                // The response log records the parse error, or null on success,
                                // and the caller's completion then gets the same parsed result and
                                // error.
                                MPAMPAgentHelper.parseCommonResponse(
                                    resultMap = res,
                                    completion = { parsed, parseError ->
                                        if (parseError == null) {
                                            MPDeviceLogManager.createTransactionResponseLoging(
                                                parsed, requestLogs, error = null)
                                        } else {
                                            MPDeviceLogManager.createTransactionResponseLoging(
                                                parsed, requestLogs, error = parseError)
                                        }
                                        completion(parsed, parseError)
                                    }, previousRequest = null)
                            }
                            // Runs after either branch, hiding the loader inside the relaunched
                            // coroutine.
                            QMessage.hideLoader()
                        }
                    })
                }
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                MPAMPAgentHelper.saveFileLog(result)
                // The failure is logged and reported with the exception message, or an empty
                // message when the exception has none.
                MPDeviceLogManager.createTransactionResponseLoging(result, requestLogs, error = MPError(result.exception.message ?: ""))
                completion(null, MPError(result.exception.message ?: ""))
                QMessage.hideLoader()
            }
        }
        else -> {}
    }
}
