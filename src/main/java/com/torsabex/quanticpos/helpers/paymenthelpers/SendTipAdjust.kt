package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.api.ValorSdk
import com.torsabex.mirefen.valorsdk.model.Gateway
import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/*
  Params:
  - valorSdk: ValorSdk instance executing the tip adjust API.
  - gateway: Gateway passed to the tip adjust call.
  - payRequestObject: MPPaymentRequestObject containing org ref and amount.
  - reqLogObject: HashMap snapshot of the outbound request for logging.
  - completion: (Any?, MPError?) callback containing API response or error.

  Return values:
  - Unit. Results propagate through completion callbacks while helper state resets.

  Purpose:
  - Submits a tip adjustment to an existing transaction through the Valor SDK, logs results, resets the
    transaction-mode state and hides the loader.
 */
suspend fun sendTipAdjust(
    valorSdk: ValorSdk,
    gateway: Gateway,
    payRequestObject: MPPaymentRequestObject,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    // orgRefNum identifies the original transaction whose amount is adjusted.
    valorSdk.tipAdjust(
        gateway,
        payRequestObject.orgRefNum,
        payRequestObject.amount
    ) { map, error ->
        if (error == null) {
            // Both branches differ only in whether the error is passed to the log.
            MPDeviceLogManager.createTransactionResponseLoging(map, reqLogObject, null, null)
            // Transaction mode is cleared before the completion runs, and both happen on the main
            // thread.
            CoroutineScope(Dispatchers.Main).launch {
                MPPaxHelperManager.setInTransactionMode(false)
                completion(map, error)
            }
        } else {
            MPDeviceLogManager.createTransactionResponseLoging(map, reqLogObject, null, error)
            CoroutineScope(Dispatchers.Main).launch {
                MPPaxHelperManager.setInTransactionMode(false)
                completion(map, error)
            }
        }
        // This runs on the callback's thread without waiting for the main-thread launch, so the
        // loader may hide before the completion runs.
        QMessage.hideLoader()
    }
}
