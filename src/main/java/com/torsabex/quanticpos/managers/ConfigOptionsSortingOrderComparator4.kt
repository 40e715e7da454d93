/*
 * Orders CBConfigOptions ascending by sortingOrder through compareValues; two equal orders compare
 * as zero, and nulls come before values.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBConfigOptions

import kotlin.comparisons.compareValues

class ConfigOptionsSortingOrderComparator4 : Comparator<CBConfigOptions> {
    override fun compare(o1: CBConfigOptions, o2: CBConfigOptions): Int {
        return compareValues(o1.sortingOrder, o2.sortingOrder)
    }
}
