/*
 * Reassigns a delivery order to the driver picked from a list and recomputes who is credited with
 * its tips and sales. The order is reloaded from the database for the current location, and the
 * new driver's id and full name are set on it. The tip and sale receivers are then chosen from the
 * service area's distribution settings. Only the changed fields are written back, the in-memory
 * current order is replaced if it is the same order, and the assigned-drivers view is reloaded.
 */
package com.torsabex.quanticpos.views.delivery

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBEmployee

class MPDeliveryViewChangeDriverListener(
    private val deliveryOrder: MPDeliveryView.DeliveryOrders?,
    private val employees: ArrayList<CBEmployee>,
    private val deliveryView: MPDeliveryView
) : CommonListeners {

    /**
     * position is used directly as an index into employees, so it must match the order of the list
     * the user picked from.
     */
    override fun onItemSelect(position: Int, text: String) {

        val order =
            CouchbaseDBHelper.getOrderByOrderID(deliveryOrder?.orderid ?: "", MPLocationManager.locationID)

        if (order != null) {
            order.driverID = employees[position].empID
            order.driverName = employees[position].firstName + " " + employees[position].lastName
            // Both distribution settings are looked up for the order's own service area, so
            // different areas can credit tips and sales differently.
            val tipDistributionConfig = MPConfigurationManager.getConfigurationStringValueForKey(
                "tipDistributionMethod",
                "order",
                "",
                order.serviceAreaID
            )

            val saleDistributionConfig = MPConfigurationManager.getConfigurationStringValueForKey(
                "saleDistributionMethod",
                "order",
                "",
                order.serviceAreaID
            )

            // These stay empty when a setting is neither "order" nor "delivery", and those empty
            // values are still written to the order below.
            var tipReceivingEmp = ""
            var tipReceivingEmpName = ""

            var saleReceivingEmp = ""
            var saleReceivingEmpName = ""

            // The configured distribution method decides whether the order creator or the driver receives tips and sales
            when (tipDistributionConfig) {
                "order" -> {
                    // With "order" the creator keeps the credit, so changing the driver does not
                    // change who receives it.
                    tipReceivingEmp = order.createdBy
                    tipReceivingEmpName = order.empName
                }
                "delivery" -> {
                    tipReceivingEmp = employees[position].empID
                    tipReceivingEmpName = employees[position].firstName + " " + employees[position].lastName
                }
            }

            when (saleDistributionConfig) {
                "order" -> {
                    saleReceivingEmp = order.createdBy
                    saleReceivingEmpName = order.empName
                }
                "delivery" -> {
                    saleReceivingEmp = employees[position].empID
                    saleReceivingEmpName = employees[position].firstName + " " + employees[position].lastName
                }
            }

            order.tipReceivingEmp = tipReceivingEmp
            order.saleReceivingEmp = saleReceivingEmp
            order.saleEmpName = saleReceivingEmpName
            order.tipEmpName = tipReceivingEmpName


            // The keys match the order document's field names, and only these six fields are
            // passed to the update.
            val updateKeys = HashMap<String, Any?>()
            updateKeys["driverID"] = order.driverID
            updateKeys["driverName"] = order.driverName
            updateKeys["tipReceivingEmp"] = order.tipReceivingEmp
            updateKeys["saleReceivingEmp"] = order.saleReceivingEmp
            updateKeys["saleEmpName"] = order.saleEmpName
            updateKeys["tipEmpName"] = order.tipEmpName

            CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(order.orderID, updateKeys)
            val currentOrder = MPAddOrderManager.currentOrder

            // If this order is also open as the current order, it is swapped for the updated copy
            // so the open order doesn't keep the previous driver.
            if (currentOrder != null && currentOrder.orderID == order.orderID) {
                MPAddOrderManager.setCurrentOrder(order, false, true)
            }
            // Refreshes the assigned-drivers list so the new driver shows straight away.
            deliveryView.vwAssignedDrivers.getDeliveryOrders()
        }

    }

}
