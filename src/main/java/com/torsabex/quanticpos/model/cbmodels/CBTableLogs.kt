/*
 * Holds one table-log record and converts it to and from a string-keyed map. Several constructor
 * defaults are read from the terminal, location, device-setting and employee managers when an
 * instance is built. getObjectFromDictonary overwrites fields on the receiver from a map and
 * returns that same instance. getHashMapFromObject writes every field of its argument under the
 * same keys, so a map it produces can be fed back into getObjectFromDictonary.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.fasterxml.jackson.annotation.JsonProperty
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPTerminalManager

/**
 * The manager-backed defaults are captured once, when the instance is created. A record built
 * before an employee logs in keeps whatever loginEmpID and loginRoleID the manager held at that
 * moment, even after the login.
 */
data class CBTableLogs(
    var docType                 : Int? = 0,
    var tableLogID              : String? = "",
    var terminalID              : String? = MPTerminalManager.terminalID,
    var terminalName            : String? = MPTerminalManager.terminalObject?.displayName,
    var dateCreated             : Double? = 0.0,
    var locationID              : String? = null,
    var logType                 : String? = null,
    var actionType              : String? = null,
    var tableLayoutID           : String? = null,
    var text                    : String? = null,
    var internetAvailable       : Int? = null,
    var replicatorStatus        : Int? = null,
    var commChannel             : String? = MPLocationManager.commChannel,
    var checkID                 : String? = null,
    var orderID                 : String? = null,
    var orderRef                : String? = null,
    var functionName            : String? = null,
    var createdBy               : String? = null,
    var installationID          : String? = MPDeviceSettingManager.installtionID,
    var loginEmpID              : String? = MPEmployeeManager.currentEmployeeID,
    var loginRoleID             : String? = MPEmployeeManager.currentEmployeeRoleID,
    @JsonProperty    var isPurged: Int = 0
){

    // Only values present and of the expected type overwrite the current fields
    fun getObjectFromDictonary(dict: Map<String, Any?>) : CBTableLogs{
        // Numeric fields go through the fromAnyToInt and fromAnyToDouble helpers rather than a
        // cast. Whenever a helper yields null, the field keeps its current value.
        dict["docType"].fromAnyToInt()?.let { docType = it }
        dict["dateCreated"].fromAnyToDouble()?.let { dateCreated = it }
        (dict["createdBy"] as? String)?.let {   createdBy = it }
        (dict["tableLogID"] as? String)?.let {   tableLogID = it }
        (dict["terminalID"] as? String)?.let {   terminalID = it }
        (dict["terminalName"] as? String)?.let {   terminalName = it }
        (dict["commChannel"] as? String)?.let {   commChannel = it }
        (dict["locationID"] as? String)?.let {   locationID = it }
        (dict["logType"] as? String)?.let {   logType = it }
        (dict["functionName"] as? String)?.let {   functionName = it }
        (dict["actionType"] as? String)?.let {   actionType = it }
        (dict["tableLayoutID"] as? String)?.let {   tableLayoutID = it }
        (dict["text"] as? String)?.let {   text = it }
        (dict["loginEmpID"] as? String)?.let {   loginEmpID = it }
        (dict["loginRoleID"] as? String)?.let {   loginRoleID = it }
        (dict["installationID"] as? String)?.let {   installationID = it }
        (dict["checkID"] as? String)?.let {   checkID = it }
        (dict["orderID"] as? String)?.let {   orderID = it }
        (dict["orderRef"] as? String)?.let {   orderRef = it }
        // isPurged is non-null, so it changes only when the helper returns a value and otherwise
        // stays at its current value, 0 by default.
        dict["isPurged"].fromAnyToInt()?.let { isPurged = it }
        dict["internetAvailable"].fromAnyToInt()?.let { internetAvailable = it }
        dict["replicatorStatus"].fromAnyToInt()?.let { replicatorStatus = it }
        // The receiver is mutated in place and returned, so the call can be chained straight after
        // the constructor.
        return this
    }

    /**
     * Reads from the model parameter, not from this, so any instance can serialize a different
     * one.
     */
    fun getHashMapFromObject(model: CBTableLogs) : kotlin.collections.HashMap<String, Any?> {
        // Every key is written even when its value is null, so consumers find a null entry rather
        // than a missing key.
        val map: kotlin.collections.HashMap<String, Any?> = HashMap()
        map["dateCreated"] = model.dateCreated
        map["createdBy"] = model.createdBy
        map["docType"] = model.docType
        map["commChannel"] = model.commChannel
        map["isPurged"] = model.isPurged
        map["tableLogID"] = model.tableLogID
        map["terminalName"] = model.terminalName
        map["terminalID"] = model.terminalID
        map["locationID"] = model.locationID
        map["logType"] = model.logType
        map["actionType"] = model.actionType
        map["tableLayoutID"] = model.tableLayoutID
        map["text"] = model.text
        map["internetAvailable"] = model.internetAvailable
        map["replicatorStatus"] = model.replicatorStatus
        map["commChannel"] = model.commChannel
        map["checkID"] = model.checkID
        map["orderID"] = model.orderID
        map["orderRef"] = model.orderRef
        map["functionName"] = model.functionName
        map["installationID"] = model.installationID
        map["loginEmpID"] = model.loginEmpID
        map["loginRoleID"] = model.loginRoleID
        // The keys match those read in getObjectFromDictonary, so passing this map back restores
        // the typed fields.
        return map
    }


}
