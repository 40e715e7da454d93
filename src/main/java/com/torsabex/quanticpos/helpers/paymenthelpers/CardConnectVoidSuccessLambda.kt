/*
 * Handles an HTTP success for a void. It logs the response and asks the shared approval check
 * whether the void went through. An approved void completes with no error; otherwise the
 * completion gets the response plus an error from resptext.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError

internal class CardConnectVoidSuccessLambda(
    private val result: UseCaseResult.Success<HashMap<String,Any?>>,
    private val reqLogObject: HashMap<String, Any>,
    private val completion: MPErrorCompletionBlock,
) {
    fun invoke() {
        val qPayResponse = result.data
        MPDeviceLogManager.createTransactionResponseLoging(qPayResponse, reqLogObject)

        // Only the approval flag is used, and the second value in the returned pair is discarded.
        val (stat, _) = MPCardConnectHelper.isCardConnectTransactionApproved(qPayResponse, "void")

        // The return means resptext is read only for responses that were not approved.
        if (stat) {
            completion(qPayResponse, null)
            return
        }

        // A missing or non-string resptext falls back to the localized unknown-error message.
        when (val error = qPayResponse["resptext"] as? String) {
            null -> {
                completion(qPayResponse, MPError(localizedString(R.string.unknown_error)))
            }
            else -> {
                completion(qPayResponse, MPError(error))
            }
        }
    }
}
