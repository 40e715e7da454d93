/*
 * Reports one row removed at position itemList.size; skipped when there is no adapter.
 */
package com.torsabex.quanticpos.views.catalogue.items

class CartRemovedRefresh(private val view: MPCatalogueView) {
    fun refresh() {
        view.adapter?.notifyItemRemoved(view.itemList.size)
    }
}
