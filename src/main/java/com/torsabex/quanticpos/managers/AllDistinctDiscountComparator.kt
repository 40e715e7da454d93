/*
 * Sorts cart discount associations by dateApplied, earliest first; compareValues puts a null date
 * before every real one.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation

class AllDistinctDiscountComparator<T> : Comparator<T> {

    override fun compare(obj1: T, obj2: T): Int = compareValues(
        (obj1 as CBCartDiscountAssociation).dateApplied,
        (obj2 as CBCartDiscountAssociation).dateApplied)

}
