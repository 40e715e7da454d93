/*
 * Seven gift card options; ONLYREAD and NONE share one empty raw value, so rawValue alone cannot
 * tell them apart.
 */
package com.torsabex.quanticpos.helpers

enum class MPGiftCardOption(val rawValue: String) {
    REDEEM("Redeem"),
    BALANCE("Balance"),
    ISSUE("Issue"),
    RELOAD("Reload"),
    DEACTIVATE("Deactivate"),
    ONLYREAD(""),
    NONE("");
}
