/*
 * Sorts single-check item cells ascending by dateCreated, exactly as
 * MPSingleCheckViewDateCreatedComparator1 does, with null values first.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import com.torsabex.quanticpos.model.datamodels.MPSingleCheckCellItemDM

import kotlin.comparisons.compareValues

class MPSingleCheckViewDateCreatedComparator2 : Comparator<MPSingleCheckCellItemDM> {
    override fun compare(
        a: MPSingleCheckCellItemDM,
        b: MPSingleCheckCellItemDM
    ): Int = compareValues(a.dateCreated, b.dateCreated)
}
