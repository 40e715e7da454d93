/*
 * Converts a pre/post group between a string-keyed map and this data class; getObjectFromDictonary
 * fills and returns the receiver, and getHashMapFromObject reads only its argument. Each modList
 * entry is converted by CBKDSItemModifier, which may hold further pre/post lists.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt

data class CBKDSItemPrePost(
    var prePostName: String? = null,
    var isPizza: Int? = null,
    var prePostID: String? = null,
    var modList: ArrayList<CBKDSItemModifier>? = null
) {
    fun getObjectFromDictonary(dict: Map<String, Any>): CBKDSItemPrePost {
        this.prePostName = dict["prePostName"] as? String
        this.prePostID = dict["prePostID"] as? String

        // isPizza is set only when the helper yields an Int; otherwise the previous value stays.
        fromAnyToInt(dict["isPizza"])?.let {
            this.isPizza = it
        }

        (dict["modList"] as? ArrayList<*>)?.let {
            this.modList = ArrayList()
            for (dictItem in it) {
                this.modList?.add(CBKDSItemModifier().getObjectFromDictonary(dictItem as Map<String, Any>))
            }
        }
        return this
    }

    fun getHashMapFromObject(model: CBKDSItemPrePost): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["prePostName"] = model.prePostName
        dict["prePostID"] = model.prePostID
        dict["isPizza"] = model.isPizza

        // A null modList maps to null, while an empty one maps to an empty list.
        if (model.modList != null) {
            val modListHashList = ArrayList<HashMap<String, Any?>>()
            for (mod in model.modList!!) {
                modListHashList.add(CBKDSItemModifier().getHashMapFromObject(mod))
            }
            dict["modList"] = modListHashList
        } else {
            dict["modList"] = null
        }
        return dict
    }
}
