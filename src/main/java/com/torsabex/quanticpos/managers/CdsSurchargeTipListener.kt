/*
 * Handles a tip choice by changing the payment request in place, then hands that same request to
 * the optional completion, always with true.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.model.MPPaymentRequestObject

class CdsSurchargeTipListener(private val payReqObj: MPPaymentRequestObject, private val completion: ((MPPaymentRequestObject, Boolean) -> Unit)?) : TipPromptListener {
    override fun onTipSelected(tipAmount: Double, tipSurcharge: Double) {
        payReqObj.preTipAmount = tipAmount.roundTo2Decimal()
        // Surcharges are computed here only when the processor does not apply them and the request
        // opts in; both amounts come from the request, and the prompt's tipSurcharge is not used.
        if (MPCommonFunctions.getEnableSurchargeOnProcessor() == 0 && payReqObj.applySurcharge) {
            payReqObj.surChargeAmount = MPCommonFunctions.getSurchargeAmount(payReqObj.amount, gatewayId = payReqObj.gateway?.gatewayID)
            payReqObj.tipSurCharge = MPCommonFunctions.getSurchargeTipAmount(payReqObj.preTipAmount ?: 0.0, gatewayId = payReqObj.gateway?.gatewayID)
        }
        completion?.invoke(payReqObj, true)
    }

    override fun onNoTip() {
        payReqObj.noTip = true
        completion?.invoke(payReqObj, true)
    }
}
