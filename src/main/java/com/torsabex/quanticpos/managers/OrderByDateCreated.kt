/*
 * Sorts orders by creation date, oldest first; compareValues puts any null date first.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBOrder

import kotlin.comparisons.compareValues

object OrderByDateCreated: Comparator<CBOrder> {
    override fun compare(a: CBOrder, b: CBOrder): Int = compareValues(a.dateCreated, b.dateCreated)
}
