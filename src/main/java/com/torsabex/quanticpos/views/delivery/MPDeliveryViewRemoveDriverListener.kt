/*
 * Clears the driver from a delivery order when the user confirms. The order is reloaded for the
 * current location, its driverID and driverName are nulled and written back, and the in-memory
 * current order is replaced if it is the same order. The assigned-drivers list is then refreshed.
 */
package com.torsabex.quanticpos.views.delivery

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPLocationManager

class MPDeliveryViewRemoveDriverListener(
    private val deliveryOrder: MPDeliveryView.DeliveryOrders?,
    private val deliveryView: MPDeliveryView
) : CommonListeners {

    override fun onPositive() {
        val order =
            CouchbaseDBHelper.getOrderByOrderID(deliveryOrder?.orderid ?: "", MPLocationManager.locationID)

        if (order != null) {
            order.driverID = null
            order.driverName = null
            // The nulls are stored as empty strings. The tip and sale receiver fields are left as
            // they were.
            CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(order.orderID, hashMapOf("driverID" to (order.driverID ?: ""),"driverName" to (order.driverName ?: "")))
            val currentOrder = MPAddOrderManager.currentOrder
            if (currentOrder != null && currentOrder.orderID == order.orderID) {
                MPAddOrderManager.setCurrentOrder(order, false, true)
            }
            deliveryView.vwAssignedDrivers.getDeliveryOrders()

        }
    }

}
