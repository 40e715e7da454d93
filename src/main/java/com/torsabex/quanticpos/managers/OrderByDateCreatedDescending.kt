/*
 * Sorts orders newest first by swapping compareValues' arguments, so any null creation date sorts
 * last.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBOrder

import kotlin.comparisons.compareValues

object OrderByDateCreatedDescending: Comparator<CBOrder> {
    override fun compare(a: CBOrder, b: CBOrder): Int = compareValues(b.dateCreated, a.dateCreated)
}
