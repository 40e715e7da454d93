/*
 * Handles the confirm step for redeeming reward points. It first strips any reward-point discount
 * from the referenced order for the current check and writes the result back into the shared
 * reference. If that check has no customer, it asks the user to pick one before showing the redeem
 * popup. Otherwise it shows the popup directly.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPOrderHelper
import com.torsabex.quanticpos.helpers.MPOrderHelper3
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.views.customers.CustomerListener
import kotlin.jvm.internal.Ref

class RedeemPointScenarioListener(private val orderRef: Ref.ObjectRef<CBOrder?>) : CommonListeners {
    override fun onPositive() {
        // Requires orderRef.element to be non-null, or the !! throws. A null current check ID is
        // passed as an empty string.
        orderRef.element = MPOrderHelper3.removeRewardPointDiscountFromOrder(orderRef.element!!, MPAddOrderManager.getCurrentCheckID() ?: "")
        val customerID = MPAddOrderManager.getCustomerIDFromOrderCheck(
            orderRef.element,
            MPAddOrderManager.getCurrentCheckID() ?: ""
        ).first
        // Only the first value of the returned pair, the customer ID, decides the branch. Null and
        // empty IDs both lead to customer selection.
        if (customerID.isNullOrEmpty()) {
            // With no top activity, no dialog is shown and the popup never appears.
            MPUtility.getTopActivity()?.let { topActivity ->
                MPDialogManager.showCustomerListDialog(topActivity, null, object : CustomerListener {
                    override fun onCustomerSelect(cbCustomer: CBCustomer) {
                        MPOrderHelper.currentCustomer = cbCustomer
                        MPAddOrderManager.refreshAllCalculation()
                        // The popup opens only if, after the recalculation, the current order now
                        // has a customer ID.
                        if (!MPAddOrderManager.getCurrentOrder()?.customerID.isNullOrEmpty()) {
                            MPPaymentManager.showRedeemPointsPopup()
                        }
                    }
                })
            }
        } else {
            MPPaymentManager.showRedeemPointsPopup()
        }
    }
}
