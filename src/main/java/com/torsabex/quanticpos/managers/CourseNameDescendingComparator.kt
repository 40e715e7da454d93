/*
 * Sorts courses by course name in descending order by passing course2's name first to
 * compareValues.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBCourse

import kotlin.comparisons.compareValues

internal class CourseNameDescendingComparator : Comparator<CBCourse> {
    override fun compare(course1: CBCourse, course2: CBCourse): Int =
        compareValues(course2.courseName, course1.courseName)
}
