/*
 * Sends the given extra-info map unchanged through MPSocketDataManager from the POS to the CDS.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

internal fun sendAllExtraInfoFromPOSToCDS(extraInfo: HashMap<String,Any?>)
{
        MPSocketDataManager.sendExtraInfoFromPOSToCDS(extraInfo)
}
