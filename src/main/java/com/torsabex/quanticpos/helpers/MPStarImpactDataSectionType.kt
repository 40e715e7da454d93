/*
 * Lists section identifiers with fixed raw strings, which can differ from the constant names, e.g.
 * OTHER_PRINTER_PANEL holds someOtherPrinter.
 */
package com.torsabex.quanticpos.helpers

enum class MPStarImpactDataSectionType(val rawValue: String) {
    CALL_IN_NAME_PANEL("callInNamePanel"),
    HEADER_PANEL("headerPanel"),
    ITEM_NAME_PANEL("itemNamePanel"),
    MODIFIER_NOTE_PANEL("modifierOrNotePanel"),
    OTHER_PRINTER_PANEL("someOtherPrinter"),
    ServiceAreaFont("serviceAreaFont"),
}
