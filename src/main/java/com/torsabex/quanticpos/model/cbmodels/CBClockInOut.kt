package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * A time management document (docType "timeManagement"): one clock-in to clock-out of an employee in a role, with its breaks.
 */
data class CBClockInOut(
    var timeID: String = "",
    var empID: String = "",
    var roleID: String = "",
    var locationID: String = "",
    var terminalID: String? = null,
    var status: String? = null,
    var clockIn: Double? = null,
    var clockOut: Double? = null,
    var workingHours: Double? = null,
    var hourlyRate: Double? = null,
    var otHourlyRate: Double? = null,
    var startingCash: Double? = null,
    var clockInAmount: Double? = null,
    var declaredTip: Double? = null,
    var breakList: ArrayList<CBEmpBreak>? = null,
    var appType: String? = null,
    var commChannel: String = MPLocationManager.commChannel,
    var docType: String = CBModelObjects.CB_DocType_TimeEntry,
    var isPurged: Int = 0,
    var dateCreated: Double? = 0.0,
    var dateModified: Double? = 0.0
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBClockInOut {
        (dict["timeID"] as? String)?.let { timeID = it }
        (dict["empID"] as? String)?.let { empID = it }
        (dict["roleID"] as? String)?.let { roleID = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["terminalID"] as? String)?.let { terminalID = it }
        (dict["status"] as? String)?.let { status = it }
        fromAnyToDouble(dict["clockIn"])?.let { clockIn = it }
        fromAnyToDouble(dict["clockOut"])?.let { clockOut = it }
        fromAnyToDouble(dict["workingHours"])?.let { workingHours = it }
        fromAnyToDouble(dict["hourlyRate"])?.let { hourlyRate = it }
        fromAnyToDouble(dict["otHourlyRate"])?.let { otHourlyRate = it }
        fromAnyToDouble(dict["startingCash"])?.let { startingCash = it }
        fromAnyToDouble(dict["clockInAmount"])?.let { clockInAmount = it }
        fromAnyToDouble(dict["declaredTip"])?.let { declaredTip = it }
        (dict["breakList"] as? List<*>)?.let { breakList = ArrayList(it.mapNotNull { m -> (m as? Map<String, Any>)?.let { CBEmpBreak().getObjectFromDictonary(it) } }) }
        (dict["appType"] as? String)?.let { appType = it }
        (dict["commChannel"] as? String)?.let { commChannel = it }
        (dict["docType"] as? String)?.let { docType = it }
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
        fromAnyToDouble(dict["dateModified"])?.let { dateModified = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBClockInOut): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["timeID"] = model.timeID
        dict["empID"] = model.empID
        dict["roleID"] = model.roleID
        dict["locationID"] = model.locationID
        dict["terminalID"] = model.terminalID
        dict["status"] = model.status
        dict["clockIn"] = model.clockIn
        dict["clockOut"] = model.clockOut
        dict["workingHours"] = model.workingHours
        dict["hourlyRate"] = model.hourlyRate
        dict["otHourlyRate"] = model.otHourlyRate
        dict["startingCash"] = model.startingCash
        dict["clockInAmount"] = model.clockInAmount
        dict["declaredTip"] = model.declaredTip
        dict["breakList"] = model.breakList?.map { CBEmpBreak().getHashMapFromObject(it) }
        dict["appType"] = model.appType
        dict["commChannel"] = model.commChannel
        dict["docType"] = model.docType
        dict["isPurged"] = model.isPurged
        dict["dateCreated"] = model.dateCreated
        dict["dateModified"] = model.dateModified
        return dict
    }
}
