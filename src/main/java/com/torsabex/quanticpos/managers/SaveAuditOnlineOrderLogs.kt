/*
 * Builds an audit log document for an online order and stores it locally. The caller's field map
 * gains the logged-in employee and role, then becomes the log's JSON data. The log itself is
 * stamped with the device, terminal, location, check and order identifiers.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPAuditModuleType
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBAuditLog
import com.torsabex.quanticpos.model.cbmodels.CBOrder

fun saveAuditOnlineOrderLogs(customLogFields: HashMap<String, Any?>, order: CBOrder?) {

    // These keys are written into the caller's own map, replacing any existing values, and the
    // caller sees them afterwards.
    customLogFields["loginEmpID"] = MPEmployeeManager.getCurrentEmployeeID()
    customLogFields["loginRoleID"] = MPEmployeeManager.getCurrentEmployeeRoleID()

    val log = CBAuditLog()
    log.auditLogID = MPUtility.getUniqueUuid()
    log.module = MPAuditModuleType.OnlineOrderLog.rawValue
    log.dateCreated = MPUtility.getCurrentMilliSecond()
    log.buildNumber = MPDeviceSettingManager.getBuildVersionNumber()
    log.createdBy = MPEmployeeManager.getCurrentEmployeeID()
    if (log.terminalID.isNullOrEmpty()) {
        log.terminalID = MPTerminalManager.getTerminalID()
    }
    log.docType = CBModelObjects.CB_DocType_AuditLog
    log.createdBy = MPEmployeeManager.getCurrentEmployeeID()
    log.dateCreated = MPUtility.getCurrentMilliSecond()
    log.locationID = MPLocationManager.getLocationID()
    log.commChannel = MPLocationManager.getCommChannel()

    log.checkID = MPAddOrderManager.getCurrentCheckID()
    // With a null order, the order ID, number and reference number stay null, but the rest of the
    // log is still filled.
    log.orderID = order?.orderID
    log.orderNumber = order?.orderNumber
    log.refNumber = order?.refNumber
    log.deviceID = MPDeviceSettingManager.getInstalltionID()
    log.source = MPDocumentAppType.ANDROID_POS.rawValue
    // Serialization runs after the employee keys were added, so they appear in the stored data.
    log.logData = customLogFields.toJsonString()
    log.logType = "onlineOrder"
    // Without an open Couchbase database, the log is built but never saved.
    if (CouchbaseHelper.getCouchbaseDatabase() != null) {
        val logData = CBAuditLog().getHashMapFromObject(log)
        // The key joins the audit log document type and the new UUID with a colon, so each call
        // gets its own key.
        val logKey = CBModelObjects.CB_DocType_AuditLog + ":" + log.auditLogID
        MPPrinterManager.saveAudit(logKey, logData)
    }
}
