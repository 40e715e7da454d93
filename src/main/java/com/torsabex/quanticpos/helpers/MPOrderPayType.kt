/*
 * Lists order payment types, each with a string rawValue; PendingTransactionAlertListener matches
 * a transaction's entryType against these strings, e.g. "creditCard" for CREDIT_CARD.
 */
package com.torsabex.quanticpos.helpers

enum class MPOrderPayType(val rawValue: String) {
    NONE("none"),
    CASH("cash"),
    CREDIT_CARD("creditCard"),
    GIFT("gift"),
    EBT("ebt"),
    METIS_GIFT("metisGift"),
    USER_DEFINED("userDefined"),
    DISCOUNT("discount"),
    COMP("comp"),
    VOID("void"),
    REWARD("reward"),
    DEPOSIT("deposit"),
    INVOICE("invoice"),
    DEBIT_CARD("debit"),
    WALK_PAY("walkPay"),
    CONNECT_PAY("connectPay"),
    RETURN("return"),
    REFUND("refund"),
    PAYMENT_LINK("payment_link")
}
