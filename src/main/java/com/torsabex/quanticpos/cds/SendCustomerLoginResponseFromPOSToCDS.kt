/*
 * Forwards the login-response parameters unchanged to MPSocketDataManager for delivery from the
 * POS.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

internal fun sendCustomerLoginResponseFromPOSToCDS(param: HashMap<String,Any?>)
{
        MPSocketDataManager.sendCustomerLoginResponseFromPOS(param)
}
