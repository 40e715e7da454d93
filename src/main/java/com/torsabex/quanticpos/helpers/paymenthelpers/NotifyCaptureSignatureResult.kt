/*
 * Hides the loader, then passes the capture-signature response and error to the callback
 * unchanged.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPError

fun notifyCaptureSignatureResult(
    callback: (HashMap<String, Any?>?, MPError?) -> Unit,
    resp: HashMap<String, Any?>?,
    err: MPError?
) {
    QMessage.hideLoader()
    callback(resp, err)
}
