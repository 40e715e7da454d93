/*
 * Orders selected modifiers by quantity, smallest first; equal quantities return 0, so a stable
 * sort keeps their existing relative order.
 */
package com.torsabex.quanticpos.views.catalogue.modifier

import com.torsabex.quanticpos.model.datamodels.MPSmallModifierSelectedDM
import java.util.Comparator

class CalculateToppingPriceSortByQuantity: Comparator<MPSmallModifierSelectedDM> {
    override fun compare(m1: MPSmallModifierSelectedDM, m2: MPSmallModifierSelectedDM) =
        compareValues(m1.quantity, m2.quantity)
}
