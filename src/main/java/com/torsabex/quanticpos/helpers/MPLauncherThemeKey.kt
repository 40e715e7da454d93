/*
 * Pairs six launcher theme entries with fixed string keys, held in rawValue.
 */
package com.torsabex.quanticpos.helpers

public enum class MPLauncherThemeKey(public val rawValue: String) {
    ORDER_CARD_BUTTON(rawValue = "orderCardButton"),
    CASHDRAWER_BUTTON(rawValue = "cashdrawerButton"),
    ORDER_CASH_BUTTON(rawValue = "orderCashButton"),
    ORDER_DEBIT_BUTTON(rawValue = "orderDebitButton"),
    /**
     * The constant name and its rawValue differ here, so any lookup by key must use rawValue.
     */
    AMT_PAD_COLOR(rawValue = "amtPadButtonBGColor"),
    ORDER_BOTTOM_BAR_COLOR(rawValue = "orderBottomHighlightColor"),
}
