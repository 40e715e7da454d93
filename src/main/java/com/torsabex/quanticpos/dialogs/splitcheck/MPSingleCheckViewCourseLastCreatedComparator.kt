/*
 * Orders course cells by lastCreated, ascending; compareValues ranks a null value ahead of any
 * non-null one and treats two nulls as equal.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import com.torsabex.quanticpos.model.datamodels.CBCheckCartTableCellCourseDM

import kotlin.comparisons.compareValues

class MPSingleCheckViewCourseLastCreatedComparator : Comparator<CBCheckCartTableCellCourseDM> {
    override fun compare(a: CBCheckCartTableCellCourseDM, b: CBCheckCartTableCellCourseDM): Int {
        return compareValues(a.lastCreated, b.lastCreated)
    }
}
