/*
 * Holds an event type record and converts it to and from a loosely typed map. Reading changes the
 * receiving object in place and returns that same instance. Writing builds a new HashMap from
 * whichever model is passed in.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

data class CBEventType (
        var commChannel: String = MPLocationManager.commChannel,
        var  isPurged: Int = 0,
        var createdBy: String = "",
        var dateCreated: Double? = 0.0,
        var docType: String = CBModelObjects.CB_DocType_Event_Type,
        var eventTypeID: String = "",
        var name : String = "",
        var type : String = ""
){
    //get objects from dictonary
    fun getObjectFromDictonary(dict: Map<String, Any?> ): CBEventType{
        // et is this, not a copy, so the caller's object is changed and returned.
        var et = this
        // A field is overwritten only when its key converts to a non-null value; otherwise it
        // keeps its current value, such as 0 on a fresh instance.
        dict["isPurged"].fromAnyToInt()?.let { newValue -> et.isPurged = newValue }
        (dict["createdBy"] as? String)?.let { newValue -> et.createdBy = newValue }
        // dateCreated is nullable, but this path never sets it to null.
        dict["dateCreated"].fromAnyToDouble()?.let { newValue -> et.dateCreated = newValue }
        (dict["docType"] as? String)?.let { newValue -> et.docType = newValue }
        (dict["eventTypeID"] as? String)?.let { newValue -> et.eventTypeID = newValue }
        (dict["name"] as? String)?.let { newValue -> et.name = newValue }
        (dict["type"] as? String)?.let { newValue -> et.type = newValue }
        return et
    }
    //gets hashmap from object
    fun getHashMapFromObject(model: CBEventType): HashMap<String, Any?> {
        // This reads from the model parameter, not this; commChannel gets no key.
        var et = HashMap<String, Any?>()
        et["isPurged"] = model.isPurged
        et["createdBy"] = model.createdBy
        // The map may hold null here.
        et["dateCreated"] = model.dateCreated
        et["docType"] = model.docType
        et["eventTypeID"] = model.eventTypeID
        et["name"] = model.name
        et["type"] = model.type
        return et
    }
}
