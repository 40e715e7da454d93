/*
 * Orders modifier groups by sortingOrder ascending, e.g. orders 2 and 5 stay in that sequence;
 * equal orders compare as 0.
 */
package com.torsabex.quanticpos.views.catalogue.modifier

import com.torsabex.quanticpos.model.datamodels.MPModifierGroupDM
import java.util.Comparator

class GetSuperModifierGroupListSortByOrder: Comparator<MPModifierGroupDM>{
    override fun compare(mgm1: MPModifierGroupDM, mgm2: MPModifierGroupDM) =
        compareValues(mgm1.sortingOrder, mgm2.sortingOrder)
}
