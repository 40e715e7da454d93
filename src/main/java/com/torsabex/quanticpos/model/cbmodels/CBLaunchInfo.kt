package com.torsabex.quanticpos.model.cbmodels


/**
 * The partner launch information of a POS-launcher install.
 */
data class CBLaunchInfo(
    var launchCode: String? = null,
    var partnerID: String? = null,
    var imgLogo: String? = null,
    var imgSplashBG: String? = null,
    var imgStatusBar: String? = null,
    var primaryClr: String? = null,
    var highlightedClr: String? = null,
    var textColor: String? = null,
    var bannerText: String? = null,
    var welcomeBack: Int? = null,
    var extraData: Map<String, Any?>? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBLaunchInfo {
        (dict["launchCode"] as? String)?.let { launchCode = it }
        (dict["partnerID"] as? String)?.let { partnerID = it }
        (dict["imgLogo"] as? String)?.let { imgLogo = it }
        (dict["imgSplashBG"] as? String)?.let { imgSplashBG = it }
        (dict["imgStatusBar"] as? String)?.let { imgStatusBar = it }
        (dict["primaryClr"] as? String)?.let { primaryClr = it }
        (dict["highlightedClr"] as? String)?.let { highlightedClr = it }
        (dict["textColor"] as? String)?.let { textColor = it }
        (dict["bannerText"] as? String)?.let { bannerText = it }
        (dict["welcomeBack"] as? Number)?.let { welcomeBack = it.toInt() }
        (dict["extraData"] as? Map<String, Any?>)?.let { extraData = it }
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
        dict["imgLogo"] = model.imgLogo
        dict["imgSplashBG"] = model.imgSplashBG
        dict["imgStatusBar"] = model.imgStatusBar
        dict["primaryClr"] = model.primaryClr
        dict["highlightedClr"] = model.highlightedClr
        dict["textColor"] = model.textColor
        dict["bannerText"] = model.bannerText
        dict["welcomeBack"] = model.welcomeBack
        dict["extraData"] = model.extraData
        return dict
    }
}
