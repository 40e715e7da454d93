/*
 * Gives each screen-exit type a fixed integer rawValue, starting at 0.
 */
package com.torsabex.quanticpos.helpers

enum class MPOrderScreenMovingOutType(val rawValue: Int) {
    NONE(0),
    SERVICEAREA_ICON(1),
    LOCK_ICON(2)
}
