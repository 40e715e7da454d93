/*
 * Loads one page of items for a category or a search, converts them to display models, and passes
 * them on the main thread to the pending item callback.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.datamodels.MPItemDM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getAllItems(
    itemDM: MPItemDM?, searchTxt: String, offset: Int,
    limit: Int, showCenterCateogry: Boolean
) {
    var itemListDM = ArrayList<MPItemDM>()

    try {
        val currentCategoryID = itemDM?.itemID ?: ""
        // For example, enableFavorite 1 with empty searchTxt reads the category's favourites. Any
        // non-empty searchTxt, or a null itemDM, runs the general query.
        var rawItems: List<CBItem> = if (itemDM?.enableFavorite == 1 && searchTxt.isEmpty())
            CouchbaseDBHelper8.getFavouriteItemsWithCatID(currentCategoryID, offset, limit)
        else CouchbaseDBHelper5.getAllItems(searchTxt, currentCategoryID, offset, limit)

        // Drops items of type 7 and items whose hideFor includes the POS app type.
        rawItems = rawItems.filterNot { toHide ->
            toHide.itemType == 7 || toHide.hideFor?.contains(MPDocumentAppType.POS.rawValue) == true
        }
        if (showCenterCateogry)
            // Categories come first, then ascending sortingOrder, then case-insensitive name. A
            // category ordered 5 still precedes an item ordered 1.
            rawItems = ArrayList(rawItems.sortedWith(compareByDescending<CBItem> { it.isCategory() }
                .thenBy { it.sortingOrder }
                .thenBy { it.name.lowercase() }))

        rawItems.forEach {
            showLogs("rawItems", "${it.name} ${it.sortingOrder}")
            // The flag is true only for a top-level load with no search text.
            val itemDM = MPItemManager.getItemDM(it, itemDM == null && searchTxt.isEmpty())
            itemListDM.add(itemDM)
        }

        withContext(Dispatchers.Main) {
            // The count is the size after filtering, so it can be smaller than limit.
            notifyItemsLoaded(itemListDM, rawItems.size)
        }

    } catch (e: Exception) {
        showLogs("getAllItems", "Error during item load")

        withContext(Dispatchers.Main) {
            notifyItemsLoadFailed()
        }
    }
}
