/*
 * Builds one device log entry from the default template, fills in the given type, module, action
 * and identifiers, adds the current network details to its note, and hands it to
 * MPDeviceLogManager.createDeviceLogEntry.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPDeviceLogAction
import com.torsabex.quanticpos.helpers.MPDeviceLogModule
import com.torsabex.quanticpos.helpers.MPDeviceLogType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility

fun makeMQTTDeviceLogEntry(
    logType: MPDeviceLogType,
    logModule: MPDeviceLogModule,
    actionType: MPDeviceLogAction,
    message: String?,
    documentID: String?,
    refNum: String?,
    note: String?,
    customFiels: HashMap<String, Any>?
) {
    val logData = MPDeviceLogManager.getDefaultDeviceLogEntry()
    logData.logType = logType.rawValue
    logData.logModule = logModule.rawValue
    logData.actionType = actionType.rawValue
    // A null message is stored as an empty string.
    logData.message = message ?: ""
    logData.documentID = documentID
    logData.currentRef = refNum
    // A null or empty refNum falls back to the current order's reference number, which may itself
    // be null.
    if (logData.currentRef.isNullOrEmpty()) {
        logData.currentRef = MPAddOrderManager.getCurrentOrder()?.refNumber
    }

    val ssid = MPDeviceSettingManager.getDeviceSSID()
    val deviceIP = MPDeviceSettingManager.refreshIPPublicAddress()
    val isConnectedToInternet =
        MPUtility.isNetworkAvailable(MPUtility.getTopActivity() ?: MPGlobalCache.globalContext)
    val connectionStatus = "SSID=${ssid},IP=${deviceIP}, NETWORK=${if (isConnectedToInternet) "true" else "false"}"

    var logNote = connectionStatus
    if (!note.isNullOrEmpty()) {
        logNote = "${connectionStatus},TEXT=${note}"
    }
    logData.note = logNote
    logData.customFields = customFiels as HashMap<String?, Any?>?
    MPDeviceLogManager.createDeviceLogEntry(logData)
}
