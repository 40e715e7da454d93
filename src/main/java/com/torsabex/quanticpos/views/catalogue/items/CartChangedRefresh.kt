/*
 * Redraws every row of the view's adapter, if one is attached.
 */
package com.torsabex.quanticpos.views.catalogue.items

class CartChangedRefresh(private val view: MPCatalogueView) {
    fun refresh() {
        view.adapter?.notifyDataSetChanged()
    }
}
