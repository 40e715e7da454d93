/*
 * Decides whether a house-account payment needs an audit record by comparing the balance passed in
 * with the redeemed credit stored on the customer of the transaction's check, and, if needed,
 * builds a CBAuditLog and saves it. The caller's StringBuilder collects the diagnostic text: each
 * branch appends to it, and the whole buffer becomes the log data, so anything the caller wrote
 * beforehand is kept too. The record is saved through MPPrinterManager.saveAudit, and only while
 * the Couchbase database is open.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPAuditModuleType
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.appendWithSeparator
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBAuditLog

fun createAuditLogsForHouseAccountBalance(
    transObject: MPTransactionObject,
    houseCashBalance: Double?,
    logs:StringBuilder
) {
    // An audit log is written only when the balance differs from the customer's redeemed credit
    // or when the customer cannot be resolved.
    var shouldCreateLogs = false

    val customerInfo =
        MPAddOrderManager.getCustomerIDFromOrderCheck(transObject.currentOrder, transObject.checkID)
    // The customer ID is the first element of the returned pair; this check is what guards the
    // non-null assertion on the next line.
    if (!customerInfo.first.isNullOrEmpty()) {
        val customer = CouchbaseDBHelper.getCustomerIfSaved(customerInfo.first!!)
        if (customer != null) {
            // Both sides go through roundTo2Decimal before comparing; when both are null the safe
            // calls give null == null and no log is forced, while a null on one side only counts
            // as a mismatch.
            if(houseCashBalance?.roundTo2Decimal() != customer.redeemedCredit?.roundTo2Decimal()){
                shouldCreateLogs = true
            }
            // Appended even when the values match, so the caller's buffer holds this line even
            // when no audit is saved.
            logs.appendWithSeparator("Cust Redeem Credit: ${customer.redeemedCredit} HouseAccBal: ${houseCashBalance}")
        }
        else{
            logs.appendWithSeparator("Cust Nt Fnd")
            shouldCreateLogs = true
        }
    }
    else{
        // Records the check ID and order ID so an unresolved customer can still be traced to its
        // order.
        logs.appendWithSeparator("Cust ID mpty ${transObject.checkID}:${transObject.currentOrder?.orderID}")
        shouldCreateLogs = true
    }
    if(shouldCreateLogs)
    {
        showLogs("shouldCreateLogs",logs.toString())
        val auditLog = CBAuditLog()
        auditLog.auditLogID = MPUtility.uniqueUuid
        auditLog.module = MPAuditModuleType.HouseAccount.rawValue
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
        auditLog.checkID = transObject.checkID
        auditLog.orderID = transObject.currentOrder?.orderID
        auditLog.orderNumber = transObject.currentOrder?.orderNumber
        auditLog.refNumber =transObject.currentOrder?.refNumber
        auditLog.deviceID = MPDeviceSettingManager.installtionID
        auditLog.source = MPDocumentAppType.ANDROID_POS.rawValue
        // Takes everything appended so far, including the caller's earlier text.
        auditLog.logData = logs.toString()
        auditLog.logType = "houseAccount"
        // With no open database nothing is saved and no error is raised, so the audit is silently
        // dropped.
        if(CouchbaseHelper.couchbaseDatabase != null) {
            val auditLogobj = CBAuditLog().getHashMapFromObject(auditLog)
            // The document key is the audit doc type, a colon and the new UUID.
            val auditLogID = CBModelObjects.CB_DocType_AuditLog + ":" + auditLog.auditLogID
            MPPrinterManager.saveAudit(auditLogID, auditLogobj)
        }

    }
}
