/*
 * Sorts items in ascending sortingOrder. Every item must be a CBPredefinedTips, or the cast
 * throws.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBPredefinedTips
import kotlin.comparisons.compareValues

class SortingOrderComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as CBPredefinedTips).sortingOrder, (b as CBPredefinedTips).sortingOrder)
    }
}
