/*
 * Orders selected modifiers by dateAdded, oldest first; if a dateAdded is null, compareValues puts
 * it before any non-null value.
 */
package com.torsabex.quanticpos.views.catalogue.modifier

import com.torsabex.quanticpos.model.datamodels.MPSmallModifierSelectedDM
import java.util.Comparator

class CalculateFreeModifiersWhenNoPizzaSortByDateAdded: Comparator<MPSmallModifierSelectedDM> {
    override fun compare(smsm1: MPSmallModifierSelectedDM, smsm2: MPSmallModifierSelectedDM) =
        compareValues(smsm1.dateAdded, smsm2.dateAdded)
}
