/*
 * Throttles automatic sync-log uploads. When the location's sync-log document has autoUpload set
 * to 1, the first check uploads at once. Later checks upload only after more than uploadInterval
 * minutes have passed since the time stored in MPDeviceLogManager.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import java.util.Calendar
import java.util.concurrent.TimeUnit

fun checkForAutoSyncLogs() {
    val syncLogDB =
        CouchbaseDBHelper.getSynclogDocument(MPLocationManager.locationID) ?: return

    if (syncLogDB.autoUpload != 1) {
        return
    }

    // Stamping the time before uploading starts the interval from this upload.
    if (MPDeviceLogManager.lastSyncUploadTime == null) {
        MPDeviceLogManager.lastSyncUploadTime = Calendar.getInstance()
        MPDeviceLogManager.autoUploadSyncLogs()
    } else {
        val currentTimeStamp = Calendar.getInstance().timeInMillis
        val diffLastSync = currentTimeStamp - (MPDeviceLogManager.lastSyncUploadTime?.timeInMillis ?: 0L)

        // Elapsed time is cut to whole minutes and compared strictly, so with an interval of 5,
        // 5m59s gives 5 and waits, while 6 minutes uploads.
        val minutesInMilli = TimeUnit.MILLISECONDS.toMinutes(diffLastSync)
        val autoSyncSeconds = syncLogDB.uploadInterval.toLong()
        if (minutesInMilli > autoSyncSeconds) {
            MPDeviceLogManager.lastSyncUploadTime = Calendar.getInstance()
            MPDeviceLogManager.autoUploadSyncLogs()
        }
    }
}
