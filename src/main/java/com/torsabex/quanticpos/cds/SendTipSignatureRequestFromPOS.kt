/*
 * Sends the tip request with the data map, then stores the completion as MPCDSManager's tip
 * signature callback.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager
import com.torsabex.quanticpos.model.MPTransactionObject

fun sendTipSignatureRequestFromPOS(dictData: HashMap<String, Any?>, completion: (MPTransactionObject) -> Unit) {
    MPSocketDataManager.sendTipRequestFromPOS(dictData)
    // Set after the send, and replaces any earlier callback.
    MPCDSManager.cdsTipSignatureReqCallback = completion
}
