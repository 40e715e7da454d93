/*
 * Maps a child item's default-field record to and from a string-keyed map: one method fills this
 * instance from a map, and the other builds a new HashMap from the seven fields of any instance
 * passed to it.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt

data class CBChildItemDefaultFields(
    var id: String? = null,
    var key: String? = null,
    var type: String? = null,
    var name: String? = null,
    var isAvailable: Int? = null,
    var defaultVal: String? = null,
    var isForStock: Int? = null
){
    /**
     * Overwrites a field only when its key holds a value of the expected kind, so calling it on a
     * used instance merges values rather than resetting them; returns this.
     */
    fun getObjectFromDictonary(dict: Map<String, Any>): CBChildItemDefaultFields
    {

        (dict["id"] as? String)?.let {
            id = it
        }
        (dict["key"] as? String)?.let {
            key = it
        }
        (dict["type"] as? String)?.let {
            type = it
        }
        (dict["name"] as? String)?.let {
            name = it
        }
        (dict["defaultVal"] as? String)?.let {
            defaultVal = it
        }
        (dict["isAvailable"] as? Any).fromAnyToInt()?.let {
            isAvailable = it
        }

        (dict["isForStock"] as? Any).fromAnyToInt()?.let {
            isForStock = it
        }

        return this
    }


    /**
     * Reads from the model argument rather than this, and writes every key even when its value is
     * null.
     */
    fun getHashMapFromObject(model: CBChildItemDefaultFields): HashMap<String, Any?>
    {

        var dict = hashMapOf<String, Any?>()

        dict["id"] = model.id
        dict["key"] = model.key
        dict["type"] = model.type
        dict["name"] = model.name
        dict["defaultVal"] = model.defaultVal
        dict["isAvailable"] = model.isAvailable
        dict["isForStock"] = model.isForStock

        return dict
    }
}
