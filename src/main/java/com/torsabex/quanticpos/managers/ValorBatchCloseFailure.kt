package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.helpers.QMessage

/**
 * Reports a failed Valor batch close by showing the error's display message, or "Failed" when
 * there is none, and recording a failed close document with that same text.
 */
internal fun valorBatchCloseError(
    mpError: MPError?
) {
    QMessage.showErrorMessagePrompt(mpError?.displayMessage ?: "Failed")
    MPBatchCloseManager.createBatchCloseDocumentFailedBatchDejavoo(
        null,
        MPError(mpError?.displayMessage ?: "Failed")
    )
}
