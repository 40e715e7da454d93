/*
 * Maps an order's customer note to and from a string-keyed map. The three integer flags are read
 * through fromAnyToInt, and the three text fields are copied only after a type check.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt
import java.util.HashMap

data class CBOrderCustomerNote(
    var isLookup: Int? = null,
    var isForPrint: Int? = null,
    var addToOrder: Int? = null,
    var description: String = "",
    var noteID: String = "",
    var title: String = ""
) {
    /**
     * Mutates and returns this. A flag whose helper result is null, or a text key whose value is
     * not a String, keeps its previous value, so the defaults survive.
     */
    fun getObjectFromDictonary(dict: Map<String, Any>) : CBOrderCustomerNote {
        dict["isLookup"].fromAnyToInt()?.let { isLookup = it }
        dict["isForPrint"].fromAnyToInt()?.let { isForPrint = it }
        dict["addToOrder"].fromAnyToInt()?.let { addToOrder = it }
        if (dict["description"] is String) description = dict["description"] as String
        if (dict["noteID"] is String) noteID = dict["noteID"] as String
        if (dict["title"] is String) title = dict["title"] as String
        return this
    }
    /**
     * Reads from the argument, not the receiver. Null flags are stored as null entries, so all six
     * keys are always present.
     */
    fun getHashMapFromObject(model: CBOrderCustomerNote): HashMap<String, Any?> {
        val map: HashMap<String, Any?> = HashMap()
        map["isLookup"] = model.isLookup
        map["isForPrint"] = model.isForPrint
        map["addToOrder"] = model.addToOrder
        map["description"] = model.description
        map["noteID"] = model.noteID
        map["title"] = model. title
        return map
    }
}
