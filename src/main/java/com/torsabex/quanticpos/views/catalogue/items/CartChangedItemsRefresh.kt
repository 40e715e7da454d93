/*
 * Marks each listed adapter position as changed. Nothing happens with an empty list or when no
 * adapter is attached.
 */
package com.torsabex.quanticpos.views.catalogue.items

class CartChangedItemsRefresh(
    private val arIndex: ArrayList<Int>,
    private val view: MPCatalogueView
) {
    fun refresh() {
        for (i in arIndex) {
            view.adapter?.notifyItemChanged(i)
        }
    }
}
