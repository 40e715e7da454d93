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
        (dict["walkAPI"] as? String)?.let { walkAPI = it }
        (dict["userName"] as? String)?.let { userName = it }
        (dict["password"] as? String)?.let { password = it }
        (dict["fundingAccount"] as? String)?.let { fundingAccount = it }
        (dict["destinationAccount"] as? String)?.let { destinationAccount = it }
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
        dict["walkAPI"] = model.walkAPI
        dict["userName"] = model.userName
        dict["password"] = model.password
        dict["fundingAccount"] = model.fundingAccount
        dict["destinationAccount"] = model.destinationAccount
        return dict
    }

    // The gateway's Walk settings (mgrsa): the service's address, the reseller's login, and the funding and
    // destination accounts that the cash box calls use.
    var walkAPI: String? = null
    var userName: String? = null
    var password: String? = null
    var fundingAccount: String? = null
    var destinationAccount: String? = null
}
