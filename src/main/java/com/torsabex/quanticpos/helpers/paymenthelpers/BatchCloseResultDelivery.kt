package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.model.MPError

/**
 * Handles the final result delivery of a batch-close transaction.
 */
internal class BatchCloseResultDelivery(
    private val completion: MPDejavooSaleCompletion,
    private val responseMap: HashMap<String, Any?>
) {

    fun execute() {
        // This path always delivers a null error.
        MPPaxHelperManager.inTransactionMode = false
        completion(responseMap, null)
    }
}
