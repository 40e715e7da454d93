/*
 * Passes the signup-response parameters unchanged to MPSocketDataManager for delivery from the
 * POS.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

internal fun sendCustomerSignupResponseFromPOSToCDS(params: HashMap<String,Any?>)
{
        MPSocketDataManager.sendCustomerSignupResponseFromPOS(params)
}
