/*
 * Closes the current order's active check through a reward redemption when the customer screen
 * reports a redeemed reward. It reads the current order and check from MPAddOrderManager and
 * builds a zero-amount discount transaction that carries the reward's discount. MPPaymentManager
 * turns that transaction into a transaction document, and the document's payment is stored on the
 * manager before the post-payment callback runs.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaidOrderStamp
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBRewardProgram
import com.torsabex.quanticpos.model.cbmodels.CBTransactionReward
import com.torsabex.quanticpos.views.customers.CustomerListener

internal class MPRedeemPointsCustomerListener(ctx: Any) : CustomerListener {

    /**
     * Must hold a Context by the time a reward is redeemed, because it is cast to one before the
     * callback.
     */
    private var ctx: Any = ctx

    override fun onRedeemRewardClicked(redeemedObj: CBTransactionReward, rewardProgram: CBRewardProgram) {
        MPPaymentManager.refreshPayScreenTenderedAmount()
        val currentOrder = MPAddOrderManager.getCurrentOrder()
        if (currentOrder != null) {
            val amount = 0.0
            // Throws if no current check ID is set; if no check is found, the redemption is
            // skipped.
            val check = MPAddOrderManager.getCheckFromOrder(currentOrder, MPAddOrderManager.currentCheckID!!)
            // Only a fully covered check can be closed with a reward redemption
            if (check != null && check.balanceAmount == amount) {
                val redemptionObject = MPTransactionObject()
                redemptionObject.currentAmount = amount
                redemptionObject.actualPaidAmount = amount
                redemptionObject.paymentType = MPOrderPayType.REWARD.rawValue
                // The reward's value travels only as the adjusting amount; with a discount of 5.0,
                // both paid amounts stay 0.0.
                redemptionObject.adjustingAmount = redeemedObj.discountAmount
                redemptionObject.checkID = check.checkID
                redemptionObject.gateway = MPPaymentGateway.REWARD
                redemptionObject.currentOrder = currentOrder
                redemptionObject.currentPayment = null
                redemptionObject.forceCloseOrder = true
                redemptionObject.orderCloseType = MPPaidOrderStamp.REWARD
                redemptionObject.transactionType = MPTransactionType.DISCOUNT
                redemptionObject.currentAction = MPTransactionAction.DISCOUNT

                val dicPayment = MPPaymentManager.createATransactionDocument(redemptionObject)
                MPPaymentManager.paymentObject = dicPayment.currentPayment
                MPPaymentManager.handleCallBackAfterPayment(ctx as Context, redemptionObject)
            }
        }
    }
}
