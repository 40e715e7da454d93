package com.torsabex.quanticpos.couchbase

import com.couchbase.lite.Expression
import com.torsabex.quanticpos.couchbase.CBQuery.asc
import com.torsabex.quanticpos.couchbase.CBQuery.desc
import com.torsabex.quanticpos.couchbase.CBQuery.first
import com.torsabex.quanticpos.couchbase.CBQuery.maps
import com.torsabex.quanticpos.couchbase.CBQuery.where
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.*

/**
 * The catalogue (items and categories), reward history, and log clean-up lookups.
 */
object CouchbaseDBHelper5 {

    private fun items(w: Expression, limit: Int? = null, offset: Int = 0) =
        ArrayList(maps(w, asc("name"), limit = limit, offset = offset).map { CBItem().getObjectFromDictonary(it) })

    private fun locationItems(): Expression =
        where(CBModelObjects.CB_DocType_Item, "locationID" to com.torsabex.quanticpos.managers.MPLocationManager.locationID, "status" to 1)

    /** Items (not categories) of the category, or of all when catID is empty, whose name, UPC or ID holds the text. */
    fun getAllItems(searchText: String, catID: String, offset: Int = 0, limit: Int = Int.MAX_VALUE): ArrayList<CBItem> {
        var w = locationItems().and(Expression.property("isCategory").isNullOrMissing().or(Expression.property("isCategory").equalTo(Expression.intValue(0))))
        if (catID.isNotEmpty()) w = w.and(Expression.property("catID").equalTo(Expression.string(catID)))
        val all = items(w)
        val found = if (searchText.isEmpty()) all else all.filter { i ->
            i.name.contains(searchText, ignoreCase = true) || i.upc == searchText || i.upcList?.contains(searchText) == true
        }
        return ArrayList(found.drop(offset).take(limit))
    }

    /** The location's categories, all of them for an empty catID, else those under catID. */
    fun getCategoryWithCatID(catID: String, locationID: String): ArrayList<CBItem> =
        ArrayList(items(where(CBModelObjects.CB_DocType_Item, "locationID" to locationID, "isCategory" to 1, "status" to 1))
            .filter { catID.isEmpty() || it.parentItemID == catID || it.catID == catID })

    fun getItem(itemIDs: ArrayList<String>): ArrayList<CBItem>? = items(where(CBModelObjects.CB_DocType_Item, "itemID" to itemIDs))

    fun getOrderDictonaryByOrderID(orderID: String, locationID: String): HashMap<String, Any?>? =
        CouchbaseDBHelper.getOrderByOrderID(orderID, locationID)?.let { CBOrder().getHashMapFromObject(it) }

    fun createRewardHistoryDocument(history: CBRewardHistory) {
        val id = history.rewardHistoryID ?: java.util.UUID.randomUUID().toString().also { history.rewardHistoryID = it }
        CBQuery.upsert(CBModelObjects.CB_DocType_RewardHistory, "rewardHistoryID", id,
            CBRewardHistory().getHashMapFromObject(history) + ("docType" to CBModelObjects.CB_DocType_RewardHistory))
    }

    fun getAllRewardHistoryForCustomerWithOrderID(customerID: String, orderID: String, transactionID: String?): ArrayList<CBRewardHistory> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_RewardHistory, "customerID" to customerID, "orderID" to orderID), desc("dateCreated"))
            .map { CBRewardHistory().getObjectFromDictonary(it) }.filter { transactionID == null || it.transactionID == transactionID })

    /** terminalID to keys. */
    fun updateSelectedKeysForTerminalDocumentInBatch(updates: Map<String, *>) {
        CBQuery.inBatch { CBQuery.keyed(updates).forEach { (id, keys) -> CouchbaseDBHelper.updateTerminalDocumentWithPartialData(id, keys) } }
    }

    /** An open request for the check since the time. */
    fun getTransactionRequestForWarning(orderID: String, checkID: String, locationID: String, fromTime: Double): CBTransactionRequest? =
        first(where("transactionRequest", "orderID" to orderID, "checkID" to checkID, "locationID" to locationID, "status" to 1)
            .and(Expression.property("dateCreated").greaterThanOrEqualTo(Expression.doubleValue(fromTime))), desc("dateCreated"))
            ?.let { CBTransactionRequest().getObjectFromDictonary(it) }

    fun getTransactionDetailByInvoiceNRefNumberNumber(invoiceNumber: String?, referenceNumber: String?): CBTransactionDetail? =
        first(where(CBModelObjects.CB_DocType_Transaction_Detail, "invoiceNumber" to invoiceNumber, "referenceNumber" to referenceNumber))
            ?.let { CBTransactionDetail().getObjectFromDictonary(it) }

    fun getIDSanLogsToDelete(locationID: String, before: Long, limit: Int): ArrayList<String> =
        CBQuery.idsBefore(CBModelObjects.CB_DocType_AuditLog, locationID, before, limit)

    fun getOnlineOrderLogsToDelete(locationID: String, before: Long, limit: Int): ArrayList<String> =
        CBQuery.idsBefore(CBModelObjects.CB_DocType_AuditLog, locationID, before, limit)
}
