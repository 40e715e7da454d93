/*
 * Builds a POSLink connection from the cached global context and comm settings, then sends the
 * manage request through MPPaxHelperManager, with GetVarListener reporting the reply.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.pax.poslink.ManageRequest
import com.pax.poslink.poslink.POSLinkCreator

fun sendGetVarRequest(manageRequest: ManageRequest, callback: (String?)->Unit) {

    val globalContext = MPGlobalCache.globalContext
    val poslink = POSLinkCreator.createPoslink(MPGlobalCache.globalContext)
    poslink?.SetCommSetting(MPGlobalCache.commSetting)

    // If createPoslink returns null, the !! throws NullPointerException here, and the callback is
    // never invoked.
    MPPaxHelperManager.managePaxPayment(
        poslink!!,
        globalContext,
        manageRequest,
        GetVarListener(callback)
    )
}
