/*
 * Hard-deletes one batch of transaction request documents older than the location's retention
 * window, and does nothing when no Couchbase database is open.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.showLogs
import java.util.Calendar

fun executeTransactionRequestDocumentToDelete() {
    if (CouchbaseHelper.couchbaseDatabase == null)
        return

    // Retention is read as days and turned into seconds; a missing, zero or negative value falls
    // back to 45 days, so 30 days gives 2,592,000 seconds.
    var transResultRetention = if ((MPLocationManager.getLocationDetail()?.transResultRetention ?: 0) > 0) {
        MPLocationManager.getLocationDetail()?.transResultRetention!! * 24 * 60 * 60
    } else {
        45 * 24 * 60 * 60 //Default 45 days
    }

    val cal: Calendar = Calendar.getInstance()
    cal.add(Calendar.SECOND, -transResultRetention)

    // The batch is capped at 1,000 IDs when isMyDevice is true, and at 50 otherwise.
    val limit = if (MPCommonFunctions().isMyDevice()) 1_000 else 50
    val deletedDocsIDs = CouchbaseDBHelper.getTransactionRequestToDelete(
        MPLocationManager.getLocationID(), cal.timeInMillis, limit)
    showLogs("executeTransactionResultDocumentToDelete", "REQUEST ${deletedDocsIDs.size}")
    CouchbaseDBHelper.hardDeleteDocumentinBatch(deletedDocsIDs)
}
