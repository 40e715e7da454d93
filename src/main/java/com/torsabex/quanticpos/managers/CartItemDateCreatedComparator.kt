/*
 * Orders two cart item cells by dateCreated; a non-cell argument throws a ClassCastException, and
 * a null date sorts first.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.datamodels.CBCartTableCellItemDM
import kotlin.comparisons.compareValues

public class CartItemDateCreatedComparator<T> : Comparator<T> {
    override fun compare(item1: T, item2: T): Int {
        return compareValues((item1 as CBCartTableCellItemDM).dateCreated, (item2 as CBCartTableCellItemDM).dateCreated)
    }
}
