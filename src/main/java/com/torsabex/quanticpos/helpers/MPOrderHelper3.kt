package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBCustomerDeposit
import com.torsabex.quanticpos.model.cbmodels.CBOrder

/**
 * Questions about the open order's checks.
 */
object MPOrderHelper3 {

    /** True when every item of the check is closed (paid, voided, comped ...). */
    fun isAllCartItemsClosed(checkID: String): Boolean {
        val carts = MPAddOrderManager.getCheckFromOrder(MPAddOrderManager.getCurrentOrder(), checkID)?.cartList ?: return false
        return carts.isNotEmpty() && carts.all { it.isClosed == 1 }
    }

    /** The customer's deposits at the location that still hold a balance, oldest first. */
    fun getValidCustomerDeposits(customerID: String, locationID: String): ArrayList<CBCustomerDeposit> =
        ArrayList(CBQuery.maps(CBQuery.where(CBModelObjects.CB_DocType_Customer_Deposit, "customerID" to customerID, "locationID" to locationID))
            .map { CBCustomerDeposit().getObjectFromDictonary(it) }
            .filter { (it.balanceAmount ?: 0.0) > 0.0 }
            .sortedBy { it.dateCreated ?: 0.0 })

    fun doesAnyCheckHasCustomer(order: CBOrder?): Boolean = MPAddOrderManager.doesAnyCheckHasCustomer(order)
}
