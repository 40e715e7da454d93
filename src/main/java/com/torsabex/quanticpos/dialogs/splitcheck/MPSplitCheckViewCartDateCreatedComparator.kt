/*
 * Sorts carts by dateCreated ascending, with a cart whose dateCreated is null placed first.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import com.torsabex.quanticpos.model.cbmodels.CBCart

import kotlin.comparisons.compareValues

class MPSplitCheckViewCartDateCreatedComparator : Comparator<CBCart> {
    override fun compare(a: CBCart, b: CBCart): Int = compareValues(a.dateCreated, b.dateCreated)
}
