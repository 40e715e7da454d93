package com.torsabex.quanticpos.managers.socketmanager

import com.couchbase.lite.Collection
import com.couchbase.lite.DataSource
import com.couchbase.lite.Database
import com.couchbase.lite.Expression
import com.couchbase.lite.Meta
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import com.torsabex.quanticpos.helpers.MPGlobals
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.datamodels.MPBackgroundExecutionDM

/**
 * The terminal's own local database (never replicated): what the terminals tell each other over
 * the socket and MQTT (document and payment locks, order update sequence, table layouts, hold
 * tickets), the device log entries waiting for upload and the background tasks. A document's ID
 * is "<body type>:<its key>", with the body types of MPSocketDataManager, and it carries its
 * body type in docType.
 */
object MPCBSocketManager {

    private const val DATABASE_NAME = "mpsocketdb"
    private var localDatabase: Database? = null

    fun createDatabaseIfNotExist() {
        if (localDatabase != null) return
        try {
            localDatabase = Database(DATABASE_NAME)
        } catch (e: Exception) {
            showLogs("MPCBSocketManager", "local database: ${e.message}")
        }
    }

    fun getLocalDatabase(): Collection? {
        createDatabaseIfNotExist()
        return localDatabase?.defaultCollection
    }

    private fun docID(bodyType: Int, key: String) = "$bodyType:$key"

    private fun save(id: String, bodyType: Int, dict: Map<String, *>) {
        val collection = getLocalDatabase() ?: return
        try {
            val data = HashMap<String, Any?>()
            dict.forEach { (k, v) -> data[k] = v }
            data["docType"] = bodyType
            collection.save(MutableDocument(id, data))
        } catch (e: Exception) {
            showLogs("MPCBSocketManager", "save $id: ${e.message}")
        }
    }

    private fun get(id: String): HashMap<String, Any?>? {
        val doc = getLocalDatabase()?.getDocument(id) ?: return null
        return HashMap(doc.toMap())
    }

    private fun delete(id: String) {
        val collection = getLocalDatabase() ?: return
        try {
            collection.getDocument(id)?.let { collection.delete(it) }
        } catch (e: Exception) {
            showLogs("MPCBSocketManager", "delete $id: ${e.message}")
        }
    }

    /** The documents of one body type (and the extra condition) as (ID, properties). */
    private fun rows(bodyType: Int, extra: Expression? = null): List<Pair<String, HashMap<String, Any?>>> {
        val collection = getLocalDatabase() ?: return emptyList()
        var where = Expression.property("docType").equalTo(Expression.intValue(bodyType))
        if (extra != null) where = where.and(extra)
        val result = ArrayList<Pair<String, HashMap<String, Any?>>>()
        try {
            val rs = QueryBuilder.select(SelectResult.all(), SelectResult.expression(Meta.id))
                .from(DataSource.collection(collection)).where(where).execute()
            for (row in rs.allResults()) {
                val map = row.toMap()
                val id = map["id"] as? String ?: continue
                @Suppress("UNCHECKED_CAST")
                val props = map[collection.name] as? Map<String, Any?> ?: continue
                result.add(id to HashMap(props))
            }
        } catch (e: Exception) {
            showLogs("MPCBSocketManager", "query: ${e.message}")
        }
        return result
    }

    // Document locks

    fun createDocumentLock(dict: Map<String, *>) {
        val id = dict["docID"] as? String ?: return
        save(docID(MPSocketDataManager.MPSocket_BodyType_Lock, id), MPSocketDataManager.MPSocket_BodyType_Lock, dict)
    }

    fun getDocumentLock(docID: String): HashMap<String, Any?>? = get(docID(MPSocketDataManager.MPSocket_BodyType_Lock, docID))

    fun deleteDocumentLock(docID: String) = delete(docID(MPSocketDataManager.MPSocket_BodyType_Lock, docID))

    fun createPaymentLock(dict: Map<String, *>) {
        val id = dict["docID"] as? String ?: return
        save(docID(MPSocketDataManager.MPSocket_BodyType_PaymentLock, id), MPSocketDataManager.MPSocket_BodyType_PaymentLock, dict)
    }

    fun getPaymentLock(docID: String): HashMap<String, Any?>? = get(docID(MPSocketDataManager.MPSocket_BodyType_PaymentLock, docID))

    fun deletePaymentLock(docID: String) = delete(docID(MPSocketDataManager.MPSocket_BodyType_PaymentLock, docID))

    fun createOrderUpdateDocumentLock(dict: Map<String, *>) {
        val orderID = dict["orderID"] as? String ?: return
        save(docID(MPSocketDataManager.MPSocket_BodyType_OrderUpdateLock, orderID), MPSocketDataManager.MPSocket_BodyType_OrderUpdateLock, dict)
    }

    fun getOrderUpdateSequenceDocumentLock(orderID: String): HashMap<String, Any?>? =
        get(docID(MPSocketDataManager.MPSocket_BodyType_OrderUpdateLock, orderID))

    // Table layouts that other terminals changed

    fun createUpdateTableLayout(dict: Map<String, *>) {
        val layoutID = dict["layoutID"] as? String ?: return
        save(docID(MPSocketDataManager.MPSocket_BodyType_TableUpdate, layoutID), MPSocketDataManager.MPSocket_BodyType_TableUpdate, dict)
    }

    fun getTableLayoutByID(layoutID: String): HashMap<String, Any?>? =
        get(docID(MPSocketDataManager.MPSocket_BodyType_TableUpdate, layoutID))

    fun latestSocketLayout(layoutID: String): HashMap<String, Any?>? = getTableLayoutByID(layoutID)

    fun getAllSocketTableLayouts(): ArrayList<String> =
        ArrayList(rows(MPSocketDataManager.MPSocket_BodyType_TableUpdate).map { it.first })

    fun deleteAllSocketTables(ids: List<String>) = ids.forEach { delete(it) }

    // Partial updates

    /** Merges each "document ID to keys" entry into that document. */
    fun updateDocumentInBluck(updates: Map<String, Map<String, *>>) {
        val collection = getLocalDatabase() ?: return
        for ((id, keys) in updates) {
            try {
                val doc = collection.getDocument(id)?.toMutable() ?: continue
                keys.forEach { (k, v) -> doc.setValue(k, v) }
                collection.save(doc)
            } catch (e: Exception) {
                showLogs("MPCBSocketManager", "update $id: ${e.message}")
            }
        }
    }

    // Device log entries

    fun createDeviceLogEntry(dict: Map<String, *>) {
        val id = (dict["lID"] ?: dict["tableLogID"]) as? String ?: java.util.UUID.randomUUID().toString()
        save(docID(MPSocketDataManager.MPSocket_BodyType_DeviceLog, id), MPSocketDataManager.MPSocket_BodyType_DeviceLog, dict)
    }

    /** A device log entry keeps its creation time under "dc", a table log under "dateCreated". */
    private fun created(entry: Map<String, Any?>): Double =
        (entry["dc"] ?: entry["dateCreated"]).fromAnyToDouble() ?: 0.0

    /**
     * The entries waiting for upload, oldest first, each with its document ID under "metaID".
     * Uploaded entries are deleted, so every stored entry is waiting; [all] is taken as the
     * callers pass it and gives the same list.
     */
    fun getAllDeviceLogEntry(all: Boolean = false): ArrayList<HashMap<String, Any?>>? {
        val list = rows(MPSocketDataManager.MPSocket_BodyType_DeviceLog)
            .sortedBy { created(it.second) }
            .map { (id, props) -> props.apply { put("metaID", id) } }
        return ArrayList(list)
    }

    fun deleteAllDeviceLogEntry(entries: List<Map<String, *>>) {
        entries.forEach { entry -> (entry["metaID"] as? String)?.let { delete(it) } }
    }

    fun deleteAllDeviceLogEntry2(metaIDs: List<String>) = metaIDs.forEach { delete(it) }

    /** The IDs of the entries created before [time] (milliseconds). */
    fun getAllOldMQTTDeviceLogMetaID(time: Long): ArrayList<String>? =
        ArrayList(rows(MPSocketDataManager.MPSocket_BodyType_DeviceLog)
            .filter { created(it.second) < time }
            .map { it.first })

    // The time the device logs of an installation were last uploaded

    fun getDeviceLastUpdate(installationID: String): HashMap<String, Any?>? =
        get(docID(MPSocketDataManager.MPSocket_BodyType_DeviceState_LastUpdate, installationID))

    fun createDeviceLastUpdate(installationID: String, time: Double) =
        save(docID(MPSocketDataManager.MPSocket_BodyType_DeviceState_LastUpdate, installationID),
            MPSocketDataManager.MPSocket_BodyType_DeviceState_LastUpdate,
            mapOf("installationID" to installationID, "dateModified" to time))

    // Hold tickets: carts whose kitchen ticket waits until its trigger date

    fun getHoldTicketEntryMetaIDListForTime(time: Double): List<String> =
        rows(MPSocketDataManager.MPSocket_BodyType_Hold_Ticket)
            .filter { (it.second["triggerDate"].fromAnyToDouble() ?: 0.0) in 0.000001..time }
            .map { it.first }

    fun getHoldCartEntryForMetaList(metaList: List<String>): ArrayList<CBCart> =
        ArrayList(metaList.mapNotNull { get(it) }.map { CBCart().getObjectFromDictonary(it) })

    fun createHoldTicketEntry(cart: CBCart, triggerDate: Double) {
        val dict = CBCart().getHashMapFromObject(cart)
        dict["triggerDate"] = triggerDate
        save(docID(MPSocketDataManager.MPSocket_BodyType_Hold_Ticket, cart.cartID), MPSocketDataManager.MPSocket_BodyType_Hold_Ticket, dict)
    }

    fun clearHoldTicketEntryFor(cartIDs: List<String>) {
        cartIDs.forEach { delete(docID(MPSocketDataManager.MPSocket_BodyType_Hold_Ticket, it)) }
    }

    // Background tasks

    fun createBackgroundExecutionTask(task: MPBackgroundExecutionDM) {
        @Suppress("UNCHECKED_CAST")
        val dict = MPGlobals.mpJsonParser.fromJson(MPGlobals.mpJsonParser.toJson(task), HashMap::class.java) as HashMap<String, Any?>
        save(docID(MPSocketDataManager.MPSocket_BodyType_BG_OPERATIONS, task.uniqueID), MPSocketDataManager.MPSocket_BodyType_BG_OPERATIONS, dict)
    }

    /** The background tasks, or only the one whose uniqueID is given. */
    fun getBackgroundExecutionTask(uniqueID: String?): ArrayList<MPBackgroundExecutionDM> {
        val list = rows(MPSocketDataManager.MPSocket_BodyType_BG_OPERATIONS)
            .filter { uniqueID == null || it.second["uniqueID"] == uniqueID }
            .mapNotNull {
                try {
                    // The request body as its runner (requestToPerformBackgroundExecution) takes it: a HashMap.
                    MPGlobals.mpJsonParser.fromJson(MPGlobals.mpJsonParser.toJson(it.second), MPBackgroundExecutionDM::class.java)
                        .apply { payLoad?.let { load -> load.requestBody = load.requestBody?.let { body -> HashMap(body) } } }
                } catch (e: Exception) {
                    null
                }
            }
        return ArrayList(list)
    }

    fun deleteBackgroundExecutionForMetaID(uniqueID: String?) {
        if (uniqueID.isNullOrEmpty()) return
        delete(docID(MPSocketDataManager.MPSocket_BodyType_BG_OPERATIONS, uniqueID))
    }
}
