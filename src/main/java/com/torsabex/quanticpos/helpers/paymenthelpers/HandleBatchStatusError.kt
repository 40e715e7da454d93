/*
 * Reports a failed batch status lookup by completing with null.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

internal fun handleBatchStatusError(
    completion: (HashMap<String, Any?>?) -> Unit
) {
    completion(null)
}
