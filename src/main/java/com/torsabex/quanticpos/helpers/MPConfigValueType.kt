/*
 * Maps each config value kind to its string rawValue, with NONE kept separate from EMPTY.
 */
package com.torsabex.quanticpos.helpers

enum class MPConfigValueType(val rawValue: String) {

    BOOL ("bool"),
    CHECKBOX ("checkbox"),
    COLORCODE ("colorCode"),
    DROPDOWN ("dropdown"),
    EMPTY (""),
    TEXT ("text"),
    NUMBER ("number"),
    TIMEPICKER ("timepicker"),
    /**
     * The rawValue here is "largeText", which does not follow the constant name.
     */
    LARGERTEXT ("largeText"),
    NONE("none")
}
