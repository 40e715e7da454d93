/*
 * Aborts a pending Renbeza return with an error: clears the pending flag, finishes the return,
 * hides the loader, then reports the error.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPError

fun finishPreAuthReturn(
    completion: (Any?, MPError?) -> Unit,
    error: MPError
) {
    MPGlobalCache.setRenbeZaReturnPending(false)
    MPRenbezaHelper.finishRenbeZaReturn()
    QMessage.hideLoader()
    completion(null, error)
}
