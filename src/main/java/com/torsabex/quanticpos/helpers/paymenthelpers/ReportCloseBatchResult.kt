/*
 * Reports the transaction result that handleCloseBatchSuccess fetched. Valid data is parsed and
 * handed to completion, and logged when parsing succeeds. An error with a message becomes a
 * dialog, and anything else becomes a "Failed." toast. The loader is hidden after any branch.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError

internal fun MPAMPAgentHelper.reportCloseBatchResult(
    error: MPError?,
    resul: HashMap<String, Any>?,
    reqLogObject: HashMap<String, Any>?,
    completion: (Any?, MPError?) -> Unit
) {
    if (error == null && resul != null) {
        // The inner error shadows the outer parameter, so logging depends on the parse result, not
        // on the fetch error.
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
