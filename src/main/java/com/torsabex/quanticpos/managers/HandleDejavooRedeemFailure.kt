/*
 * Handles a failed Dejavoo gift-card redemption by showing a retry prompt with the error message.
 * Retrying restarts the redemption with the same gateway, context, item and handler. Declining
 * logs the response onto the transaction request, saves it to Couchbase and calls the completion
 * handler with the print object.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import java.net.SocketTimeoutException

internal fun handleDejavooRedeemFailure(
    result: UseCaseResult<HashMap<String, Any>>,
    gateway: CBPaymentGateway,
    context: Context,
    model: MPAddItemModel,
    completionHandler: (MPGiftCardPrintObject) -> Unit,
    transRequest: CBTransactionRequest?,
    printObject: MPGiftCardPrintObject
) {
    // result must be UseCaseResult.Error; any other variant throws ClassCastException here.
    MPDejavooHelper.showRetryPrompt(
        (result as UseCaseResult.Error).exception.message ?: "Failed"
    ) {
        if (it) {
            MPGiftCardManager.redeemDejavooGiftCard(gateway, context, model, completionHandler)
        } else {
            // A socket timeout leaves progressStatus as it was. Every other exception sets it to 3
            // before the save.
            if (result.exception !is SocketTimeoutException) {
                transRequest?.progressStatus = 3
            }
            transRequest?.apply {
                MPDejavooHelper
                    .createTransactionResponseLog(
                        result,
                        this,
                        result.exception.message
                    )
                CouchbaseDBHelper.saveTransactionRequestDocument(this)
            }
            completionHandler(printObject)
        }
    }
}
