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
 * Bulk updates of payments, summaries and KDS documents; customer, employee, item and location
 * lookups.
 */
object CouchbaseDBHelper8 {

    /** orderID to keys: sets the keys on each payment of those orders. */
    fun updatePaymentWithPartialDataInBulkByOrderID(locationID: String, updates: Map<String, *>) {
        CBQuery.inBatch {
            CBQuery.keyed(updates).forEach { (orderID, keys) ->
                CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Payment, "locationID" to locationID, "orderID" to orderID), keys)
            }
        }
    }

    /** cartID to keys: sets the keys on those carts of the order summary's cartList. */
    fun updateOrderSummaryCartWithPartialData(orderSummaryID: String, cartUpdates: Map<String, *>) {
        for ((id, props) in CBQuery.rows(where(CBModelObjects.CB_DocType_OrderSummary, "orderSummaryID" to orderSummaryID))) {
            @Suppress("UNCHECKED_CAST")
            val carts = props["cartList"] as? ArrayList<HashMap<String, Any?>> ?: continue
            carts.forEach { cart -> CBQuery.keyed(cartUpdates)[cart["cartID"] as? String]?.let { cart.putAll(it) } }
            CBQuery.merge(id, mapOf("cartList" to carts))
        }
    }

    /** The name of the customer with this phone number. */
    fun getCustomerNameByPhoneNumber(phone: String): String? =
        CouchbaseDBHelper4.getCustomerByPhoneNumber(phone)?.let { "${it.firstName} ${it.lastName}".trim() }

    fun getTransactionDetailForInvoiceNumber(invoiceNumber: String, locationID: String): CBTransactionDetail? =
        first(where(CBModelObjects.CB_DocType_Transaction_Detail, "invoiceNumber" to invoiceNumber, "locationID" to locationID))
            ?.let { CBTransactionDetail().getObjectFromDictonary(it) }

    fun getCustomerDeposits(locationID: String, customerID: String): ArrayList<CBCustomerDeposit> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Customer_Deposit, "locationID" to locationID, "customerID" to customerID), desc("dateCreated"))
            .map { CBCustomerDeposit().getObjectFromDictonary(it) })

    fun getAllEmployeeHavingCashDrawerID(locationID: String): ArrayList<CBEmployee> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Employee, "locationID" to locationID).and(Expression.property("cashDrawerID").isValued()))
            .map { CBEmployee().getObjectFromDictonary(it) }.filter { it.cashDrawerID.isNullOrEmpty().not() })

    /** The category's favourite items. */
    fun getFavouriteItemsWithCatID(catID: String, offset: Int, limit: Int): ArrayList<CBItem> =
        ArrayList(CouchbaseDBHelper5.getAllItems("", catID).filter { it.isFavourite == 1 }.drop(offset).take(limit))

    fun getLocationCOPYDocumentFromLocID(locationID: String): CBLocation? =
        first(where(CBModelObjects.CB_DocType_Location, "locationID" to locationID))?.let { CBLocation().getObjectFromDictonary(it) }

    /** Writes the location copy under its own (backup) locationID. */
    fun createCopyLocationDocument(location: CBLocation) {
        CBQuery.upsert(CBModelObjects.CB_DocType_Location, "locationID", location.locationID,
            CBLocation().getHashMapFromObject(location) + ("docType" to CBModelObjects.CB_DocType_Location))
    }

    fun getEmployeeListForLocationEmpIDList(locationID: String, empIDs: List<String?>): ArrayList<CBEmployee> =
        CouchbaseDBHelper.getEmployeeDocumentForSelectServer(locationID, empIDs)

    fun getAllRewardHistory(): ArrayList<CBRewardHistory> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_RewardHistory, "locationID" to com.torsabex.quanticpos.managers.MPLocationManager.locationID), desc("dateCreated"))
            .map { CBRewardHistory().getObjectFromDictonary(it) })

    fun getTransactionResultToDelete(locationID: String, before: Long, limit: Int): ArrayList<String> =
        CBQuery.idsBefore(CBModelObjects.CB_DocType_TransactionResult, locationID, before, limit)

    /** Sets keys on the order's KDS documents of those carts. */
    fun updateKDSDocumentFromOrderCheckIDCartID(orderID: String, cartIDs: ArrayList<String>, locationID: String, keys: Map<String, *>) {
        CBQuery.inBatch {
            CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_KDS, "orderID" to orderID, "locationID" to locationID, "cartID" to cartIDs), keys)
        }
    }

    /** Items of the inventory groups. */
    fun getAllInventoryItem(inventoryIDs: List<String?>, locationID: String): ArrayList<CBItem> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Item, "locationID" to locationID, "inventoryID" to inventoryIDs.filterNotNull()), asc("name"))
            .map { CBItem().getObjectFromDictonary(it) })

    /** The location's deposit item. */
    fun getDepositItem(locationID: String): CBItem? =
        first(where(CBModelObjects.CB_DocType_Item, "locationID" to locationID, "isDepositItem" to 1))?.let { CBItem().getObjectFromDictonary(it) }
}
