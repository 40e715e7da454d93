package com.torsabex.quanticpos.helpers

/**
 * The icon buttons of the order and service-area top bars.
 */
enum class HomeTopBarIcon {
    SEARCH,
    EDIT,
    CALLERID,
    NOTIFICATION,
    SERVICE_AREA,
    PIN,
    CASH_DRAWER,
    REFRESH,
    PRINT_LAST_CHECK
}
