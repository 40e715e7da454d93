/*
 * Forwards the given map unchanged to MPSocketDataManager as an app-launch request from the POS.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

internal fun sendAppLaunchRequestFromPOS(dictCancelTip: HashMap<String,Any?>)
{
    MPSocketDataManager.sendAppLaunchRequestFromPOS(dictCancelTip)
}
