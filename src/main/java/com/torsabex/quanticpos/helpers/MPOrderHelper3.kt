package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPDepositInformationObject
import com.torsabex.quanticpos.model.cbmodels.CBCheckDeposit
import com.torsabex.quanticpos.model.cbmodels.CBCustomerDeposit
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.cbmodels.CBOrder

/**
 * Questions about the open order's checks.
 */
object MPOrderHelper3 {

    /**
     * Takes the loyalty-point reward discounts (not the reward items) off the open items of the
     * check, prices the order again and returns it.
     */
    fun removeRewardPointDiscountFromOrder(order: CBOrder, checkID: String): CBOrder {
        MPAddOrderManager.getCheckFromOrder(order, checkID)?.cartList?.filter { it.isClosed != 1 }?.forEach { cart ->
            cart.discountList?.removeAll { it.associationType == MPPaidOrderMark.REWARD.rawValue && it.applyType != "rewardItem" }
        }
        MPAddOrderManager.calculateOrderPrice(order)
        return order
    }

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

    /**
     * Redeems the customer's deposit on the current check: up to its balance and the check's, the
     * amount goes into the check's deposit list and total.
     */
    fun addDepositOnOrder(deposit: CBCustomerDeposit) {
        val check = MPAddOrderManager.getCurrentCheck() ?: return
        val list = check.depositList ?: ArrayList<CBCheckDeposit>().also { check.depositList = it }
        list.removeAll { it.depositID == deposit.depositID }
        val due = (check.balanceAmount ?: 0.0) - list.sumOf { it.amount ?: 0.0 }
        val amount = minOf(deposit.balanceAmount ?: 0.0, due).coerceAtLeast(0.0).roundTo2Decimal()
        if (amount > 0.0) list.add(CBCheckDeposit(depositID = deposit.depositID, amount = amount))
        check.totalDepositAmount = list.sumOf { it.amount ?: 0.0 }.roundTo2Decimal()
        MPAddOrderManager.refreshAllCalculation()
    }

    /** Puts the deposit item, priced at the deposit's amount, into the current order's cart. */
    fun createDepositCartItem(deposit: MPDepositInformationObject) {
        val item = deposit.depositItem ?: return
        val model = MPAddItemModel()
        model.currentItem = item
        model.itemType = MPAddOrderManager.ITEM_TYPE_DEPOSIT
        model.itemPrice = deposit.amount
        model.quantity = 1.0
        model.note = listOf(deposit.eventInfo, deposit.eventNote).filter { it.isNotEmpty() }.joinToString("\n").ifEmpty { null }
        model.custDepositItem = deposit
        MPAddOrderManager.addItemToCart(model)
    }

    /**
     * Credits the order's sale and tip to employee, or to its driver when employee is null (an
     * order without a driver keeps its own).
     */
    fun updateOrderSaleTipReceivingEmployee(order: CBOrder, employee: CBEmployee?) {
        val empID = employee?.empID ?: order.driverID ?: return
        val name = employee?.let { "${it.firstName} ${it.lastName}".trim() } ?: order.driverName
        order.saleReceivingEmp = empID
        order.saleEmpName = name
        order.tipReceivingEmp = empID
        order.tipEmpName = name
    }

    /** Stores the check's choice to take off (1) or keep (0) the card surcharge. */
    fun updateRemoveAddSurchargeFlaginCheck(checkID: String, removeSurcharge: Int?) {
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        MPAddOrderManager.getCheckFromOrder(order, checkID)?.removeSurcharge = removeSurcharge
        MPAddOrderManager.refreshAllCalculation()
    }

    /** The tax of the current check's open EBT-eligible items, which an EBT payment does not pay. */
    fun getEBTTaxExempt(): Double =
        ebtCarts(MPAddOrderManager.getCurrentCheckID() ?: "").sumOf { it.tax ?: 0.0 }.roundTo2Decimal()

    /** Makes the check's open EBT-eligible items tax exempt (their tax, ebtTax, is no longer due) and recomputes. */
    fun addEBTTaxExemptOnWholeCheck(ebtTax: Double, checkID: String) {
        if (ebtTax <= 0.0) return
        ebtCarts(checkID).forEach { it.taxExemptAllowed = 1 }
        MPAddOrderManager.refreshAllCalculation()
    }

    private fun ebtCarts(checkID: String) =
        (MPAddOrderManager.getCheckFromOrder(MPAddOrderManager.getCurrentOrder(), checkID)?.cartList ?: arrayListOf())
            .filter { it.isClosed != 1 && CouchbaseDBHelper6.getItemWith(it.itemID, MPLocationManager.getLocationID())?.isEBTEligible == 1 }
}
