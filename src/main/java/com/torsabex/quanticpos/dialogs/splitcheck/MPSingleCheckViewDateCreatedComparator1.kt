/*
 * Sorts single-check item cells by dateCreated, smallest value first, placing items with a null
 * dateCreated at the front.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import com.torsabex.quanticpos.model.datamodels.MPSingleCheckCellItemDM

import kotlin.comparisons.compareValues

class MPSingleCheckViewDateCreatedComparator1 : Comparator<MPSingleCheckCellItemDM> {
    override fun compare(
        a: MPSingleCheckCellItemDM,
        b: MPSingleCheckCellItemDM
    ): Int = compareValues(a.dateCreated, b.dateCreated)
}
