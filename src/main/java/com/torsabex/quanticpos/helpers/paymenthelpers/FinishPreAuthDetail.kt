/*
 * Finishes a pre-auth detail response in the same way as lastBatchDetailResponse. The only
 * difference is the extra true passed to parseCommonResponse. A successful map is parsed, logged
 * with any parse error and sent to completion. A failure is logged, shown to the user and sent to
 * completion with a null result. In both cases the loader is hidden afterwards.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError

internal fun finishPreAuthDetail(
    error: MPError?,
    resul: HashMap<String, Any>?,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    // An error, or a missing result map, sends control to the failure branch even if the other
    // value is present.
    if (error == null && resul != null) {
        // The added true is the only thing that sets this call apart from the last-batch-detail
        // version.
        MPAMPAgentHelper.parseCommonResponse(resul, { resp, parseError ->
            if (parseError == null) {
                MPDeviceLogManager.createTransactionResponseLoging(resp, reqLogObject, error = null)
            } else {
                MPDeviceLogManager.createTransactionResponseLoging(resp, reqLogObject, error = parseError)
            }
            completion(resp, parseError)
        }, null, true)
    } else {
        // This branch reports to the user, the display message in a dialog, or "Failed." when it
        // is null or empty, and then to completion.
        if (!error?.displayMessage.isNullOrEmpty()) {
            MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject, error = error)
            MPDialogManager.showSmallMessageDialog(message = error?.displayMessage ?: "")
        } else {
            // Only the log receives MPError("Failed."), while completion gets the error value
            // exactly as it came in.
            MPDeviceLogManager.createTransactionResponseLoging(resul, reqLogObject, error = MPError("Failed."))
            QMessage.showToast("Failed.")
        }
        completion(null, error)
    }
    QMessage.hideLoader()
}
