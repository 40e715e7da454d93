/*
 * Records an online order in the audit log. A fresh audit entry is tagged with the order id,
 * location, module, app source and current time, then written through the Couchbase helper.
 */
package com.torsabex.quanticpos.views

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPAuditLogType
import com.torsabex.quanticpos.helpers.MPAuditModuleType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBAuditLog
import com.torsabex.quanticpos.model.cbmodels.CBOrder

    fun logOnlineOrder(ord: CBOrder) {
        val auditLog = CBAuditLog().getObjectFromDictonary(hashMapOf("" to ""))
        auditLog.uniqueID = MPUtility.getUniqueUuid()
        auditLog.logType = MPAuditLogType.ONLINE_ORDER.rawValue
        auditLog.orderID = ord.orderID
        auditLog.locationID = MPLocationManager.getLocationID()
        auditLog.module = MPAuditModuleType.OnlineOrderLog.rawValue
        auditLog.source = MPUtility.getAndroidAppType()
        auditLog.dateCreated = MPUtility.getCurrentMilliSecond()
        // createdBy and terminalID are filled from the current employee and terminal only when the
        // dictionary-built entry left them null or empty, so values already present are kept.
        if (auditLog.createdBy.isNullOrEmpty()) {
            auditLog.createdBy = MPEmployeeManager.getCurrentEmployeeID()
        }
        if (auditLog.terminalID.isNullOrEmpty()) {
            auditLog.terminalID = MPTerminalManager.getTerminalID()
        }
        CouchbaseDBHelper.createAuditLogDocument(auditLog)
    }
