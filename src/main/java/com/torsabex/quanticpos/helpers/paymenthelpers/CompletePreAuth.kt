/*
 * Clears transaction mode, then reports a successful pre-auth response to completion with a null
 * error.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.MPError

import java.util.HashMap

fun completePreAuth(completion: (Any?, MPError?) -> Unit, response: HashMap<String, Any?>) {
    MPPaxHelperManager.setInTransactionMode(false)
    completion.invoke(response, null)
}
