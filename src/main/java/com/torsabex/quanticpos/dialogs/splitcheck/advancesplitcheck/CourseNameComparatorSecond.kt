/*
 * Orders course cells ascending by courseName through compareValues, and a null courseName sorts
 * before any named course.
 */
package com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck

import com.torsabex.quanticpos.model.datamodels.CBCheckCartTableCellCourseDM

class CourseNameComparatorSecond: Comparator<CBCheckCartTableCellCourseDM> {
    override fun compare(o1: CBCheckCartTableCellCourseDM, o2: CBCheckCartTableCellCourseDM): Int {
        return compareValues(o1.courseName, o2.courseName)
    }
}
