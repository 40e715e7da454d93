package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt

/**
 * An option of a configuration value.
 */
data class CBConfigOptions(
    var name: String? = null,
    var value: String = "",
    var sortingOrder: Int? = 0
) {
    /** The option's display text (its name). */
    val key: String?
        get() = name

    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBConfigOptions {
        (dict["name"] as? String)?.let { name = it }
        (dict["value"] as? String)?.let { value = it }
        fromAnyToInt(dict["sortingOrder"])?.let { sortingOrder = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBConfigOptions): HashMap<String, Any> {
        val dict = HashMap<String, Any>()
        (model.name)?.let { dict["name"] = it }
        (model.value)?.let { dict["value"] = it }
        (model.sortingOrder)?.let { dict["sortingOrder"] = it }
        return dict
    }
}
