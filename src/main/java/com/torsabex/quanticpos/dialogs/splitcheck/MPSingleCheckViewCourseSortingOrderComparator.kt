/*
 * Sorts course cells by sortingOrder, lowest first; compareValues puts a cell whose sortingOrder
 * is null ahead of cells that have one.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import com.torsabex.quanticpos.model.datamodels.CBCheckCartTableCellCourseDM

import kotlin.comparisons.compareValues

class MPSingleCheckViewCourseSortingOrderComparator : Comparator<CBCheckCartTableCellCourseDM> {
    override fun compare(
        a: CBCheckCartTableCellCourseDM,
        b: CBCheckCartTableCellCourseDM
    ): Int = compareValues(a.sortingOrder, b.sortingOrder)
}
