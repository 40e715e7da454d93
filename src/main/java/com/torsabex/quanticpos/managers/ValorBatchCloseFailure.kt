package com.torsabex.quanticpos.managers

import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.quanticpos.helpers.QMessage

/**
 * A null error or message falls back to "Failed" in both prompt and record.
 */
internal fun showValorBatchCloseFailure(
    mpError: MPError?
) {
    QMessage.showErrorMessagePrompt(mpError?.displayMessage ?: "Failed")
    MPBatchCloseManager.createBatchCloseDocumentFailedBatchDejavoo(
        null,
        com.torsabex.quanticpos.model.MPError(mpError?.displayMessage ?: "Failed")
    )
}
