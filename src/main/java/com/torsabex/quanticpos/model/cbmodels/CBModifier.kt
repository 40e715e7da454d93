/*
 * Maps a modifier record between a string-keyed map and a mutable data class, in both directions.
 * getObjectFromDictonary copies recognised keys into the receiver, converting numbers through
 * fromAnyToInt and fromAnyToDouble. Nested child groups, macros and pre/post modifiers are built
 * by each element class's own getObjectFromDictonary. getHashMapFromObject reverses the mapping
 * for the model passed in, not for the receiver. Only childModifierList is turned back into nested
 * maps there.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * Every property has a default, so CBModifier() can be created empty and then filled from a map.
 * The docType and commChannel defaults are evaluated at each construction, so commChannel takes
 * whatever MPLocationManager.commChannel holds at that moment.
 */
data class CBModifier(
    var modID: String = "",
    var groupModID: String = "",
    var parentModID: String = "",
    var name: String = "",
    var ecomName: String = "",
    var posName: String = "",
    var receiptName: String = "",
    var kitchenName: String = "",
    var price: Double? = 0.0,
    var image: String = "",
    var ecom: Int = 0,
    var desc: String = "",
    var ecomDesc: String = "",
    var sortingOrder: Int = 1,
    var status: Int = 1,
    var multiSelect: Int = 0,
    var force: Int = 0,
    var isOpenModifier: Int = 0,
    var forceCount: Int = 0,
    var fontColor: String = "",
    var bgColor: String = "",
    var isIngredient: Int = 0,
    var notes: String = "",
    var closeWindow : Int? = null,
    var taxID : String = "",
    var trackInventory : Int = 0,
    var docType: String = CBModelObjects.CB_DocType_Modifier,
    var commChannel: String = MPLocationManager.commChannel,
    var isPurged: Int = 0,
    var isModCategory: Int = 0,
    var locationID: String = "",
    var childModifierList : ArrayList<CBChildModGroup>? = null,
    var macrosList : ArrayList<CBItemMacros>? = null,
    var halfTPrice : Double? = null,
    var quaterTPrice : Double? = null,
    var overWritePrePost : Int? = null,
    var prePostMods : ArrayList<CBPrePostMod>? = null,
    var printerList: ArrayList<String>? = null,
    var kdsList: ArrayList<String>? = null,
    var hideOnTicket: Int? = null,
    var childCommChannelList : ArrayList<String>? = null,
    var isChild: Int? = null

    ) {

    // Fills this instance in place and returns it, so CBModifier().getObjectFromDictonary(map) is
    // the usual call. A key that is absent or of the wrong type usually leaves the current value.
    // Price, halfTPrice, quaterTPrice, overWritePrePost, printerList, childCommChannelList,
    // kdsList, hideOnTicket and isChild are different: they are always reassigned, so a missing
    // key replaces any earlier value with the helper's or the cast's result.
    fun getObjectFromDictonary(dict: Map<String, Any>): CBModifier {
        // This is an alias of the receiver, not a copy; every assignment below changes this
        // object.
        var cbModel = this

        (dict["modID"] as? String)?.let {
            cbModel.modID = it
        }
        (dict["groupModID"] as? String)?.let {
            cbModel.groupModID = it
        }
        (dict["parentModID"] as? String)?.let {
            cbModel.parentModID = it
        }
        // The name fields accept any value type through toString(), so a number such as 12 becomes
        // "12". By contrast, modID and the other `as? String` fields ignore non-string values.
        dict["name"]?.toString()?.let {
            cbModel.name = it
        }
        dict["ecomName"]?.toString()?.let {
            cbModel.ecomName = it
        }
        dict["posName"]?.toString()?.let {
            cbModel.posName = it
        }
        dict["receiptName"]?.toString()?.let {
            cbModel.receiptName = it
        }
        dict["kitchenName"]?.toString()?.let {
            cbModel.kitchenName = it
        }
        // This is assigned without a null check, unlike the Int fields below, so the price default
        // of 0.0 is replaced by the converter's result even when "price" is missing.
        cbModel.price = fromAnyToDouble(dict["price"])
        (dict["image"] as? String)?.let {
            cbModel.image = it
        }

        // The flag-like Int fields only change when fromAnyToInt yields a non-null value. For
        // example, a missing "status" keeps the default 1.
        fromAnyToInt(dict["ecom"])?.let {
            cbModel.ecom = it
        }

        (dict["desc"] as? String)?.let {
            cbModel.desc = it
        }
        (dict["ecomDesc"] as? String)?.let {
            cbModel.ecomDesc = it
        }

        fromAnyToInt(dict["sortingOrder"])?.let {
            cbModel.sortingOrder = it
        }

        fromAnyToInt(dict["status"])?.let {
            cbModel.status = it
        }

        fromAnyToInt(dict["multiSelect"])?.let {
            cbModel.multiSelect = it
        }

        fromAnyToInt(dict["force"])?.let {
            cbModel.force = it
        }

        fromAnyToInt(dict["isOpenModifier"])?.let {
            cbModel.isOpenModifier = it
        }

        fromAnyToInt(dict["forceCount"])?.let {
            cbModel.forceCount = it
        }
        (dict["fontColor"] as? String)?.let {
            cbModel.fontColor = it
        }
        (dict["bgColor"] as? String)?.let {
            cbModel.bgColor = it
        }
        fromAnyToInt(dict["isIngredient"])?.let {
            cbModel.isIngredient = it
        }
        (dict["notes"] as? String)?.let {
            cbModel.notes = it
        }
        // closeWindow is nullable and starts as null. It only becomes non-null when the map
        // supplies a convertible value.
        fromAnyToInt(dict["closeWindow"])?.let {
            cbModel.closeWindow = it
        }
        (dict["taxID"] as? String)?.let {
            cbModel.taxID = it
        }
        fromAnyToInt(dict["trackInventory"])?.let {
            cbModel.trackInventory = it
        }


        (dict["docType"] as? String)?.let {
            cbModel.docType = it
        }

        fromAnyToInt(dict["isPurged"])?.let {
            cbModel.isPurged = it
        }
        fromAnyToInt(dict["isModCategory"])?.let {
            cbModel.isModCategory = it
        }
        (dict["locationID"] as? String)?.let {
            cbModel.locationID = it
        }
        (dict["commChannel"] as? String)?.let {
            cbModel.commChannel = it
        }

        (dict["childModifierList"] as? ArrayList<Map<String, Any>>)?.let {
            // A fresh list is created only when the key holds an ArrayList, and any earlier list
            // is replaced. The `as?` check covers only the ArrayList type, because the element
            // type is erased at runtime.
            cbModel.childModifierList = ArrayList()
            for (i in it) {
                cbModel.childModifierList?.add(CBChildModGroup().getObjectFromDictonary(i))
            }
        }
        (dict["macrosList"] as? ArrayList<Map<String, Any>>)?.let {
            cbModel.macrosList = ArrayList()
            for (i in it) {
                cbModel.macrosList?.add(CBItemMacros().getObjectFromDictonary(i))
            }
        }
        // These three are set directly from the converters, so an absent key leaves whatever the
        // converter returns for null.
        cbModel.halfTPrice = fromAnyToDouble(dict["halfTPrice"])
        cbModel.quaterTPrice = fromAnyToDouble(dict["quaterTPrice"])
        cbModel.overWritePrePost = fromAnyToInt(dict["overWritePrePost"])
        (dict["prePostMods"] as? ArrayList<Map<String, Any>>)?.let {
            cbModel.prePostMods = ArrayList()
            for (i in it) {
                cbModel.prePostMods!!.add(CBPrePostMod().getObjectFromDictonary(i))
            }
        }

        // If the value is absent or is not an ArrayList, the cast yields null, and that null
        // overwrites any existing list.
        cbModel.printerList = dict["printerList"] as? ArrayList<String>

        cbModel.childCommChannelList = dict["childCommChannelList"] as? ArrayList<String>

        cbModel.kdsList = dict["kdsList"] as? ArrayList<String>

        cbModel.hideOnTicket = fromAnyToInt(dict["hideOnTicket"])

        cbModel.isChild = fromAnyToInt(dict["isChild"])

        return cbModel
    }


    // Reads from the model argument rather than from this. Every key is written, including
    // nullable ones, so a null field appears as a key mapped to null instead of being left out.
    fun getHashMapFromObject(model: CBModifier): HashMap<String, Any?> {
        val dict = hashMapOf<String, Any?>()
        dict["modID"] = model.modID
        dict["groupModID"] = model.groupModID
        dict["parentModID"] = model.parentModID
        dict["name"] = model.name
        dict["ecomName"] = model.ecomName
        dict["posName"] = model.posName
        dict["receiptName"] = model.receiptName
        dict["kitchenName"] = model.kitchenName
        dict["price"] = model.price
        dict["image"] = model.image
        dict["ecom"] = model.ecom
        dict["desc"] = model.desc
        dict["ecomDesc"] = model.ecomDesc
        dict["sortingOrder"] = model.sortingOrder
        dict["status"] = model.status
        dict["multiSelect"] = model.multiSelect
        dict["force"] = model.force
        dict["isOpenModifier"] = model.isOpenModifier
        dict["forceCount"] = model.forceCount
        dict["fontColor"] = model.fontColor
        dict["bgColor"] = model.bgColor
        dict["isIngredient"] = model.isIngredient
        dict["notes"] = model.notes
        dict["closeWindow"] = model.closeWindow
        dict["taxID"] = model.taxID
        dict["trackInventory"] = model.trackInventory
        dict["docType"] = model.docType
        dict["isPurged"] = model.isPurged
        dict["isModCategory"] = model.isModCategory
        dict["locationID"] = model.locationID
        dict["commChannel"] = model.commChannel
        // Child groups are converted element by element into maps through CBChildModGroup, so the
        // output nests plain maps here. A null list is written as an explicit null entry.
        if(model.childModifierList!=null){
            var childModiferList = arrayListOf<HashMap<String, Any?>>()
            for (i in model.childModifierList!!) {
                childModiferList.add(CBChildModGroup().getHashMapFromObject(i))
            }
            dict["childModifierList"] = childModiferList
        }else{
            dict["childModifierList"] = null
        }

        // macrosList and prePostMods are stored as lists of CBItemMacros and CBPrePostMod objects,
        // not converted to maps as childModifierList is. Reading this map back with
        // getObjectFromDictonary would skip them, since their elements are not Map instances.
        dict["macrosList"] = model.macrosList
        dict["halfTPrice"] = model.halfTPrice
        dict["quaterTPrice"] = model.quaterTPrice
        dict["overWritePrePost"] = model.overWritePrePost
        dict["prePostMods"] = model.prePostMods
        dict["printerList"] = model.printerList
        dict["childCommChannelList"] = model.childCommChannelList
        dict["hideOnTicket"] = model.hideOnTicket
        dict["kdsList"] = model.kdsList
        dict["isChild"] = model.isChild
        return dict
    }

}
