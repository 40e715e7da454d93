/*
 * Lists the options offered on the payment screen, each with a camelCase string rawValue; the
 * options run from order adjustments such as discount, comp or tax exemption to the payment
 * actions themselves.
 */
package com.torsabex.quanticpos.helpers

enum class MPPaymentScreenOption(val rawValue: String) {
    NONE("none"),
    DISCOUNT("discount"),
    CART_ON_FILE("cartOnFile"),
    REFUND("refund"),
    VOID("void"),
    COMP("comp"),
    GRATUITY("gratuity"),
    USER_DEFINED_PAYMENT("userDefinedPayment"),
    REORDER("reorder"),
    GIFT("gift"),
    MORE("more"),
    VOID_BALANCE("voidBalance"),
    METIS_GIFT("metisGift"),
    RESALE("resale"),
    /**
     * The raw string is "fullFillment" with a capital F mid-word, so a case-sensitive comparison
     * must use exactly that spelling.
     */
    FULFILLMENT("fullFillment"),
    TAX_EXEMPT("taxExempt"),
    EBT("ebt"),
    EXTRA_CHARGE("extraCharge"),
    REDEEM_POINTS("redeemPoints"),
    COUPON("coupon"),
    DEPOSIT("deposit"),
    INVOICE("invoice"),
    PRINT_LABEL("printLabel"),
    PAY_LINK("payLink"),
    CONNECT_PAY("connectPay"),
    REMOVE_SURCHARGE("removeSurcharge"),
    CASH_PAYMENT("cashPayment"),
    CREDIT_PAYMENT("creditPayment"),
    MANUAL_CREDIT_PAYMENT("manualCreditPayment"),
    PAY("pay")
}
