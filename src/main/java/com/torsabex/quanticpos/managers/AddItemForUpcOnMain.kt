package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.views.catalogue.items.MPCatalogueView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The database lookup stays on the caller's dispatcher; only the list update, which touches views,
 * switches to Main.
 */
suspend fun addItemForUpcOnMain(itm: CBItem, listView: MPCatalogueView) {
    // Falls back to the given item when the current location has no stored copy
    var currentItm = CouchbaseDBHelper6.getItemWith(itm.itemID, MPLocationManager.locationID)
    if (currentItm == null) currentItm = itm
    withContext(Dispatchers.Main) {
        updateItemListForUpc(listView, currentItm)
    }
}
