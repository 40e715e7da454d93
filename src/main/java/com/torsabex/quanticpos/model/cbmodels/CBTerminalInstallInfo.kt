package com.torsabex.quanticpos.model.cbmodels


/**
 * The device information a terminal document keeps for its installation.
 */
data class CBTerminalInstallInfo(
    var ssID: String? = null,
    var brand: String? = null,
    var deviceBrand: String? = null,
    var manufacturer: String? = null,
    var model: String? = null,
    var osVersionName: String? = null,
    var ipAddress: String? = null,
    var publicIP: String? = null,
    var fcmToken: String? = null,
    var pushToken: String? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBTerminalInstallInfo {
        (dict["ssID"] as? String)?.let { ssID = it }
        (dict["brand"] as? String)?.let { brand = it }
        (dict["deviceBrand"] as? String)?.let { deviceBrand = it }
        (dict["manufacturer"] as? String)?.let { manufacturer = it }
        (dict["model"] as? String)?.let { model = it }
        (dict["osVersionName"] as? String)?.let { osVersionName = it }
        (dict["ipAddress"] as? String)?.let { ipAddress = it }
        (dict["publicIP"] as? String)?.let { publicIP = it }
        (dict["fcmToken"] as? String)?.let { fcmToken = it }
        (dict["pushToken"] as? String)?.let { pushToken = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBTerminalInstallInfo): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["ssID"] = model.ssID
        dict["brand"] = model.brand
        dict["deviceBrand"] = model.deviceBrand
        dict["manufacturer"] = model.manufacturer
        dict["model"] = model.model
        dict["osVersionName"] = model.osVersionName
        dict["ipAddress"] = model.ipAddress
        dict["publicIP"] = model.publicIP
        dict["fcmToken"] = model.fcmToken
        dict["pushToken"] = model.pushToken
        return dict
    }
}
