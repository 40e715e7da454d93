/*
 * Orders CBCart objects by their creation date, oldest first.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.model.cbmodels.CBCart
import java.util.Comparator
import kotlin.comparisons.compareValues

class ImpactCartDateComparator : Comparator<CBCart> {
    override fun compare(lhs: CBCart, rhs: CBCart): Int {
        // compareValues puts a null dateCreated before any non-null one and treats two nulls as
        // equal.
        return compareValues(lhs.dateCreated, rhs.dateCreated)
    }
}
