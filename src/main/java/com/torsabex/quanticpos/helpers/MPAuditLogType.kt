/*
 * Lists audit log kinds, each paired with the string rawValue that stands for it in stored or sent
 * data.
 */
package com.torsabex.quanticpos.helpers

enum class MPAuditLogType(val rawValue: String) {
    NONE("none"),
    START_DRAWER("startDrawer"),
    OPEN_DRAWER("openDrawer"),
    CLOSE_DRAWER("closeDrawer"),
    PAYOUT_DRAWER("payOutDrawer"),
    PAYIN_DRAWER("payInDrawer"),
    CASH_TRANSACTION("cashTransaction"),
    SET_TILL_DRAWER("setTillDrawer"),
    CASH_TRANSACTION_DRAWER("cashTransactionDrawer"),
    GC_BACKGROUND_FAIL("gcBackgroundFail"),
    ONLINE_ORDER("onlineOrder")
}
