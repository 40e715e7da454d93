/*
 * Holds one reservation record and converts it to and from a map with string keys.
 * getObjectFromDictionary fills the fields of the instance it is called on and returns that same
 * instance. getHashMapFromObject reads a model passed as an argument and returns a new map. Both
 * methods use the same 26 key names, one per constructor field, so a map built by one can be read
 * back by the other.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * Every field has a default, so an empty reservation can be built first and filled in later.
 * commChannel takes its default from MPLocationManager.commChannel at the moment the object is
 * built. docType defaults to the reservation document type constant.
 */
data class CBReservation(
    var reservationID: String = "",
    var dateCreated: Double = 0.0,
    var createdBy: String = "",
    var dateModified: Double = 0.0,
    var modifiedBy: String = "",
    var customerID: String? = null,
    var custName: String? = null,
    var custPhoneNum: String? = null,
    var guestCount: Int? = null,
    var isNotified: Int? = null,
    var serviceAreaID: String = "",
    var saName: String = "",
    var tableNumber: String = "",
    var tableLayoutID: String = "",
    var reservDate: Double = 0.0,
    var eventName: String? = null,
    var desc: String? = null,
    var commChannel: String = MPLocationManager.commChannel,
    var locationID: String = "",
    var docType: String = CBModelObjects.CB_DocType_Reservation,
    var currentState: String = "",
    var eventID: String? = null,
    var isPurged: Int = 0,
    var quotedTime: Int? = 0,
    var reservationHoldTime: Int? = null,
    var numOfReminderSent: Int? = null
) {

/**
 * Changes this instance in place. A key that is missing, null or of the wrong type leaves the
 * field's current value as it was, so a null in the map never clears a field. For example, given
 * {"tableNumber": 5, "guestCount": null}, tableNumber stays "" because 5 is not a String, and
 * guestCount keeps its earlier value.
 */
fun getObjectFromDictionary(dict: Map<String, Any?>): CBReservation {

    (dict["reservationID"] as? String)?.let {
        this.reservationID = it
    }
    // Numeric fields go through fromAnyToDouble or fromAnyToInt instead of a direct cast. When the
    // helper returns null, the field is left unchanged.
    fromAnyToDouble(dict["dateCreated"])?.let {
        this.dateCreated = it
    }
    (dict["createdBy"] as? String)?.let {
        this.createdBy = it
    }
    (dict["modifiedBy"] as? String)?.let {
        this.modifiedBy = it
    }
    (dict["customerID"] as? String)?.let {
        this.customerID = it
    }
    (dict["custName"] as? String)?.let {
        this.custName = it
    }
    (dict["custPhoneNum"] as? String)?.let {
        this.custPhoneNum = it
    }
    (dict["serviceAreaID"] as? String)?.let {
        this.serviceAreaID = it
    }
    (dict["saName"] as? String)?.let {
        this.saName = it
    }
    (dict["tableNumber"] as? String)?.let {
        this.tableNumber = it
    }
    (dict["tableLayoutID"] as? String)?.let {
        this.tableLayoutID = it
    }
    (dict["eventName"] as? String)?.let {
        this.eventName = it
    }
    (dict["desc"] as? String)?.let {
        this.desc = it
    }
    (dict["commChannel"] as? String)?.let {
        this.commChannel = it
    }
    (dict["locationID"] as? String)?.let {
        this.locationID = it
    }
    (dict["docType"] as? String)?.let {
        this.docType = it
    }
    (dict["currentState"] as? String)?.let {
        this.currentState = it
    }
    (dict["eventID"] as? String)?.let {
        this.eventID = it
    }
    fromAnyToDouble(dict["dateModified"])?.let {
        this.dateModified = it
    }
    fromAnyToInt(dict["guestCount"])?.let {
        this.guestCount = it
    }
    fromAnyToInt(dict["isNotified"])?.let {
        this.isNotified = it
    }
    fromAnyToInt(dict["isPurged"])?.let {
        this.isPurged = it
    }
    fromAnyToInt(dict["quotedTime"])?.let {
        this.quotedTime = it
    }
    fromAnyToInt(dict["reservationHoldTime"])?.let {
        this.reservationHoldTime = it
    }
    fromAnyToDouble(dict["reservDate"])?.let {
        this.reservDate = it
    }
    fromAnyToInt(dict["numOfReminderSent"])?.let {
        this.numOfReminderSent = it
    }
    // Returns the same instance, so the calls can be chained, as in
    // CBReservation().getObjectFromDictionary(dict).
    return this
}

/**
 * Reads only from model and never from this, so any instance can be used to make the call. Every
 * key is always written. Nullable fields that are unset go in as null entries, not as missing
 * keys.
 */
fun getHashMapFromObject(model:CBReservation):HashMap<String, Any?>{
    val returnHash = HashMap<String, Any?>()
    returnHash["reservationID"] = model.reservationID
    returnHash["dateCreated"] = model.dateCreated
    returnHash["createdBy"] = model.createdBy
    returnHash["dateModified"] = model.dateModified
    returnHash["modifiedBy"] = model.modifiedBy
    returnHash["customerID"] = model.customerID
    returnHash["custName"] = model.custName
    returnHash["custPhoneNum"] = model.custPhoneNum
    returnHash["guestCount"] = model.guestCount
    returnHash["isNotified"] = model.isNotified
    returnHash["serviceAreaID"] = model.serviceAreaID
    returnHash["saName"] = model.saName
    returnHash["tableNumber"] = model.tableNumber
    returnHash["tableLayoutID"] = model.tableLayoutID
    returnHash["reservDate"] = model.reservDate
    returnHash["eventName"] = model.eventName
    returnHash["desc"] = model.desc
    returnHash["commChannel"] = model.commChannel
    returnHash["locationID"] = model.locationID
    returnHash["docType"] = model.docType
    returnHash["currentState"] = model.currentState
    returnHash["eventID"] = model.eventID
    returnHash["isPurged"] = model.isPurged
    // quotedTime defaults to 0 instead of null. It is null here only if it was set to null after
    // the object was built.
    returnHash["quotedTime"] = model.quotedTime
    returnHash["reservationHoldTime"] = model.reservationHoldTime
    returnHash["numOfReminderSent"] = model.numOfReminderSent
    return returnHash
}

}
