/*
 * Carries one associated cart item as an ID plus optional detail text, read in from a string-keyed
 * map and written out to a HashMap under the same keys.
 */
package com.torsabex.quanticpos.model.cbmodels

import java.util.HashMap

data class CBCartItemAssociated(
        var itemID: String = "",
        var itemDetail: String? = null)
{
    fun getObjectFromDictonary(dict:Map<String, Any>) : CBCartItemAssociated {
        dict["itemID"]?.let { if(it is String){this.itemID = it} }
        dict["itemDetail"]?.let { if(it is String){this.itemDetail = it} }
        return this
    }
    fun getHashMapFromObject(model: CBCartItemAssociated) : HashMap<String, Any?> {
        return hashMapOf("itemID" to model.itemID, "itemDetail" to model.itemDetail)
    }
}
