/*
 * Sorts modifier groups by sortingOrder, lowest first; with compareValues a null order sorts ahead
 * of any set value.
 */
package com.torsabex.quanticpos.views.catalogue.modifier

import com.torsabex.quanticpos.model.datamodels.MPModifierGroupDM
import java.util.Comparator

class ValidateForJumpOnParentModGroupSortedByOrder: Comparator<MPModifierGroupDM> {
    override fun compare(mgs1: MPModifierGroupDM, mgs2: MPModifierGroupDM) =
        compareValues(mgs1.sortingOrder, mgs2.sortingOrder)
}
