/*
 * run() asks the given order manager to recompute all order calculations.
 */
package com.torsabex.quanticpos.dialogs.customer.genericthirdparty

import com.torsabex.quanticpos.managers.MPAddOrderManager

class OrderRefresher(private val orderManager: MPAddOrderManager) {

    fun run() {
        orderManager.refreshAllCalculation()
    }
}
