/*
 * Fetches one page of orders from the clock-in timestamp, then in the callback shows them,
 * refreshes the search totals and appends any extra entries to orderPaymentList.
 */
package com.torsabex.quanticpos.views.orders

import com.torsabex.quanticpos.managers.MPExecutionManager

// Loads one page of the user's own orders, starting from the given clock-in timestamp.
suspend fun MPOrderListView.loadMyOrdersPage(
    timestampAsPerClockIn: Double,
    offSetForPageNumber: Int
) {
    MPExecutionManager.getOrdersList(
        this.orderPaymentList,
        this.currentOrderType,
        offSetForPageNumber,
        0,
        timestampAsPerClockIn,
        this.currentSearchText,
        null,
        this.showOrdersTerminalWise
    ) { (orderPaymentTransactionVOList, userListNumber) ->
        this.vwOrderView.updateData(orderPaymentTransactionVOList)
        this.searchView.updateTotals(this.vwOrderView.currentList)
        // orderPaymentList is the same list passed as the first argument above, so it grows with
        // each page loaded.
        if (!userListNumber.isNullOrEmpty()) {
            this.orderPaymentList.addAll(userListNumber)
        }
    }
}
