/*
 * Stores and looks up per-client meta documents in the local Couchbase Lite collection.
 * createUpdateClientMeta upserts one document per client IP. getClientIPFromAppType reads back the
 * IP from the most recently updated meta document for an app type. Both return quietly, with
 * nothing or null, when no database is available or a call throws.
 */
package com.torsabex.quanticpos.socket.tcpsocket

import com.couchbase.lite.Collection
import com.couchbase.lite.DataSource
import com.couchbase.lite.Expression
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.Ordering
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setNonNullValue
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager

@Suppress("UNCHECKED_CAST")
object MPTCPDataManager {
    fun createUpdateClientMeta(dict: HashMap<String, Any>, clientIP: String) {
        val database: Collection = MPCBSocketManager.getLocalDatabase() ?: return
        try {
            // The ID joins the meta body type with the client IP, so repeated calls for one IP
            // reach the same document.
            val Id = "${MPSocketDataManager.MPSocket_BodyType_Meta_Data}:client:$clientIP"
            // This also changes the caller's map.
            dict["docType"] = MPSocketDataManager.MPSocket_BodyType_Meta_Data
            val doc = database.getDocument(Id)?.toMutable()
            if (doc != null) {
                doc.setNonNullValue(dict)
                doc.setDouble("dateModified", MPUtility.getCurrentMilliSecond())
                doc.setDouble("dateUpdated", MPUtility.getCurrentMilliSecond())
                database.save(doc)
            } else {
                val newDoc = MutableDocument(Id)
                newDoc.setNonNullValue(dict)
                newDoc.setString("metaID", Id)
                newDoc.setDouble("createdOn", MPUtility.getCurrentMilliSecond())
                newDoc.setDouble("dateModified", MPUtility.getCurrentMilliSecond())
                newDoc.setDouble("dateUpdated", MPUtility.getCurrentMilliSecond())
                // docType is written again as an int after the map is merged, which matches the
                // query's intValue comparison.
                newDoc.setInt("docType", MPSocketDataManager.MPSocket_BodyType_Meta_Data)
                database.save(newDoc)
            }
        } catch (e: Exception) {
            return
        }
    }
    fun getClientIPFromAppType(appType: MPSocketDataManager.MPSocketClientAppType): String? {
        val database: Collection = MPCBSocketManager.getLocalDatabase() ?: return null
        try {
            val whereClause: Expression? = Expression.property("docType")
                .equalTo(Expression.intValue(MPSocketDataManager.MPSocket_BodyType_Meta_Data))
                .and(Expression.property("appType").equalTo(Expression.string(appType.rawValue)))
            val query = QueryBuilder.select(SelectResult.all())
                .from(DataSource.collection(database)).where(whereClause).
                orderBy(Ordering.property("dateUpdated").descending()).
                limit(Expression.intValue(1), Expression.intValue(0))
            for (result in query.execute()) {
                val dict = result.toMap() as HashMap<String, Any>
                // SelectResult.all() nests the document's properties under the collection name.
                val subDict = dict[database.name] as? HashMap<String, Any>
                val IP = subDict?.get("clientIP") as? String
                // A missing or empty clientIP leads to a null result.
                if (IP?.isNotEmpty() == true) return IP
            }

        } catch (e: Exception) {

        }
        return null
    }
}
