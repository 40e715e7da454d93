/*
 * Orders course cells ascending by sortingOrder through compareValues, so a null sortingOrder
 * sorts before every set value.
 */
package com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck

import com.torsabex.quanticpos.model.datamodels.CBCheckCartTableCellCourseDM

class CourseSortingOrderComparator : Comparator<CBCheckCartTableCellCourseDM> {

    override fun compare(o1: CBCheckCartTableCellCourseDM, o2: CBCheckCartTableCellCourseDM): Int {
        return compareValues(o1.sortingOrder, o2.sortingOrder)
    }

}
