/*
 * Loads the open orders at the current location for one customer and maps each one to a
 * pending-order cell model. A loader is shown on the main thread before the read. The completion
 * handler then runs on the main thread with the cells and the source orders.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.views.customers.orders.MPCustPendingOrderItemView.MPCustomerMPendingOrderCellDM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchCustomerPendingOrders(customerID: String?, completionHandler: (ArrayList<MPCustomerMPendingOrderCellDM>, ArrayList<CBOrder>) -> Unit) {
    withContext(Dispatchers.Main) {
        QMessage.showLoader("Loading orders....")
    }
    val rArray = ArrayList<MPCustomerMPendingOrderCellDM>()
    val orderArray: ArrayList<CBOrder> = CouchbaseDBHelper.getOpenOrdersForLocationIDWithAllParam(MPLocationManager.locationID, customerID)

    // Every returned order gets a cell with no filtering, so the two lists passed to the handler
    // line up index by index.
    orderArray.forEach {
        val dm = MPCustomerMPendingOrderCellDM()
        dm.dateTime = MPCommonFunctions.getOrderDateTimeSpannableStr(it.dateCreated ?: 0.0)
        dm.orderID = it.orderID
        dm.serviceAreaType = it.serviceAreaType
        // Amount is the bare total without surcharge or tip, and null numeric fields default to
        // zero.
        dm.amount = it.total ?: 0.0
        dm.orderNum = it.orderNumber
        dm.refNumber = it.refNumber
        dm.pickedUp = it.isPickedUp ?: 0
        dm.isDelivered = it.isDelivered ?: 0
        dm.balance = it.balanceAmount ?: 0.0
        rArray.add(dm)
    }

    withContext(Dispatchers.Main) {
        completionHandler(rArray, orderArray)
    }
}
