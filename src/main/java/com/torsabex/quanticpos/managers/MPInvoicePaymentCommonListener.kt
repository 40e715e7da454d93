/*
 * Handles the confirm action of an invoice prompt by recording the remaining balance as a cash
 * payment marked as invoiced, then passing it to the payment manager's post-payment handling on
 * the top activity.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPUtility

internal class MPInvoicePaymentCommonListener : CommonListeners {

    override fun onPositive() {
        val transObj = MPPaymentManager.createTransactionObject("")
        if (transObj != null) {
            transObj.paymentType = MPOrderPayType.CASH.rawValue
            transObj.gateway = MPPaymentGateway.CASH
            // Subtracts the tab amount so only the rest is recorded as cash; for example 50.0 with
            // a tab of 10.0 becomes 40.0.
            transObj.currentAmount = transObj.currentAmount - transObj.tabAmount
            transObj.currentAction = MPTransactionAction.PAYMENT
            transObj.isInvoiced = 1
            val activity = MPUtility.getTopActivity()
            if(activity != null)
                MPPaymentManager.handleCallBackAfterPayment(activity, transObj)
        } else {
            MPPaymentManager.dictReStock
            MPPaymentManager.dictReStock = null
        }
    }
}
