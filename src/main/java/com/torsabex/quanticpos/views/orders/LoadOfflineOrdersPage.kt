/*
 * Fetches one page of orders for the current order type, then shows the result in vwOrderView,
 * updates the search totals and appends any returned entries to orderPaymentList.
 */
package com.torsabex.quanticpos.views.orders

import com.torsabex.quanticpos.managers.MPExecutionManager

// Loads one page of offline orders, using the current date (5 am) timestamp.
suspend fun MPOrderListView.loadOfflineOrdersPage(
    offSetForPageNumber: Int
) {
    // The filter argument is null here, so the order type, search text, timestamp and terminal
    // flag are the only criteria passed.
    MPExecutionManager.getOrdersList(
        this.orderPaymentList,
        this.currentOrderType,
        offSetForPageNumber,
        0,
        this.currentDateWith5amInTimeStamp(),
        this.currentSearchText,
        null,
        this.showOrdersTerminalWise
    ) { (orderPaymentTransactionVOList, userListNumber) ->
        this.vwOrderView.updateData(orderPaymentTransactionVOList)
        this.searchView.updateTotals(this.vwOrderView.currentList)
        if (!userListNumber.isNullOrEmpty()) {
            this.orderPaymentList.addAll(userListNumber)
        }
    }
}
