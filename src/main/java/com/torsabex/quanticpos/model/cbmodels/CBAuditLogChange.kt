/*
 * Holds one configuration change from an audit log entry and converts it to and from a
 * string-keyed map.
 */
package com.torsabex.quanticpos.model.cbmodels

class CBAuditLogChange(
        var configID : String? = null,
        var newVal : String? = null,
        var oldVal : String? = null,
        var level : String? = null)
{

    /**
     * Unlike the other models, every field is assigned unconditionally, so a missing or non-String
     * key resets that field to null; the receiver is returned, never null.
     */
    fun getObjectFromDictonary(dict : Map<String,Any?>): CBAuditLogChange? {
        this.configID = (dict["configID"] as? String)
        this.newVal = (dict["newVal"] as? String)
        this.oldVal = (dict["oldVal"] as? String)
        this.level = (dict["level"] as? String)
        return this
    }

    fun getHashMapFromObject(model : CBAuditLogChange) : HashMap<String,Any?>{
        val dict = hashMapOf<String, Any?>()

        dict["configID"] = model.configID
        dict["newVal"] = model.newVal
        dict["oldVal"] = model.oldVal
        dict["level"] = model.level
        return dict
    }

}
