/*
 * Clears transaction mode, then hands the capture response and error to completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.model.MPError

import java.util.HashMap

fun completeCapture(
    completion: (Any?, MPError?) -> Unit,
    responseMap: HashMap<String, Any?>?,
    error: MPError?,
) {
    MPPaxHelperManager.setInTransactionMode(false)
    completion.invoke(responseMap, error)
}
