/*
 * Holds payment gateway customer details and converts them to and from a string-keyed map. The key
 * names match in both directions, so the object can be rebuilt from its own map output.
 */
package com.torsabex.quanticpos.model.cbmodels

import java.util.HashMap

data class CBPaymentGatewayInfo(
    var customerCode: String? = null,
    var userName:  String? = null,
    var password: String? = null,
    var customerTransactionID: String? = null
){
    /**
     * Only String values are copied. Other types or absent keys leave the existing properties, and
     * the updated receiver is returned.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>) : CBPaymentGatewayInfo {
        if (dict["customerCode"] is String) customerCode  = dict["customerCode"] as String
        if (dict["userName"] is String) userName  = dict["userName"] as String
        if (dict["password"] is String) password  = dict["password"] as String
        if (dict["customerTransactionID"] is String) customerTransactionID  = dict["customerTransactionID"] as String
        return this
    }
    /**
     * Builds the map from the passed model rather than from this instance.
     */
    fun getHashMapFromObject(model: CBPaymentGatewayInfo): HashMap<String, Any?> {
        val map: HashMap<String, Any?> = HashMap()
        map["customerCode"] = model.customerCode
        map["userName"] = model.userName
        map["password"] = model.password
        map["customerTransactionID"] = model.customerTransactionID
        return map
    }
}
