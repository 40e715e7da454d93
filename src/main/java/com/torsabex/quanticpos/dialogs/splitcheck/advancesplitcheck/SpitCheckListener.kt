/*
 * Callbacks a single check view sends to its owner. Only onViewTapped must be implemented; the
 * other callbacks do nothing by default, and the selection check returns false.
 */
package com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck

import com.torsabex.quanticpos.dialogs.splitcheck.MPCheckCartItemView
import com.torsabex.quanticpos.model.datamodels.MPSingleCheckCellItemDM

interface SpitCheckListener {
	fun hasActiveSelectionFromDifferentCheck(target: MPAdvanceSingleCheckView): Boolean {
		return false
	}

	fun onItemSelected(view: MPAdvanceSingleCheckView) {
	}

	fun onViewTapped(view: MPAdvanceSingleCheckView)

	fun onItemLongPress(recyclerView: MPCheckCartItemView?, itemPosition: Int, heightWidth: Pair<Int, Int>, itemData: MPSingleCheckCellItemDM) {
	}

	fun onTopMarginSet(currentY: Int) {
	}
}
