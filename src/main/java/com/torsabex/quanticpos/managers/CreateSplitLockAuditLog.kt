/*
 * Builds one audit-log document for a split-order lock event and saves it when a Couchbase
 * database is available. The caller's map becomes the JSON log body unchanged. Identity fields
 * come from the employee, terminal, location and device managers, and order fields come from the
 * order manager's current order.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPAuditModuleType
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBAuditLog

/**
 * Unlike the kitchen-print log, this function adds no keys to the caller's map, which is
 * serialized as given.
 */
fun createSplitLockAuditLog(map: HashMap<String, Any?>) {
    val auditLog = CBAuditLog()
    auditLog.auditLogID = MPUtility.getUniqueUuid()
    auditLog.module = MPAuditModuleType.OrderLock.rawValue
    auditLog.dateCreated = MPUtility.getCurrentMilliSecond()
    auditLog.buildNumber = MPDeviceSettingManager.getBuildVersionNumber()
    auditLog.createdBy = MPEmployeeManager.getCurrentEmployeeID()
    if (auditLog.terminalID.isNullOrEmpty())
        auditLog.terminalID = MPTerminalManager.getTerminalID()
    auditLog.docType = CBModelObjects.CB_DocType_AuditLog
    auditLog.createdBy = MPEmployeeManager.getCurrentEmployeeID()
    auditLog.dateCreated = MPUtility.getCurrentMilliSecond()
    auditLog.locationID = MPLocationManager.getLocationID()
    auditLog.commChannel = MPLocationManager.getCommChannel()
    auditLog.checkID = MPAddOrderManager.getCurrentCheckID()
    // The current order is fetched once for each field; when there is none, orderID, orderNumber
    // and refNumber stay null.
    auditLog.orderID = MPAddOrderManager.getCurrentOrder()?.orderID
    auditLog.orderNumber = MPAddOrderManager.getCurrentOrder()?.orderNumber
    auditLog.refNumber = MPAddOrderManager.getCurrentOrder()?.refNumber
    // The record is flagged temporary, but no deleteAt time is set here.
    auditLog.temp = 1
    auditLog.deviceID = MPDeviceSettingManager.getInstalltionID()
    auditLog.source = MPDocumentAppType.ANDROID_POS.rawValue
    auditLog.logData = map.toJsonString()
    auditLog.logType = "orderLock"

    // If the database is null the log is discarded without error; otherwise it is saved under the
    // key formed from the doc type, a colon and the UUID.
    if (CouchbaseHelper.getCouchbaseDatabase() != null) {
        val auditHashMap = CBAuditLog().getHashMapFromObject(auditLog)
        MPPrinterManager.saveAudit(
            CBModelObjects.CB_DocType_AuditLog + ":" + auditLog.auditLogID,
            auditHashMap
        );
    }
}
