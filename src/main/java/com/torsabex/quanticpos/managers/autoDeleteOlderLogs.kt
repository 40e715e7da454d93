/*
 * Deletes the device log entries that MPCBSocketManager returns for the true flag, and does
 * nothing when no Couchbase database is open.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager

/*Delete Log functions*/
fun autoDeleteOlderLogs() {
    if (CouchbaseHelper.couchbaseDatabase == null) {
        return
    }

    val deviceLogList = MPCBSocketManager.getAllDeviceLogEntry(true)

    // Returns before deleting when the fetch yields nothing.
    if (deviceLogList == null || deviceLogList.size == 0) {
        return
    }

    MPCBSocketManager.deleteAllDeviceLogEntry(deviceLogList)
}
