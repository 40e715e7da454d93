/*
 * Hands the caller's request objects to MPPaxHelperManager.startPaxPayment with an
 * EbtBalanceListener that holds the log map and the callback, so any result reaches the caller
 * only through that listener.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.pax.poslink.PaymentRequest
import com.pax.poslink.poslink.POSLinkCreator

/**
 * This function never calls the callback itself; it only passes it on inside the listener.
 */
fun sendEbtBalanceRequest(payReqObject: MPPaymentRequestObject, payRequest: PaymentRequest, reqLogObject: HashMap<String, Any>, callback: (Boolean, Double, String)->Unit) {

    val globalContext = MPGlobalCache.globalContext
    val poslink = POSLinkCreator.createPoslink(MPGlobalCache.globalContext)
    poslink?.SetCommSetting(MPGlobalCache.commSetting)

    MPPaxHelperManager.startPaxPayment(
        globalContext,
        payReqObject,
        payRequest,
        EbtBalanceListener(reqLogObject, callback)
    )
}
