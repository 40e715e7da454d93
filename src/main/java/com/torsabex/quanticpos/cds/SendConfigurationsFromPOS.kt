/*
 * Sends the configuration body unchanged from the POS through MPSocketDataManager.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

internal fun sendConfigurationsFromPOS(configBody: HashMap<String,Any?>)
{
        MPSocketDataManager.sendConfigurationFromPOS(configBody)
}
