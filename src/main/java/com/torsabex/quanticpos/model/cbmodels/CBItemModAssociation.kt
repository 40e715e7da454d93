/*
 * Holds one item-to-modifier-group association record and converts it to and from a string-keyed
 * map. getObjectFromDictonary fills the receiver in place from a map and returns that same
 * instance. getHashMapFromObject builds a new map from the model passed to it. Nested prePostMods
 * entries go through CBPrePostMod's matching methods in both directions. Both methods use the same
 * key for each constructor field.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * Defaults apply to any key that reading skips. commChannel takes MPLocationManager.commChannel's
 * value when the instance is constructed, not when it is serialized. docType defaults to the
 * item-mod-association constant. Flag-like fields such as isPurged, isForced and multiSelect are
 * stored as Int.
 */
data class CBItemModAssociation (
    var catID : String = "",
    var commChannel : String = MPLocationManager.commChannel,
    var isPurged : Int = 0,
    var createdBy : String = "",
    var dateCreated : Double? = 0.0,
    var dateModified : Double? = 0.0,
    var docType : String = CBModelObjects.CB_DocType_ItemModAssociation,
    var forcedCount : Int = 0,
    var groupName : String = "",
    var groupOrder : Int = 0,
    var isForced : Int = 0,
    var itemID : String = "",
    var itemModID : String = "",
    var locationID : String = "",
    var modGroupID : String = "",
    var modifiedBy : String = "",
    var modifierList : ArrayList<String>? = null,
    var multiSelect : Int = 0,
    var prePostMods : ArrayList<CBPrePostMod>? = null,
    var fontColor : String? = null,
    var bgColor : String? = null,
    var isTopping : Int? = null,
    var extraModList : ArrayList<String>? = null,
    var maxQty : Double? = null,
    var closeWindow : Int? = null,
    var status : Int = 1,
    var freeModifiers : Double? = null,
    var hideFor : ArrayList<String>? = null
) {

    /**
     * Only keys whose value converts to the field's type overwrite a field. A missing key, a null
     * value or a wrong type leaves the field as it was, so calling this on a populated instance
     * merges rather than resets. For example, a map holding only catID changes catID and keeps
     * status at its default 1.
     */
    fun getObjectFromDictonary(dict: Map<String, Any>): CBItemModAssociation {
        // Dictionary Node = catID
        (dict["catID"] as? String)?.let {
            this.catID = it
        }

        // Dictionary Node = isPurged
        (fromAnyToInt(dict["isPurged"]))?.let {
            // Numeric fields go through fromAnyToInt or fromAnyToDouble instead of a direct cast.
            // A numeric value in the map can then be read whichever number type it arrived as.
            this.isPurged = it.toInt()
        }

        // Dictionary Node = createdBy
        (dict["createdBy"] as? String)?.let {
            this.createdBy = it
        }

        // Dictionary Node = dateCreated
        (fromAnyToDouble(dict["dateCreated"]))?.let {
            this.dateCreated = it.toDouble()
        }

        // Dictionary Node = dateModified
        (fromAnyToDouble(dict["dateModified"]))?.let {
            this.dateModified = it.toDouble()
        }

        // Dictionary Node = docType
        (dict["docType"] as? String)?.let {
            this.docType = it
        }
        // Dictionary Node = forcedCount
        (fromAnyToInt(dict["forcedCount"]))?.let {
            this.forcedCount = it.toInt()
        }

        // Dictionary Node = groupName
        (dict["groupName"] as? String)?.let {
            this.groupName = it
        }

        // Dictionary Node = commChannel
        (dict["commChannel"] as? String)?.let {
            // commChannel is read only when the map carries a string. Otherwise the location
            // default captured at construction stays.
            this.commChannel = it
        }

        // Dictionary Node = groupOrder
        (fromAnyToInt(dict["groupOrder"]))?.let {
            this.groupOrder = it.toInt()
        }
        // Dictionary Node = isForced
        (fromAnyToInt(dict["isForced"]))?.let {
            this.isForced = it.toInt()
        }

        // Dictionary Node = itemID
        (dict["itemID"] as? String)?.let {
            this.itemID = it
        }

        // Dictionary Node = itemModID
        (dict["itemModID"] as? String)?.let {
            this.itemModID = it
        }

        // Dictionary Node = locationID
        (dict["locationID"] as? String)?.let {
            this.locationID = it
        }

        // Dictionary Node = modGroupID
        (dict["modGroupID"] as? String)?.let {
            this.modGroupID = it
        }

        // Dictionary Node = modifiedBy
        (dict["modifiedBy"] as? String)?.let {
            this.modifiedBy = it
        }

        // Dictionary Node = modifierList
        (dict["modifierList"] as? ArrayList<String>)?.let {
            // Because of type erasure, as? here checks only that the value is an ArrayList, not
            // that its elements are strings. The same list object is stored, not a copy, so later
            // changes to it show through both references.
            this.modifierList = it
        }

        // Dictionary Node = multiSelect
        (fromAnyToInt(dict["multiSelect"]))?.let {
            this.multiSelect = it.toInt()
        }

        // Dictionary Node = prePostMods
        (dict["prePostMods"] as? ArrayList<Any>)?.let {
            // A present prePostMods value replaces any earlier list with a fresh one, dropping
            // prior entries rather than appending to them.
            this.prePostMods = arrayListOf()
            for (item in it) {
                // Each element is cast with as, not as?. An element that is not a Map throws
                // ClassCastException instead of being skipped. Each element is converted by a new
                // CBPrePostMod instance.
                this.prePostMods?.add(CBPrePostMod().getObjectFromDictonary(item as Map<String, Any>))
            }
        }

        // Dictionary Node = fontColor
        (dict["fontColor"] as? String)?.let {
            this.fontColor = it
        }

        // Dictionary Node = bgColor
        (dict["bgColor"] as? String)?.let {
            this.bgColor = it
        }

        // Dictionary Node = isTopping
        (fromAnyToInt(dict["isTopping"]))?.let {
            this.isTopping = it.toInt()
        }

        // Dictionary Node = extraModList
        (dict["extraModList"] as? ArrayList<String>)?.let {
            this.extraModList = it
        }

        // Dictionary Node = hideFor
        (dict["hideFor"] as? ArrayList<String>)?.let {
            this.hideFor = it
        }

        // Dictionary Node = maxQty
        (fromAnyToDouble(dict["maxQty"]))?.let {
            this.maxQty = it.toDouble()
        }

        // Dictionary Node = closeWindow
        (fromAnyToInt(dict["closeWindow"]))?.let {
            this.closeWindow = it.toInt()
        }

        // Dictionary Node = status
        (fromAnyToInt(dict["status"]))?.let {
            this.status = it.toInt()
        }

        // Dictionary Node = freeModifiers
        (fromAnyToDouble(dict["freeModifiers"]))?.let {
            this.freeModifiers = it.toDouble()
        }

        // Returning the receiver allows chaining, as in
        // CBItemModAssociation().getObjectFromDictonary(map).
        return this
    }

    /**
     * Reads only from the model argument and never from the receiver, so any instance, even a
     * blank one, can serialize any other.
     */
    fun getHashMapFromObject(model: CBItemModAssociation): HashMap<String, Any?> {
        val dict: HashMap<String, Any?> = hashMapOf()
        dict.apply {
            put("catID", model.catID)
            put("isPurged", model.isPurged)
            put("createdBy", model.createdBy)
            put("dateCreated", model.dateCreated)
            put("dateModified", model.dateModified)
            put("docType", model.docType)
            put("forcedCount", model.forcedCount)
            put("groupName", model.groupName)
            put("groupOrder", model.groupOrder)
            put("isForced", model.isForced)
            put("itemID", model.itemID)
            put("itemModID", model.itemModID)
            put("locationID", model.locationID)
            put("modGroupID", model.modGroupID)
            put("modifiedBy", model.modifiedBy)

            // The list fields are put by reference, so the map and the model share these
            // ArrayLists.
            put("modifierList", model.modifierList)
            put("multiSelect", model.multiSelect)

            // Each nested entry becomes its own map, so the output holds only maps and lists,
            // matching what the reader expects. When prePostMods is null the key is still written,
            // with an explicit null value.
            if (model.prePostMods != null) {
                val items: ArrayList<HashMap<String, Any?>> = arrayListOf()
                for (item in model.prePostMods!!) {
                    items.add(CBPrePostMod().getHashMapFromObject(item))
                }
                put("prePostMods", items)
            } else {
                put("prePostMods", null)
            }

            put("fontColor", model.fontColor)
            put("bgColor", model.bgColor)
            put("isTopping", model.isTopping)
            put("extraModList", model.extraModList)
            put("maxQty", model.maxQty)
            put("closeWindow", model.closeWindow)
            put("status", model.status)
            put("freeModifiers", model.freeModifiers)
            // commChannel is written near the end. This order has no effect, since a HashMap keeps
            // no insertion order.
            put("commChannel", model.commChannel)
            put("hideFor", model.hideFor)
        }
        return dict
    }
}
