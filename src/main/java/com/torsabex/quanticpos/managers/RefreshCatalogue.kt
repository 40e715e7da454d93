/*
 * Refreshes the catalogue view's current list on the main thread, when a view is set.
 */
package com.torsabex.quanticpos.managers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshCatalogue() {
    withContext(Dispatchers.Main) {
        MPItemManager.catalogView?.refreshCurrentList()
    }
}
