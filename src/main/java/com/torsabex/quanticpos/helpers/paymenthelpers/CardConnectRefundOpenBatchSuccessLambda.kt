/*
 * Handles an HTTP success for an open-batch refund. The response is logged first, and then
 * respstat and respcode decide the outcome. An approved response either completes with no error
 * or, for code 26, is sent on to the close-batch refund, which takes over the completion block.
 * Every other response completes with an error message taken from resptext.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject

internal class CardConnectRefundOpenBatchSuccessLambda(
    private val result: UseCaseResult.Success<HashMap<String, Any?>>,
    private val reqLogObject: HashMap<String, Any>,
    private val model: MPTransactionObject,
    private val completion: MPErrorCompletionBlock
) {
    fun invoke() {
        val qPayResponse = result.data
        MPDeviceLogManager.createTransactionResponseLoging(qPayResponse, reqLogObject)

        val respStat = qPayResponse["respstat"] as? String
        val respCode = qPayResponse["respcode"] as? String
        // Both fields must be present as strings. If either is missing or of another type, the
        // response goes to the error path even when it was approved.
        if (respStat != null && respCode != null) {
            if (respStat == "A") {
                // Response code 26 means the refund must go through a closed batch
                if (respCode == "26") {
                    MPCardConnectHelper.cardConnectRefundCloseBatch(model, completion)
                } else {
                    completion(qPayResponse, null)
                }
                // The return keeps an approved response from also reaching the error completion
                // below.
                return
            }
        }

        val errMsg = qPayResponse["resptext"] as? String
        when (errMsg) {
            // If resptext is missing or not a string, the localized unknown-error message is used,
            // and the raw response is still passed along.
            null -> {
                completion(qPayResponse, MPError(localizedString(R.string.unknown_error)))
            }
            else -> {
                completion(qPayResponse, MPError(errMsg))
            }
        }
    }
}
