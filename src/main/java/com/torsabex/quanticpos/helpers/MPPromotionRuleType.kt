/*
 * Promotion rule kinds, each tied to the raw string code it is stored as.
 */
package com.torsabex.quanticpos.helpers

/**
 * Raw strings mix their casing, as in "XQTYFORFIXEDPRICE" beside "amtOffXqty", so a case-sensitive
 * lookup must match them exactly as written.
 */
enum class MPPromotionRuleType(val rawValue: String) {
    NONE("none"),
    X_QTY_FOR_FIXED_PRICE("XQTYFORFIXEDPRICE"),
        BUY_X_GET_Y_AMOUNT_OFF("amtOffXqty"),
        BUY_X_GET_Y_PERCENT_OFF("percentOffXqty"),
        BUY_ABOVE_X_GET_Y_PERCENT_OFF("percentOffAboveXqty"),
        BUY_ABOVE_X_GET_Y_AMOUNT_OFF("amtOffAboveXqty"),
        BUY_ABOVE_X_GET_Y_PERCENT_OFF_ON_EACH_CART("percentOffAboveXqtyEachCart"),
        BUY_ABOVE_X_GET_Y_AMOUNT_OFF_ON_EACH_CART("amtOffAboveXqtyEachCart"),
        BUY_X_GET_Y_FREE("buyXGetYFree"),
        SPEND_X_GET_Y_FREE("spendXGetYFree"),
        BUY_X_GET_PERCENT_OFF_ON_Y("BUYXGETPERCENTOFFONY"),
        X_QTY_FOR_SPECIAl_PRICE("XqtyForSpecialPrice"),
}
