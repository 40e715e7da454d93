package com.torsabex.quanticpos.helpers

import android.os.Bundle
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBCheckCartExtraCharge
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBExtraCharge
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

    fun setCurrentCustomer(newCustomer: CBCustomer?) {
        MPAddOrderManager.setCurrentCustomer(newCustomer)
        val customer = newCustomer ?: return
        val name = "${customer.firstName} ${customer.lastName}".trim()
        MPAddOrderManager.getAnyInitiatedOrder()?.let {
            it.customerID = customer.customerID
            it.customerName = name
        }
    }

    /** The customer's tier prices, by cart ID, put on the open order's items; the totals are worked out again. */
    fun applyCustomerTierFrom(dictApplied: HashMap<String, Double>?) {
        if (dictApplied.isNullOrEmpty()) return
        MPAddOrderManager.getAllCartItemByOrder(MPAddOrderManager.getCurrentOrder()).forEach { cart ->
            dictApplied[cart.cartID]?.let { cart.itemPrice = it }
        }
        MPAddOrderManager.refreshAllCalculation()
    }

    /** True when some check of the order has payments but still a balance. */
    fun isAnyCheckPartiallyPaid(order: CBOrder?): Boolean =
        order?.checkList?.any { (it.paidAmount ?: 0.0) > 0.0 && (it.balanceAmount ?: 0.0) > 0.0 } ?: false

    // MARK: Extra charges

    /** The charge's amount on the check: a percent of the check's subtotal less discounts, or the flat value. */
    private fun chargeAmount(charge: CBCheckCartExtraCharge, check: CBCheck): Double {
        val base = check.subTotal - (check.totalDiscount ?: 0.0)
        return if (charge.valueType == "PCT") roundTo2Decimal(base * (charge.value ?: 0.0) / 100.0) else roundTo2Decimal(charge.value ?: 0.0)
    }

    /** Sets each check's extra-charge amounts and total from its list. */
    private fun applyExtraCharges(order: CBOrder) {
        MPAddOrderManager.calculateOrderPrice(order)
        order.checkList?.forEach { check ->
            check.extraChargeList?.forEach { it.amount = chargeAmount(it, check) }
            check.totalExtraCharge = check.extraChargeList?.sumOf { it.amount ?: 0.0 }?.let { roundTo2Decimal(it) }
        }
        MPAddOrderManager.calculateOrderPrice(order)
    }

    /**
     * Adds the charge to the chosen checks (checkIDs; the current check when null), replacing the
     * same charge on them, then recomputes and stores the order.
     */
    fun addExtraChargeOnOrder(charge: CBCheckCartExtraCharge, checkIDs: ArrayList<String>?, currentCheckID: String) {
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        val ids = checkIDs ?: arrayListOf(currentCheckID)
        order.checkList?.filter { ids.contains(it.checkID) }?.forEach { check ->
            val list = check.extraChargeList ?: ArrayList<CBCheckCartExtraCharge>().also { check.extraChargeList = it }
            list.removeAll { it.chargeID == charge.chargeID }
            list.add(charge.copy())
        }
        applyExtraCharges(order)
        MPAddOrderManager.refreshAllCalculation()
    }

    /** The charges on the order's checks, each charge once. */
    fun getDistinctExtraChargeFromOrder(order: CBOrder): ArrayList<CBCheckCartExtraCharge> =
        ArrayList(order.checkList?.flatMap { it.extraChargeList ?: emptyList() }?.distinctBy { it.chargeID } ?: emptyList())

    /** Takes the charge off every check of the open order. */
    fun removeExtraCharge(charge: CBCheckCartExtraCharge) {
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        order.checkList?.forEach { check -> check.extraChargeList?.removeAll { it.chargeID == charge.chargeID } }
        applyExtraCharges(order)
        MPAddOrderManager.refreshAllCalculation()
    }

    /**
     * The order with the charges its new service area applies by itself put on each open check
     * (replacing the same charges already there).
     */
    fun setExtraChargeOnChangeServiceArea(order: CBOrder): CBOrder {
        val areaCharges = MPServiceAreaManager.getServiceAreaByID(order.serviceAreaID ?: "")?.extraChargeList ?: arrayListOf()
        val charges = (MPCacheManager.extraCharges ?: CouchbaseDBHelper2.getExtraChargeForLocationID(MPLocationManager.getLocationID()))
            .filter { it.status == 1 && areaCharges.contains(it.chargeID) }
        order.checkList?.filter { it.isClosed != 1 }?.forEach { check ->
            val list = ArrayList(check.extraChargeList?.filter { !areaCharges.contains(it.chargeID) } ?: emptyList())
            charges.forEach { list.add(checkCharge(it)) }
            check.extraChargeList = list
        }
        applyExtraCharges(order)
        return order
    }

    private fun checkCharge(charge: CBExtraCharge): CBCheckCartExtraCharge = CBCheckCartExtraCharge(
        chargeID = charge.chargeID, chargeKey = charge.chargeKey, chargeName = charge.chargeName, applyType = charge.applyType,
        valueType = charge.valueType, value = charge.value, withTax = charge.isWithTax, excludeSurcharge = charge.excludeSurcharge)

    /**
     * Prices the order's open items at the new service area's prices (an item without a price for
     * it keeps its own), stores the order and returns the order screen's arguments for it.
     */
    fun handleCartItemOnChangeServiceArea(order: CBOrder, oldServiceAreaID: String?): Bundle? {
        if (oldServiceAreaID != order.serviceAreaID) {
            order.checkList?.forEach { check ->
                check.cartList?.filter { it.isClosed != 1 }?.forEach { cart ->
                    val item = CouchbaseDBHelper6.getItemWith(cart.itemID, MPLocationManager.getLocationID()) ?: return@forEach
                    val areaPrice = item.saPriceList?.firstOrNull { it.serviceAreaID == order.serviceAreaID }?.price
                    cart.itemPrice = areaPrice ?: item.price ?: cart.itemPrice
                }
            }
        }
        MPAddOrderManager.refreshAndReturnAllCalculation(order, MPAddOrderManager.getCurrentCheckID() ?: "")
        return Bundle().apply { putString("orderID", order.orderID) }
    }

    /** True when a cash discount is applied on the check. */
    fun isCashDiscountApplied(check: CBCheck): Boolean =
        check.cartList?.any { cart -> cart.discountList?.any { it.isCashDiscount == 1 } == true } ?: false

    /**
     * The customer's choice on the display: cash asks for exact cash or a tendered amount, a card
     * starts the card payment.
     */
    fun showCashCardOnPayScreen(payType: MPOrderPayType) {
        if (payType == MPOrderPayType.CASH) {
            MPDialogManager.showExactChangeDialog({
                MPPaymentManager.paymentTypeClickedWithType(MPPaymentButtonType.CASH, true)
            }, {
                MPPaymentManager.paymentTypeClickedWithType(MPPaymentButtonType.CASH, false)
            })
        } else {
            MPPaymentManager.paymentTypeClickedWithType(MPPaymentButtonType.CREDITCARD, false)
        }
    }
}
