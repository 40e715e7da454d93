/*
 * Registers a string callback on MPCDSManager, then sends the show credit/debit buttons request.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

fun sendShowCreditDebitButtonsFromPOSToCDS(completion: (String) -> Unit, param: HashMap<String, Any?>) {
    // Stored before sending, and replaces any earlier callback.
    MPCDSManager.cdsCreditDebitReqCallback = completion
    MPSocketDataManager.sendShowCreditDebitButtonsFromPOSToCDS(param)
}
