package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBCourse
import com.torsabex.quanticpos.model.datamodels.CBCartTableCellCourseDM
import kotlin.comparisons.compareValues

/**
 * Compares two CBCartTableCellCourseDM or two CBCourse by lastCreated; any other argument throws a
 * ClassCastException. A null lastCreated sorts first.
 */
public class CourseLastCreatedComparator<T> : Comparator<T> {
    override fun compare(item1: T, item2: T): Int {
        if (item1 is CBCourse && item2 is CBCourse) {
            return compareValues(item1.lastCreated, item2.lastCreated)
        }
        return compareValues((item1 as CBCartTableCellCourseDM).lastCreated, (item2 as CBCartTableCellCourseDM).lastCreated)
    }
}
