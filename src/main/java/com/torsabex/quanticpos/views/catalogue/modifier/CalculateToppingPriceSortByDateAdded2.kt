/*
 * Sorts selected modifiers by dateAdded, earliest first, with a missing date counted as 0.0, so it
 * ties with a 0.0 date and comes before 2.5.
 */
package com.torsabex.quanticpos.views.catalogue.modifier

import com.torsabex.quanticpos.model.datamodels.MPSmallModifierSelectedDM
import java.util.Comparator

class CalculateToppingPriceSortByDateAdded2: Comparator<MPSmallModifierSelectedDM> {
    override fun compare(m1: MPSmallModifierSelectedDM, m2: MPSmallModifierSelectedDM) =
        compareValues(m1.dateAdded ?: 0.0, m2.dateAdded ?: 0.0)
}
