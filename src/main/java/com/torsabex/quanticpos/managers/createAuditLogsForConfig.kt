/*
 * Records a configuration audit log. It first adds the logged-in employee and role to the caller's
 * fields. It then builds a CBAuditLog with terminal, location, current order and device context
 * and stores the fields as JSON in logData. The log is saved through MPPrinterManager, and the
 * save is skipped when no Couchbase database is open.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPAuditModuleType
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBAuditLog
import java.util.Calendar

fun createAuditLogsForConfig(customLogFields: HashMap<String, Any>) {

    // These keys are written into the caller's own map before logData serializes it, so both
    // appear in the JSON.
    customLogFields["loginEmpID"] = MPEmployeeManager.currentEmployeeID
    customLogFields["loginRoleID"] = MPEmployeeManager.currentEmployeeRoleID

    val log = CBAuditLog().apply {

        auditLogID = MPUtility.getUniqueUuid()
        module = MPAuditModuleType.ConfigLog.rawValue
        dateCreated = MPUtility.getCurrentMilliSecond()
        buildNumber = MPDeviceSettingManager.buildVersionNumber
        createdBy = MPEmployeeManager.currentEmployeeID
        terminalID = MPTerminalManager.getTerminalID()
        docType = CBModelObjects.CB_DocType_AuditLog
        createdBy = MPEmployeeManager.currentEmployeeID
        dateCreated = MPUtility.getCurrentMilliSecond()
        locationID = MPLocationManager.getLocationID()
        commChannel = MPLocationManager.getCommChannel()
        checkID = MPAddOrderManager.currentCheckID
        // With no current order, orderID, orderNumber and refNumber stay null.
        orderID = MPAddOrderManager.getCurrentOrder()?.orderID
        orderNumber = MPAddOrderManager.getCurrentOrder()?.orderNumber
        refNumber = MPAddOrderManager.getCurrentOrder()?.refNumber
        temp = 1
        MPUtility.getLocalCalender().add(Calendar.DATE, 2)
        deviceID = MPDeviceSettingManager.installtionID
        source = MPDocumentAppType.ANDROID_POS.rawValue
        logData = customLogFields.toJsonString()
        logType = "configLog"
    }

    // The log is built before this check and is dropped when no database is open.
    if (CouchbaseHelper.couchbaseDatabase == null)
        return

    val newJsonObj = CBAuditLog().getHashMapFromObject(log)
    // The key is the audit-log doc type, a colon and the fresh UUID, so each call writes a new
    // document.
    val docID = CBModelObjects.CB_DocType_AuditLog + ":" + log.auditLogID
    MPPrinterManager.saveAudit(docID, newJsonObj)
}
