/*
 * Holds a mutable job-role record and converts it to and from a string-keyed map.
 * getObjectFromDictonary overwrites this instance's fields in place and returns the same instance,
 * so it can follow a default constructor call. getHashMapFromObject reads only from its argument
 * and writes keys named after the fields.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * Defaults are status 1 and a docType from CBModelObjects. commChannel is read from
 * MPLocationManager each time an instance is built without that argument.
 */
data class CBJobRole(
    var roleID : String = "",
    var name : String = "",
    var desc : String = "",
    var privilegeList: ArrayList<String> = ArrayList(),
    var parentRoleList : ArrayList<String> = ArrayList(),
    var status: Int = 1,
    var locationID: String = "",
    var dateCreated: Double? = 0.0,
    var createdBy: String = "",
    var dateModified: Double? = 0.0,
    var modifiedBy: String = "",
    var reportList : ArrayList<String>? = null,
    var docType: String = CBModelObjects.CB_DocType_JobRole,
    var commChannel: String = MPLocationManager.commChannel,
    var isPurged: Int? = null,
    var transferSale : Int? = null
) {
    /**
     * A key that is absent or of the wrong type leaves the field's current value, so a partial map
     * updates only what it contains.
     */
    fun getObjectFromDictonary(dict: Map<String, Any>): CBJobRole {
        if(dict["roleID"] is String) {
            roleID = dict["roleID"] as? String ?: ""
        }
        if(dict["name"] is String) {
            name = dict["name"] as? String ?:""
        }
        if(dict["desc"] is String) {
            desc = dict["desc"] as? String ?:""
        }
        // Only an ArrayList value replaces the list; any other List implementation fails the cast
        // and the existing list stays.
        privilegeList = dict["privilegeList"] as? ArrayList<String> ?: privilegeList
        parentRoleList = dict["parentRoleList"] as? ArrayList<String> ?: parentRoleList
        // When fromAnyToInt or fromAnyToDouble gives null, the current value is kept.
        this.status = fromAnyToInt(dict["status"]) ?: this.status
        this.locationID = dict["locationID"] as? String ?: this.locationID
        this.commChannel = dict["commChannel"] as? String ?: this.commChannel
        this.dateCreated = fromAnyToDouble(dict["dateCreated"]) ?: this.dateCreated
        this.createdBy = dict["createdBy"] as? String ?: this.createdBy
        this.dateModified = fromAnyToDouble(dict["dateModified"]) ?: this.dateModified
        this.modifiedBy = dict["modifiedBy"] as? String ?: this.modifiedBy
        this.docType = dict["docType"] as? String ?: this.docType
        this.isPurged = fromAnyToInt(dict["isPurged"]) ?: this.isPurged
        this.transferSale = fromAnyToInt(dict["transferSale"]) ?: this.transferSale
        // reportList is always replaced; a missing or non-list value clears it
        this.reportList = dict["reportList"] as? ArrayList<String>?

        return this
    }
    /**
     * All 16 keys are always written, including null values. The lists go in as the model's own
     * ArrayList objects, so changing them changes the model.
     */
    fun getHashMapFromObject(model: CBJobRole): HashMap<String, Any?>
    {
        val map : HashMap<String, Any?> = HashMap()
        map["roleID"] = model.roleID
        map["name"] = model.name
        map["desc"] = model.desc
        map["privilegeList"] = model.privilegeList
        map["parentRoleList"] = model.parentRoleList

        map["status"] = model.status
        map["locationID"] = model.locationID
        map["dateCreated"] = model.dateCreated
        map["createdBy"] = model.createdBy
        map["dateModified"] = model.dateModified
        map["modifiedBy"] = model.modifiedBy
        map["docType"] = model.docType
        map["isPurged"] = model.isPurged
        map["commChannel"] = model.commChannel
        map["reportList"] = model.reportList
        map["transferSale"] = model.transferSale
        return map
    }
}
