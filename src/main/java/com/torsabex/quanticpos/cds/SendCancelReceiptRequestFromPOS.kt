/*
 * Hands the given map unchanged to MPSocketDataManager as a cancel-receipt request from the POS.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

internal fun sendCancelReceiptRequestFromPOS(dictCancelTip: HashMap<String,Any?>)
{
    MPSocketDataManager.sendCancelReceiptRequestFromPOS(dictCancelTip)
}
