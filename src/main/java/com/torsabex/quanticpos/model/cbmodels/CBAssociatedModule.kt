/*
 * Holds one module entry and converts it to and from a string-keyed map. Parsing mutates and
 * returns the receiver, while serialising copies the passed-in model into a fresh HashMap.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt

data class CBAssociatedModule(
        var isPremium: Int? = null,
        var isSubscribed: Int? = null,
        var moduleID: String = "",
        var name: String = "",
        var key: String? = null,
        var configList: ArrayList<String>? = null) {


    /**
     * A key that is absent or of the wrong type leaves its field as it was, so the nullable fields
     * stay null unless the map supplies them; the receiver is always returned, never null.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBAssociatedModule? {
        (fromAnyToInt(dict["isPremium"]))?.apply {
            this@CBAssociatedModule.isPremium = this
        }
        (fromAnyToInt(dict["isSubscribed"]))?.apply {
            this@CBAssociatedModule.isSubscribed = this
        }
        (dict["moduleID"] as? String)?.apply {
            this@CBAssociatedModule.moduleID = this
        }
        (dict["key"] as? String)?.apply {
            this@CBAssociatedModule.key = this
        }
        (dict["name"] as? String)?.apply {
            this@CBAssociatedModule.name = this
        }

        (dict["configList"] as? ArrayList<String>)?.apply {
            this@CBAssociatedModule.configList = this
        }
        return this
    }

    fun getHashMapFromObject(model: CBAssociatedModule): HashMap<String, Any?> {
        val dict = hashMapOf<String, Any?>()
        dict["isPremium"] = model.isPremium
        dict["isSubscribed"] = model.isSubscribed
        dict["moduleID"] = model.moduleID
        dict["name"] = model.name
        dict["configList"] = model.configList
        dict["key"] = model.key
        return dict
    }
}
