package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * A predefined reason document (docType "predefinedReason"): void, comp, discount, tax exempt, pay in/out and refund reasons.
 */
data class CBPredefinedReason(
    var reasonID: String = "",
    var reason: String = "",
    var reasonType: String = "",
    var status: Int = 1,
    var locationID: String = "",
    var commChannel: String = MPLocationManager.commChannel,
    var docType: String = CBModelObjects.CB_DocType_PredefinedReason,
    var isPurged: Int = 0,
    var dateCreated: Double? = 0.0,
    var bgColor: String = "",
    var fontColor: String = ""
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBPredefinedReason {
        (dict["reasonID"] as? String)?.let { reasonID = it }
        (dict["reason"] as? String)?.let { reason = it }
        (dict["reasonType"] as? String)?.let { reasonType = it }
        fromAnyToInt(dict["status"])?.let { status = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["commChannel"] as? String)?.let { commChannel = it }
        (dict["docType"] as? String)?.let { docType = it }
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
        (dict["bgColor"] as? String)?.let { bgColor = it }
        (dict["fontColor"] as? String)?.let { fontColor = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBPredefinedReason): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["reasonID"] = model.reasonID
        dict["reason"] = model.reason
        dict["reasonType"] = model.reasonType
        dict["status"] = model.status
        dict["locationID"] = model.locationID
        dict["commChannel"] = model.commChannel
        dict["docType"] = model.docType
        dict["isPurged"] = model.isPurged
        dict["dateCreated"] = model.dateCreated
        dict["bgColor"] = model.bgColor
        dict["fontColor"] = model.fontColor
        return dict
    }
}
