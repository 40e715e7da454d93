/*
 * Passes the parameter map unchanged to MPSocketDataManager's hide credit/debit buttons call.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

fun sendHideCreditDebitButtonsFromPOSToCDS(param: HashMap<String, Any?>) {
    MPSocketDataManager.sendHideCreditDebitButtonsFromPOSToCDS(param)
}
