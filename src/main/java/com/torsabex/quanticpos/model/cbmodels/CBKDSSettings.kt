/*
 * Converts a KDS setting of five nullable strings to and from a string-keyed map, using the same
 * keys both ways so a map from getHashMapFromObject reads back unchanged.
 */
package com.torsabex.quanticpos.model.cbmodels

data class CBKDSSettings(
    var key : String? = null ,
    var value : String? = null ,
    var valueType : String? = null ,
    var valueLevel : String? = null ,
    var levelID : String? = null) {

    /**
     * Overwrites every field in place and returns this: a missing key or non-String value sets
     * that field to null.
     */
    fun getObjectFromDictonary(dict : Map<String, Any?>) : CBKDSSettings {
        key = dict["key"] as? String
        value = dict["value"] as? String
        valueType = dict["valueType"] as? String
        valueLevel = dict["valueLevel"] as? String
        levelID = dict["levelID"] as? String
        return this
    }

    fun getHashMapFromObject(model : CBKDSSettings) : HashMap<String,Any?> {
        val dict = hashMapOf<String, Any?>(
            "key" to model.key,
            "value" to model.value,
            "valueType" to model.valueType,
            "valueLevel" to model.valueLevel,
            "levelID" to model.levelID
        )
        return dict
    }

}
