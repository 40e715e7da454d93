package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBCourse

import kotlin.comparisons.compareValues

internal class CourseNameComparator : Comparator<CBCourse> {
    /**
     * Ascending by courseName; compareValues sorts courses with null courseName first.
     */
    override fun compare(course1: CBCourse, course2: CBCourse): Int =
        compareValues(course1.courseName, course2.courseName)
}
