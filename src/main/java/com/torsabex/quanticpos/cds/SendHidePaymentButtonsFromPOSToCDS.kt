/*
 * Passes the parameter map unchanged to MPSocketDataManager's hide payment buttons call.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

fun sendHidePaymentButtonsFromPOSToCDS(param: HashMap<String, Any?>) {
    MPSocketDataManager.sendHidePaymentButtonsFromPOSToCDS(param)
}
