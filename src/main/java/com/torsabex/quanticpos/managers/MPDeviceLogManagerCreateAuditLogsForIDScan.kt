/*
 * Records an ID scan as an audit log document, storing the scanned data string unchanged as the
 * log data. The order context comes from MPAddOrderManager's current check and order rather than
 * from parameters, and the other fields come from the employee, terminal, location and device
 * managers. The record is saved through MPPrinterManager.saveAudit under a key made from the doc
 * type and UUID, only when the Couchbase database is open.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPAuditModuleType
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBAuditLog

fun createAuditLogsForIDScan(mData: String) {
    val auditLog = CBAuditLog()
    auditLog.auditLogID = MPUtility.uniqueUuid
    auditLog.module = MPAuditModuleType.IdScan.rawValue
    auditLog.dateCreated = MPUtility.currentMilliSecond
    auditLog.buildNumber = MPDeviceSettingManager.buildVersionNumber
    auditLog.createdBy = MPEmployeeManager.currentEmployeeID
    if (auditLog.terminalID.isNullOrEmpty()) {
        auditLog.terminalID = MPTerminalManager.terminalID
    }

    auditLog.docType = CBModelObjects.CB_DocType_AuditLog
    auditLog.createdBy = MPEmployeeManager.currentEmployeeID
    auditLog.dateCreated = MPUtility.currentMilliSecond
    auditLog.locationID = MPLocationManager.locationID
    auditLog.commChannel = MPLocationManager.commChannel
    // Reads shared current-order state, so calling this with no order open leaves the check and
    // order fields null.
    auditLog.checkID = MPAddOrderManager.currentCheckID
    auditLog.orderID = MPAddOrderManager.currentOrder?.orderID
    auditLog.orderNumber = MPAddOrderManager.currentOrder?.orderNumber
    auditLog.refNumber =MPAddOrderManager.currentOrder?.refNumber
    // Set here and in the kitchen print log, but not in the house-account log.
    auditLog.temp = 1
    auditLog.deviceID = MPDeviceSettingManager.installtionID
    auditLog.source = MPDocumentAppType.ANDROID_POS.rawValue
    auditLog.logData = mData
    auditLog.logType = "idscan"
    // Without an open database the scan is not recorded and no error is raised.
    if(CouchbaseHelper.couchbaseDatabase != null) {
        val auditLogobj = CBAuditLog().getHashMapFromObject(auditLog)
        val auditLogID = CBModelObjects.CB_DocType_AuditLog + ":" + auditLog.auditLogID
        MPPrinterManager.saveAudit(auditLogID, auditLogobj)
    }
}
