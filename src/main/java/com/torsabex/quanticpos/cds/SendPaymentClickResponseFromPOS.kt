/*
 * Passes the parameter map unchanged to MPSocketDataManager.sendPaymentClickFromCDS.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

fun sendPaymentClickResponseFromPOS(param: HashMap<String, Any?>) {
    MPSocketDataManager.sendPaymentClickFromCDS(param)
}
