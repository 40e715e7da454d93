/*
 * Orders course cells by firstCreated, ascending; compareValues places a null value before any
 * non-null one and treats two nulls as equal.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import com.torsabex.quanticpos.model.datamodels.CBCheckCartTableCellCourseDM

import kotlin.comparisons.compareValues

class MPSingleCheckViewCourseFirstCreatedComparator : Comparator<CBCheckCartTableCellCourseDM> {
    override fun compare(
        a: CBCheckCartTableCellCourseDM,
        b: CBCheckCartTableCellCourseDM
    ): Int = compareValues(a.firstCreated, b.firstCreated)
}
