/*
 * Holds a predefined option document and converts it to and from a string-keyed map.
 * getObjectFromDictonary updates the receiver from matching keys and returns it.
 * getHashMapFromObject builds a map from its argument alone.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

class CBPredefinedOption(
    var commChannel: String = MPLocationManager.commChannel,
    var isPurged: Int = 0,
    var dateCreated: Double? = 0.0,
    var docType: String = CBModelObjects.CB_DocType_PredefinedOption,
    var locationID: String = "",
    var predefinedOptionID: String = "",
    var type: String? = null,
    var name: String? = null,
    var status: Int = 1
) {


    /**
     * Keys that are missing, null or of another type leave the field untouched. So type and name
     * stay null unless the map supplies strings.
     */
    fun getObjectFromDictonary(dict: Map<String,Any>): CBPredefinedOption {


        dict["isPurged"].fromAnyToInt()?.let {
            isPurged = it
        }

        dict["dateCreated"].fromAnyToDouble()?.let {
            dateCreated = it
        }
        (dict["docType"] as? String)?.let { docType = it }
        (dict["commChannel"] as? String)?.let { commChannel = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["predefinedOptionID"] as? String)?.let { predefinedOptionID = it }
        (dict["type"] as? String)?.let { type = it }
        (dict["name"] as? String)?.let { name = it }
        dict["status"].fromAnyToInt()?.let {
            status = it
        }

        return this
    }

    fun getHashMapFromObject(model: CBPredefinedOption): HashMap<String, Any?> {
        val returnDict: HashMap<String,Any?> = hashMapOf()

        returnDict["isPurged"] = model.isPurged
        returnDict["dateCreated"] = model.dateCreated
        returnDict["docType"] = model.docType
        returnDict["locationID"] = model.locationID
        returnDict["predefinedOptionID"] = model.predefinedOptionID
        returnDict["status"] = model.status
        returnDict["commChannel"] = model.commChannel
        // Type and name are written even when null. Reading such a map back keeps the receiver's
        // current values for them rather than clearing them.
        returnDict["type"] = model.type
        returnDict["name"] = model.name

        return returnDict
    }
}
