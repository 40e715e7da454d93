/*
 * Converts an item modifier between a string-keyed map and this data class, in both directions.
 * getObjectFromDictonary fills the receiver and returns it, while getHashMapFromObject reads only
 * its argument, so a blank instance serves as the converter. Modifiers hold CBKDSItemPrePost lists
 * that hold modifiers again, so both directions recurse through the two classes.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt

data class CBKDSItemModifier(
    var name: String? = null,
    var modID: String? = null,
    var groupName: String? = null,
    var groupID: String? = null,
    var quantity: Double? = null,
    var dateAdded: Double? = null,
    var groupSorting: Int? = null,
    var modPPList: ArrayList<CBKDSItemPrePost>? = null,
    var kdsList: ArrayList<String>? = null
) {
    fun getObjectFromDictonary(dict: Map<String, Any>): CBKDSItemModifier {
        // A missing key or a value of another type sets each of these four strings to null,
        // overwriting any earlier value.
        this.name = dict["name"] as? String
        this.modID = dict["modID"] as? String
        this.groupName = dict["groupName"] as? String
        this.groupID = dict["groupID"] as? String

        // The numeric fields change only when the helper returns a value; otherwise the receiver
        // keeps its old number.
        fromAnyToDouble(dict["quantity"])?.let {
            this.quantity = it
        }

        fromAnyToDouble(dict["dateAdded"])?.let {
            this.dateAdded = it
        }

        fromAnyToInt(dict["groupSorting"])?.let {
            this.groupSorting = it
        }

        (dict["modPPList"] as? ArrayList<*>)?.let {
            // The list is replaced only when the value is an ArrayList; each element must be a map
            // and is parsed by a fresh CBKDSItemPrePost.
            this.modPPList = ArrayList()
            for (dictItem in it) {
                this.modPPList?.add(CBKDSItemPrePost().getObjectFromDictonary(dictItem as Map<String, Any>))
            }
        }

        (dict["kdsList"] as? ArrayList<String>)?.let {
            this.kdsList = ArrayList()
            for (str in it) {
                this.kdsList?.add(str)
            }
        }

        return this
    }

    fun getHashMapFromObject(model: CBKDSItemModifier): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["name"] = model.name
        dict["modID"] = model.modID
        dict["groupName"] = model.groupName
        dict["groupID"] = model.groupID
        dict["quantity"] = model.quantity
        dict["dateAdded"] = model.dateAdded
        dict["groupSorting"] = model.groupSorting

        // A null modPPList is written as null, but an empty one is written as an empty list.
        if (model.modPPList != null) {
            val modPPListHashList = ArrayList<HashMap<String, Any?>>()
            for (modPP in model.modPPList!!) {
                modPPListHashList.add(CBKDSItemPrePost().getHashMapFromObject(modPP))
            }
            dict["modPPList"] = modPPListHashList
        } else {
            dict["modPPList"] = null
        }

        // An empty kdsList is written as null, so a round trip turns an empty list into a null
        // field.
        if (!model.kdsList.isNullOrEmpty()) {
            val kdsListHashList = ArrayList<String>()
            for (kds in model.kdsList!!) {
                kdsListHashList.add(kds)
            }
            dict["kdsList"] = kdsListHashList
        } else {
            dict["kdsList"] = null
        }
        return dict
    }
}
