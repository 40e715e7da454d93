/*
 * Sorts event weeks by ascending priority, lowest first; any element that is not a CBEventWeek
 * throws ClassCastException.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBEventWeek

/**
 * This class compares each eventweek priority
 */
class EventWeekPriorityComparator<T> : Comparator<T> {

    override fun compare(obj1: T, obj2: T): Int = compareValues(
        (obj1 as CBEventWeek).priority, (obj2 as CBEventWeek).priority)
}
