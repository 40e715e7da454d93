/*
 * Deletes ID scan log records for the current location that are older than a retention cutoff,
 * finding them through CouchbaseDBHelper5. Does nothing until the Couchbase database is set.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import java.util.Calendar

suspend fun executeIDScanLogDocumentToDelete() {
    if (CouchbaseHelper.couchbaseDatabase == null) {
        return
    }

    // Retention is read in days and converted to seconds. Null or non-positive retention falls
    // back to 2 days, and a retention of 10 becomes 10 * 86400 = 864000 seconds.
    val days = if (MPLocationManager.locationDetail?.idScanRetention ?: 0 > 0)
        MPLocationManager.locationDetail?.idScanRetention!! * 1 * 24 * 60 * 60
    else
        2 * 24 * 60 * 60
    val calendar: Calendar = Calendar.getInstance()
    calendar.add(Calendar.SECOND, -days)

    val list = CouchbaseDBHelper5.getIDSanLogsToDelete(
        MPLocationManager.locationID,
        calendar.timeInMillis,
        60
    )

    CouchbaseDBHelper.hardDeleteDocumentinBatch(list)
}
