/*
 * Deletes KDS records for the current location that are older than kdsRetention days, defaulting
 * to 2, finding them through CouchbaseDBHelper9. Returns at once while the Couchbase database is
 * null.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import java.util.Calendar

suspend fun executeKDSDocumentToDelete() {
    if (CouchbaseHelper.couchbaseDatabase == null) {
        return
    }

    val days = if (MPLocationManager.locationDetail?.kdsRetention ?: 0 > 0)
        MPLocationManager.locationDetail?.kdsRetention!!
    else
        2
    val calendar: Calendar = Calendar.getInstance()
    // Unlike the sibling purges, this subtracts whole calendar days, so a retention of 3 moves the
    // cutoff back three days in local time.
    calendar.add(Calendar.DAY_OF_MONTH, -days)

    val list = CouchbaseDBHelper9.getKDSToDelete(
        MPLocationManager.locationID,
        calendar.timeInMillis,
        100
    )

    CouchbaseDBHelper.hardDeleteDocumentinBatch(list)
}
