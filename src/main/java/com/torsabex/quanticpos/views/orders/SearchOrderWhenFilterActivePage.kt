/*
 * Fetches one page of orders with the current filterParam applied, then shows them in vwOrderView,
 * refreshes the search totals and appends any returned entries to orderPaymentList.
 */
package com.torsabex.quanticpos.views.orders

import com.torsabex.quanticpos.managers.MPExecutionManager

// Loads one page of orders with the active filter parameters applied.
suspend fun MPOrderListView.searchOrderWhenFilterActivePage(
    offSetForPageNumber: Int
) {
    // filterParam must be set before this is called. The !! throws NullPointerException on null
    // while the arguments are being evaluated, before any request is made.
    MPExecutionManager.getOrdersList(
        this.orderPaymentList,
        this.currentOrderType,
        offSetForPageNumber,
        0,
        this.currentDateWith5amInTimeStamp(),
        this.currentSearchText,
        this.filterParam!!,
        this.showOrdersTerminalWise
    ) { (orderPaymentTransactionVOList, userListNumber) ->
        this.vwOrderView.updateData(orderPaymentTransactionVOList)
        this.searchView.updateTotals(this.vwOrderView.currentList)
        if (!userListNumber.isNullOrEmpty()) {
            this.orderPaymentList.addAll(userListNumber)
        }
    }
}
