/*
 * Records the selected customer as the order's current customer, then asks the add-order manager
 * to refresh all calculations, in that order.
 */
package com.torsabex.quanticpos.views

import com.torsabex.quanticpos.helpers.MPOrderHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPOrderScreenOnAddCustomerOnOrderListener : CustomerListener {

    override fun onCustomerSelect(cbCustomer: CBCustomer) {
        MPOrderHelper.currentCustomer = cbCustomer
        MPAddOrderManager.refreshAllCalculation()
    }
}
