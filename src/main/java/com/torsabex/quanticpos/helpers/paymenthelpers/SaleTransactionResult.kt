/*
 * Finishes a sale by hiding the loader, leaving transaction mode and passing the result map to
 * completion with no error.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.quanticpos.helpers.QMessage

fun saleTransactionResult(
    completion: (Any?, MPError?) -> Unit,
    paxResult: HashMap<String, Any>,
) {
    QMessage.hideLoader()
    MPPaxHelperManager.setInTransactionMode(false)
    completion(paxResult, null)
}
