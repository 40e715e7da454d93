/*
 * Deletes kitchen print log records for the current location that are older than
 * kitchenPrintRetention days, defaulting to 6, finding them through CouchbaseDBHelper9. Skipped
 * while the Couchbase database is null.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import java.util.Calendar

suspend fun executeKitchenPrintLogDocumentToDelete() {
    if (CouchbaseHelper.couchbaseDatabase == null) {
        return
    }

    // Null or non-positive retention gives the 6-day default of 518400 seconds, and a retention of
    // 1 gives 86400 seconds.
    val days = if (MPLocationManager.locationDetail?.kitchenPrintRetention ?: 0 > 0)
        MPLocationManager.locationDetail?.kitchenPrintRetention!! * 1 * 24 * 60 * 60
    else
        6 * 24 * 60 * 60
    val calendar: Calendar = Calendar.getInstance()
    calendar.add(Calendar.SECOND, -days)

    val list = CouchbaseDBHelper9.getKitchenPrintLogsToDelete(
        MPLocationManager.locationID,
        calendar.timeInMillis,
        60
    )

    CouchbaseDBHelper.hardDeleteDocumentinBatch(list)
}
