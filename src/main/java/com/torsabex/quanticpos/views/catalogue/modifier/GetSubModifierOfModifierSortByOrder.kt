/*
 * Sorts modifier collection cells by sortingOrder, lowest first; compareValues handles nulls by
 * placing them ahead of any non-null order.
 */
package com.torsabex.quanticpos.views.catalogue.modifier

import com.torsabex.quanticpos.model.datamodels.MPModifierCollectionCellDM
import java.util.Comparator

class GetSubModifierOfModifierSortByOrder: Comparator<MPModifierCollectionCellDM>  {
    override fun compare(cell1: MPModifierCollectionCellDM, cell2: MPModifierCollectionCellDM) =
        compareValues(cell1.sortingOrder, cell2.sortingOrder)
}
