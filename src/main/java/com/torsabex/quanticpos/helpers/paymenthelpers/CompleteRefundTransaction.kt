package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.model.MPError
import java.util.HashMap

/*
  Params:
  - completion: (Any?, MPError?) callback invoked with results.
  - map: HashMap<String, Any?> containing response details.
  - error: MPError populated when the refund fails.

  Return values:
  - Unit. Completion callback is invoked.

  Purpose:
  - Handles completion after a refund, resets the in-transaction mode, and forwards results.
 */
fun completeRefundTransaction(
    completion: (Any?, MPError?) -> Unit,
    map: HashMap<String, Any?>,
    error: MPError?
) {
    // Transaction mode is cleared first, so the completion already sees it off. Both calls run on
    // the caller's thread.
    MPPaxHelperManager.setInTransactionMode(false)
    completion(map, error)
}
