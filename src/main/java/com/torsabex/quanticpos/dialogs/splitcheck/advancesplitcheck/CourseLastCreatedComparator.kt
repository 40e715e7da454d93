/*
 * Orders course cells ascending by lastCreated through compareValues, so a cell with a null
 * lastCreated sorts ahead of the rest.
 */
package com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck

import com.torsabex.quanticpos.model.datamodels.CBCheckCartTableCellCourseDM

class CourseLastCreatedComparator : Comparator<CBCheckCartTableCellCourseDM> {

    override fun compare(o1: CBCheckCartTableCellCourseDM, o2: CBCheckCartTableCellCourseDM): Int {
        return compareValues(o1.lastCreated, o2.lastCreated)
    }

}
