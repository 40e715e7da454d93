package com.torsabex.quanticpos.couchbase

import com.couchbase.lite.Expression
import com.torsabex.quanticpos.couchbase.CBQuery.first
import com.torsabex.quanticpos.couchbase.CBQuery.maps
import com.torsabex.quanticpos.couchbase.CBQuery.where
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBItem

/**
 * Item lookups by ID and UPC, item updates in bulk, and purged documents to remove.
 */
object CouchbaseDBHelper6 {

    fun fetchItemByID(itemID: String): CBItem? =
        first(where(CBModelObjects.CB_DocType_Item, "itemID" to itemID))?.let { CBItem().getObjectFromDictonary(it) }

    fun getItemWith(itemID: String, locationID: String): CBItem? =
        first(where(CBModelObjects.CB_DocType_Item, "itemID" to itemID, "locationID" to locationID))?.let { CBItem().getObjectFromDictonary(it) }

    /** Items whose UPC, UPC list or first stock entry carries the code. */
    fun getItemWithUPCCode(upc: String, locationID: String): ArrayList<CBItem> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Item, "locationID" to locationID)).map { CBItem().getObjectFromDictonary(it) }
            .filter { i -> i.upc == upc || i.upcList?.contains(upc) == true || i.stockList?.any { it.upc == upc || it.sku == upc } == true })

    /** itemID to the keys (a map) to set on that item. */
    fun updateItemListDocumentDynamicValues(updates: Map<String, *>, isStock: Boolean = false, calledFrom: String = "") {
        CBQuery.inBatch {
            updates.forEach { (id, keys) ->
                (keys as? Map<*, *>)?.let { k -> CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Item, "itemID" to id), k.mapKeys { it.key.toString() }) }
            }
        }
    }

    /** IDs of purged documents of the types last changed before the time, up to limit. */
    fun getTransactionalPurgedDocumentToDelete(limit: Int, before: Long, docTypes: List<String>): ArrayList<String> =
        ArrayList(CBQuery.rows(Expression.property("docType").`in`(*docTypes.map { Expression.string(it) }.toTypedArray())
            .and(Expression.property("isPurged").equalTo(Expression.intValue(1)))
            .and(Expression.property("dateModified").lessThan(Expression.doubleValue(before.toDouble()))), limit = limit).map { it.first })
}
