/*
 * Four gift card action modes; only none has a lowercase raw value.
 */
package com.torsabex.quanticpos.helpers

enum class MPGiftCardActionMode(val rawValue: String) {
    MANUAL("Manual"),
    SWIPE("Swipe"),
    DIGITAL("Digital"),
    NONE("none");
}
