/*
 * Sorts CBOrder values by dateCreated, ascending; compareValues places a null date before any
 * non-null date.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBOrder
import kotlin.comparisons.compareValues

class OnlineOrderSortComparator: Comparator<CBOrder> {
    override fun compare(one: CBOrder, other: CBOrder): Int {
        return compareValues(one.dateCreated, other.dateCreated)
    }
}
