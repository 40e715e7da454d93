/*
 * Adapts the AndroidTapAndPayFeature contract onto the static MPDejavooTapAndPayHelper. Every call
 * is forwarded unchanged, and the helper's result or callback is passed back as is, so this class
 * keeps no state of its own.
 */
package com.torsabex.quanticpos.helpers.payment

import com.torsabex.quanticpos.helpers.paymenthelpers.AndroidTapAndPayFeature
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooTapAndPayHelper
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

class AndroidTapAndPayFeatureImpl : AndroidTapAndPayFeature {
    override fun parseResponse(detail: CBTransactionDetail, dict: Map<String, Any?>, transObject: MPTransactionObject): Pair<CBTransactionDetail?, MPTransactionObject?> {
        return MPDejavooTapAndPayHelper.parseDejavooTapOnGlassResponse(detail, dict, transObject)
    }

    /**
     * Only registers the terminal through the helper; nothing here checks that this ran before
     * performTransaction.
     */
    override fun init() {
        MPDejavooTapAndPayHelper.registerDejavooTerminal()
    }

    /**
     * The completion lambda is handed over untouched, so when it fires and with which values is
     * decided by doCodeToCreatePreAuth.
     */
    override fun performTransaction(payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
        MPDejavooTapAndPayHelper.doCodeToCreatePreAuth(payReqObject, completion)
    }

    /**
     * Restates the interface default of true explicitly.
     */
    override val isAndroidTapAndPayModule: Boolean
        get() = true
}
