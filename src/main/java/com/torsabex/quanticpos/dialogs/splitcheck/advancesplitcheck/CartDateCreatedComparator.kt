/*
 * Orders CBCart objects ascending by dateCreated, and compareValues puts a null date before any
 * non-null date.
 */
package com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck

import com.torsabex.quanticpos.model.cbmodels.CBCart

class CartDateCreatedComparator: Comparator<CBCart> {
    override fun compare(o1: CBCart, o2: CBCart): Int {
        return compareValues(o1.dateCreated, o2.dateCreated)
    }
}
