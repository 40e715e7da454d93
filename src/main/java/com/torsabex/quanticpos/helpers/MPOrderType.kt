/*
 * Gives each order list type a fixed integer rawValue, 0 to 4.
 */
package com.torsabex.quanticpos.helpers

/**
 * Order lists types
 */
enum class MPOrderType(val rawValue: Int) {
    MYORDERS(0),
    OPENORDERS(1),
    CLOSEDORDERS(2),
    FILTEREDORDERS(3),
    OFFLINE_ORDERS(4)
}
