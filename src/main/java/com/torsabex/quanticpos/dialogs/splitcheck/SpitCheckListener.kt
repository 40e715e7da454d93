/*
 * Callbacks from single-check views. A tap must be handled, while the top-margin and long-press
 * hooks do nothing unless an implementer overrides them.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import com.torsabex.quanticpos.model.datamodels.MPSingleCheckCellItemDM

interface SpitCheckListener {
    fun onViewTapped(view: MPSingleCheckView)
    fun onTopMarginSet(currentY: Int){

    }
    fun onItemLongPress(
        recyclerView: MPCheckCartItemView?,
        itemPosition: Int,
        heightWidth: Pair<Int, Int>,
        itemData: MPSingleCheckCellItemDM
    ){

    }


}
