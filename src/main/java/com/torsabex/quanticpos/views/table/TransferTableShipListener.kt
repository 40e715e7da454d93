/*
 * Moves a table's order to another service area from the ship dialog callback, then frees the
 * table layout. The order loaded from the layout gets the model's tab and customer details and the
 * target area. Its extra charges, cart items and price are then recomputed. It is saved only when
 * the promotion recalculation returns a result.
 */
package com.torsabex.quanticpos.views.table

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.ship.ShipListener
import com.torsabex.quanticpos.helpers.MPOrderHelper
import com.torsabex.quanticpos.helpers.MPOrderHelper4
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout

internal class TransferTableShipListener(val tableLayout: CBTableLayout, val sa: CBServiceArea) : ShipListener
{
    override fun didStartOrderCallBack(model: MPServiceAreaSelectedModel)
    {
        var order: CBOrder? = null
        // With an empty order ID no lookup is made, order stays null and nothing below runs,
        // including freeing the table.
        if (tableLayout.orderID.isNotEmpty() == true)
        {
            order = CouchbaseDBHelper.getOrderByOrderID(tableLayout.orderID, tableLayout.locationID)
        }
        if (order != null)
        {
            order.tableNum = ""
            order.tableLayoutID = tableLayout.layoutID
            order.tabName = model.barTabName
            order.tabTransactionID = model.barTransDetailID
            order.customerID = model.customerID
            // trim drops the joining space when one name part is empty, e.g. "Ann" and "" give
            // "Ann".
            order.customerName = "${model.firstName} ${model.lastName}".trim()
            order.custPhoneNum = model.customerObj?.mobilePhone
            if (!order.tabTransactionID.isNullOrEmpty())
            {
                val transactionDetail = CouchbaseDBHelper.getTransactionDetailForTransID(order.tabTransactionID ?: "", MPLocationManager.locationID)
                if (transactionDetail != null)
                {
                    transactionDetail.orderID = order.orderID ?: ""
                    transactionDetail.customerID = order.customerID ?: ""
                    CouchbaseDBHelper.updateTransactionDetailDocument(transactionDetail)
                }
            }
            tableLayout.tableLabel = model.barTabName //save TableLabel

            // set the selected service area
            order.serviceAreaID = sa.serviceAreaID
            order.serviceAreaType = sa.serviceAreaType
            order.serviceAreaName = sa.name

            // apply the service charge again for the selected service area
            order.checkList = MPOrderHelper.setExtraChargeOnChangeServiceArea(order).checkList

            // adjust the cart items for the new service area
            MPOrderHelper.handleCartItemOnChangeServiceArea(order, tableLayout.serviceAreaID)
            // Prices are calculated after the charge and cart-item changes, and the returned order
            // replaces the local one.
            order = MPAddOrderManager.calculateOrderPrice(order)

            // ID of the first check, or empty
            val checkID = if (order.checkList?.firstOrNull()?.checkID.isNullOrEmpty()) "" else order.checkList?.firstOrNull()?.checkID ?: ""

            MPOrderHelper4.recalculteCartPromotionDiscount(order, checkID, hashMapOf())?.let {
                // When the recalculation returns null the order is not saved here, yet the table
                // is still freed below.
                CouchbaseDBHelper.updateOnlyOrderWithCartItems(order)
            }
            MPTableManager.setTableFreeForLayoutID(tableLayout.layoutID)
        }
    }
}
