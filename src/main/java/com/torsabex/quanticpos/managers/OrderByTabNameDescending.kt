/*
 * Swaps OrderByTabName's arguments, so names sort descending and any null name sorts last.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBOrder

import kotlin.comparisons.compareValues

object OrderByTabNameDescending: Comparator<CBOrder> {
    override fun compare(a: CBOrder, b: CBOrder): Int = compareValues(b.tabName, a.tabName)
}
