/*
 * Lists five card entry methods, each carrying a lowercase string key in rawValue.
 */
package com.torsabex.quanticpos.helpers

// ENUM for Card Entry Method
public enum class MPSyviviaEntryMethod(public val rawValue: String) {
    NONE(rawValue = "none"),
    SWIPE(rawValue = "swipe"),
    EMV(rawValue = "emv"),
    CONTACT(rawValue = "contact"),
    TAP(rawValue = "tap"),
}
