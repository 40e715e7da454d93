/*
 * Finishes a capture by parsing a successful JSON reply for a string "uti" and asking
 * MPPositiveWeblinkHelper for the transaction result under that uti and the original amount. The
 * reply is handled on the main thread. A transaction without error goes through
 * validateCommonResponse. Otherwise the error is logged and shown to the user as a dialog or a
 * toast. A reply with no string uti ends at once with "Failed.".
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun createCaptureFromUti(
    result: UseCaseResult<String?>,
    serviceRequest: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    completion: (transaction: Any?, error: MPError?) -> Unit
) {
    // A null parse result leads to the else branch, since uti is then null.
    val responseData = MPUtility.convertJsonStringToHashMap((result as UseCaseResult.Success<String?>).data)

    val uti = responseData?.get("uti")
    // Only a String passes; an absent key or a non-string value fails the capture.
    if (uti is String) {
        val uti = responseData["uti"] as String

        // The new request carries only the uti in userDefinedData and the amount. Every other
        // field keeps its MPServiceRequest default.
        val transactionRequest = MPServiceRequest()
        transactionRequest.userDefinedData = uti
        transactionRequest.amountStr = serviceRequest.amountStr
        MPPositiveWeblinkHelper.getTransactionResult(transactionRequest) { transaction, error ->
            CoroutineScope(Dispatchers.Main).launch {
                if (error == null && transaction != null) {
                    MPPositiveWeblinkHelper.validateCommonResponse(transaction, { response, e ->
                        if (e == null) {
                            // Both outcomes log and forward the validated response; they differ
                            // only in the error argument.
                            MPDeviceLogManager.createTransactionResponseLoging(response, reqLogObject, error = null)
                            completion(response, e)
                        } else {
                            MPDeviceLogManager.createTransactionResponseLoging(response, reqLogObject, error = e)
                            completion(response, e)
                        }
                    }, null)

                } else if (error?.displayMessage.isNullOrEmpty().not()) {
                    // A message to display is logged, shown in a dialog, and the original error is
                    // passed through.
                    MPDeviceLogManager.createTransactionResponseLoging(transaction, reqLogObject, error = MPError(error?.displayMessage ?: ""))
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: ""
                    )
                    completion(transaction, error)
                } else {
                    // With no message to display, a generic "Failed." is logged and toasted, and
                    // completion still gets the original error if one exists.
                    MPDeviceLogManager.createTransactionResponseLoging(transaction, reqLogObject, error = MPError("Failed."))
                    QMessage.showToast("Failed.")
                    completion(transaction, error ?: MPError("Failed."))
                }
                QMessage.hideLoader()
            }
        }
    } else {
        // Completion runs on the main thread here too, as it does on the transaction path.
        CoroutineScope(Dispatchers.Main).launch {
            QMessage.hideLoader()
            completion(null, MPError("Failed."))
        }
    }
}
