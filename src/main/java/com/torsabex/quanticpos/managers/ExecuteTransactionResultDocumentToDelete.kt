/*
 * Hard-deletes at most 50 transaction result documents older than the location's retention window;
 * it finds them through CouchbaseDBHelper8 and removes them through the shared batch delete, and
 * does nothing without an open Couchbase database.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.showLogs
import java.util.Calendar

fun executeTransactionResultDocumentToDelete() {
    if (CouchbaseHelper.couchbaseDatabase == null)
        return

    var transResultRetention = if ((MPLocationManager.getLocationDetail()?.transResultRetention ?: 0) > 0) {
        MPLocationManager.getLocationDetail()?.transResultRetention!! * 24 * 60 * 60
    } else {
        45 * 24 * 60 * 60 //Default 45 days
    }

    val cal: Calendar = Calendar.getInstance()
    // The cutoff is now minus the retention; with the 45-day default that is 3,888,000 seconds
    // back, passed on as epoch milliseconds.
    cal.add(Calendar.SECOND, -transResultRetention)

    val deletedDocsIDs = CouchbaseDBHelper8.getTransactionResultToDelete(
        MPLocationManager.getLocationID(), cal.timeInMillis, 50)
    showLogs("executeTransactionResultDocumentToDelete", "RESULT ${deletedDocsIDs.size}")
    CouchbaseDBHelper.hardDeleteDocumentinBatch(deletedDocsIDs)
}
