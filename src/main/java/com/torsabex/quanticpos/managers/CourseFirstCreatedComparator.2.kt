package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBCourse

import kotlin.comparisons.compareValues

internal class CourseFirstCreatedComparator : Comparator<CBCourse> {
    /**
     * Ascending by firstCreated; compareValues sorts courses with null firstCreated first.
     */
    override fun compare(course1: CBCourse, course2: CBCourse): Int =
        compareValues(course1.firstCreated, course2.firstCreated)
}
