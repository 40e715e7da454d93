/*
 * Passes the POS-side tip-cancellation map unchanged to MPSocketDataManager for sending.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

internal fun cancelTipProcessFromPOS(dictCancelTip: HashMap<String,Any?>)
{
        MPSocketDataManager.sendCancelTipRequestFromPOS(dictCancelTip)
}
