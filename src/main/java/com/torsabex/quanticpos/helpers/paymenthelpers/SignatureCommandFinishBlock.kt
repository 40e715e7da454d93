/*
 * Ends the signature flow by hiding the loader, then hands the response and error through
 * unchanged.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPError

internal fun SignatureCommandFinishBlock(
    resp: HashMap<String, Any>?,
    err: MPError?,
    callback: (HashMap<String, Any>?, MPError?) -> Unit
) {
    QMessage.hideLoader()

    callback(resp, err)
}
