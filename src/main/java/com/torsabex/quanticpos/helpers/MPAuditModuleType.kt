/*
 * Lists audit module kinds, each with a string rawValue; the constant names mix upper case and
 * camel case.
 */
package com.torsabex.quanticpos.helpers

enum class MPAuditModuleType(val rawValue: String) {
    NONE("none"),
    DELETED_CART_ITEM("deletedCartItem"),
    DELETED_EXTRA_CHARGE("deletedExtraCharge"),
    BYPASS_ORDER_LOCK("bypassOrderLock"),
    CASH_DRAWER("cashDrawer"),
    CONFIGURATION("configuration"),
    LocationLogs("locationLogs"),
    OnlineOrderLog("onlineOrderLog"),
    KitchenPrintLog("kitchenPrintLog"),
    ConfigLog("configLog"),
    IdScan("idScan"),
    OrderLock("orderLock"),
    /**
     * This rawValue keeps its capital letters, unlike the others, so any string comparison must
     * match that casing.
     */
    BGRetryLog("BGRetryLog"),
    HouseAccount("houseAccount")
}
