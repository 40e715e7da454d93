/*
 * Uses the same connection setup as sendGetVarRequest but passes SetVarListener, so the caller
 * learns only whether a response or an error came back.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.pax.poslink.ManageRequest
import com.pax.poslink.poslink.POSLinkCreator

fun sendSetVarRequest(manageRequest: ManageRequest, callback: (Boolean)->Unit) {

    val globalContext = MPGlobalCache.globalContext
    val poslink = POSLinkCreator.createPoslink(MPGlobalCache.globalContext)
    poslink?.SetCommSetting(MPGlobalCache.commSetting)

    // A null result from createPoslink makes the !! throw here before any request is sent.
    MPPaxHelperManager.managePaxPayment(
        poslink!!,
        globalContext,
        manageRequest,
        SetVarListener(callback)
    )
}
