/*
 * Holds the one background execution module and its string rawValue.
 */
package com.torsabex.quanticpos.helpers

enum class MPBackgroundExecutionModuleType(val rawValue: String) {
    GIFTCARDAPI("giftCardApi")
}
