package com.torsabex.quanticpos.model.cbmodels


/**
 * The partner launch information of a POS-launcher install.
 */
data class CBLaunchInfo(
    var launchCode: String? = null,
    var partnerID: String? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBLaunchInfo {
        (dict["launchCode"] as? String)?.let { launchCode = it }
        (dict["partnerID"] as? String)?.let { partnerID = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBLaunchInfo): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["launchCode"] = model.launchCode
        dict["partnerID"] = model.partnerID
        return dict
    }
}
