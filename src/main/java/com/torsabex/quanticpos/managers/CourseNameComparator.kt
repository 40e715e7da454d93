package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBCourse
import com.torsabex.quanticpos.model.datamodels.CBCartTableCellCourseDM
import kotlin.comparisons.compareValues

/**
 * Compares two CBCartTableCellCourseDM or two CBCourse by courseName; any other argument throws a
 * ClassCastException. A null courseName sorts first.
 */
public class CourseNameComparator<T> : Comparator<T> {
    override fun compare(item1: T, item2: T): Int {
        if (item1 is CBCourse && item2 is CBCourse) {
            return compareValues(item1.courseName, item2.courseName)
        }
        return compareValues((item1 as CBCartTableCellCourseDM).courseName, (item2 as CBCartTableCellCourseDM).courseName)
    }
}
