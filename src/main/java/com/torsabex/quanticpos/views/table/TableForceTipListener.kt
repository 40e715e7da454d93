/*
 * When the user confirms (onPositive), a zero tip is written into each untipped transaction of one
 * order, and that order's totals are recalculated for each affected payment. The order is looked
 * up by the constructor's order ID and by the location of the table view's selected item.
 * dictUntipped maps payment IDs to their untipped transactions, and paymentList supplies the
 * matching payment objects.
 */
package com.torsabex.quanticpos.views.table

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransaction

class TableForceTipListener(private val orderID: String,private val tableView: MPTableView,private val dictUntipped:HashMap<String?,ArrayList<CBTransaction>>,private val paymentList: ArrayList<CBPayment>) :
    CommonListeners {

    override fun onPositive() {
        val locationID = tableView.currentSelectedTable?.currentItem?.locationID?:""
        val order = CouchbaseDBHelper.getOrderByOrderID(orderID,locationID)
        // If no order is found, nothing is changed.
        if (order != null) {
            for ((paymentID,transactions) in dictUntipped) {
                // A payment ID in dictUntipped with no match in paymentList is skipped, so its
                // transactions get no zero tip.
                paymentList.firstOrNull { it.paymentID == paymentID }?.let {
                    val addZeroTips = {
                        for (transaction in transactions) {
                            // Recalculation runs once per payment, after every one of its
                            // transactions has had its zero tip added.
                            MPPaymentManager.addZeroTipInTransactionForForceCloseOrder(
                                it,
                                transaction
                            )
                        }
                        MPAddOrderManager.refreshAndReturnAllCalculation(order, it)
                    }
                    addZeroTips()
                }
            }
        }
    }
}
