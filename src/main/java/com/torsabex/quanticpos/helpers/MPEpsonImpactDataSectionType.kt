/*
 * Names the sections of printed impact data, each with a camel-case string rawValue.
 */
package com.torsabex.quanticpos.helpers

enum class MPEpsonImpactDataSectionType(val rawValue: String) {

    CALL_IN_NAME_PANEL("callInNamePanel"),
    HEADER_PANEL("headerPanel"),
    ITEM_NAME_PANEL("itemNamePanel"),
    MODIFIER_NOTE_PANEL("modifierOrNotePanel"),
    /**
     * The rawValue is "someOtherPrinter", not a form of the constant name.
     */
    OTHER_PRINTER_PANEL("someOtherPrinter"),
    ServiceAreaFont("serviceAreaFont")
}
