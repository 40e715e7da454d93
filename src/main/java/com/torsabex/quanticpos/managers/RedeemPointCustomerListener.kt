/*
 * When a customer is picked, sets them on the current order and recalculates it, then opens the
 * redeem-points popup only if the order has a non-empty customer ID.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPOrderHelper
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.views.customers.CustomerListener

class RedeemPointCustomerListener : CustomerListener {
    override fun onCustomerSelect(cbCustomer: CBCustomer) {
        MPOrderHelper.setCurrentCustomer(cbCustomer)
        MPAddOrderManager.refreshAllCalculation()
        if (MPAddOrderManager.getCurrentOrder()?.customerID.isNullOrEmpty().not()) {
            MPPaymentManager.showRedeemPointsPopup()
        }
    }

}
