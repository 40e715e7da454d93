package com.torsabex.quanticpos.views.catalogue.items

/**
 * The position reported is itemList.size at the time of the call.
 */
class CartRemovedOptionalRefresh(private val view: MPCatalogueView) {
    // Returns null when no adapter is attached
    fun refresh(): Unit? = view.adapter?.notifyItemRemoved(view.itemList.size)
}
