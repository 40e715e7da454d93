/*
 * Replaces the catalogue list with only the given item and clears category selection. It shows the
 * breadcrumb unless the category view is showing.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.views.catalogue.items.MPCatalogueView

fun updateItemListForUpc(listView: MPCatalogueView, currentItm: CBItem?) {
    listView.updateList(
        arrayListOf(MPItemManager.getItemDM(currentItm, null)),
    )
    listView.unSelectCategory()
    if (!listView.showCategoryView)
        listView.showBreadCrum()
}
