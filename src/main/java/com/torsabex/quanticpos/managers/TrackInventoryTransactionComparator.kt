/*
 * Sorts transactions oldest first by dateCreated; each element is cast to CBTransaction, so a list
 * holding other types throws ClassCastException.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBTransaction

/**
 * Orders transactions by their creation date.
 */
internal class TrackInventoryTransactionComparator<T> : Comparator<T> {

    override fun compare(obj1: T, obj2: T): Int = compareValues(
        (obj1 as CBTransaction).dateCreated, (obj2 as CBTransaction).dateCreated)
}
