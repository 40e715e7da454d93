package com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck

import com.torsabex.quanticpos.model.datamodels.MPSingleCheckCellItemDM

/**
 * Sorts single-check cell items ascending by dateCreated through compareValues, so a null
 * dateCreated comes before dated items.
 */
class SingleCheckCellItemDateComparatorSecond: Comparator<MPSingleCheckCellItemDM> {
    override fun compare(o1: MPSingleCheckCellItemDM, o2: MPSingleCheckCellItemDM): Int {
        return compareValues(o1.dateCreated, o2.dateCreated)
    }
}
