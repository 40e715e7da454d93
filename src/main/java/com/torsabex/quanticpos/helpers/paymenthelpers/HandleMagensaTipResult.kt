/*
 * Handles the outcome of a Magensa tip capture. When the capture has no error and returns a map,
 * the map goes on to build the tip transaction document. If the caller asks, the model's pre-tip
 * surcharge and current amount are first set to zero. A result that is not a map only hides the
 * loader, and an error also shows its display message after toCapsWords.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject

fun handleMagensaTipResult(captureError: MPError?, captureResult: Any?, makeCurrentAmountZero: Boolean, model: MPTransactionObject, context: Context, tipListener: TipPromptListener){
    if (captureError == null){
        // A null result also fails this check, so it only hides the loader and reports nothing.
        if (captureResult is HashMap<*, *>){
            if (makeCurrentAmountZero){
                model.preTipSurcharge = 0.0
                model.currentAmount = 0.0
            }
            @Suppress("UNCHECKED_CAST")
            MPSyviViaHelper.createMagensaTipTransactionDocument(context, captureResult as HashMap<String, Any>, model, tipListener)
        }else{
            QMessage.hideLoader()
        }
    }else{
        QMessage.hideLoader()
        MPDialogManager.showSmallMessageDialog(
            message = toCapsWords(captureError.displayMessage)
        )
    }
}
