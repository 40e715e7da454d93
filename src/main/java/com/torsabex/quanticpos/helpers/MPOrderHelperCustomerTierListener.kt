/*
 * Handles the customer tier prompt. Confirming applies the tier from the given map, which may be
 * null. Declining removes the current customer and the customer-based tax exemption, then
 * recalculates totals.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.managers.MPAddOrderManager

class MPOrderHelperCustomerTierListener(
    private val dictApplied: java.util.HashMap<String, Double>?
) : CommonListeners {
    override fun onPositive() {
        MPOrderHelper.applyCustomerTierFrom(dictApplied)
    }

    override fun onNegative() {
        MPAddOrderManager.removeCurrentCustomer()
        MPAddOrderManager.removeOnlyCustomerBasedTaxExempt()
        MPAddOrderManager.refreshAllCalculation()
    }

}
