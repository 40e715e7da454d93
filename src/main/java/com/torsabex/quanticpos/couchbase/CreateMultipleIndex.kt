/*
 * Compacts the local Couchbase Lite database and then builds eleven named composite value indexes
 * over document properties such as docType, commChannel, locationID and isPurged. Compaction runs
 * on CouchbaseHelper.localDataBase, and the indexes are created on
 * CouchbaseHelper.couchbaseDatabase, so both must be set before the call. Each createIndex call
 * sits in its own try block, so one failure does not stop the rest. completion runs when the
 * database was never initialized and after all index attempts, but not when couchbaseDatabase is
 * null.
 */
package com.torsabex.quanticpos.couchbase

import com.couchbase.lite.Expression
import com.couchbase.lite.IndexBuilder
import com.couchbase.lite.MaintenanceType
import com.couchbase.lite.ValueIndexItem
import com.torsabex.quanticpos.helpers.showLogs

/**
 * completion is called directly on the caller's coroutine with no dispatcher switch, unlike
 * deleteSingleLog, which moves to the main thread first.
 */
suspend fun createMultipleIndex(completion: () -> Unit) {
    // Marks entry; the same "createMultipleIndex3" message is logged on both the early exit and
    // the normal end, so the log alone does not tell them apart.
    showLogs("tempFixOrders", "createMultipleIndex2")

    // localDataBase is lateinit; an uninitialized database skips index creation
    val database = try {
        CouchbaseHelper.localDataBase
    } catch (e: UninitializedPropertyAccessException) {
        // Reading a lateinit property before assignment throws rather than yielding null, so the
        // catch turns it into null for the elvis branch below.
        null
    } ?: run {
        showLogs("tempFixOrders", "createMultipleIndex3")
        // Called before returning so a caller waiting on completion still proceeds when there is
        // no database to index.
        completion()
        return
    }

    // Without a collection the caller is not notified
    val couchbaseDatabase = CouchbaseHelper.couchbaseDatabase ?: return

    // Compaction runs before the indexes are built, and any exception is discarded so index
    // creation still goes ahead.
    try {
        // Running database maintenance
        database.performMaintenance(MaintenanceType.COMPACT)

    } catch (e: Exception) {
    }

    // 1. COMMON INDEX: docType, commChannel, locationID, isPurged
    val docTypeCommonDocIndex = IndexBuilder.valueIndex(
        ValueIndexItem.expression(Expression.property("docType")),
        ValueIndexItem.expression(Expression.property("commChannel")),
        ValueIndexItem.expression(Expression.property("locationID")),
        ValueIndexItem.expression(Expression.property("isPurged")),
    )
    try {
        // The order of the items sets the column order of the composite index, so filters on the
        // leading properties (docType first here) are the ones that can use it.
        couchbaseDatabase.createIndex("docTypeCommonDocIndex", docTypeCommonDocIndex)
    } catch (e: Exception) {
    }

    // 2. INVENTORY INDEX
    val docTypeLocItemInventoryIndex = IndexBuilder.valueIndex(
        ValueIndexItem.expression(Expression.property("docType")),
        ValueIndexItem.expression(Expression.property("commChannel")),
        ValueIndexItem.expression(Expression.property("locationID")),
        ValueIndexItem.expression(Expression.property("isPurged")),
        ValueIndexItem.expression(Expression.property("trackInventory")),
        ValueIndexItem.expression(Expression.property("isWeightBasedUPC")),
        ValueIndexItem.expression(Expression.property("status")),
        ValueIndexItem.expression(Expression.property("stockList")),
        ValueIndexItem.expression(Expression.property("upc")),
        ValueIndexItem.expression(Expression.property("upcList")),

        // UPC/SKU/ALU of the first stock entry
        ValueIndexItem.expression(Expression.property("stockList[0].upc")),
        ValueIndexItem.expression(Expression.property("stockList[0].sku")),
        ValueIndexItem.expression(Expression.property("stockList[0].alu"))
    )

    try {
        // stockList and upcList are indexed as whole values, while the stockList[0] key paths
        // reach into element 0 only, so UPC/SKU/ALU values held in later stock entries are not
        // covered by those columns.
        couchbaseDatabase.createIndex("docTypeLocItemInventoryIndex", docTypeLocItemInventoryIndex)
    } catch (e: Exception) {
    }

    // 3. CONFIG INDEX: configID, docType, commChannel
    val docTypeConfigIndex = IndexBuilder.valueIndex(
        ValueIndexItem.expression(Expression.property("configID")),
        ValueIndexItem.expression(Expression.property("docType")),
        ValueIndexItem.expression(Expression.property("commChannel"))
    )
    try {
        // This index leads with configID rather than docType, so it suits lookups of a known
        // config ID.
        couchbaseDatabase.createIndex("docTypeConfigIndex", docTypeConfigIndex)
    } catch (e: Exception) {
    }

    // 4. ITEM LOOKUP INDEX: docType, itemID, locationID, commChannel, status, isPurged
    val itemLookupByIDIndex = IndexBuilder.valueIndex(
        ValueIndexItem.expression(Expression.property("docType")),
        ValueIndexItem.expression(Expression.property("itemID")),
        ValueIndexItem.expression(Expression.property("locationID")),
        ValueIndexItem.expression(Expression.property("commChannel")),
        ValueIndexItem.expression(Expression.property("status")),
        ValueIndexItem.expression(Expression.property("isPurged"))
    )
    try {
        // Leads with docType then itemID, for fetching one item at a location by its ID.
        couchbaseDatabase.createIndex("itemLookupByIDIndex", itemLookupByIDIndex)
    } catch (e: Exception) {
    }

    // 5. ROLE INDEX: roleID, docType, commChannel, locationID
    val docTypeRoleIndex = IndexBuilder.valueIndex(
        ValueIndexItem.expression(Expression.property("roleID")),
        ValueIndexItem.expression(Expression.property("docType")),
        ValueIndexItem.expression(Expression.property("commChannel")),
        ValueIndexItem.expression(Expression.property("locationID")),
    )
    try {
        // Leads with roleID, mirroring the config index with the ID first and the type after it.
        couchbaseDatabase.createIndex("docTypeRoleIndex", docTypeRoleIndex)
    } catch (e: Exception) {
    }

    // 6. CART INDEX: itemID, isConfirmed, docType, locationID, commChannel, orderID, checkID, isPurged
    val docTypeCartIDIndex = IndexBuilder.valueIndex(
        ValueIndexItem.expression(Expression.property("itemID")),
        ValueIndexItem.expression(Expression.property("isConfirmed")),
        ValueIndexItem.expression(Expression.property("docType")),
        ValueIndexItem.expression(Expression.property("locationID")),
        ValueIndexItem.expression(Expression.property("commChannel")),
        ValueIndexItem.expression(Expression.property("orderID")),
        ValueIndexItem.expression(Expression.property("checkID")),
        ValueIndexItem.expression(Expression.property("isPurged"))
    )
    try {
        // Leads with itemID, followed by isConfirmed, so the cart lines for a given item can be
        // narrowed by confirmation state.
        couchbaseDatabase.createIndex("docTypeCartIDIndex", docTypeCartIDIndex)
    } catch (e: Exception) {
    }

    // 7. ORDER INDEX: isConfirmed, docType, locationID, commChannel, isPurged, dateCreated
    val docTypeOrderIDIndex = IndexBuilder.valueIndex(
        ValueIndexItem.expression(Expression.property("isConfirmed")),
        ValueIndexItem.expression(Expression.property("docType")),
        ValueIndexItem.expression(Expression.property("locationID")),
        ValueIndexItem.expression(Expression.property("commChannel")),
        ValueIndexItem.expression(Expression.property("isPurged")),
        ValueIndexItem.expression(Expression.property("dateCreated"))
    )
    try {
        // dateCreated comes last, after the equality fields, so a query filtering on those fields
        // can also range over or sort by creation date.
        couchbaseDatabase.createIndex("docTypeOrderIDIndex", docTypeOrderIDIndex)
    } catch (e: Exception) {
    }

    // 8. PAYMENT INDEX: isInvoiced, isClosed, createdBy, transactionList, docType, locationID, commChannel, isConfirmed, orderID, checkID
    val docTypeLocPaymentIndex = IndexBuilder.valueIndex(
        ValueIndexItem.expression(Expression.property("isInvoiced")),
        ValueIndexItem.expression(Expression.property("isClosed")),
        ValueIndexItem.expression(Expression.property("createdBy")),
        ValueIndexItem.expression(Expression.property("transactionList")),
        ValueIndexItem.expression(Expression.property("docType")),
        ValueIndexItem.expression(Expression.property("locationID")),
        ValueIndexItem.expression(Expression.property("commChannel")),
        ValueIndexItem.expression(Expression.property("isConfirmed")),
        ValueIndexItem.expression(Expression.property("orderID")),
        ValueIndexItem.expression(Expression.property("checkID"))
    )
    try {
        // transactionList is an array property, indexed here as one whole value rather than per
        // element.
        couchbaseDatabase.createIndex("docTypeLocPaymentIndex", docTypeLocPaymentIndex)
    } catch (e: Exception) {
    }

    // 9. LOC ORDER INDEX: orderID, checkID, docType, locationID, commChannel, isConfirmed, isPurged
    val docTypeLocOrderIndex = IndexBuilder.valueIndex(
        ValueIndexItem.expression(Expression.property("orderID")),
        ValueIndexItem.expression(Expression.property("checkID")),
        ValueIndexItem.expression(Expression.property("docType")),
        ValueIndexItem.expression(Expression.property("locationID")),
        ValueIndexItem.expression(Expression.property("commChannel")),
        ValueIndexItem.expression(Expression.property("isConfirmed")),
        ValueIndexItem.expression(Expression.property("isPurged"))
    )
    try {
        // Holds nearly the same fields as the cart index minus itemID, but leads with orderID and
        // checkID for lookups by order and check.
        couchbaseDatabase.createIndex("docTypeLocOrderIndex", docTypeLocOrderIndex)
    } catch (e: Exception) {
    }

    // 10. CHECK INDEX: orderID, docType, locationID, commChannel, isConfirmed, dateCreated, isPurged
    val docTypeLocCheckIndex = IndexBuilder.valueIndex(
        ValueIndexItem.expression(Expression.property("orderID")),
        ValueIndexItem.expression(Expression.property("docType")),
        ValueIndexItem.expression(Expression.property("locationID")),
        ValueIndexItem.expression(Expression.property("commChannel")),
        ValueIndexItem.expression(Expression.property("isConfirmed")),
        ValueIndexItem.expression(Expression.property("dateCreated")),
        ValueIndexItem.expression(Expression.property("isPurged"))
    )
    try {
        // Like the loc order index without checkID, and with dateCreated added before isPurged.
        couchbaseDatabase.createIndex("docTypeLocCheckIndex", docTypeLocCheckIndex)
    } catch (e: Exception) {
    }

    // 11. EMPLOYEE PIN INDEX: pin, docType, locationID, status, commChannel, isPurged
    val docTypeEmpPinIndex = IndexBuilder.valueIndex(
        ValueIndexItem.expression(Expression.property("pin")),
        ValueIndexItem.expression(Expression.property("docType")),
        ValueIndexItem.expression(Expression.property("locationID")),
        ValueIndexItem.expression(Expression.property("status")),
        ValueIndexItem.expression(Expression.property("commChannel")),
        ValueIndexItem.expression(Expression.property("isPurged"))
    )
    try {
        // Leads with pin, so an employee can be found by PIN before the remaining filters narrow
        // the match.
        couchbaseDatabase.createIndex("docTypeEmpPinIndex", docTypeEmpPinIndex)
    } catch (e: Exception) {
    }

    // Logged only after every index attempt has returned, whether or not it succeeded.
    showLogs("tempFixOrders", "createMultipleIndex3")

    // Notify the caller once all index creations have been attempted
    completion()
}
