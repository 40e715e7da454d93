/*
 * Converts an order custom field to and from a string-keyed map. Both directions use the same four
 * key names, so a map made by one method can be read back by the other.
 */
package com.torsabex.quanticpos.model.cbmodels

import java.util.HashMap

data class CBOrderCustomField(
    var displayName: String? = null,
    var fieldName: String? = null,
    var value: String? = null,
    var cfType: String? = null
) {
    /**
     * Overwrites only the properties whose key holds a String. Missing, null or non-String values
     * keep the current value, and this same instance is returned.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>) : CBOrderCustomField {
        if (dict["displayName"] is String) displayName  = dict["displayName"] as String
        if (dict["fieldName"] is String) fieldName  = dict["fieldName"] as String
        if (dict["value"] is String) value  = dict["value"] as String
        if (dict["cfType"] is String) cfType  = dict["cfType"] as String
        return this
    }
    fun getHashMapFromObject(model: CBOrderCustomField): HashMap<String, Any?> {
        val map: HashMap<String, Any?> = HashMap()
        map["displayName"] = model.displayName
        map["fieldName"] = model.fieldName
        map["value"] = model.value
        map["cfType"] = model. cfType
        return map
    }
}
