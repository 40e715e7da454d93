/*
 * Copies car color, make and model between a string-keyed map and this object, using the same key
 * names in both directions.
 */
package com.torsabex.quanticpos.model.cbmodels

import java.util.HashMap

data class CBOrderDeliveryInfo(
    var carColor: String? = null,
    var carMake:  String? = null,
    var carModel: String? = null
) {
    fun getObjectFromDictionary(dict: Map<String, Any>) : CBOrderDeliveryInfo {
        if (dict["carColor"] is String) carColor  = dict["carColor"] as String
        if (dict["carMake"] is String) carMake  = dict["carMake"] as String
        if (dict["carModel"] is String) carModel  = dict["carModel"] as String
        return this
    }
    /**
     * Null properties still produce entries, so each of the three keys always appears in the
     * result.
     */
    fun getHashMapFromObject(model: CBOrderDeliveryInfo): HashMap<String, Any?> {
        val map: HashMap<String, Any?> = HashMap()
        map["carColor"] = model.carColor
        map["carMake"] = model.carMake
        map["carModel"] = model.carModel
        return map
    }
}
