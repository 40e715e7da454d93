/*
 * Reports the fetched batch-close transaction result with the same logic as
 * reportCloseBatchResult. A successful result is parsed and passed to completion. Otherwise the
 * error is logged and shown as a dialog or a "Failed." toast, and the loader is hidden at the end.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError

internal fun MPAMPAgentHelper.reportCloseBatchOutcome(
    error: MPError?,
    resul: HashMap<String, Any>?,
    reqLogObject: HashMap<String, Any>?,
    completion: (Any?, MPError?) -> Unit
) {
    if (error == null && resul != null) {
        // The lambda's error shadows the outer parameter and is the parse error. The response is
        // logged only when parsing succeeds, but completion receives either outcome.
        parseCommonResponse(resul, { transResponse, error ->
            if (error == null) {
                MPDeviceLogManager.createTransactionResponseLoging(
                    transResponse, reqLogObject, error = null
                )
            }
            completion(transResponse, error)
        }, null)
    } else if (error?.displayMessage.isNullOrEmpty().not()) {
        MPDeviceLogManager.createTransactionResponseLoging(
            resul, reqLogObject, error = MPError(error?.displayMessage ?: "")
        )
        MPDialogManager.showSmallMessageDialog(
            message = error?.displayMessage ?: ""
        )
    } else {
        MPDeviceLogManager.createTransactionResponseLoging(
            resul, reqLogObject, error = MPError("Failed.")
        )
        QMessage.showToast("Failed.")
    }
    QMessage.hideLoader()
}
