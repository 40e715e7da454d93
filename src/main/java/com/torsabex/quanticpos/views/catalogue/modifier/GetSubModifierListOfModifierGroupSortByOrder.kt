/*
 * Orders the cells of a modifier group by sortingOrder, ascending, so a cell with order 1 precedes
 * one with order 3; ties return 0.
 */
package com.torsabex.quanticpos.views.catalogue.modifier

import com.torsabex.quanticpos.model.datamodels.MPModifierCollectionCellDM
import java.util.Comparator

class GetSubModifierListOfModifierGroupSortByOrder: Comparator<MPModifierCollectionCellDM> {
    override fun compare(cell1: MPModifierCollectionCellDM, cell2: MPModifierCollectionCellDM) =
        compareValues(cell1.sortingOrder, cell2.sortingOrder)
}
