package com.torsabex.quanticpos.model.cbmodels


/**
 * A walk-pay object of an order.
 */
data class CBWalkObject(
    var walkID: String? = null,
    var status: String? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBWalkObject {
        (dict["walkID"] as? String)?.let { walkID = it }
        (dict["status"] as? String)?.let { status = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBWalkObject): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["walkID"] = model.walkID
        dict["status"] = model.status
        return dict
    }
}
