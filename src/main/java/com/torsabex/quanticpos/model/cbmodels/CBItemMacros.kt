/*
 * Holds a key, name, quantity and unit, copied in from a string-keyed map and back out under the
 * same four keys.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

data class CBItemMacros(
    var key: String = "",
    var name: String = "",

    var quantity: Double? = null,
    var unit: String? = null
) {


    /**
     * Updates this instance and returns it. A non-String value for key, name or unit is skipped,
     * so {"name": 5} keeps name as "".
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBItemMacros {
        dict["key"]?.let {
            val newValue = if (it is String) it else null
            newValue?.let { v -> key = v }
        }

        dict["name"]?.let {
            val newValue = if (it is String) it else null
            newValue?.let { v -> name = v }
        }

        dict["quantity"].fromAnyToDouble()?.let {
            quantity = it
        }

        dict["unit"]?.let {
            val newValue = if (it is String) it else null
            newValue?.let { v -> unit = v }
        }

        return this
    }

    /**
     * Builds the map from the model argument, and a null quantity or unit is stored as a null
     * entry.
     */
    fun getHashMapFromObject(model: CBItemMacros): HashMap<String, Any?> {
        var values = HashMap<String, Any?>()
        values["key"] = model.key
        values["name"] = model.name
        values["quantity"] = model.quantity
        values["unit"] = model.unit

        return values
    }

}
