package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBOrder

/**
 * The customer of the order being taken, and the checks' payment state.
 */
object MPOrderHelper {

    /** The customer chosen for the order; the order (or its pre-order) takes the name and ID. */
    @get:JvmName("currentCustomerValue")
    @set:JvmName("currentCustomerValueSet")
    var currentCustomer: CBCustomer?
        get() = MPAddOrderManager.getCurrentCustomer()
        set(value) = setCurrentCustomer(value)

    fun setCurrentCustomer(customer: CBCustomer?) {
        MPAddOrderManager.setCurrentCustomer(customer)
        customer ?: return
        val name = "${customer.firstName} ${customer.lastName}".trim()
        MPAddOrderManager.getAnyInitiatedOrder()?.let {
            it.customerID = customer.customerID
            it.customerName = name
        }
    }

    /** True when some check of the order has payments but still a balance. */
    fun isAnyCheckPartiallyPaid(order: CBOrder?): Boolean =
        order?.checkList?.any { (it.paidAmount ?: 0.0) > 0.0 && (it.balanceAmount ?: 0.0) > 0.0 } ?: false
}
