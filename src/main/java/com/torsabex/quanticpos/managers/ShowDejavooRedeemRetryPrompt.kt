/*
 * Shows a retry prompt for a Dejavoo redemption that returned an MPError. Retrying restarts the
 * redemption. Declining sets the transaction request's status to 3, logs the parsed response,
 * saves it and calls the completion handler, unless the error is a 1012 timeout.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import java.util.Locale

internal fun showDejavooRedeemRetryPrompt(
    error: MPError,
    gateway: CBPaymentGateway,
    context: Context,
    model: MPAddItemModel,
    completionHandler: (MPGiftCardPrintObject) -> Unit,
    transRequest: CBTransactionRequest?,
    printObject: MPGiftCardPrintObject,
    map: HashMap<String, Any>
) {
    MPDejavooHelper.showRetryPrompt(error.displayMessage) { isRetry: Boolean ->
        if (isRetry) {
            MPGiftCardManager.redeemDejavooGiftCard(gateway, context, model, completionHandler)
        } else {
            // The check ignores case. Code "1012" with the message "Connection Timeout" matches,
            // and the prompt returns without saving or calling completionHandler.
            if (error.errorCode == "1012" && error.displayMessage.lowercase(Locale.ROOT)
                    .contains("timeout")
            ) {
                return@showRetryPrompt
            }
            transRequest?.apply {
                this.progressStatus = 3
                MPDejavooHelper
                    .createTransactionResponseLog(
                        HashMap(map),
                        this,
                        MPDejavooHelper.getParsedMessage(map)
                    )
                CouchbaseDBHelper.saveTransactionRequestDocument(this)
            }
            completionHandler(printObject)
        }
    }
}
