/*
 * Turns the outcome of a capture step into a completion call. An error shows a dialog and fails. A
 * missing or non-map result fails. A map result either completes a bar tab directly or sets
 * VOID_BALANCE and passes the map on. The loader is hidden first on every path.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject

internal class MagensaVoidTabResultHandler(private val captureError: MPError?,
                                           private val captureResult: Any?,
                                           private val model: MPTransactionObject,
                                           private val completion: (Boolean, String, MPTransactionObject) -> Unit) {

    @Suppress("UNCHECKED_CAST")
    suspend fun handleResult() {
        QMessage.hideLoader()

        captureError.let { error ->
            if (error == null) {
                captureResult.let { result ->
                    if (result == null || result !is HashMap<*, *>) {
                        // Fails with the transaction ID as the message, or an empty string when
                        // transactionDetail is null.
                        completion(false, model.transactionDetail?.transactionID ?: "", model)
                    } else {

                        if (model.isForBarTab) {
                            completion(true, "", model)
                        } else {
                            model.currentAction = MPTransactionAction.VOID_BALANCE
                            // The unchecked cast treats the map's keys as String. Completion is
                            // passed along, so createMagensaTransactionDocument reports the final
                            // outcome.
                            MPExecutionManager.createMagensaTransactionDocument((result as HashMap<String, *>), model, completion)
                        }
                    }
                }
            } else {
                MPDialogManager.showSmallMessageDialog(message = error.displayMessage.toCapsWords())
                completion(false, "", model)
            }
        }
    }
}
