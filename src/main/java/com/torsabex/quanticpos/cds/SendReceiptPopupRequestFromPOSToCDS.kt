/*
 * Passes the data map unchanged to MPSocketDataManager.sendReceiptRequestFromPOS.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

fun sendReceiptPopupRequestFromPOSToCDS(dictData: HashMap<String, Any?>) {
    MPSocketDataManager.sendReceiptRequestFromPOS(dictData)
}
