/*
 * Kinds of item specification field; plain constants with no raw values.
 */
package com.torsabex.quanticpos.helpers

enum class SpecificationsType {
    TITLE, UPC, EDITADDUPC, ADDUPC, COGS, MARGIN, SKU, MSRP, ITEMSIZE, REORDERPOINT, REORDERVALUE, PO, POITEM
}
