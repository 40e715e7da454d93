/*
 * Deletes online order log records for the current location that are older than
 * onlineOrderRetention days, defaulting to 7, finding them through CouchbaseDBHelper5. Nothing
 * happens while the Couchbase database is null.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import java.util.Calendar

suspend fun executeOnlineOrderLogDocumentToDelete() {
    if (CouchbaseHelper.couchbaseDatabase == null) {
        return
    }

    // Days become seconds before Calendar.add, so the 7-day default moves the cutoff 604800
    // seconds back from the current time.
    val days = if (MPLocationManager.locationDetail?.onlineOrderRetention ?: 0 > 0)
        MPLocationManager.locationDetail?.onlineOrderRetention!! * 1 * 24 * 60 * 60
    else
        7 * 24 * 60 * 60

    val calendar: Calendar = Calendar.getInstance()
    calendar.add(Calendar.SECOND, -days)

    val list = CouchbaseDBHelper5.getOnlineOrderLogsToDelete(
        MPLocationManager.locationID,
        calendar.timeInMillis,
        60
    )

    CouchbaseDBHelper.hardDeleteDocumentinBatch(list)
}
