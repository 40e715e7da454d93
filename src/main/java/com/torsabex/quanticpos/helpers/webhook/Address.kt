/*
 * Mutable address with three optional strings, copied to and from a map under the keys address,
 * state and zip.
 */
package com.torsabex.quanticpos.helpers.webhook

data class Address (
    var address: String? = null,
    var state: String? = null,
    var zip: String? = null
) {
    /**
     * Mutates and returns this. A missing key or a non-String value leaves that field unchanged.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): Address{
        (dict["address"] as? String)?.let { val address = it; this.address = address }
        (dict["state"] as? String)?.let { val state = it; this.state = state }
        (dict["zip"] as? String)?.let { val zip = it; this.zip = zip }
        return this
    }

    /**
     * Reads from model, not this. Null fields still appear as keys with null values.
     */
    fun getHashMapFromObject(model: Address): HashMap<String, Any?> {
        val hashMap: HashMap<String,Any?> = hashMapOf()
        hashMap["address"] = model.address
hashMap["state"] = model.state
hashMap["zip"] = model.zip
        return hashMap
    }

}

/*
 {
     address    = "ADDRESS";
     state      = "STATE";
     zip        = "ZIP";
 }
  */
