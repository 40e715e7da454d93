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

    // Completion is called only when there is a result and no error. Otherwise only a dialog or a
    // toast is shown.
    if (error == null && resul != null) {

        // The lambda's error shadows the parameter, so what is logged and passed on is the parse
        // error.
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
    }
    QMessage.hideLoader()
}
