package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * A predefined gratuity document (docType "predefinedGratuity").
 */
data class CBPredefinedGratuity(
    var gratuityID: String = "",
    var name: String? = null,
    var gratuityType: String? = null,
    var value: Double? = 0.0,
    var locationID: String = "",
    var docType: String = CBModelObjects.CB_DocType_Predefined_Gratuity
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    /** The label shown for the gratuity: name, also read from a "gratuityLabel" key. */
    var gratuityLabel: String
        get() = name ?: ""
        set(value) { name = value }

    fun getObjectFromDictonary(dict: Map<String, Any?>): CBPredefinedGratuity {
        (dict["gratuityID"] as? String)?.let { gratuityID = it }
        (dict["name"] as? String)?.let { name = it }
        (dict["gratuityLabel"] as? String)?.let { name = it }
        (dict["gratuityType"] as? String)?.let { gratuityType = it }
        fromAnyToDouble(dict["value"])?.let { value = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["docType"] as? String)?.let { docType = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBPredefinedGratuity): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["gratuityID"] = model.gratuityID
        dict["name"] = model.name
        dict["gratuityType"] = model.gratuityType
        dict["value"] = model.value
        dict["locationID"] = model.locationID
        dict["docType"] = model.docType
        return dict
    }
}
