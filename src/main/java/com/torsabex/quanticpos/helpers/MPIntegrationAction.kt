/*
 * Integration actions, each paired with the string rawValue form used when the action is named in
 * integration data; NONE stands for no action.
 */
package com.torsabex.quanticpos.helpers

enum class MPIntegrationAction(val rawValue: String) {
    NONE("none"),
    CLOCKIN("clockin"),
    CLOCKOUT("clockout"),
    PAY_TRANSACTION("payTransaction"),
    REFUND_TRANSACTION("refundTransaction"),
    DELETE_TRANSACTION("deleteTransaction"),
    VOID_TRANSACTION("voidTransaction"),
    CASH_DRAWER_OPEN("cashDrawerOpen"),
    CASH_DRAWER_CASH_IN("drawerCashIn"),
    CASH_DRAWER_CASH_OUT("drawerCashOut"),
    TIP_TRANSACTION("tipTransaction"),
    INVOICE_ORDER("invoiceOrder"),
    UPDATE_CLOCKIN("updateClockin")
}
