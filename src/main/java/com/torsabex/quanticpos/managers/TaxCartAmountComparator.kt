/*
 * Sorts cart tax class entries by amount, smallest first; any other element type throws
 * ClassCastException.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.datamodels.MPCartTaxClassDM

class TaxCartAmountComparator<T> : Comparator<T> {

    override fun compare(obj1: T, obj2: T): Int = compareValues(
        (obj1 as MPCartTaxClassDM).amount, (obj2 as MPCartTaxClassDM).amount)
}
