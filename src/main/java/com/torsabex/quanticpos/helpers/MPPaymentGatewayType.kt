/*
 * Sorts gateways into a few kinds, each with a string rawValue.
 */
package com.torsabex.quanticpos.helpers

enum class MPPaymentGatewayType(val rawValue: String) {
    NONE("none"),
    GIFTCARD("gift"),
    CREDIT("credit"),
    METISGIFT("metisGift"),
    CONNECTPAY("connectPay")
}
