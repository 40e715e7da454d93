/*
 * Handles a pre-authorization outcome on two terminal paths. handlePreAuthResult reads the connect
 * code from an AMP agent reply and, when it is connected, fetches and parses the transaction
 * result. preAuthSuccessHandler pulls a uti value from a JSON reply, then fetches and validates
 * the result through the positive weblink helper. In both, the fetch callback launches on the main
 * dispatcher for logging, dialogs, toasts and hiding the loader. Completion is called only where
 * the fetched result reaches the parse or validate step.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun handlePreAuthResult(
    result: UseCaseResult<java.util.HashMap<String, Any>>,
    request: MPServiceRequest,
    transRequest: CBTransactionRequest?,
    reqLogObject: HashMap<String, Any>,
    payReqObject: MPPaymentRequestObject,
    completion: (Any?, MPError?) -> Unit
) {
    // Any result other than Success falls through with no logging, message or loader change.
    if (result is UseCaseResult.Success) {

        // The reply is written to the file log before its connect code is read, so busy or unknown
        // replies are recorded too.
        MPAMPAgentHelper.saveFileLog(result.data)

        // 0: connected, 5: terminal busy
        val isConnStatus = result.data["ecrConnectResponseCode"]?.fromAnyToInt()

            // A missing or non-numeric code gives null, which matches neither 0 nor 5 and only
            // hides the loader.
            if (isConnStatus == 0) {

                // All UI and logging work below runs in a coroutine on Dispatchers.Main, whatever
                // thread delivers the callback.
                MPAMPAgentHelper.getTransactionResult(request, transRequest) { data, error ->
                    CoroutineScope(Dispatchers.Main).launch {
                        if (error == null && data != null) {
                            // Parsing decides success or failure from the fetched data, and both
                            // outcomes are logged against reqLogObject before completion sees
                            // them.
                            MPAMPAgentHelper.parseCommonResponse(data, { resp, err ->

                                if (err == null) {
                                    MPDeviceLogManager.createTransactionResponseLoging(resp, reqLogObject, error = null)
                                }
                                else {
                                    MPDeviceLogManager.createTransactionResponseLoging(resp, reqLogObject, error = err)
                                }

                                completion(resp, err)

                                // The reversal starts after completion has run, and only for the
                                // parse error code -1002.
                                if (err?.errorCode == "-1002") {
                                    MPAMPAgentHelper.callManualReversalTransaction(payReqObject)
                                }

                            }, transRequest)

                        } else if (!error?.displayMessage.isNullOrEmpty()) {
                            // The failed request is logged and saved only when both an error and a
                            // stored transaction document exist.
                            if (error != null && transRequest != null) {
                                MPAMPAgentHelper.createTransactionResponseLog(MPUtility.convertToHashMap(error) as HashMap<String, Any>?, transRequest, error.displayMessage)
                                // Update the DB with the failed transaction request when one exists.
                                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                            }
                            MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject, error = error)
                            // An error with a display message is shown as a dialog, while the else
                            // branch below falls back to a generic toast.
                            MPDialogManager.showSmallMessageDialog(message = error?.displayMessage ?: "")

                            // Here the reversal is keyed on error code 1002 and checked after the
                            // dialog is shown.
                            if (error?.errorCode == "1002") {
                                MPAMPAgentHelper.callManualReversalTransaction(payReqObject)
                            }
                        } else {
                            // Reached when the fetch gave no usable data and no display message,
                            // which includes a null error with null data.
                            if (error != null && transRequest != null) {
                                MPAMPAgentHelper.createTransactionResponseLog(MPUtility.convertToHashMap(error) as HashMap<String, Any>?, transRequest, error.displayMessage)
                                // Update the DB with the failed transaction request when one exists.
                                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                            }
                            MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject, error = error)
                            QMessage.showToast("Failed.")
                        }
                        QMessage.hideLoader()
                    }
                }
            } else if (isConnStatus == 5) {
                QMessage.showToast("Terminal is busy!")
                QMessage.hideLoader()

            } else {
                QMessage.hideLoader()
            }
    }
}

/**
 * Expects a Success whose data is a JSON string carrying a String uti key; any other shape takes
 * the else branch at the end.
 */
internal fun preAuthSuccessHandler(result: UseCaseResult.Success<*>, request: MPServiceRequest,
                                transRequest: CBTransactionRequest?, reqLogObject: HashMap<String,Any>,
                                payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit)
{
    val uti = MPUtility.convertJsonStringToHashMap(result.data as? String)
    if (uti != null && uti["uti"] is String)
    {
        val requ = MPServiceRequest()
        requ.userDefinedData = uti["uti"] as String
        requ.amountStr = request.amountStr;
        MPPositiveWeblinkHelper.getTransactionResult(requ,transRequest) { resul, error ->
            CoroutineScope(Dispatchers.Main).launch {
                if (error == null && resul != null)
                {
                    // The inner error shadows the fetch error, so completion and the reversal
                    // check see the validation error.
                    MPPositiveWeblinkHelper.validateCommonResponse(resul, { responseObj, error ->
                        if (error == null) {
                            MPDeviceLogManager.createTransactionResponseLoging(
                                responseObj,
                                reqLogObject,
                                error = null
                            )
                        } else {
                            MPDeviceLogManager.createTransactionResponseLoging(
                                responseObj,
                                reqLogObject,
                                error = error
                            )
                        }
                        completion(responseObj, error)
                        if (error?.errorCode == "10") {
                            // Error code "10" requires a manual reversal
                            MPPositiveWeblinkHelper.callManualReversalTransaction(payReqObject)
                        }
                    },
                        transRequest
                    )
                }
                else if (error?.displayMessage.isNullOrEmpty() == false)
                {
                    // The status value is set before logging and saving, so the stored document
                    // carries it.
                    transRequest?.progressStatus = 3
                    // The log gets a copy of the parsed uti map rather than the fetched response.
                    transRequest?.let { MPPositiveWeblinkHelper.createTransactionResponseLog(HashMap(uti),
                        it, error?.displayMessage) }
                    transRequest?.apply{ CouchbaseDBHelper.saveTransactionRequestDocument(this)}

                    MPDeviceLogManager.createTransactionResponseLoging(
                        resul,
                        reqLogObject,
                        error = error
                    )

                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "")

                    if(error?.errorCode == "10") {
                        // Error code "10" requires a manual reversal
                        MPPositiveWeblinkHelper.callManualReversalTransaction(payReqObject)
                    }
                }
                else{
                    // Same logging and saving as the branch above, but the user sees a generic
                    // toast instead of a dialog and no reversal is attempted.
                    transRequest?.progressStatus = 3
                    transRequest?.let { MPPositiveWeblinkHelper.createTransactionResponseLog(HashMap(uti), it, error?.displayMessage) }
                    transRequest?.apply{ CouchbaseDBHelper.saveTransactionRequestDocument(this)}

                    MPDeviceLogManager.createTransactionResponseLoging(
                        resul,
                        reqLogObject,
                        error = error
                    )

                    QMessage.showToast("Failed.")
                }

                QMessage.hideLoader()
            }

            // This call sits outside the launched coroutine, so transaction mode is cleared
            // without waiting for the main-thread handling to finish.
            MPPaxHelperManager.setInTransactionMode(false)
        }
    }
    else
    {
        // Without a usable uti no result is fetched: transaction mode is cleared, the failure is
        // logged, the raw data is shown, and completion is not called.
        MPPaxHelperManager.setInTransactionMode(false)

        MPDeviceLogManager.createTransactionResponseLoging(
            result.data,
            reqLogObject,
            error = MPError("Failed.")
        )

        QMessage.showErrorMessagePrompt(result.data.toString())
        QMessage.hideLoader()
    }
}
