/*
 * Orders CBCart items by dateCreated, earliest first; any other element type throws
 * ClassCastException.
 */
package com.torsabex.quanticpos.receipts

import com.torsabex.quanticpos.model.cbmodels.CBCart

import java.util.Comparator

class ItemDateComparator<T> : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        val a = (o1 as CBCart).dateCreated
        val b = (o2 as CBCart).dateCreated
        // compareValues puts a null date before any non-null one.
        return compareValues(a, b)
    }
}
