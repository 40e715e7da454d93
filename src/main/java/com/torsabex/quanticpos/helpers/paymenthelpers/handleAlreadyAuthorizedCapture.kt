/*
 * Finishes a capture on a transaction that was already authorized. It first hides the loader. On
 * success it bundles the API response with the request object and passes them to MPSyviViaHelper,
 * keyed by the original transaction's document ID. On failure it shows the error text in a small
 * dialog.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.datamodels.MPPayModel

fun handleAlreadyAuthorizedCapture(captureError: MPError?, captureResult: Any?, newPayReqObject: MPPaymentRequestObject, model: MPTransactionObject, payModel: MPPayModel?) {
    QMessage.hideLoader()

    if(captureError == null) {
        // A null result, or one that is not a HashMap, is dropped with no document and no dialog.
        val data = captureResult as? HashMap<*, *>

        if(data != null) {
            val finalMap = hashMapOf<String, Any>(
                "apiResponse" to data,
                "requestModel" to newPayReqObject
            )

            MPSyviViaHelper.createMagensaTransactionDocument(payModel?.ctx ?: MPGlobalCache.globalContext, finalMap, model.originalTransDID)
        }
    } else {
        MPDialogManager.showSmallMessageDialog(message = captureError.displayMessage.toCapsWords())
    }
}
