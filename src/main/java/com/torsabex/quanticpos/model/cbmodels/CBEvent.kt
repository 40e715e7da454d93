/*
 * Converts event records between this mutable data class and untyped string-keyed maps.
 * getObjectFromDictonary copies recognised entries from a map into the receiver.
 * getHashMapFromObject writes all sixteen properties of a given event back out under the same
 * keys, so a map built by one can be read by the other. Constructor defaults cover any key a map
 * lacks, and the default commChannel is read from MPLocationManager each time an instance is
 * built.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

data class CBEvent(
        var commChannel : String = MPLocationManager.commChannel,
        var isPurged : Int = 0,
        var createdBy : String = "",
        var dateCreated : Double? = 0.0,
        var dateModified : Double? = 0.0,
        var docType : String = CBModelObjects.CB_DocType_Event,
        var employeeIDList : ArrayList<String>? = null,
        var eventID : String = "",
        var locationID : String = "",
        var modifiedBy : String = "",
        var name : String = "",
        var ruleIDList : ArrayList<String> = ArrayList(),
        var serviceAreaList : ArrayList<String>? = null,
        var status : Int = 1,
        var terminalList : ArrayList<String>? = null,
        var childLocationList : ArrayList<String>? = null,
) {

    /**
     * Updates and returns this same instance rather than a new one. A property changes only when
     * its key is present and the value converts to the property's type. For example, a map holding
     * just "name" to "Lunch" changes name and leaves status at 1 and every other field as it was.
     */
    fun getObjectFromDictonary(dict : Map<String, Any?>) : CBEvent {
        this.apply {
            // When the converter returns null, as it does for a missing key here, let is skipped
            // and the current value stays.
            fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
            (dict["createdBy"] as? String)?.let { createdBy = it }
            fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
            (dict["docType"] as? String)?.let { docType = it }
            fromAnyToDouble(dict["dateModified"])?.let { dateModified = it }
            (dict["employeeIDList"] as? ArrayList<String>)?.let { employeeIDList = it }
            (dict["eventID"] as? String)?.let { eventID = it }
            (dict["locationID"] as? String)?.let { locationID = it }
            (dict["modifiedBy"] as? String)?.let { modifiedBy = it }
            (dict["name"] as? String)?.let { name = it }
            (dict["ruleIDList"] as? ArrayList<String>)?.let { ruleIDList = it }
            (dict["serviceAreaList"] as? ArrayList<String>)?.let { serviceAreaList = it }
            fromAnyToInt(dict["status"])?.let { status = it }
            (dict["terminalList"] as? ArrayList<String>)?.let { terminalList = it }
            (dict["childLocationList"] as? ArrayList<String>)?.let { childLocationList = it }
            (dict["commChannel"] as? String)?.let { commChannel = it }
        }
        return this
    }

    /**
     * Reads from the model argument, not the receiver. Null properties such as an unset
     * employeeIDList are still written as keys with null values, so the map always holds all
     * sixteen keys.
     */
    fun getHashMapFromObject(model : CBEvent) : HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        model.let { thisModel ->

            dict["isPurged"] = thisModel.isPurged
            dict["createdBy"] = thisModel.createdBy
            dict["dateCreated"] = thisModel.dateCreated
            dict["docType"] = thisModel.docType
            dict["dateModified"] = thisModel.dateModified
            dict["employeeIDList"] = thisModel.employeeIDList
            dict["eventID"] = thisModel.eventID
            dict["locationID"] = thisModel.locationID
            dict["modifiedBy"] = thisModel.modifiedBy
            dict["name"] = thisModel.name
            dict["ruleIDList"] = thisModel.ruleIDList
            dict["serviceAreaList"] = thisModel.serviceAreaList
            dict["status"] = thisModel.status
            dict["terminalList"] = thisModel.terminalList
            dict["childLocationList"] = thisModel.childLocationList
            dict["commChannel"] = thisModel.commChannel

        }
        return dict
    }

}
