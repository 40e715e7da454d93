package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBCourse

import kotlin.comparisons.compareValues

internal class CourseLastCreatedComparator : Comparator<CBCourse> {
    /**
     * Ascending by lastCreated; compareValues sorts courses with null lastCreated first.
     */
    override fun compare(course1: CBCourse, course2: CBCourse): Int =
        compareValues(course1.lastCreated, course2.lastCreated)
}
