/*
 * Sorts carts by dateCreated in ascending order, so the earliest-created cart comes first.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.model.cbmodels.CBCart

import java.util.Comparator

class MPStarImpactDataCreateImpactItemListComparator : Comparator<CBCart> {
    override fun compare(o1: CBCart, o2: CBCart): Int {
        return compareValues(o1.dateCreated, o2.dateCreated)
    }
}
