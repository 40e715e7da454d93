/*
 * Handles the ship dialog's start-order callback for a table layout, either starting a new bar tab
 * or attaching a tab to the layout's existing order. The first branch fills the selected-area
 * model and writes guest count, label and tab flag to the layout document. The second branch
 * updates the loaded order, links its tab transaction back to it and marks the layout busy.
 */
package com.torsabex.quanticpos.views.table

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.ship.ShipListener
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPTableOption
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout

class StartBarTabShipListener(private val layout: CBTableLayout, private val tblAction: MPTableOption, private val guestCount: Int, private val tableView: MPTableView) : ShipListener
{
    override fun didStartOrderCallBack(model: MPServiceAreaSelectedModel)
    {
        // A new tab starts only when the layout holds no order and the action is START_TAB; every
        // other case goes to the else branch.
        if (layout.orderID.isEmpty() && tblAction == MPTableOption.START_TAB)
        {
            //prepare the model and table layout for a new bar tab
            model.serviceAreaType = MPServiceAreaType.DINING
            model.guestCount = guestCount
            model.tableNum = layout.tableNum
            model.tableLayoutID = layout.layoutID
            model.tableLabel = model.barTabName
            model.serviceAreaID = tableView.currentServiceArea?.serviceAreaID ?: ""
            model.serviceAreaName = tableView.currentServiceArea?.name ?: ""
            val tableModel = hashMapOf<String, Any?>(
                "guestCount" to guestCount,
                "tableLabel" to model.barTabName,
                "isHavingTab" to 1
            )
            MPTableManager.updatePartialFieldsInLayoutID(layout.layoutID, tableModel)
            // These replace the service area ID and type set above, so the model ends with the
            // layout's own area; layout.serviceAreaType must be a valid MPServiceAreaType ordinal
            // or the array lookup throws.
            model.serviceAreaID = layout.serviceAreaID
            model.serviceAreaType = MPServiceAreaType.values()[layout.serviceAreaType]
            val order = CouchbaseDBHelper.getOnlyOrderByOrderID(layout.orderID, MPLocationManager.locationID)
            if (order != null)
            {
                //update on couchbase
                if (!model.barTabName.isNullOrEmpty())
                {
                    CouchbaseDBHelper.updatePartialFieldInOrder(order.orderID, hashMapOf("tabName" to model.barTabName))
                }
                // The transaction link is made only when a bar transaction detail ID is present,
                // so the empty-string fallback never reaches the call.
                if (!model.barTransDetailID.isNullOrEmpty())
                {
                    MPServiceAreaManager.doCodeToAttachOrderIDWithBarTabTransactionDetail(order.orderID, model.barTransDetailID ?: "")
                }
            }
        }
        else
        {
            //get the order of the table layout
            val order = CouchbaseDBHelper.getOrderByOrderID(layout.orderID, layout.locationID)
            if (order != null)
            {
                order.tableNum = layout.tableNum
                order.tableLayoutID = layout.layoutID
                order.tabName = model.barTabName
                order.tabTransactionID = model.barTransDetailID
                if (!order.tabTransactionID.isNullOrEmpty())
                {
                    // The transaction detail gets this order's ID, so the tab transaction and the
                    // order refer to each other.
                    val transactionDetail = CouchbaseDBHelper.getTransactionDetailForTransID(order.tabTransactionID!!, MPLocationManager.locationID)
                    if (transactionDetail != null)
                    {
                        transactionDetail.orderID = order.orderID
                        CouchbaseDBHelper.updateTransactionDetailDocument(transactionDetail)
                    }
                }
                layout.tableLabel = model.barTabName
                layout.isHavingTab = 1
                // Only these four keys are written to the order document, not the whole order.
                val firstHashMap = hashMapOf(
                    "tableNum" to order.tableNum,
                    "tableLayoutID" to order.tableLayoutID,
                    "tabName" to order.tabName,
                    "tabTransactionID" to order.tabTransactionID
                )
                CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(order.orderID, firstHashMap)
                // The layout is marked BUSY with the updated order only after the order keys are
                // saved.
                MPTableManager.setTableStateForLayout(layout.layoutID, MPTableManager.MPTableLayoutState.BUSY, order)
            }
        }
    }
}
