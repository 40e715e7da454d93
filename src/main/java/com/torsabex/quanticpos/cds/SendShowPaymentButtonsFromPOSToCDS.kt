/*
 * Registers a map callback on MPCDSManager, then sends the show payment buttons request.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

fun sendShowPaymentButtonsFromPOSToCDS(completion: (HashMap<String, Any>) -> Unit, param: HashMap<String, Any?>) {
    // Stored before sending, and replaces any earlier callback.
    MPCDSManager.cdsAnyCallBack = completion
    MPSocketDataManager.sendShowPaymentButtonsFromPOSToCDS(param)
}
