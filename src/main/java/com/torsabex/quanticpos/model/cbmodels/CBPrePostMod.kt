package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt

/**
 * A pre/post modifier option (such as "No", "Extra", "Half") of a modifier.
 */
data class CBPrePostMod(
    var prePostID: String = "",
    var name: String = "",
    var posName: String? = null,
    var color: String? = null,
    var multiFactor: Double? = null,
    var price: Double? = null,
    var isTopping: Int? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBPrePostMod {
        (dict["prePostID"] as? String)?.let { prePostID = it }
        (dict["name"] as? String)?.let { name = it }
        (dict["posName"] as? String)?.let { posName = it }
        (dict["color"] as? String)?.let { color = it }
        fromAnyToDouble(dict["multiFactor"])?.let { multiFactor = it }
        fromAnyToDouble(dict["price"])?.let { price = it }
        fromAnyToInt(dict["isTopping"])?.let { isTopping = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBPrePostMod): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["prePostID"] = model.prePostID
        dict["name"] = model.name
        dict["posName"] = model.posName
        dict["color"] = model.color
        dict["multiFactor"] = model.multiFactor
        dict["price"] = model.price
        dict["isTopping"] = model.isTopping
        return dict
    }
}
