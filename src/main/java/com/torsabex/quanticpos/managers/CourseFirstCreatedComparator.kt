package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBCourse
import com.torsabex.quanticpos.model.datamodels.CBCartTableCellCourseDM
import kotlin.comparisons.compareValues

/**
 * Compares two CBCartTableCellCourseDM or two CBCourse by firstCreated; any other argument throws a
 * ClassCastException. A null firstCreated sorts first.
 */
public class CourseFirstCreatedComparator<T> : Comparator<T> {
    override fun compare(item1: T, item2: T): Int {
        if (item1 is CBCourse && item2 is CBCourse) {
            return compareValues(item1.firstCreated, item2.firstCreated)
        }
        return compareValues((item1 as CBCartTableCellCourseDM).firstCreated, (item2 as CBCartTableCellCourseDM).firstCreated)
    }
}
