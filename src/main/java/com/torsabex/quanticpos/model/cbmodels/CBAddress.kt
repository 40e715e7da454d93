package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * An address document (docType "address").
 */
data class CBAddress(
    var addressID: String = "",
    var type: String? = null,
    var address1: String = "",
    var address2: String = "",
    var city: String = "",
    var state: String = "",
    var zip: String = "",
    var zipCode: String? = null,
    var country: String? = null,
    var landMark: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var isDefault: Int? = 0,
    var status: Int = 1,
    var locationID: String = "",
    var commChannel: String = MPLocationManager.commChannel,
    var docType: String = CBModelObjects.CB_DoctType_Address,
    var isPurged: Int = 0,
    var createdBy: String? = null,
    var dateCreated: Double? = 0.0
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBAddress {
        (dict["addressID"] as? String)?.let { addressID = it }
        (dict["type"] as? String)?.let { type = it }
        (dict["address1"] as? String)?.let { address1 = it }
        (dict["address2"] as? String)?.let { address2 = it }
        (dict["city"] as? String)?.let { city = it }
        (dict["state"] as? String)?.let { state = it }
        (dict["zip"] as? String)?.let { zip = it }
        (dict["zipCode"] as? String)?.let { zipCode = it }
        (dict["country"] as? String)?.let { country = it }
        (dict["landMark"] as? String)?.let { landMark = it }
        (dict["latitude"] as? String)?.let { latitude = it }
        (dict["longitude"] as? String)?.let { longitude = it }
        fromAnyToInt(dict["isDefault"])?.let { isDefault = it }
        fromAnyToInt(dict["status"])?.let { status = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["commChannel"] as? String)?.let { commChannel = it }
        (dict["docType"] as? String)?.let { docType = it }
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        (dict["createdBy"] as? String)?.let { createdBy = it }
        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBAddress): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["addressID"] = model.addressID
        dict["type"] = model.type
        dict["address1"] = model.address1
        dict["address2"] = model.address2
        dict["city"] = model.city
        dict["state"] = model.state
        dict["zip"] = model.zip
        dict["zipCode"] = model.zipCode
        dict["country"] = model.country
        dict["landMark"] = model.landMark
        dict["latitude"] = model.latitude
        dict["longitude"] = model.longitude
        dict["isDefault"] = model.isDefault
        dict["status"] = model.status
        dict["locationID"] = model.locationID
        dict["commChannel"] = model.commChannel
        dict["docType"] = model.docType
        dict["isPurged"] = model.isPurged
        dict["createdBy"] = model.createdBy
        dict["dateCreated"] = model.dateCreated
        return dict
    }
}
