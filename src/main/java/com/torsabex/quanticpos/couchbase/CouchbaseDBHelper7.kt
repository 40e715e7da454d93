package com.torsabex.quanticpos.couchbase

import com.torsabex.quanticpos.couchbase.CBQuery.maps
import com.torsabex.quanticpos.couchbase.CBQuery.nn
import com.torsabex.quanticpos.couchbase.CBQuery.where
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBItemModAssociation
import com.torsabex.quanticpos.model.cbmodels.CBModifier

/**
 * Item updates and the modifiers of an item.
 */
object CouchbaseDBHelper7 {

    /** calledFrom, source, callingView and tag name the caller, for logs. */
    fun updateSelectedKeysForItemDocument(itemID: String, keys: Map<String, *>, calledFrom: String = "", source: String = "", callingView: String = "", tag: String = "") {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Item, "itemID" to itemID), keys)
    }

    /** Sets keys on the item's stock entry stockID (the first one when stockID is null). */
    fun updateStockKeysForItemDocument(itemID: String, keys: Map<String, *>, stockID: String? = null, calledFrom: String = "", source: String = "", callingView: String = "") {
        for ((id, props) in CBQuery.rows(where(CBModelObjects.CB_DocType_Item, "itemID" to itemID))) {
            @Suppress("UNCHECKED_CAST")
            val stock = props["stockList"] as? ArrayList<HashMap<String, Any?>> ?: continue
            (stock.firstOrNull { stockID != null && it["stockID"] == stockID } ?: stock.firstOrNull())?.putAll(keys)
            CBQuery.merge(id, mapOf("stockList" to stock))
        }
    }

    fun getCBItemModAssociations(itemID: String): ArrayList<CBItemModAssociation> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_ItemModAssociation, "itemID" to itemID)).map { CBItemModAssociation().getObjectFromDictonary(nn(it)) })

    fun getModifierByIdList(modIDs: List<String?>, locationID: String): ArrayList<CBModifier> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Modifier, "modID" to modIDs.filterNotNull())).map { CBModifier().getObjectFromDictonary(nn(it)) })
}
