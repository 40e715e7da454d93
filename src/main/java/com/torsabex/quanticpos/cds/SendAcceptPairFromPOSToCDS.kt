/*
 * Hands the pairing-acceptance body unchanged to MPSocketDataManager as the POS pair response.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

internal fun sendAcceptPairFromPOSToCDS(acceptBody: HashMap<String,Any?>)
{
    MPSocketDataManager.sendPairResponseFromPOSToCDS(acceptBody)
}
