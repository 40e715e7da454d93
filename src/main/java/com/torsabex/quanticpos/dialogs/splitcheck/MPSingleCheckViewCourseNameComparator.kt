/*
 * Orders course cells by courseName in ascending natural order, with a null name sorting ahead of
 * any non-null name.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import com.torsabex.quanticpos.model.datamodels.CBCheckCartTableCellCourseDM

import kotlin.comparisons.compareValues

class MPSingleCheckViewCourseNameComparator : Comparator<CBCheckCartTableCellCourseDM> {
    override fun compare(
        a: CBCheckCartTableCellCourseDM,
        b: CBCheckCartTableCellCourseDM
    ): Int = compareValues(a.courseName, b.courseName)
}
