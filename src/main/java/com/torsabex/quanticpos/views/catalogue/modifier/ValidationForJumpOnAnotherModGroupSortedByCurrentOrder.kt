/*
 * Orders modifier group item views by their currentItem's sortingOrder; a view with no currentItem
 * yields null, which sorts first.
 */
package com.torsabex.quanticpos.views.catalogue.modifier

import java.util.Comparator

class ValidationForJumpOnAnotherModGroupSortedByCurrentOrder: Comparator<MPSmallModGroupItemView> {
    override fun compare(vto1: MPSmallModGroupItemView, vto2: MPSmallModGroupItemView) =
        compareValues(vto1.currentItem?.sortingOrder, vto2.currentItem?.sortingOrder)
}
