/*
 * Declares the contract for a tap-and-pay module: set it up with init, run a payment that reports
 * back through a callback, and turn a response map into transaction objects.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

interface AndroidTapAndPayFeature {
    fun init()
    fun parseResponse(detail: CBTransactionDetail, dict: Map<String, Any?>, transObject: MPTransactionObject): Pair<CBTransactionDetail?,MPTransactionObject?>
    fun performTransaction(payReqObject: MPPaymentRequestObject, completion: (result: Any?, error: MPError?) -> Unit)
    /**
     * Defaults to true, so any implementer reports itself as this module unless it overrides the
     * getter.
     */
    val isAndroidTapAndPayModule: Boolean
        get() = true
}
