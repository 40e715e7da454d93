/*
 * Clears old MQTT device log entries from the local Couchbase database. It does nothing when no
 * database is open. Otherwise it first calls uploadeOfflineMQTTDeviceLogEntry, then asks
 * MPCBSocketManager for log meta IDs using a cutoff time and deletes those entries.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import java.util.Calendar

internal suspend fun deleteOldMQTTDeviceLogEntry(){
    if(CouchbaseHelper.couchbaseDatabase == null){
        return
    }
    MPDeviceLogManager.uploadeOfflineMQTTDeviceLogEntry()

    val localCalendar = MPUtility.getLocalCalender()
    // The cutoff is four days after the local calendar time, in epoch milliseconds.
    localCalendar.add(Calendar.DATE, 4)

    val allMQTTDevicelogEntryMetatoDelete = MPCBSocketManager.getAllOldMQTTDeviceLogMetaID(localCalendar.timeInMillis)

    // The delete call is skipped when the lookup returns null or an empty list.
    if(allMQTTDevicelogEntryMetatoDelete != null && allMQTTDevicelogEntryMetatoDelete.isNotEmpty()){
        MPCBSocketManager.deleteAllDeviceLogEntry2(allMQTTDevicelogEntryMetatoDelete)
    }
}
