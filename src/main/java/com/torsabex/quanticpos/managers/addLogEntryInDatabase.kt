/*
 * Passes a device log entry map unchanged to MPCBSocketManager.createDeviceLogEntry.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager

fun addLogEntryInDatabase(newObj: HashMap<String, Any?>) {
    MPCBSocketManager.createDeviceLogEntry(newObj)
}
