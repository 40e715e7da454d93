/*
 * Converts a custom field option between a string-keyed dictionary and a data object, in both
 * directions. getObjectFromDictionary fills the receiver in place and returns it, so it can be
 * chained after the constructor. getHashMapFromObject builds a fresh map from whichever instance
 * is passed in, not from the receiver.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt

data class CBCustomFieldOptions(
    var optionID: String? = null,
    var displayName: String? = null,
    var value: String? = null,
    var sortingOrder: Int? = null,
    var uniqueID: String? = null
) {
    /**
     * A key that is missing or holds another type leaves the field at its current value rather
     * than clearing it.
     */
    fun getObjectFromDictionary(dict: Map<String, Any>): CBCustomFieldOptions {

        (dict["optionID"] as? String)?.let {
            optionID = it
        }

        (dict["displayName"] as? String)?.let {
            displayName = it
        }

        (dict["value"] as? String)?.let {
            value = it
        }

        (dict["uniqueID"] as? String)?.let {
            uniqueID = it
        }

        dict["sortingOrder"].fromAnyToInt()?.let {
            sortingOrder = it
        }

        return this
    }

    fun getHashMapFromObject(model: CBCustomFieldOptions): HashMap<String, Any?> {

        val map = HashMap<String, Any?>()
        map["optionID"] = model.optionID
        map["displayName"] = model.displayName
        map["value"] = model.value
        map["sortingOrder"] = model.sortingOrder
        map["uniqueID"] = model.uniqueID

        return map
    }
}
