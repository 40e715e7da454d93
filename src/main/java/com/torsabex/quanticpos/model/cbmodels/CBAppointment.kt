/*
 * Converts an appointment record between a mutable data class and a string-keyed map.
 * getObjectFromDictonary copies the keys it recognises onto the receiver, and getHashMapFromObject
 * builds a new HashMap from the model it is given. Numeric fields pass through fromAnyToInt and
 * fromAnyToDouble; string fields use safe casts. commChannel takes its default from
 * MPLocationManager each time an instance is constructed, and it is neither read from nor written
 * to the map.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

data class CBAppointment (
        var appointmentID : String = "",
        var customerID : String = "",
        var employeeID : String = "",
        var status : Int = 0,
        var startDate: Double? = 0.0,
        var endDate: Double? = 0.0,
        var docType : String = CBModelObjects.CB_DocType_CE_Appointment,
        var commChannel: String = MPLocationManager.commChannel,
        var isPurged: Int = 0,
        var locationID: String = "",
        var notes: String = "",
        var sourceID: String = ""
) {

    /**
     * Mutates and returns the receiver, so the nullable return type never yields null here. Each
     * key overwrites its field only when the cast or conversion gives a non-null value, so a
     * missing or wrongly typed key keeps the current or default value; for example, a map without
     * "status" leaves status at 0.
     */
    fun getObjectFromDictonary(dict : Map<String,Any?>): CBAppointment? {
        (dict["appointmentID"] as? String)?.apply  {
            this@CBAppointment.appointmentID = this
        }
        (dict["customerID"] as? String)?.apply  {
            this@CBAppointment.customerID = this
        }
        (dict["employeeID"] as? String)?.apply  {
            this@CBAppointment.employeeID = this
        }
        (fromAnyToInt(dict["status"]))?.apply  {
            this@CBAppointment.status = this
        }
        (fromAnyToDouble(dict["startDate"]))?.apply  {
            this@CBAppointment.startDate = this
        }
        (fromAnyToDouble(dict["endDate"]))?.apply  {
            this@CBAppointment.endDate = this
        }
        (dict["docType"] as? String)?.apply  {
            this@CBAppointment.docType = this
        }
        (fromAnyToInt(dict["isPurged"]))?.apply  {
            this@CBAppointment.isPurged = this
        }
        (dict["locationID"] as? String)?.apply  {
            this@CBAppointment.locationID = this
        }
        (dict["notes"] as? String)?.apply  {
            this@CBAppointment.notes = this
        }
        (dict["sourceID"] as? String)?.apply  {
            this@CBAppointment.sourceID = this
        }
        return this
    }

    /**
     * Reads from model, not from the receiver. Its keys match those read by
     * getObjectFromDictonary, so a round trip restores every field except commChannel.
     */
    fun getHashMapFromObject(model: CBAppointment): HashMap<String, Any?> {
        val dict = hashMapOf<String, Any?>()
        dict["appointmentID"] = model.appointmentID
        dict["customerID"] = model.customerID
        dict["employeeID"] = model.employeeID
        dict["status"] = model.status
        dict["startDate"] = model.startDate
        dict["endDate"] = model.endDate
        dict["docType"] = model.docType
        dict["isPurged"] = model.isPurged
        dict["locationID"] = model.locationID
        dict["notes"] = model.notes
        dict["sourceID"] = model.sourceID
        return dict
    }
}
