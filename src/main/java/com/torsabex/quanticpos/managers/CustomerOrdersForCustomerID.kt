/*
 * Loads one page of a customer's orders, merges them into combined orders and turns each combined
 * order that has cart items into a display row of date, total, reference number and item lines. A
 * loader is shown on the main thread first. The rows are then built on the caller's dispatcher,
 * and the completion handler runs on the main thread. The handler receives the rows together with
 * the uncombined page of orders.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.datamodels.MPCustomerOrderDM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * limit and offSet select the page of orders read for customerID, so repeated calls with a growing
 * offset load further pages.
 */
suspend fun fetchCustomerOrders(customerID: String?, limit: Int, offSet: Int, completionHandler:  (ArrayList<MPCustomerOrderDM>, ArrayList<CBOrder>)-> Unit ) {
    withContext(Dispatchers.Main) {
        QMessage.showLoader("Loading orders....")
    }
    val rArray = ArrayList<MPCustomerOrderDM>()
    val orderArray: ArrayList<CBOrder> = CouchbaseDBHelper.getCustomerOrdersForCustomerID(customerID, limit, offSet)
    val combinedOrders: ArrayList<CBOrder> = CouchbaseDBHelper.getCombinedOrderFromOrder(orderArray)
    val sb = StringBuilder()
    combinedOrders.forEach { obj ->
        // Only orders with at least one non-empty cart are listed
        val isValidCheckList = obj.checkList?.any { it.cartList?.isNotEmpty() == true } ?: false

        if (isValidCheckList) {
            val dm = MPCustomerOrderDM()
            // Date and time are formatted separately in the current location's timezone, and a
            // missing dateCreated is formatted as 0.0.
            dm.orderDate =
                    localizedString(R.string.ordered_at) + ": " + MPUtility.getDateTimeByFormat(obj.dateCreated
                            ?: 0.0, "MMM dd yyyy", MPLocationManager.locationObject?.timezone) + " at " + MPUtility.getDateTimeByFormat(obj.dateCreated
                            ?: 0.0, "hh:mm a", MPLocationManager.locationObject?.timezone)
            dm.orderID = obj.orderID
            // The shown total adds surcharge and tip, with nulls counted as zero; for example,
            // total 10.0, surcharge 0.5 and tip 2.0 show as 12.5.
            dm.total = localizedString(R.string.total) + ": " + getAmountWithCurrency((obj.total ?: 0.0) + (obj.totalSurcharge ?: 0.0) + (obj.totalTip ?: 0.0))
            dm.orderName = obj.orderNumber
            dm.refNum = localizedString(R.string.ref_num) + ": " + obj.refNumber
            // One builder is shared across all orders, so it is cleared here to keep one order's
            // items out of the next row.
            sb.setLength(0)
            obj.checkList?.forEach {
                it.cartList?.forEach {
                    sb.append(MPUtility.getFormattedQty(it.quantity
                            ?: 0.0) + " x " + it.name + "\n")
                }
            }
            // This removes the trailing newline, so "2 x Tea\n1 x Cake\n" becomes "2 x Tea\n1 x
            // Cake".
            dm.cartItem = sb.dropLast(1).toString()
            rArray.add(dm)
        }
    }
    withContext(Dispatchers.Main) {
        // The handler gets orderArray as read, not combinedOrders, so the two lists can differ in
        // length and order.
        completionHandler(rArray, orderArray)
    }
}
