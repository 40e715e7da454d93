/*
 * Numbers the six customer manage tabs 0 to 5 in declared order.
 */
package com.torsabex.quanticpos.helpers

enum class MPCustomerManageTab(val rawValue: Int){
    Details(0),
    Notes(1),
    PendingOrders(2),
    PreviousOrders(3),
    SavedOrders(4),
    Deposit(5)
}
