/*
 * Deletes transaction detail records for the current location that are older than
 * transResultRetention days, defaulting to 45, finding them through CouchbaseDBHelper2. Returns
 * immediately while the Couchbase database is null.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import java.util.Calendar

suspend fun executeTransactionDetailDocumentToDelete() {
    if (CouchbaseHelper.couchbaseDatabase == null) {
        return
    }

    // The 45-day default is 3888000 seconds, and a retention of 30 gives 2592000 seconds before
    // Calendar.add moves the clock back.
    val days = if (MPLocationManager.locationDetail?.transResultRetention ?: 0 > 0)
        MPLocationManager.locationDetail?.transResultRetention!! * 1 * 24 * 60 * 60
    else
        45 * 24 * 60 * 60
    val calendar: Calendar = Calendar.getInstance()
    calendar.add(Calendar.SECOND, -days)

    val list = CouchbaseDBHelper2.getTransactionDetailToDelete(
        MPLocationManager.locationID,
        calendar.timeInMillis,
        50
    )

    CouchbaseDBHelper.hardDeleteDocumentinBatch(list)
}
