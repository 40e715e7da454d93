/*
 * Sends held kitchen tickets that are due at the current time to kitchen printing. It stops early
 * when there is no database, no terminal, or no due meta entries.
 */
package com.torsabex.quanticpos.managers

import android.os.Handler
import android.os.Looper
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager

fun validateHoldKitchenTicket() {
    if (CouchbaseHelper.couchbaseDatabase == null) {
        return
    }
    if (MPTerminalManager.terminalObject == null) {
        return
    }
    val currentMilliSecond: Double = MPUtility.getCurrentMilliSecond()
    val metaList : List<String> = MPCBSocketManager.getHoldTicketEntryMetaIDListForTime(currentMilliSecond)
    if (metaList.isEmpty()) {
        return
    }
    val holdCartList = MPCBSocketManager.getHoldCartEntryForMetaList(metaList)
    for (cartItem in holdCartList) {
        // A null triggerDate counts as 0.0, so only carts with a positive trigger are printed.
        if ((cartItem.triggerDate ?: 0.0) > 0.0) {
            // Each print is posted to the main looper, so this function returns before any
            // printing runs.
            Handler(Looper.getMainLooper()).post(java.lang.Runnable {
                MPPrinterManager.sendItemToKitchenPrintingHold(cartItem)
            })
        }
    }
}
