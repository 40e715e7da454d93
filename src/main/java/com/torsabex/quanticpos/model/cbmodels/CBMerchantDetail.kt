package com.torsabex.quanticpos.model.cbmodels


/**
 * A merchant of a multi-merchant location.
 */
data class CBMerchantDetail(
    var merchantID: String = "",
    var name: String? = null,
    var merchantNo: String? = null,
    var merchantName: String? = null,
    var addressID: String? = null,
    var phone: String? = null,
    var webAddress: String? = null,
    var merchantDetailID: String? = null,
    var logo: String? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBMerchantDetail {
        (dict["merchantID"] as? String)?.let { merchantID = it }
        (dict["name"] as? String)?.let { name = it }
        (dict["merchantNo"] as? String)?.let { merchantNo = it }
        (dict["merchantName"] as? String)?.let { merchantName = it }
        (dict["addressID"] as? String)?.let { addressID = it }
        (dict["phone"] as? String)?.let { phone = it }
        (dict["webAddress"] as? String)?.let { webAddress = it }
        (dict["merchantDetailID"] as? String)?.let { merchantDetailID = it }
        (dict["logo"] as? String)?.let { logo = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBMerchantDetail): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["merchantID"] = model.merchantID
        dict["name"] = model.name
        dict["merchantNo"] = model.merchantNo
        dict["merchantName"] = model.merchantName
        dict["addressID"] = model.addressID
        dict["phone"] = model.phone
        dict["webAddress"] = model.webAddress
        dict["merchantDetailID"] = model.merchantDetailID
        dict["logo"] = model.logo
        return dict
    }
}
