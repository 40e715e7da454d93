/*
 * Turns the terminal's tip-selection answer into a tip amount and a surcharge tip amount,
 * delivered through callback. onPaxManageResponse maps buttons 1 to 3 onto dataArray entries and
 * button 4 onto no tip. onPaymentResponse clears MPPaxHelperManager.currentPOSLink.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.datamodels.MPPredefinedTipDM
import com.pax.poslink.ManageResponse
import com.pax.poslink.PaymentResponse

/**
 * TipPromptGatewayListener — processes PAX prompt responses for tip selection.
 */
class TipPromptGatewayListener(
    private val dataArray: ArrayList<MPPredefinedTipDM>,
    private val payRequest: MPPaymentRequestObject,
    private val callback: (Double, Double) -> Unit
) : PaxGatewayListener {

    override fun onPaxManageResponse(response: ManageResponse) {
        // The base amount is payScreenTopViewAmount when it is above zero; at 0 or below, the
        // current check balance is used instead.
        val balanceVal = if (MPPaymentManager.payScreenTopViewAmount > 0) {
            MPPaymentManager.payScreenTopViewAmount
        } else {
            MPAddOrderManager.currentCheckBalance
        }
        // Null check fields count as 0.0, and the first argument is subtotal minus discount: for
        // example, 40.00 - 5.00 = 35.00.
        val calculatedTotal = MPCommonFunctions.getCalculatedTotalForTip(
            (MPAddOrderManager.currentCheck?.subTotal ?: 0.0) - (MPAddOrderManager.currentCheck?.totalDiscount ?: 0.0),
            (MPAddOrderManager.currentCheck?.total ?: 0.0),
            balanceVal
        )

        // Any ButtonNum other than 1 to 4, including null, invokes no callback.
        when (response.ButtonNum) {
            "1", "2", "3" -> {
                val btn = response.ButtonNum?.toInt() ?: return
                // Button N selects dataArray[N - 1], so dataArray must hold an entry for each of
                // the three buttons.
                val send = this.dataArray[btn - 1]
                if (send.isCustom == 1) {
                    // A custom entry returns at once. The callback fires later, only when the
                    // custom tip prompt supplies a value.
                    MPPaxHelperManager.showCustomTipPrompt { customTipValue ->
                        val isPoslinliCard = this.payRequest.payTypeOrder == MPOrderPayType.DEBIT_CARD || this.payRequest.tenderType == 2
                        val surChargeTip = MPCommonFunctions.getSurchargeTipAmount(customTipValue, isPoslinliCard, this.payRequest.gateway?.gatewayID)
                        this.callback(customTipValue, surChargeTip)
                    }
                    return
                }
                if (send.tipType == "AMT") {
                    val amt = send.value ?: 0.0
                    // isPoslinliCard is true for a debit pay type or for tenderType 2, and it is
                    // passed with the gateway ID to the surcharge calculation.
                    val isPoslinliCard = this.payRequest.payTypeOrder == MPOrderPayType.DEBIT_CARD || this.payRequest.tenderType == 2
                    val surChargeAmt = MPCommonFunctions.getSurchargeTipAmount(amt, isPoslinliCard, this.payRequest.gateway?.gatewayID)
                    this.callback(amt, surChargeAmt)
                } else if (send.tipType == "PCT") {
                    // The PCT value is a percentage of calculatedTotal: for example, 18 on 50.00
                    // gives 9.00 after rounding to two decimals.
                    val amt = roundTo2Decimal(calculatedTotal * (send.value ?: 0.0) / 100)
                    val isPoslinliCard = this.payRequest.payTypeOrder == MPOrderPayType.DEBIT_CARD || this.payRequest.tenderType == 2
                    val surChargeAmt = MPCommonFunctions.getSurchargeTipAmount(amt, isPoslinliCard, this.payRequest.gateway?.gatewayID)
                    this.callback(amt, surChargeAmt)
                }
            }
            "4" -> {
                // No tip
                this.callback(0.0, 0.0)
            }
        }
    }

    override fun onPaymentResponse(response: Any?) {
        super.onPaymentResponse(response)
        // Runs the interface's default handling first, then clears the shared
        // MPPaxHelperManager.currentPOSLink.
        com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager.currentPOSLink = null
    }

    override fun onCommError(response: PaymentResponse) {
    }

    override fun onPaxCancelled() {}
}
