/*
 * Converts a child modifier-group record to and from a string-keyed map; reading fills this
 * instance in place, and writing builds a new HashMap of all six fields from the passed model.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt

data class CBChildModGroup(
    var isForced:Int = 0,
    var modGroupID: String = "",
    var modifierList: ArrayList<String>? = null,
    var operator:String = "",
    var sortingOrder: Int = 0,
    var extraModList: ArrayList<String>? = null
){
    /**
     * Absent or wrongly typed keys leave fields unchanged, so non-null fields keep defaults such
     * as 0 or an empty string; returns this.
     */
    fun getObjectFromDictonary(dict: Map<String, Any>): CBChildModGroup
    {

        (dict["isForced"] as? Any).fromAnyToInt()?.let {
            isForced = it
        }
        (dict["modGroupID"] as? String)?.let {
            modGroupID = it
        }
        (dict["modifierList"] as? ArrayList<String>)?.let {
            modifierList = it
        }
        (dict["extraModList"] as? ArrayList<String>)?.let {
            extraModList = it
        }
        (dict["sortingOrder"] as? Any).fromAnyToInt()?.let {
            sortingOrder = it
        }
        return this
    }


    /**
     * Uses the model argument's fields, and the list fields may be stored as null.
     */
    fun getHashMapFromObject(model: CBChildModGroup): HashMap<String, Any?>
    {

        var dict = hashMapOf<String, Any?>()

        dict["isForced"] = model.isForced
        dict["modGroupID"] = model.modGroupID
        dict["modifierList"] = model.modifierList
        dict["operator"] = model.operator
        dict["sortingOrder"] = model.sortingOrder
        dict["extraModList"] = model.extraModList

        return dict
    }
}
