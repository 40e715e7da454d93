package com.torsabex.quanticpos.dialogs.customer.skandata

import com.torsabex.quanticpos.managers.MPAddOrderManager

/**
 * Calls refreshAllCalculation on the injected order manager when run, and does nothing else.
 */
class OrderRefresher(private val orderManager: MPAddOrderManager) {

    fun run() {
        orderManager.refreshAllCalculation()
    }
}
