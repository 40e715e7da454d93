/*
 * Sorts discount associations by dateApplied ascending; a missing date counts as 0.0, so it ties
 * with a zero date rather than always sorting first.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation

/**
 * This class compares date of applied discount
 */
class DistinctDiscountDateComparator<T> : Comparator<T> {

    override fun compare(obj1: T, obj2: T): Int = compareValues(
        (obj1 as CBCartDiscountAssociation).dateApplied ?: 0.0,
        (obj2 as CBCartDiscountAssociation).dateApplied ?: 0.0)
}
