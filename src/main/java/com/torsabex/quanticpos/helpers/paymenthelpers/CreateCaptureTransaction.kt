/*
 * Sends a capture request for a tip transaction to the payment agent over HTTP, checks that the
 * agent reports an ecrConnectResponseCode of 0, then fetches the transaction result, parses it and
 * passes the data to completion. Every branch that reaches a response or an error logs it against
 * the request log built before the call. When fetching the result fails, the caller is told
 * through a dialog or a toast instead of completion.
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

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun doCodeToCreateCaptureTransaction(tipModel: MPTransactionObject, payReqObject: MPPaymentRequestObject, completion: ((Any?, MPError?) -> Unit)) {
    val request = MPAMPAgentHelper.createAMPCaptureRequest(tipModel)
    // An empty service URL returns before any logging or network call, so completion is not
    // invoked and the loader is left untouched.
    if (request.serviceURl.isEmpty()) return

    val reqLogObject: HashMap<String, Any> = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request.toJsonString())

    // The API service is rebuilt for this request's URL, with the same timeout interval for both
    // timeout arguments, and installed on MPApiHelper because the call below goes through it.
    val apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl, request.timeoutInterval, request.timeoutInterval)
    MPApiHelper.setApiService(apiService)

    MPAMPAgentHelper.saveFileLog(request)
    when (val result = MPApiHelper.createAMPCaptureRequest(request.requestParams)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                val response: HashMap<String, Any> = result.data
                MPAMPAgentHelper.saveFileLog(response)
                // A missing code converts to null, which is not 0, so a response without the field
                // takes the failure branch.
                val ecrConnectResponseCode = (response["ecrConnectResponseCode"]?.fromAnyToInt()) == 0
                if (ecrConnectResponseCode) {
                    MPAMPAgentHelper.getTransactionResult(request) { resul, error ->
                        CoroutineScope(Dispatchers.Main).launch {
                            if (error == null && resul != null) {
                                MPAMPAgentHelper.parseCommonResponse(resul, { data, error ->
                                    if (error == null) MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject, error = null)
                                    else MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject, error = error)
                                    completion(data, error)
                                }, null)
                            } else if (error?.displayMessage?.isEmpty() == false) {
                                MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject, error = MPError(error?.displayMessage ?: ""))
                                MPDialogManager.showSmallMessageDialog(title = (error?.displayMessage ?: ""))
                            } else {
                                MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject, error = MPError("Failed."))
                                QMessage.showToast("Failed.")
                            }
                            QMessage.hideLoader()
                        }
                    }
                } else {
                    MPDeviceLogManager.createTransactionResponseLoging(response, reqLogObject, error = MPError("Failed."))
                    completion(null, MPError("Failed."))
                    QMessage.hideLoader()
                }
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                val error = result.exception
                // The log falls back to "Api Error" when the exception has no message, while
                // completion gets an empty message in that case.
                MPDeviceLogManager.createTransactionResponseLoging(result, reqLogObject, error = MPError(result.exception.message ?: "Api Error"))
                MPAMPAgentHelper.saveFileLog(error)
                completion(null, MPError(result.exception.message ?: ""))
                QMessage.hideLoader()
            }
        }
        is UseCaseResult.Empty -> { }
        else -> {}
    }
}
