/*
 * Hands load results to MPItemManager's pending callbacks, then clears each one. A registered
 * callback gets at most one result. On failure it also shows a toast and receives an empty list
 * with count 0.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.datamodels.MPItemDM

fun notifyItemsLoaded(itemListDM: ArrayList<MPItemDM>, count: Int) {
    MPItemManager.itemCallback?.invoke(Pair(itemListDM, count))
    MPItemManager.itemCallback = null
}

fun notifyItemsLoadFailed() {
    QMessage.showToast("Failed to load items")
    MPItemManager.itemCallback?.invoke(Pair(ArrayList(), 0))
    MPItemManager.itemCallback = null
}

fun notifySuperCategories(itemListDM: ArrayList<MPItemDM>, itemList: ArrayList<CBItem>) {
    MPItemManager.categoryCallBack?.invoke(Pair(itemListDM, itemList))
    MPItemManager.categoryCallBack = null
}
