/*
 * Sends a tip request through MPApiHelper and, on the main dispatcher, logs the result against
 * reqLogObject and then hands it to completion. Success data with status 1 completes without an
 * error. Any other status completes with an MPError built from the "msg" field, and a failed call
 * completes with its exception.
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

suspend fun authNetTipTask(
    request: MPServiceRequest,
    reqLogObject:HashMap<String, Any>,
    completion: (response: Any?, error: MPError?) -> Unit,
) {
    // Results that are neither Success nor Error reach the empty else branch and never call
    // completion.
    when (val result = MPApiHelper.authNetTipRequest(request)) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) {
            MPDeviceLogManager.createTransactionResponseLoging(result.data, reqLogObject)
            // A null status means the field is missing or fromAnyToInt could not convert it, which
            // selects the unknown error branch.
            val status = fromAnyToInt(result.data["status"])
            if (status != null) {
                // A status of 1 is a successful response; anything else carries an error message
                if (status == 1) {
                    completion(result.data, null)
                } else {
                    // A non-string or empty msg falls back to the localized "failed" string.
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
                completion(
                    result.data,
                    MPError(localizedString(R.string.unknown_error)),
                )
            }
        }

        is UseCaseResult.Error -> withContext(Dispatchers.Main) {
            MPDeviceLogManager.createTransactionResponseLoging(result.exception, reqLogObject)
            // The exception doubles as the response, and a missing message becomes an empty error
            // text.
            completion(
                result.exception, MPError(
                    result.exception.message ?: ""
                )
            )
            // The loader is hidden only in this error branch, after completion runs.
            QMessage.hideLoader()
        }

        else -> {}
    }
}
