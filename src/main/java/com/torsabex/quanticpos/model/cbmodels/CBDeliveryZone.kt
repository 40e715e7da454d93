/*
 * Holds a delivery zone and converts it to and from a string-keyed map. The reader mutates and
 * returns the receiver, while the writer reads only its model argument. Both directions use the
 * same six keys.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

data class CBDeliveryZone(
    var name: String? = null,
    var radius: Double? = 0.0,
    var zoneID: String? = null,
    var valueType: String? = null,
    var value: Double? = 0.0,
    var zipCodes: ArrayList<String>? = null
) {
    fun getObjectFromDictionary(dict: Map<String, Any>): CBDeliveryZone {

        (dict["name"] as? String)?.let {
            name = it
        }

        dict["radius"].fromAnyToDouble()?.let {
            radius = it
        }

        dict["value"].fromAnyToDouble()?.let {
            value = it
        }

        (dict["valueType"] as? String)?.let {
            valueType = it
        }

        (dict["zoneID"] as? String)?.let {
            zoneID = it
        }

        (dict["zipCodes"] as? ArrayList<String>)?.let {
            zipCodes = it
        }

        return this
    }

    fun getHashMapFromObject(model: CBDeliveryZone): HashMap<String, Any?> {

        val map = HashMap<String, Any?>()
        map["name"] = model.name
        map["radius"] = model.radius
        map["value"] = model.value
        map["valueType"] = model.valueType
        map["zipCodes"] = model.zipCodes
        map["zoneID"] = model.zoneID

        return map
    }
}
