/*
 * Closes a payment batch with a network request and reports the outcome through completion on the
 * main dispatcher. It logs the request, points the shared MPApiHelper.apiService at the request's
 * URL, then sends the batch close. A success with connection code 0 leads to fetching and parsing
 * the transaction result, and other outcomes are logged as failures. Each path that calls
 * completion also logs the response against the same request log object.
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
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun doCodeToGetAllBatchDetail(
    payReqObject: MPPaymentRequestObject, request: MPServiceRequest, completion: (Any?, MPError?) -> Unit) {
    // The returned log object is kept so that every response log below is tied to this request.
    val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request.toJsonString())
    // Replaces the shared API service for every later user of MPApiHelper, so it must run before
    // the batch close call; the request timeout is passed for both timeout arguments.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl, request.timeoutInterval, request.timeoutInterval)
    val response = MPApiHelper.createAMPBatchCloseRequest(request.requestParams)

    // Only Success and Error lead to a completion call; Empty and any other result leave
    // completion uncalled and the loader shown.
    when (response) {
        is UseCaseResult.Success -> {
            // Result handling, dialogs, toasts and completion all run on the main dispatcher.
            withContext(Dispatchers.Main) {
                // True only when ecrConnectResponseCode is present and converts to 0: a code of 0
                // gives true, while 5 or a missing key gives false.
                val isECRSTAT = response.data["ecrConnectResponseCode"]?.let { fromAnyToInt(it) }.takeIf { it != null }?.equals(0) ?: false
                if (isECRSTAT) {
                    MPAMPAgentHelper.getTransactionResult(request) { transResult, transError ->
                        CoroutineScope(Dispatchers.Main).launch {
                            if (transError == null && transResult != null) {
                                // The parsed data goes to completion even when parsing reports an
                                // error, together with that error.
                                MPAMPAgentHelper.parseCommonResponse(transResult, { parsed, gError ->
                                    if (gError == null) {
                                        MPDeviceLogManager.createTransactionResponseLoging(
                                            parsed, reqLogObject, error = null
                                        )
                                    } else {
                                        MPDeviceLogManager.createTransactionResponseLoging(
                                            parsed, reqLogObject, error = gError
                                        )
                                    }
                                    completion.invoke(parsed, gError)
                                }, null, true)
                            } else if (transError?.displayMessage?.takeIf { it.isNotEmpty() } != null) {
                                // Reached when fetching the result failed with a non-empty display
                                // message, which is shown to the user in a dialog.
                                MPDeviceLogManager.createTransactionResponseLoging(
                                    transResult, reqLogObject, error = transError
                                )
                                MPDialogManager.showSmallMessageDialog(
                                    message = transError?.displayMessage ?: ""
                                )
                                completion.invoke(null, transError)
                            } else {
                                // Covers a missing result with no error, or an error without a
                                // display message; completion can then get a null error as well as
                                // null data.
                                MPDeviceLogManager.createTransactionResponseLoging(
                                    transResult, reqLogObject, error = MPError("Failed.")
                                )

                                QMessage.showToast("Failed.")
                                completion.invoke(null, transError)
                            }
                            // Runs after whichever of the three branches above was taken.
                            QMessage.hideLoader()
                        }
                    }
                } else {
                    // A non-zero or missing connection code skips the result fetch and fails the
                    // close.
                    MPDeviceLogManager.createTransactionResponseLoging(
                        response, reqLogObject, error = MPError("Failed.")
                    )
                    completion.invoke(null, MPError("Failed."))
                    QMessage.hideLoader()
                }
            }
        }

        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                // A null exception message becomes an empty error message.
                MPDeviceLogManager.createTransactionResponseLoging(
                    response, reqLogObject, error = MPError(response.exception.message ?: "")
                )
                completion.invoke(null,MPError(response.exception.message ?: ""))
                QMessage.hideLoader()
            }
        }

        is UseCaseResult.Empty -> {}
        else -> {}
    }
}
