/*
 * Builds a kitchen print audit log whose log data is the JSON form of the caller's field map after
 * login and printer details are added to it. The map is changed in place, so the added keys
 * replace any of the same name and stay in the caller's map after return. The order ID, number and
 * reference come from the print object's order, while the check ID comes from MPAddOrderManager's
 * current check. The record is saved through MPPrinterManager.saveAudit only when the Couchbase
 * database is open.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPAuditModuleType
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.cbmodels.CBAuditLog

fun createAuditLogsForKitchenPrint(
    customLogFields: HashMap<String, Any?>,
    printObj: MPPrinterObject?
) {
    // put replaces any value the caller stored under these keys.
    customLogFields.put("loginEmpID",MPEmployeeManager.currentEmployeeID)
    customLogFields.put("loginRoleID",MPEmployeeManager.currentEmployeeRoleID)
    var auditLog = CBAuditLog()
    auditLog.auditLogID = MPUtility.uniqueUuid
    auditLog.module = MPAuditModuleType.KitchenPrintLog.rawValue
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
    auditLog.checkID = MPAddOrderManager.currentCheckID
    // A null print object or order leaves these fields null without failing.
    auditLog.orderID = printObj?.order?.orderID
    auditLog.orderNumber = printObj?.order?.orderNumber
    auditLog.refNumber =printObj?.order?.refNumber
    auditLog.temp = 1
    auditLog.deviceID = MPDeviceSettingManager.installtionID
    auditLog.source = MPDocumentAppType.ANDROID_POS.rawValue

    // With a null printer these four keys are still added, holding null values.
    customLogFields.put("brand",printObj?.printer?.brand)
    customLogFields.put("ip",printObj?.printer?.ip)
    customLogFields.put("model",printObj?.printer?.model)
    customLogFields.put("peripheralID",printObj?.printer?.peripheralID)
    // Serialized only after every put above, so any field added later will not reach the log.
    auditLog.logData = customLogFields.toJsonString()
    auditLog.logType = "kitchenPrint"
    // Without an open database the print log is not recorded and no error is raised.
    if(CouchbaseHelper.couchbaseDatabase != null) {
        val auditLogobj = CBAuditLog().getHashMapFromObject(auditLog)
        val auditLogID = CBModelObjects.CB_DocType_AuditLog + ":" + auditLog.auditLogID
        MPPrinterManager.saveAudit(auditLogID, auditLogobj)
    }

}
