/*
 * Runs a refund over the serial port in two stages: a connect request whose ecrConnectResponseCode
 * must be 0, then a fetch of the transaction result. The result is parsed, logged against
 * reqLogObject and passed to completion. Error code -1002 also triggers a manual reversal for
 * payReqObject. Each outcome is reported from a coroutine on Dispatchers.Main, which also hides
 * the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun MPAMPAgentHelper.sendAMPSerialRefundRequest(
    requestUSB: MPServiceRequest,
    reqLogObject: HashMap<String, Any>?,
    payReqObject: MPPaymentRequestObject,
    completion: (Any?, MPError?) -> Unit
) {

    MPAMPSerialHelper.sendAMPSerialPortCommonRequest(requestUSB) { response, error ->

        if (response != null) {

            // A missing code gives null, which fails the check like any non-zero code; the caller
            // is then told of the failure.
            val connectResponseCode = response["ecrConnectResponseCode"]?.fromAnyToInt()
            // Only exactly 0 goes on to the result fetch. A code of 5, for example, skips it and
            // reports the connect response with an error.
            val responseCode = connectResponseCode == 0

            if (responseCode) {

                // The second stage reuses the same requestUSB to read the transaction result once
                // the terminal has accepted the connect request.
                MPAMPSerialHelper.getTransactionResult2(requestUSB) { transResult, transError ->

                    CoroutineScope(Dispatchers.Main).launch {

                        // Only a result without an error is parsed. Otherwise the error's
                        // displayMessage decides between a generic toast and a dialog showing that
                        // message.
                        if (transError == null && transResult != null) {

                            MPAMPAgentHelper.parseCommonResponse(transResult, { data, errorData ->

                                if (errorData == null) {
                                    MPDeviceLogManager.createTransactionResponseLoging(
                                        data,
                                        reqLogObject,
                                        null,
                                        null
                                    )
                                } else {
                                    MPDeviceLogManager.createTransactionResponseLoging(
                                        data,
                                        reqLogObject,
                                        null,
                                        errorData
                                    )
                                }


                                //region Reversal Request
                                if (errorData?.errorCode == "-1002") {
                                    // A parsed -1002 asks for a manual reversal of payReqObject
                                    // before completion reports the error.
                                    MPAMPSerialHelper.callManualReversalTransaction(payReqObject)
                                }
                                //endregion

                                completion(data, errorData)
                            }, null)

                        } else if (transError?.displayMessage.isNullOrEmpty()) {
                            // This branch is reached when both the result and the error are null,
                            // or when the error has no message. The logged error, the toast and
                            // completion all use the same generic "Failed." text.
                            MPDeviceLogManager.createTransactionResponseLoging(
                                transResult,
                                reqLogObject,
                                null,
                                MPError("Failed.")
                            )
                            QMessage.showToast("Failed.")
                            completion(transResult, MPError("Failed."))
                        } else {
                            MPDeviceLogManager.createTransactionResponseLoging(
                                transResult,
                                reqLogObject,
                                null,
                                MPError(transError?.displayMessage ?: "")
                            )
                            val alertMsg = transError?.displayMessage ?: ""
                            // The terminal's own message is shown in a dialog rather than a toast.
                            MPDialogManager.showSmallMessageDialog(null, null, alertMsg, null, null)

                            //region Reversal Request
                            val errorCode = transError?.errorCode ?: null
                            // -1002 triggers the same manual reversal as in the parsed path. The
                            // original transError is then passed on unchanged.
                            if (errorCode == "-1002") {
                                MPAMPSerialHelper.callManualReversalTransaction(payReqObject)
                            }
                            //endregion
                            completion(transResult, transError)
                        }
                        // Hides the loader for every result-fetch outcome.
                        QMessage.hideLoader()
                    }
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    // A rejected connect still returns the raw response. It gets a generic
                    // "Failed." error when the serial helper supplied none.
                    completion(response, error ?: MPError("Failed."))
                    QMessage.hideLoader()
                }
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                // With no response at all, the fallback error keeps completion from receiving two
                // nulls.
                completion(null, error ?: MPError("Failed."))
                QMessage.hideLoader()
            }
        }
    }
}
