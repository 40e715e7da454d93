/*
 * Decides on each call whether device logs should be uploaded now, limiting uploads to one every
 * ten minutes. It does nothing without an open database or when enableDeviceLoging is not 1. The
 * last upload time is cached in MPDeviceLogManager.lastUpdatedTime and loaded lazily from this
 * terminal's stored record.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPUtility

fun validateUpLoadingOfDeviceLog() {

    CouchbaseHelper.couchbaseDatabase ?: return
    if (MPConfigurationManager.getConfigurationIntValueForKey("enableDeviceLoging", 0) == 1) {
        if (MPDeviceLogManager.lastUpdatedTime == null) {
            val genId = MPTerminalManager.getTerminalObject()?.deviceInstallationID ?: ""
            MPDeviceLogManager.lastUpdatedTime = MPDeviceLogManager.getLastDeviceLogUpdateTime(genId)
            // create the DeviceLastUpdate record when none exists
            if (MPDeviceLogManager.lastUpdatedTime == null) {

                MPDeviceLogManager.createDeviceLastUpdate()
            }
        }
        // Still null here means no stored time was found, so the upload starts at once and the
        // clock starts now.
        if (MPDeviceLogManager.lastUpdatedTime == null) {
            MPDeviceLogManager.lastUpdatedTime =
                    MPUtility.currentMilliSecond
            MPDeviceLogManager.startUploadingDeviceLogs()
        } else {
            // upload at most every 10 minutes
            if ((MPDeviceLogManager.lastUpdatedTime ?: 0.0) + 10 * 60 * 1000 <= MPUtility.currentMilliSecond) {
                MPDeviceLogManager.lastUpdatedTime =
                        MPUtility.currentMilliSecond
                MPDeviceLogManager.startUploadingDeviceLogs()
            }
        }
    }
}
