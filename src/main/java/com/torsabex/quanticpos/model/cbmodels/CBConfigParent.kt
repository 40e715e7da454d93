package com.torsabex.quanticpos.model.cbmodels


/**
 * The parent entry of a configuration.
 */
data class CBConfigParent(
    var configID: String? = null,
    var name: String? = null,
    var groupID: String? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBConfigParent {
        (dict["configID"] as? String)?.let { configID = it }
        (dict["name"] as? String)?.let { name = it }
        (dict["groupID"] as? String)?.let { groupID = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBConfigParent): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["configID"] = model.configID
        dict["name"] = model.name
        dict["groupID"] = model.groupID
        return dict
    }
}
