/*
 * Orders two checks by position; a non-MPCheckDM argument throws a ClassCastException, and null
 * position sorts first.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.datamodels.MPCheckDM
import kotlin.comparisons.compareValues

public class CheckPositionComparator<T> : Comparator<T> {
    override fun compare(item1: T, item2: T): Int {
        return compareValues((item1 as MPCheckDM).position, (item2 as MPCheckDM).position)
    }
}
