package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt

/**
 * An extra field of a user-defined payment method.
 */
data class CBUserDefinedExtraFields(
    var displayLabel: String? = null,
    var dataType: String? = null,
    @get:JvmName("getIsRequired") var isRequired: Int? = 0,
    var value: String = ""
) {
    /** The value of isRequired, 0 when it is unset. */
    fun isRequired(): Int = isRequired ?: 0

    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBUserDefinedExtraFields {
        (dict["displayLabel"] as? String)?.let { displayLabel = it }
        (dict["dataType"] as? String)?.let { dataType = it }
        fromAnyToInt(dict["isRequired"])?.let { isRequired = it }
        (dict["value"] as? String)?.let { value = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBUserDefinedExtraFields): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["displayLabel"] = model.displayLabel
        dict["dataType"] = model.dataType
        dict["isRequired"] = model.isRequired
        dict["value"] = model.value
        return dict
    }
}
