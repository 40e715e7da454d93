/*
 * Converts a price-list assignment, an item list plus a price list ID, to and from a string-keyed
 * map. Reading fills the receiver in place and returns it.
 */
package com.torsabex.quanticpos.model.cbmodels

data class CBCustomerPrice(
    var itemList: ArrayList<String>? = null,
    var priceListID: String = ""
) {
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCustomerPrice {

        (dict["itemList"] as? ArrayList<String>)?.let {
            itemList = it
        }

        (dict["priceListID"] as? String)?.let {
            priceListID = it
        }

        return this
    }

    fun getHashMapFromObject(model: CBCustomerPrice): HashMap<String, Any?> {

        val map = HashMap<String, Any?>()
        map["itemList"] = model.itemList
        map["priceListID"] = model.priceListID

        return map
    }
}
