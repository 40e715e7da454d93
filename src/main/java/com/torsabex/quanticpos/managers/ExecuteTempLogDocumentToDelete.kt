/*
 * Deletes temp log records for the current location, using orderLockRetention days as the cutoff
 * with a default of 3, and finds them through CouchbaseDBHelper9. Skipped while the Couchbase
 * database is null.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import java.util.Calendar

suspend fun executeTempLogDocumentToDelete() {
    if (CouchbaseHelper.couchbaseDatabase == null) {
        return
    }

    // The cutoff comes from orderLockRetention rather than a temp-log field, and a value of 0 or
    // null yields 3 * 86400 = 259200 seconds.
    val days = if (MPLocationManager.locationDetail?.orderLockRetention ?: 0 > 0)
        MPLocationManager.locationDetail?.orderLockRetention!! * 1 * 24 * 60 * 60
    else
        3 * 24 * 60 * 60
    val calendar: Calendar = Calendar.getInstance()
    calendar.add(Calendar.SECOND, -days)

    val list = CouchbaseDBHelper9.getTempLogsToDelete(
        MPLocationManager.locationID,
        calendar.timeInMillis,
        60
    )

    CouchbaseDBHelper.hardDeleteDocumentinBatch(list)
}
