/*
 * Passes the parameter map unchanged to MPSocketDataManager as the CDS pre-tip request.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

internal fun sendCDSPreTipWindowRequestFromPOS(param: HashMap<String,Any?>)
{
    MPSocketDataManager.sendCDSPreTipRequestFromPOS(param)
}
