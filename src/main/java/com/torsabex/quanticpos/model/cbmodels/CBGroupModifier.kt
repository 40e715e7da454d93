/*
 * Converts a group-modifier record between an untyped key/value map and typed properties, in both
 * directions, using the same key names each way. getObjectFromDictonary fills the receiver in
 * place from a map and hands each nested pre/post-modifier entry to CBPrePostMod.
 * getHashMapFromObject builds a new map from the instance it is given, again delegating nested
 * entries to CBPrePostMod.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * The defaults for docType and commChannel are read when an instance is constructed, so
 * commChannel takes whatever value MPLocationManager holds at that moment.
 */
data class CBGroupModifier(

        // var object definitions
        var groupModID: String = "",
        var locationID: String = "",
        var posName: String = "",
        var isForced: Int = 0,
        var forceCount: Int = 0,
        var multiSelect: Int = 0,
        var sortingOrder: Int = 0,

        var docType: String = CBModelObjects.CB_DocType_GroupModifier,
        var commChannel: String = MPLocationManager.commChannel,
        var isPurged: Int = 0,
        var prePostMods: ArrayList<CBPrePostMod>? = null,
        var bgColor: String? = null,
        var fontColor: String? = null,
        var isTopping: Int? = null,
        var maxQty: Double? = null,
        var closeWindow: Int? = null,
        var freeModifiers: Double? = null

) {

    // Only values of the expected type are applied; anything else leaves the field unchanged.
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBGroupModifier {
        (dict["groupModID"] as? String)?.let { this.groupModID = it }
        (dict["locationID"] as? String)?.let { this.locationID = it }
        (dict["commChannel"] as? String)?.let { this.commChannel = it }
        (dict["posName"] as? String)?.let { this.posName = it }
        // A null result from the helper leaves the existing value, such as the default 0,
        // unchanged.
        fromAnyToInt(dict["isForced"])?.let { this.isForced = it }
        fromAnyToInt(dict["forceCount"])?.let { this.forceCount = it }
        fromAnyToInt(dict["multiSelect"])?.let { this.multiSelect = it }
        fromAnyToInt(dict["sortingOrder"])?.let { this.sortingOrder = it }
        (dict["docType"] as? String)?.let { this.docType = it }
        fromAnyToInt(dict["isPurged"])?.let { this.isPurged = it }
        (dict["prePostMods"] as? ArrayList<Any>)?.let {
            // Any list the receiver already holds is replaced, not appended to, whenever the key
            // holds a list.
            this.prePostMods = ArrayList<CBPrePostMod>()
            it.forEach {
                // Each list element must be a map; any other element makes this cast throw partway
                // through the loop, after earlier elements were already added.
                this.prePostMods!!.add(CBPrePostMod().getObjectFromDictonary(it as Map<String, Any?>))
            }
        }
        (dict["bgColor"] as? String)?.let { this.bgColor = it }
        (dict["fontColor"] as? String)?.let { this.fontColor = it }
        fromAnyToInt(dict["isTopping"])?.let { this.isTopping = it }
        fromAnyToDouble(dict["maxQty"])?.let { this.maxQty = it }
        fromAnyToInt(dict["closeWindow"])?.let { this.closeWindow = it }
        fromAnyToDouble(dict["freeModifiers"])?.let { this.freeModifiers = it }

        // The same instance is returned after being mutated, so a call can be chained straight
        // onto a constructor.
        return this

    }

    /**
     * Reads only from the model argument, never from the receiver, so any instance can serve as
     * the converter.
     */
    fun getHashMapFromObject(model: CBGroupModifier) : HashMap<String, Any?> {
        val hashMap: HashMap<String, Any?> = HashMap()
        hashMap["groupModID"] = model.groupModID
        hashMap["locationID"] = model.locationID
        hashMap["posName"] = model.posName
        hashMap["isForced"] = model.isForced
        hashMap["forceCount"] = model.forceCount
        hashMap["multiSelect"] = model.multiSelect
        hashMap["sortingOrder"] = model.sortingOrder
        hashMap["docType"] = model.docType
        hashMap["isPurged"] = model.isPurged
        model.prePostMods?.let {
            val prePostModsList = ArrayList<Any>()
            it.forEach {
                val prePostModHashMap = CBPrePostMod().getHashMapFromObject(it)
                prePostModsList.add(prePostModHashMap)
            }
            hashMap["prePostMods"] = prePostModsList
        } ?: run {
            // The key is written even when there is no list, so the map always contains it,
            // holding null.
            hashMap["prePostMods"] = null
        }
        hashMap["bgColor"] = model.bgColor
        hashMap["fontColor"] = model.fontColor
        hashMap["isTopping"] = model.isTopping
        hashMap["maxQty"] = model.maxQty
        hashMap["closeWindow"] = model.closeWindow
        hashMap["freeModifiers"] = model.freeModifiers
        // Every property is written, including nullable ones whose value is null.
        hashMap["commChannel"] = model.commChannel

        return hashMap
    }
}
