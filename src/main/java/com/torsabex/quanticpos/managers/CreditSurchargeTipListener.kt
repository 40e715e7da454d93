/*
 * Updates the payment request with the chosen tip and any surcharge, then waits for the reward-pay
 * disclaimer check and forwards its answer instead of a fixed true. Each of the three callbacks
 * first turns off transaction mode on MPPaxHelperManager.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentHelper2
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject

class CreditSurchargeTipListener(private val payReqObj: MPPaymentRequestObject, private val completion: ((MPPaymentRequestObject, Boolean) -> Unit)?) : TipPromptListener {
    override fun onTipSelected(tipAmount: Double, tipSurcharge: Double) {
        MPPaxHelperManager.setInTransactionMode(false)
        payReqObj.preTipAmount = tipAmount.roundTo2Decimal()
        if (MPCommonFunctions.getEnableSurchargeOnProcessor() == 0 && payReqObj.applySurcharge) {
            payReqObj.surChargeAmount = MPCommonFunctions.getSurchargeAmount(payReqObj.amount, gatewayId = payReqObj.gateway?.gatewayID)
            payReqObj.tipSurCharge = MPCommonFunctions.getSurchargeTipAmount(payReqObj.preTipAmount ?: 0.0, gatewayId = payReqObj.gateway?.gatewayID)
        }
        // Completion runs inside the disclaimer callback, so it may fire later and carries the
        // user's confirmation.
        MPPaymentHelper2.checkForRewardPayDisclaimer { isConfirm ->
            completion?.invoke(payReqObj, isConfirm)
        }
    }

    override fun onNoTip() {
        MPPaxHelperManager.setInTransactionMode(false)
        // Unlike onTipSelected, this surcharge call passes isDebitSelected and leaves tipSurCharge
        // unchanged, because no tip was chosen.
        if (MPCommonFunctions.getEnableSurchargeOnProcessor() == 0 && payReqObj.applySurcharge) {
            payReqObj.surChargeAmount = MPCommonFunctions.getSurchargeAmount(payReqObj.amount, payReqObj.isDebitSelected, payReqObj.gateway?.gatewayID)
        }
        payReqObj.noTip = true
        MPPaymentHelper2.checkForRewardPayDisclaimer { isConfirm ->
            completion?.invoke(payReqObj, isConfirm)
        }
    }

    /**
     * Closing the dialog never invokes completion; it only turns off transaction mode and hides
     * the CDS loader.
     */
    override fun onCloseDialog() {
        MPPaxHelperManager.setInTransactionMode(false)
        MPCDSManager.hideInternalCDSLoader()
    }
}
