/*
 * Completes an open pre-auth detail request. A result that arrives without an error is parsed with
 * parseCommonResponse, logged against the request's log object and passed to completion along with
 * any parse error.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError

internal fun handleOpenPreAuthDetail(
    error: MPError?,
    resul: HashMap<String, Any>?,
    reqLogObject: Map<String, Any?>,
    completion: (Any?, MPError?) -> Unit,
) {

    // Without a result, or with an error, a dialog or a toast is shown and completion gets the
    // error.
    if (error == null && resul != null) {

        // This error shadows the outer one, which is null on this path, so both the log and
        // completion see only the parse outcome.
        MPAMPAgentHelper.parseCommonResponse(resul, { common, error ->
            if (error == null) {
                MPDeviceLogManager.createTransactionResponseLoging(common, reqLogObject, error = null)
            } else {
                MPDeviceLogManager.createTransactionResponseLoging(common, reqLogObject, error = error)
            }
            completion.invoke(common, error)
        }, null, true)
    } else {
        if (!error?.displayMessage.isNullOrEmpty()) {
            MPDialogManager.showSmallMessageDialog(message = error?.displayMessage ?: "")
        } else {
            QMessage.showToast("Failed.")
        }
        completion.invoke(null, error)
    }
    // The loader is hidden on both paths, after parseCommonResponse returns or after the message
    // is shown.
    QMessage.hideLoader()
}
