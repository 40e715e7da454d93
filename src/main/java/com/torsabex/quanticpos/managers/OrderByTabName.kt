/*
 * Sorts orders by the tab name's natural ascending order; any null name sorts first.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBOrder

import kotlin.comparisons.compareValues

object OrderByTabName: Comparator<CBOrder> {
    override fun compare(a: CBOrder, b: CBOrder): Int = compareValues(a.tabName, b.tabName)
}
