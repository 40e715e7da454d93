/*
 * Clears the shared transaction-mode flag, then passes the response map and possibly-null error to
 * the completion, so the callback sees the flag off.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.model.MPError

/**
 * Delivers successful or error result to the caller.
 */
internal class TokenSaleResultDelivery(
    private val completion: MPDejavooSaleCompletion,
    private val responseMap: HashMap<String, Any?>,
    private val error: MPError?
) {

    fun execute() {
        MPPaxHelperManager.inTransactionMode = false
        completion(responseMap, error)
    }
}
