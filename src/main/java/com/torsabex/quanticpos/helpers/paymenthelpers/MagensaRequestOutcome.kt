/*
 * Handles the outcome of a Magensa request. An error-free call with a response is passed on to
 * build a transaction document. A null response, or an error, clears the restock data and hides
 * the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject

internal suspend fun magensaRequestOutcome(error: MPError?, resp: Any?, newPayReq: MPPaymentRequestObject, ctx: Context) {
    if (error == null) {
        // The response and request travel together in one map under the keys "apiResponse" and
        // "requestModel".
        if (resp != null) {
            val data: HashMap<String, Any> = hashMapOf("apiResponse" to resp, "requestModel" to newPayReq)
            MPSyviViaHelper.createMagensaTransactionDocument(ctx, data)
        } else {
            MPPaymentManager.dictReStock
            MPPaymentManager.dictReStock = null
            QMessage.hideLoader()
        }
    } else {
        // On error, the entered amount is zeroed and the pay screen refreshed before the message
        // is shown.
        MPPaymentManager.enteredAmount = 0.0
        MPPaymentManager.refreshPayScreenTenderedAmount()
        MPDialogManager.showSmallMessageDialog(message = error.displayMessage.toCapsWords())
        MPPaymentManager.dictReStock
        MPPaymentManager.dictReStock = null
        QMessage.hideLoader()
    }
}
