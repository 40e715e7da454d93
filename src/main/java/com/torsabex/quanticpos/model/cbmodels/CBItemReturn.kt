/*
 * Holds one returned item and converts it to and from a string-keyed map. getObjectFromDictonary
 * copies the map's values onto the receiver, and getHashMapFromObject builds a new HashMap from a
 * given instance. Both use the same key for each of the 28 fields. Nested sub-group,
 * associated-item and modifier entries are handed to CBItemSubGroup, CBCartAssociatedItem and
 * CBCartModAssociation for their own conversion.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * Defaults are filled at construction: commChannel is read from MPLocationManager.commChannel at
 * that moment, and docType is fixed to CBModelObjects.CB_DocType_ItemReturn unless a map supplies
 * another.
 */
data class CBItemReturn(

    var returnID: String = "",
    var commChannel: String = MPLocationManager.commChannel,
    var isPurged: Int = 0,
    var dateCreated: Double? = 0.0,
    var docType: String = CBModelObjects.CB_DocType_ItemReturn,
    var locationID: String = "",
    var itemID: String = "",
    var reasonID: String = "",
    var returnQuantity: Double? = 0.0,
    var price: Double? = 0.0,
    var tax: Double? = 0.0,
    var upc: String  = "",
    var reasonText: String = "",
    var customerID: String = "",
    var returnInventory: Int = 0,
    var trackInventory: Int = 0,
    var itemType: Int? = null,
    var status:Int = 1,
    var orderID: String = "",
    var cartID: String = "",
    var stockID: String = "",
    var itemSubGroup: CBItemSubGroup? = null,
    var serialNum : ArrayList<String>? = null,
    var receipeID: String? = null,
    var associatedItemList: ArrayList<CBCartAssociatedItem>? = null,
    var modifierList: ArrayList<CBCartModAssociation>? = null,
    var unitID: String? = null,
    var enableWeight : Int? = 0


    ){


    /**
     * Mutates the receiver and returns it, so CBItemReturn().getObjectFromDictonary(map) yields a
     * filled object. A key that is absent or null leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>) : CBItemReturn{

        // For string fields, a value of any other type ends only this let block through
        // return@let. The field keeps its value instead of throwing.
        dict["returnID"]?.let { tempObj -> returnID = tempObj as? String ?: return@let }
        // Numeric fields go through fromAnyToInt or fromAnyToDouble, and a null result leaves the
        // field unchanged.
        fromAnyToInt(dict["isPurged"])?.let {tempObj -> isPurged = tempObj}
        // itemType starts as null, so it stays null unless the map gives a convertible value.
        fromAnyToInt(dict["itemType"])?.let {tempObj -> itemType = tempObj}
        fromAnyToDouble(dict["dateCreated"])?.let {tempObj-> dateCreated  = tempObj}
        dict["docType"]?.let { tempObj -> docType = tempObj as? String ?: return@let }
        dict["locationID"]?.let { tempObj -> locationID = tempObj as? String ?: return@let }
        dict["itemID"]?.let { tempObj -> itemID = tempObj as? String ?: return@let }
        dict["commChannel"]?.let { tempObj -> commChannel = tempObj as? String ?: return@let }
        dict["reasonID"]?.let { tempObj -> reasonID = tempObj as? String ?: return@let }
        fromAnyToDouble(dict["returnQuantity"])?.let {tempObj-> returnQuantity  = tempObj}
        fromAnyToDouble(dict["price"])?.let {tempObj-> price  = tempObj}
        fromAnyToDouble(dict["tax"])?.let {tempObj-> tax  = tempObj}
        dict["upc"]?.let { tempObj -> upc = tempObj as? String ?: return@let }
        dict["reasonText"]?.let { tempObj -> reasonText = tempObj as? String ?: return@let }
        dict["customerID"]?.let { tempObj -> customerID = tempObj as? String ?: return@let }
        fromAnyToInt(dict["returnInventory"])?.let {tempObj-> returnInventory  = tempObj}
        fromAnyToInt(dict["trackInventory"])?.let {tempObj-> trackInventory  = tempObj}
        fromAnyToInt(dict["status"])?.let {tempObj-> status  = tempObj}
        dict["orderID"]?.let { tempObj -> orderID = tempObj as? String ?: return@let }
        dict["cartID"]?.let { tempObj -> cartID = tempObj as? String ?: return@let }
        dict["stockID"]?.let { tempObj -> stockID = tempObj as? String ?: return@let }
        dict["receipeID"]?.let { tempObj -> receipeID = tempObj as? String ?: return@let }
        fromAnyToInt(dict["enableWeight"])?.let {tempObj-> enableWeight  = tempObj}
        dict["unitID"]?.let { tempObj -> unitID = tempObj as? String ?: return@let }
        (dict["serialNum"] as? ArrayList<String>)?.let { tempObj -> serialNum = tempObj }

        (dict["associatedItemList"] as? ArrayList<Map<String, Any?>>)?.let { tempObj ->
            associatedItemList = arrayListOf()
            // The list is replaced, not appended to. Each element map becomes a new
            // CBCartAssociatedItem, so reading the same map twice gives the same list. If the key
            // is missing or not a list, the previous list stays.
            tempObj.forEach { assginItem -> associatedItemList?.add(CBCartAssociatedItem().getObjectFromDictonary(assginItem))}
        }

        (dict["modifierList"] as? ArrayList<Map<String, Any?>>)?.let { tempObj ->
            modifierList = arrayListOf()
            // Same replace-then-fill step as associatedItemList, building one CBCartModAssociation
            // per element map.
            tempObj.forEach {associator -> modifierList?.add(CBCartModAssociation().getObjectFromDictonary(associator))}
        }

        (dict["itemSubGroup"] as? Map<String, Any?>)?.let { tempObj ->
            itemSubGroup = CBItemSubGroup().getObjectFromDictonary(tempObj)
        }


        // Returning this lets callers chain the call directly after construction.
        return this
    }

    /**
     * Reads from the model argument, not from the receiver, so any instance can serialize another.
     */
    fun getHashMapFromObject(model: CBItemReturn): HashMap<String, Any?> {
        val dict: HashMap<String, Any?> = hashMapOf(
            "returnID" to model.returnID,
            "isPurged" to model.isPurged,
            "dateCreated" to model.dateCreated,
            "docType" to model.docType,
            "locationID" to model.locationID,
            "itemID" to model.itemID,
            "reasonID" to model.reasonID,
            "returnQuantity" to model.returnQuantity,
            "price" to model.price,
            "tax" to model.tax,
            "upc" to model.upc,
            "reasonText" to model.reasonText,
            "customerID" to model.customerID,
            "returnInventory" to model.returnInventory,
            "trackInventory" to  model.trackInventory,
            "status" to model.status,
            "orderID" to model.orderID,
            "cartID" to model.cartID,
            "stockID" to  model.stockID,
            "receipeID" to model.receipeID,
            "enableWeight" to model.enableWeight,
            "unitID" to model.unitID,
            "serialNum" to model.serialNum,
            "commChannel" to model.commChannel,
            "itemType" to  model.itemType
        )

        // The elvis branch runs only when itemSubGroup is null. In that case the key is written
        // with a null value, so the map always holds all 28 keys.
        model.itemSubGroup?.let {getObjectRef->
            val subGroup = CBItemSubGroup()
            dict["itemSubGroup"] = subGroup.getHashMapFromObject(getObjectRef)
        } ?: dict.put("itemSubGroup" , null)

        // Each element is converted to its own map. An empty list yields an empty ArrayList, while
        // a null list yields a null entry.
        model.associatedItemList?.let { getObjectRef ->
            val assginItemArray = ArrayList<Any?>()
            getObjectRef.forEach {
                val dictionary = CBCartAssociatedItem().getHashMapFromObject(it)
                assginItemArray.add(dictionary)
            }
            dict["associatedItemList"] = assginItemArray
        } ?: dict.put("associatedItemList" , null)

        // Same conversion as associatedItemList, applied through CBCartModAssociation.
        model.modifierList?.let { getObjectRef ->
            val associatorArray = ArrayList<Any?>()
            getObjectRef.forEach {
                val dictionary = CBCartModAssociation().getHashMapFromObject(it)
                associatorArray.add(dictionary)
            }
            dict["modifierList"] = associatorArray
        } ?: dict.put("modifierList" , null)



        // Nested objects appear only as maps or lists of maps, matching what
        // getObjectFromDictonary expects to read back.
        return dict
    }


}
