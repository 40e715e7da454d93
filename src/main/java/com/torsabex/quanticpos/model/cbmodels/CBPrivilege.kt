package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * A privilege document (docType "privilege").
 */
data class CBPrivilege(
    var privilegeID: String = "",
    var privKey: String? = null,
    var name: String? = null,
    @get:JvmName("getValueField") var value: Int? = 0,
    var docType: String = CBModelObjects.CB_DocType_Privilege,
    var isPurged: Int = 0
) {
    /** The value of value, 0 when it is unset. */
    fun getValue(): Int = value ?: 0

    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBPrivilege {
        (dict["privilegeID"] as? String)?.let { privilegeID = it }
        (dict["privKey"] as? String)?.let { privKey = it }
        (dict["name"] as? String)?.let { name = it }
        fromAnyToInt(dict["value"])?.let { value = it }
        (dict["docType"] as? String)?.let { docType = it }
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBPrivilege): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["privilegeID"] = model.privilegeID
        dict["privKey"] = model.privKey
        dict["name"] = model.name
        dict["value"] = model.value
        dict["docType"] = model.docType
        dict["isPurged"] = model.isPurged
        return dict
    }
}
