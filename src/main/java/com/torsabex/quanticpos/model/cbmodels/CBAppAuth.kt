package com.torsabex.quanticpos.model.cbmodels


/**
 * The app's authorisation in the login response.
 */
data class CBAppAuth(
    var appID: String? = null,
    var token: String? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictionary(dict: Map<String, Any?>): CBAppAuth {
        (dict["appID"] as? String)?.let { appID = it }
        (dict["token"] as? String)?.let { token = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBAppAuth): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["appID"] = model.appID
        dict["token"] = model.token
        return dict
    }
}
