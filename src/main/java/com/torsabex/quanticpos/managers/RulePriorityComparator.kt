/*
 * Sorts rules by ascending priority, lowest first; internal visibility keeps it inside this
 * module.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBRule

/**
 * This class compares each rule priority
 */
internal class RulePriorityComparator<T> : Comparator<T> {

    override fun compare(obj1: T, obj2: T): Int = compareValues(
        (obj1 as CBRule).priority, (obj2 as CBRule).priority)
}
