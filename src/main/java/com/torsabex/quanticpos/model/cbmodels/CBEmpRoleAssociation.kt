package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * An employee's job role at a location (docType "empRoleAssociation") with the privileges and reports the role grants.
 */
data class CBEmpRoleAssociation(
    var empRoleAssocID: String = "",
    var empID: String = "",
    var roleID: String = "",
    var locationID: String = "",
    var default: Int = 0,
    var status: Int = 1,
    var hourlyRate: Double? = 0.0,
    var otHourlyRate: Double? = 0.0,
    var privilegeList: ArrayList<String>? = null,
    var modulePrivilegeList: ArrayList<String>? = null,
    var reportList: ArrayList<String>? = null,
    var docType: String = CBModelObjects.CB_DocType_EmpRoleAssociation,
    var commChannel: String = MPLocationManager.commChannel,
    var isPurged: Int = 0,
    var dateCreated: Double? = 0.0,
    var createdBy: String? = null,
    var dateModified: Double? = 0.0,
    var modifiedBy: String? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBEmpRoleAssociation {
        (dict["empRoleAssocID"] as? String)?.let { empRoleAssocID = it }
        (dict["empID"] as? String)?.let { empID = it }
        (dict["roleID"] as? String)?.let { roleID = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        fromAnyToInt(dict["default"])?.let { default = it }
        fromAnyToInt(dict["status"])?.let { status = it }
        fromAnyToDouble(dict["hourlyRate"])?.let { hourlyRate = it }
        fromAnyToDouble(dict["otHourlyRate"])?.let { otHourlyRate = it }
        (dict["privilegeList"] as? List<*>)?.let { privilegeList = ArrayList(it.filterIsInstance<String>()) }
        (dict["modulePrivilegeList"] as? List<*>)?.let { modulePrivilegeList = ArrayList(it.filterIsInstance<String>()) }
        (dict["reportList"] as? List<*>)?.let { reportList = ArrayList(it.filterIsInstance<String>()) }
        (dict["docType"] as? String)?.let { docType = it }
        (dict["commChannel"] as? String)?.let { commChannel = it }
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
        (dict["createdBy"] as? String)?.let { createdBy = it }
        fromAnyToDouble(dict["dateModified"])?.let { dateModified = it }
        (dict["modifiedBy"] as? String)?.let { modifiedBy = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBEmpRoleAssociation): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["empRoleAssocID"] = model.empRoleAssocID
        dict["empID"] = model.empID
        dict["roleID"] = model.roleID
        dict["locationID"] = model.locationID
        dict["default"] = model.default
        dict["status"] = model.status
        dict["hourlyRate"] = model.hourlyRate
        dict["otHourlyRate"] = model.otHourlyRate
        dict["privilegeList"] = model.privilegeList
        dict["modulePrivilegeList"] = model.modulePrivilegeList
        dict["reportList"] = model.reportList
        dict["docType"] = model.docType
        dict["commChannel"] = model.commChannel
        dict["isPurged"] = model.isPurged
        dict["dateCreated"] = model.dateCreated
        dict["createdBy"] = model.createdBy
        dict["dateModified"] = model.dateModified
        dict["modifiedBy"] = model.modifiedBy
        return dict
    }
}
