/*
 * Reservation states, each mapped to a camel-case rawValue such as "checkedIn".
 */
package com.torsabex.quanticpos.helpers

enum class TableReservationState(val rawValue: String) {
    NONE("none"),
    RESERVED("reserved"),
    CHECKEDIN("checkedIn"),
    CANCELLED("cancelled"),
    WAITING("waiting")
}
