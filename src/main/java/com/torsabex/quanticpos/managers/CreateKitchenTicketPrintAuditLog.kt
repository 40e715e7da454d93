/*
 * Builds one audit-log document recording a kitchen ticket print and saves it when a Couchbase
 * database is available. Employee, terminal, location and check IDs come from the manager
 * singletons, while the order and printer details come from the supplied printer object. The
 * caller's field map is extended with login and printer data, then serialized to JSON as the log
 * body. The record is marked temporary and given a deletion time six days ahead.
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
import java.util.Calendar

/**
 * The caller's map is changed in place: login employee and role, plus brand, ip, model and
 * peripheralID, are written into it, overwriting any existing entries under those keys.
 */
fun createKitchenTicketPrintAuditLog(customLogFields: HashMap<String, Any?>,
                                     printObj: MPPrinterObject?
) {
    customLogFields["loginEmpID"] = MPEmployeeManager.getCurrentEmployeeID()
    customLogFields["loginRoleID"] = MPEmployeeManager.getCurrentEmployeeRoleID()

    val auditLog = CBAuditLog()
    auditLog.auditLogID = MPUtility.getUniqueUuid()
    auditLog.module = MPAuditModuleType.KitchenPrintLog.rawValue
    auditLog.dateCreated = MPUtility.getCurrentMilliSecond()
    auditLog.buildNumber = MPDeviceSettingManager.getBuildVersionNumber()
    auditLog.createdBy = MPEmployeeManager.getCurrentEmployeeID()
    // The terminal ID is filled from the terminal manager only when the new log has none or an
    // empty one.
    if (auditLog.terminalID.isNullOrEmpty())
        auditLog.terminalID = MPTerminalManager.getTerminalID()
    auditLog.docType = CBModelObjects.CB_DocType_AuditLog
    auditLog.createdBy = MPEmployeeManager.getCurrentEmployeeID()
    auditLog.dateCreated = MPUtility.getCurrentMilliSecond()
    auditLog.locationID = MPLocationManager.getLocationID()
    auditLog.commChannel = MPLocationManager.getCommChannel()
    auditLog.checkID = MPAddOrderManager.getCurrentCheckID()
    // Order identifiers come from the printed order, not the current one; if printObj or its order
    // is null, all three stay null.
    auditLog.orderID = printObj?.order?.orderID
    auditLog.orderNumber = printObj?.order?.orderNumber
    auditLog.refNumber = printObj?.order?.refNumber
    auditLog.temp = 1
    // Temporary log: expires six days from now
    val futureDateCalendar = MPUtility.getLocalCalender()
    // Adding Calendar.DATE moves forward by six local calendar days; the resulting epoch
    // milliseconds are stored as a Double.
    futureDateCalendar.add(Calendar.DATE, 6)
    auditLog.deleteAt = futureDateCalendar.timeInMillis.toDouble()

    auditLog.deviceID = MPDeviceSettingManager.getInstalltionID()
    auditLog.source = MPDocumentAppType.ANDROID_POS.rawValue

    // When printObj or its printer is null, these keys are still added, with null values.
    customLogFields.put("brand", printObj?.printer?.brand)
    customLogFields.put("ip", printObj?.printer?.ip)
    customLogFields.put("model", printObj?.printer?.model)
    customLogFields.put("peripheralID", printObj?.printer?.peripheralID)

    auditLog.logData = customLogFields.toJsonString()
    auditLog.logType = "kitchenTicketPrint"

    // Without a database the log is built but not saved, and no error is raised; the document key
    // is the audit-log doc type, a colon, then the new UUID.
    if (CouchbaseHelper.getCouchbaseDatabase() != null) {
        val auditHashMap = CBAuditLog().getHashMapFromObject(auditLog)
        MPPrinterManager.saveAudit(
            CBModelObjects.CB_DocType_AuditLog + ":" + auditLog.auditLogID,
            auditHashMap
        );
    }
}
