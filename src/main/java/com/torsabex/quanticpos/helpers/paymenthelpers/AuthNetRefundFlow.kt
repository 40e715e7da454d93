/*
 * Sends a refund request through MPApiHelper and, on the main dispatcher, logs the outcome against
 * reqLogObject before reporting it through completion. A success result is judged by its "status"
 * field: 1 passes the data with no error, and other values pass the data with an MPError.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun authNetRefundTask(
    request: MPServiceRequest,
    reqLogObject:HashMap<String, Any>,
    completion: (response: Any?, error: MPError?) -> Unit,
) {
    // Any UseCaseResult other than Success or Error falls to the empty else branch, so completion
    // is never invoked for it.
    when (val result = MPApiHelper.authNetRefundRequest(request)) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) {
            MPDeviceLogManager.createTransactionResponseLoging(result.data, reqLogObject)
            val status = fromAnyToInt(result.data["status"])
            if (status != null) {
                // A status of 1 is a successful response; anything else carries an error message
                if (status == 1) {
                    completion(result.data, null)
                } else {
                    // The as? cast yields null for a missing or non-string msg, so status 0 with
                    // msg "" reports the localized "failed" text.
                    val msg = result.data["msg"] as? String
                    completion(
                        result.data, MPError(
                            if (msg.isNullOrEmpty()) localizedString(
                                R.string.failed
                            ) else msg
                        )
                    ) 
                }
            } else {
                // A status that fromAnyToInt returns null for still returns the raw data, flagged
                // with the unknown error text.
                completion(
                    result.data,
                    MPError(localizedString(R.string.unknown_error)),
                )
            }
        }

        is UseCaseResult.Error -> withContext(Dispatchers.Main) {
            MPDeviceLogManager.createTransactionResponseLoging(result.exception, reqLogObject)
            // The exception itself is passed as the response, with an empty message when it has
            // none.
            completion(
                result.exception, MPError(
                    result.exception.message ?: ""
                )
            )
            // The loader is hidden only here, after completion has returned.
            QMessage.hideLoader()
        }

        else -> {}
    }
}
