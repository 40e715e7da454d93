/*
 * Callbacks a case-item list view uses to report row actions to its owner, each passing the
 * originating list view.
 */
package com.torsabex.quanticpos.dialogs.updatestock

import com.torsabex.quanticpos.model.cbmodels.CBItem

interface MPCaseItemListViewDelegate {
    fun clickToAddNewRow(vw: MPCaseItemListView)
    fun clickToUnmapItems(vw: MPCaseItemListView, obj: CBItem?)
    fun clickToMarkCaseParent(vw: MPCaseItemListView, obj: MPCaseItemView.MPCaseItemViewDM)
    fun clickToSelectRatio(vw: MPCaseItemListView, obj: MPCaseItemView.MPCaseItemViewDM,ratio:Double)
}
