/*
 * Sorts checks by checkName as plain strings, case-sensitive, so "10" comes before "9".
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBCheck

class CheckNameComparator<T> : Comparator<T> {

    override fun compare(obj1: T, obj2: T): Int = compareValues(
        (obj1 as CBCheck).checkName, (obj2 as CBCheck).checkName)
}
