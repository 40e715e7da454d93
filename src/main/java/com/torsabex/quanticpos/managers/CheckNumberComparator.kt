/*
 * Sorts checks by checkName read as an integer; names that are not whole numbers become null and
 * sort first.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBCheck

class CheckNumberComparator<T> : Comparator<T> {

    override fun compare(obj1: T, obj2: T): Int = compareValues(
        (obj1 as CBCheck).checkName.toIntOrNull(), (obj2 as CBCheck).checkName.toIntOrNull())
}
