/*
 * Orders course cells ascending by firstCreated through compareValues, so a cell with a null
 * firstCreated sorts ahead of the rest.
 */
package com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck

import com.torsabex.quanticpos.model.datamodels.CBCheckCartTableCellCourseDM

class CourseFirstCreatedComparator : Comparator<CBCheckCartTableCellCourseDM> {

    override fun compare(o1: CBCheckCartTableCellCourseDM, o2: CBCheckCartTableCellCourseDM): Int {
        return compareValues(o1.firstCreated, o2.firstCreated)
    }

}
