package com.torsabex.quanticpos.couchbase

import com.couchbase.lite.DataSource
import com.couchbase.lite.Expression
import com.couchbase.lite.Meta
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.Ordering
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import com.torsabex.quanticpos.helpers.showLogs

/**
 * The queries and writes that the CouchbaseDBHelper objects share. Documents are found by their
 * docType and key properties, live ones only (isPurged missing or 0); a new document is saved
 * under the ID "<docType>:<its own ID>", the form getDocumentByMetaID reads.
 */
internal object CBQuery {

    /** A query value: strings, numbers and booleans as constants, a list as the list of its values. */
    fun value(v: Any?): Expression = when (v) {
        is String -> Expression.string(v)
        is Int -> Expression.intValue(v)
        is Long -> Expression.longValue(v)
        is Double -> Expression.doubleValue(v)
        is Boolean -> Expression.booleanValue(v)
        else -> Expression.value(v)
    }

    /** The map without its null values, for the models whose readers take Map<String, Any>. */
    @Suppress("UNCHECKED_CAST")
    fun nn(map: Map<String, Any?>): Map<String, Any> = map.filterValues { it != null } as Map<String, Any>

    /** An "ID to keys" argument with each value read as a map of keys (other values are skipped). */
    fun keyed(updates: Map<String, *>): Map<String, Map<String, Any?>> =
        updates.mapNotNull { (id, v) -> (v as? Map<*, *>)?.let { m -> id to m.entries.associate { it.key.toString() to it.value } } }.toMap()

    fun notPurged(): Expression =
        Expression.property("isPurged").isNullOrMissing().or(Expression.property("isPurged").equalTo(Expression.intValue(0)))

    /** docType equals docType, the document is not purged, and each key equals its value (a list: is one of). */
    fun where(docType: String, vararg eq: Pair<String, Any?>): Expression {
        var w = Expression.property("docType").equalTo(Expression.string(docType)).and(notPurged())
        for ((key, v) in eq) {
            w = w.and(
                if (v is Collection<*>) Expression.property(key).`in`(*v.map { value(it) }.toTypedArray())
                else Expression.property(key).equalTo(value(v))
            )
        }
        return w
    }

    /** The matching documents as (document ID, properties). */
    fun rows(where: Expression, vararg order: Ordering, limit: Int? = null, offset: Int = 0): List<Pair<String, HashMap<String, Any?>>> {
        val collection = CouchbaseHelper.getCouchbaseDatabase() ?: return emptyList()
        val result = ArrayList<Pair<String, HashMap<String, Any?>>>()
        try {
            val from = QueryBuilder.select(SelectResult.all(), SelectResult.expression(Meta.id))
                .from(DataSource.collection(collection)).where(where)
            val query = when {
                order.isNotEmpty() && limit != null -> from.orderBy(*order).limit(Expression.intValue(limit), Expression.intValue(offset))
                order.isNotEmpty() -> from.orderBy(*order)
                limit != null -> from.limit(Expression.intValue(limit), Expression.intValue(offset))
                else -> from
            }
            for (row in query.execute()) {
                val map = row.toMap()
                @Suppress("UNCHECKED_CAST")
                val props = map[collection.name] as? HashMap<String, Any?> ?: continue
                result.add(Pair(map["id"] as String, props))
            }
        } catch (e: Exception) {
            showLogs("CBQuery", "query failed: ${e.message}")
        }
        return result
    }

    fun maps(where: Expression, vararg order: Ordering, limit: Int? = null, offset: Int = 0): ArrayList<HashMap<String, Any?>> =
        ArrayList(rows(where, *order, limit = limit, offset = offset).map { it.second })

    fun first(where: Expression, vararg order: Ordering): HashMap<String, Any?>? = rows(where, *order, limit = 1).firstOrNull()?.second

    fun asc(key: String): Ordering = Ordering.property(key).ascending()

    fun desc(key: String): Ordering = Ordering.property(key).descending()

    fun document(id: String): HashMap<String, Any?>? {
        @Suppress("UNCHECKED_CAST")
        return CouchbaseHelper.getCouchbaseDatabase()?.getDocument(id)?.toMap() as? HashMap<String, Any?>
    }

    /** Writes the whole document under id. */
    fun save(id: String, dict: Map<String, Any?>): Boolean {
        val collection = CouchbaseHelper.getCouchbaseDatabase() ?: return false
        return try {
            collection.save(MutableDocument(id, dict))
            true
        } catch (e: Exception) {
            showLogs("CBQuery", "save $id failed: ${e.message}")
            false
        }
    }

    /** Saves a model's map under "<docType>:<docID>". */
    fun saveNew(docType: String, docID: String, dict: Map<String, Any?>): Boolean = save("$docType:$docID", dict)

    /**
     * Writes the document whose idKey is idValue over its stored copy, or as a new
     * "<docType>:<idValue>". A model that leaves its docType empty gets docType.
     */
    fun upsert(docType: String, idKey: String, idValue: String, dict: Map<String, Any?>): Boolean {
        val id = rows(where(docType, idKey to idValue), limit = 1).firstOrNull()?.first ?: "$docType:$idValue"
        return save(id, if ((dict["docType"] as? String).isNullOrEmpty()) dict + ("docType" to docType) else dict)
    }

    /** Sets the given keys on the document and keeps the others; false when there is no such document. */
    fun merge(id: String, keys: Map<String, Any?>): Boolean {
        val collection = CouchbaseHelper.getCouchbaseDatabase() ?: return false
        return try {
            val doc = collection.getDocument(id)?.toMutable() ?: return false
            for ((k, v) in keys) doc.setValue(k, v)
            collection.save(doc)
            true
        } catch (e: Exception) {
            showLogs("CBQuery", "update $id failed: ${e.message}")
            false
        }
    }

    /** Merges keys into every document that matches. */
    fun mergeWhere(where: Expression, keys: Map<String, Any?>): Boolean {
        var all = true
        for ((id, _) in rows(where)) all = merge(id, keys) && all
        return all
    }

    /** Deletes the document (the deletion is replicated). */
    fun delete(id: String): Boolean {
        val collection = CouchbaseHelper.getCouchbaseDatabase() ?: return false
        return try {
            collection.getDocument(id)?.let { collection.delete(it) } != null
        } catch (e: Exception) {
            false
        }
    }

    fun deleteWhere(where: Expression): Boolean {
        var all = true
        for ((id, _) in rows(where)) all = delete(id) && all
        return all
    }

    /** IDs of the location's documents of the type created before the time (ms), up to limit. */
    fun idsBefore(docType: String, locationID: String, before: Long, limit: Int): ArrayList<String> =
        ArrayList(rows(where(docType, "locationID" to locationID)
            .and(Expression.property("dateCreated").lessThan(Expression.doubleValue(before.toDouble()))), limit = limit).map { it.first })

    /** Runs work as one batch: one file write and one round of change notices. */
    fun inBatch(work: () -> Unit) {
        val collection = CouchbaseHelper.getCouchbaseDatabase() ?: return
        try {
            collection.database.inBatch { work() }
        } catch (e: Exception) {
            showLogs("CBQuery", "batch failed: ${e.message}")
        }
    }
}
