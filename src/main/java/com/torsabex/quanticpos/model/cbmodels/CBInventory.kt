/*
 * Holds one inventory record as mutable fields and converts it to and from a string-keyed map.
 * getObjectFromDictonary overwrites fields of the instance it is called on and returns that same
 * instance. getHashMapFromObject writes a given model back out under the same twelve key names.
 * Fields start from the constructor defaults, so a map that omits a key keeps that default.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

class CBInventory(

    var commChannel: String = MPLocationManager.commChannel,

    var isPurged: Int = 0,

    var createdBy: String = "",
    var dateCreated: Double? = 0.0,

    var docType: String = CBModelObjects.CB_DocType_Inventory,
    var locationID: String? = null,
    var inventoryID: String? = null,
    var dateModified: Double? = null,

    var qtyInHand: Double? = null,
    var minRatio: Double? = null,
    var qtySold: Double? = null,
    var totalQty: Double? = null
) {
    /** isPurged under the name the inventory view uses. */
    var purged: Int
        /**
         * The JVM setter for isPurged is already named setPurged, so both accessors here get
         * explicit JVM names to avoid a signature clash; both read and write the same isPurged
         * value.
         */
        @JvmName("purgedValue") get() = isPurged
        @JvmName("setPurgedValue") set(value) { isPurged = value }


    /**
     * A key that is missing, null, of the wrong type for a String field, or that the conversion
     * helper turns into null leaves the field unchanged. For example, {"createdBy": 42} keeps
     * createdBy as "".
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBInventory {
        dict["isPurged"].fromAnyToInt()?.let { isPurged = it }
        dict["createdBy"]?.let {
            val newValue = if (it is String) it else null
            newValue?.let { v -> createdBy = v }
        }
        dict["commChannel"]?.let {
            val newValue = if (it is String) it else null
            newValue?.let { v -> commChannel = v }
        }
        dict["dateCreated"].fromAnyToDouble()?.let { dateCreated = it }
        dict["dateModified"].fromAnyToDouble()?.let { dateModified = it }

        dict["qtyInHand"].fromAnyToDouble()?.let {
            qtyInHand = it
        }
        dict["minRatio"].fromAnyToDouble()?.let {
            minRatio = it
        }
        dict["qtySold"].fromAnyToDouble()?.let {
            qtySold = it
        }

        dict["docType"]?.let {
            val newValue = if (it is String) it else null
            newValue?.let { v -> docType = v }
        }

        dict["locationID"]?.let {
            val newValue = if (it is String) it else null
            newValue?.let { v -> locationID = v }
        }
        dict["inventoryID"]?.let {
            val newValue = if (it is String) it else null
            newValue?.let { v -> inventoryID = v }
        }
        dict["totalQty"].fromAnyToDouble()?.let {
            totalQty = it
        }
        return this
    }

    fun getHashMapFromObject(model: CBInventory): HashMap<String, Any?> {
        var values = HashMap<String, Any?>()
        // Reads from the model argument, not from this. Null fields are stored as null entries
        // rather than left out. The keys match those read in getObjectFromDictonary, so a round
        // trip covers every field.
        values["isPurged"] = model.isPurged
        values["createdBy"] = model.createdBy
        values["dateCreated"] = model.dateCreated
        values["docType"] = model.docType
        values["inventoryID"] = model.inventoryID
        values["locationID"] = model.locationID
        values["dateModified"] = model.dateModified
        values["qtyInHand"] = model.qtyInHand
        values["minRatio"] = model.minRatio
        values["qtySold"] = model.qtySold
        values["commChannel"] = model.commChannel
        values["totalQty"] = model.totalQty
        return values
    }

}
