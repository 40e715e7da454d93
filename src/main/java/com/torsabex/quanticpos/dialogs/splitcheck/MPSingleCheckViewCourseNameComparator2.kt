/*
 * Sorts course cells ascending by courseName, the same ordering as
 * MPSingleCheckViewCourseNameComparator; a null name comes before any non-null name.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import com.torsabex.quanticpos.model.datamodels.CBCheckCartTableCellCourseDM

import kotlin.comparisons.compareValues

class MPSingleCheckViewCourseNameComparator2 : Comparator<CBCheckCartTableCellCourseDM> {
    override fun compare(
        a: CBCheckCartTableCellCourseDM,
        b: CBCheckCartTableCellCourseDM
    ): Int = compareValues(a.courseName, b.courseName)
}
