package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * An audit log document (docType "auditLog").
 */
data class CBAuditLog(
    var auditLogID: String = "",
    var uniqueID: String? = null,
    var logType: String? = null,
    var module: String? = null,
    var source: String? = null,
    var logData: String? = null,
    var orderID: String? = null,
    var checkID: String? = null,
    var orderNumber: String? = null,
    var refNumber: String? = null,
    var terminalID: String? = null,
    var deviceID: String? = null,
    var buildNumber: String? = null,
    var lockedBy: String? = null,
    var temp: Int? = null,
    var deleteAt: Double? = null,
    var locationID: String = "",
    var commChannel: String = MPLocationManager.commChannel,
    var docType: String = CBModelObjects.CB_DocType_AuditLog,
    var isPurged: Int = 0,
    var createdBy: String? = null,
    var dateCreated: Double? = 0.0,
    var reason: String? = null,
    var extraChargeID: String? = null,
    var amount: Double? = null,
    var applyType: String? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBAuditLog {
        (dict["auditLogID"] as? String)?.let { auditLogID = it }
        (dict["uniqueID"] as? String)?.let { uniqueID = it }
        (dict["logType"] as? String)?.let { logType = it }
        (dict["module"] as? String)?.let { module = it }
        (dict["source"] as? String)?.let { source = it }
        (dict["logData"] as? String)?.let { logData = it }
        (dict["orderID"] as? String)?.let { orderID = it }
        (dict["checkID"] as? String)?.let { checkID = it }
        (dict["orderNumber"] as? String)?.let { orderNumber = it }
        (dict["refNumber"] as? String)?.let { refNumber = it }
        (dict["terminalID"] as? String)?.let { terminalID = it }
        (dict["deviceID"] as? String)?.let { deviceID = it }
        (dict["buildNumber"] as? String)?.let { buildNumber = it }
        (dict["lockedBy"] as? String)?.let { lockedBy = it }
        fromAnyToInt(dict["temp"])?.let { temp = it }
        fromAnyToDouble(dict["deleteAt"])?.let { deleteAt = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["commChannel"] as? String)?.let { commChannel = it }
        (dict["docType"] as? String)?.let { docType = it }
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        (dict["createdBy"] as? String)?.let { createdBy = it }
        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
        (dict["reason"] as? String)?.let { reason = it }
        (dict["extraChargeID"] as? String)?.let { extraChargeID = it }
        fromAnyToDouble(dict["amount"])?.let { amount = it }
        (dict["applyType"] as? String)?.let { applyType = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBAuditLog): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["auditLogID"] = model.auditLogID
        dict["uniqueID"] = model.uniqueID
        dict["logType"] = model.logType
        dict["module"] = model.module
        dict["source"] = model.source
        dict["logData"] = model.logData
        dict["orderID"] = model.orderID
        dict["checkID"] = model.checkID
        dict["orderNumber"] = model.orderNumber
        dict["refNumber"] = model.refNumber
        dict["terminalID"] = model.terminalID
        dict["deviceID"] = model.deviceID
        dict["buildNumber"] = model.buildNumber
        dict["lockedBy"] = model.lockedBy
        dict["temp"] = model.temp
        dict["deleteAt"] = model.deleteAt
        dict["locationID"] = model.locationID
        dict["commChannel"] = model.commChannel
        dict["docType"] = model.docType
        dict["isPurged"] = model.isPurged
        dict["createdBy"] = model.createdBy
        dict["dateCreated"] = model.dateCreated
        dict["reason"] = model.reason
        dict["extraChargeID"] = model.extraChargeID
        dict["amount"] = model.amount
        dict["applyType"] = model.applyType
        return dict
    }
}
