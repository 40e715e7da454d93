/*
 * Orders selected modifiers by dateAdded ascending, reading a null date as 0.0, so null against
 * 5.0 returns negative and null ties with 0.0.
 */
package com.torsabex.quanticpos.views.catalogue.modifier

import com.torsabex.quanticpos.model.datamodels.MPSmallModifierSelectedDM
import java.util.Comparator

class CalculateToppingPriceSortByDateAdded1: Comparator<MPSmallModifierSelectedDM> {
    override fun compare(m1: MPSmallModifierSelectedDM, m2: MPSmallModifierSelectedDM) =
        compareValues(m1.dateAdded ?: 0.0, m2.dateAdded ?: 0.0)
}
