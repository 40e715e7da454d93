/*
 * Builds a map holding only terminalID and sends it to MPSocketDataManager as the order update for
 * the CDS.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

internal fun removeCurrentOrderFromCDS(terminalID: String)
{
    val dictOrderResponse = HashMap<String,Any?>()
    dictOrderResponse["terminalID"] = terminalID
    MPSocketDataManager.sendOrderUpdateFromPOSToCDS(dictOrderResponse)
}
