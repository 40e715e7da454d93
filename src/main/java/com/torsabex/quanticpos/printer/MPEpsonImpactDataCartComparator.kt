/*
 * Sorts CBCart items by dateCreated in ascending order using compareValues, which puts nulls
 * first.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.model.cbmodels.CBCart

class MPEpsonImpactDataCartComparator : Comparator<CBCart> {

    override fun compare(o1: CBCart, o2: CBCart): Int {
        return compareValues(o1.dateCreated, o2.dateCreated)
    }

}
