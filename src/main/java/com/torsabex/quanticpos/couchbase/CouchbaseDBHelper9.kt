package com.torsabex.quanticpos.couchbase

import com.couchbase.lite.Expression
import com.torsabex.quanticpos.couchbase.CBQuery.asc
import com.torsabex.quanticpos.couchbase.CBQuery.desc
import com.torsabex.quanticpos.couchbase.CBQuery.first
import com.torsabex.quanticpos.couchbase.CBQuery.maps
import com.torsabex.quanticpos.couchbase.CBQuery.nn
import com.torsabex.quanticpos.couchbase.CBQuery.where
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.*

/**
 * Documents by ID, inventory, house account history, and more lookups for employees, customers,
 * gateways and logs.
 */
object CouchbaseDBHelper9 {

    /** The document stored under this ID, such as "inventory:<inventoryID>". */
    fun getDocumentByMetaID(metaID: String): HashMap<String, Any?>? = CBQuery.document(metaID)

    fun getInventoryByInventoryID(inventoryID: String): CBInventory? =
        first(where(CBModelObjects.CB_DocType_Inventory, "inventoryID" to inventoryID))?.let { CBInventory().getObjectFromDictonary(it) }

    fun getInventoryByInventoryIDArray(inventoryIDs: ArrayList<String?>): ArrayList<CBInventory> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Inventory, "inventoryID" to inventoryIDs.filterNotNull())).map { CBInventory().getObjectFromDictonary(it) })

    fun createInventoryDocument(inventory: CBInventory) {
        CBQuery.upsert(CBModelObjects.CB_DocType_Inventory, "inventoryID", inventory.inventoryID ?: "", CBInventory().getHashMapFromObject(inventory))
    }

    /** inventoryID to keys. */
    fun updateSelectedFieldInInventoryDocument(updates: Map<String, *>) {
        CBQuery.inBatch { CBQuery.keyed(updates).forEach { (id, keys) -> CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Inventory, "inventoryID" to id), keys) } }
    }

    /** The items of the inventory group, holding only keys when keys is not empty. */
    fun getItemsByInventoryID(inventoryID: String, keys: ArrayList<String>, locationID: String): ArrayList<CBItem> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Item, "inventoryID" to inventoryID, "locationID" to locationID))
            .map { i -> CBItem().getObjectFromDictonary(if (keys.isEmpty()) i else i.filterKeys { it in keys }) })

    /** Sets the average cost on the inventory and on the item. */
    fun updateAverageCogInItemDocumentUsingInventoryID(inventoryID: String, itemID: String, avgCog: Double?) {
        CBQuery.inBatch {
            CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Inventory, "inventoryID" to inventoryID), mapOf("avgCog" to avgCog))
            CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Item, "itemID" to itemID), mapOf("avgCog" to avgCog))
        }
    }

    /** Writes a house account history entry given as its document map. */
    fun createHouseAccountHistoryDocument(history: HashMap<String, Any?>) {
        val id = history["historyID"] as? String ?: java.util.UUID.randomUUID().toString()
        CBQuery.saveNew(CBModelObjects.CB_DocType_HAHistory, id, history + ("docType" to CBModelObjects.CB_DocType_HAHistory) + ("historyID" to id))
    }

    fun getTransactionDetailListForOrderID(orderID: String, locationID: String): ArrayList<CBTransactionDetail> =
        CouchbaseDBHelper.getTransactionDetailForOrderID(orderID, locationID)

    /** giftTransactionID to keys. */
    fun updateGiftTransactionDetailDocumentInBulkWithPartialData(updates: Map<String, *>) {
        CBQuery.inBatch {
            CBQuery.keyed(updates).forEach { (id, keys) -> CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Gift_Transaction_Detail, "transactionID" to id), keys) }
        }
    }

    /** Customers whose business name holds the text, holding only keys. */
    fun getCustomerByBusinessName(text: String, keys: ArrayList<String>): ArrayList<CBCustomer> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Customer)).filter { (it["businessName"] as? String)?.contains(text, ignoreCase = true) == true }
            .map { c -> CBCustomer().getObjectFromDictonary(c.filterKeys { it in keys }) })

    fun getAllCardDetailForCustomerID(locationID: String, customerID: String): ArrayList<CBCardDetail> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_CardDetail, "customerID" to customerID)).map { CBCardDetail().getObjectFromDictionary(it) })

    /** Drawer till entries since the time. */
    fun getCashManagementDrawerList(locationID: String, fromTime: Double): ArrayList<CBCashManagement> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_CashManangement, "locationID" to locationID, "transactionType" to 0)
            .and(Expression.property("dateCreated").greaterThanOrEqualTo(Expression.doubleValue(fromTime))), desc("dateCreated"))
            .map { CBCashManagement().getObjectFromDictonary(nn(it)) })

    fun getAllEmployee(locationID: String): ArrayList<CBEmployee> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Employee, "locationID" to locationID), asc("firstName")).map { CBEmployee().getObjectFromDictonary(it) })

    fun getAllEmployeeRoleAssocation(locationID: String): ArrayList<CBEmpRoleAssociation> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_EmpRoleAssociation, "locationID" to locationID)).map { CBEmpRoleAssociation().getObjectFromDictonary(it) })

    fun getAllRoles(locationID: String): ArrayList<CBJobRole> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_JobRole, "locationID" to locationID)).map { CBJobRole().getObjectFromDictonary(nn(it)) })

    fun getAllThirdPartyConfiguration(locationID: String): ArrayList<HashMap<String, Any?>> =
        maps(where(CBModelObjects.CB_DocType_ThirdPartyConfiguration, "locationID" to locationID))

    fun getAllMetisGiftPaymentGatewayForLocation(locationID: String): ArrayList<CBPaymentGateway>? =
        ArrayList(CouchbaseDBHelper.getAllPaymentGatewayForLocation(locationID).filter { it.gatewayType == "gift" })

    fun getLocationByID(locationID: String): CBLocation? =
        first(where(CBModelObjects.CB_DocType_Location, "locationID" to locationID))?.let { CBLocation().getObjectFromDictonary(it) }

    fun getRefundReasonsForLocationID(locationID: String): ArrayList<CBPredefinedReason> =
        CouchbaseDBHelper.getPayInOutReasonsForLocationID(locationID, "refund")

    fun getAddressByAddressIDByMetaID(addressIDs: List<String?>): ArrayList<CBAddress> =
        ArrayList(addressIDs.filterNotNull().mapNotNull { id -> CBQuery.document("${CBModelObjects.CB_DoctType_Address}:$id")?.let { CBAddress().getObjectFromDictonary(it) } })

    /** The items that can be had for loyalty points. */
    fun getLoyaltyBasedItems(locationID: String): ArrayList<CBItem> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Item, "locationID" to locationID, "status" to 1), asc("name"))
            .map { CBItem().getObjectFromDictonary(it) }.filter { (it.redeemPoints ?: 0.0) > 0.0 })

    fun getPendingPurchaseOrderForItemID(itemID: String, locationID: String): ArrayList<HashMap<String, Any?>> =
        maps(where(CBModelObjects.CB_DocType_PurchaseOrder, "locationID" to locationID, "itemID" to itemID))

    fun getPurchaseOrderReceivedForPOID(poID: String, poItemID: String, locationID: String): ArrayList<HashMap<String, Any?>> =
        maps(where(CBModelObjects.CB_DocType_PurchaseOrderReceived, "locationID" to locationID, "poID" to poID, "poItemID" to poItemID))

    fun getCommonAuditLogsToDelete(before: Long, limit: Int): ArrayList<String> =
        CBQuery.idsBefore(CBModelObjects.CB_DocType_AuditLog, com.torsabex.quanticpos.managers.MPLocationManager.locationID, before, limit)

    fun getTempLogsToDelete(locationID: String, before: Long, limit: Int): ArrayList<String> =
        ArrayList(CBQuery.rows(where(CBModelObjects.CB_DocType_AuditLog, "locationID" to locationID, "temp" to 1)
            .and(Expression.property("dateCreated").lessThan(Expression.doubleValue(before.toDouble()))), limit = limit).map { it.first })

    fun getKDSToDelete(locationID: String, before: Long, limit: Int): ArrayList<String> =
        CBQuery.idsBefore(CBModelObjects.CB_DocType_KDS, locationID, before, limit)

    fun getKitchenPrintLogsToDelete(locationID: String, before: Long, limit: Int): ArrayList<String> =
        CBQuery.idsBefore(CBModelObjects.CB_DocType_AuditLog, locationID, before, limit)
}
