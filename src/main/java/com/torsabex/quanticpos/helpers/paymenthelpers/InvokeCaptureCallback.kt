/*
 * Passes the callback a copy of the map with nullable values, or null if there is no map, and
 * never an error.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.MPError

internal fun invokeCaptureCallback(
    callback: (HashMap<String, Any?>?, MPError?) -> Unit,
    resultMap: HashMap<String, Any>?
) {
    callback(resultMap?.let { HashMap<String, Any?>(it) }, null)
}
