/*
 * Orders CBCart items case-insensitively by the name getReceiptNameFromName picks from name,
 * receiptName and kitchenName; any other element type throws ClassCastException.
 */
package com.torsabex.quanticpos.receipts

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.model.cbmodels.CBCart

import java.util.Comparator

class ItemNameComparator<T> : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        // Lowercasing both keys makes, for example, "Soup" and "soup" compare as equal (0).
        val a: String = MPCommonFunctions.getReceiptNameFromName((o1 as CBCart).name,
                o1.receiptName, o1.kitchenName, o1.name).lowercase()
        val b: String = MPCommonFunctions.getReceiptNameFromName((o2 as CBCart).name,
                o2.receiptName, o2.kitchenName, o2.name).lowercase()
        return compareValues(a, b)
    }
}
