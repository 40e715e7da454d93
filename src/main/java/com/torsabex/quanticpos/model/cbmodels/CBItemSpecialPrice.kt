/*
 * Converts a special-price offer between this data class and a string-keyed map.
 * getObjectFromDictonary reads the map and getHashMapFromObject writes one, and both use the same
 * four keys.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

data class CBItemSpecialPrice(
  var offerType: String? = null,
  var price: Double? = null,
  var offerID: String? = null,
  var reqQuantity: Double? = null
) {
  fun getObjectFromDictonary(
    dict: Map<String, Any>
  ): CBItemSpecialPrice {
    // Changes and returns this object itself, not a copy. A key that is missing or holds another
    // type leaves that field's earlier value unchanged.
    var specialPrice = this
    if (dict.get("offerType") is String) {
      specialPrice.offerType = dict.get("offerType").toString()
    }
    if (dict.get("offerID") is String) {
      specialPrice.offerID = dict.get("offerID").toString()
    }
    val doublePrice = fromAnyToDouble(dict.get("price"))
    if (doublePrice != null) {
      specialPrice.price = doublePrice
    }
    val doubleQty = fromAnyToDouble(dict.get("reqQuantity"))
    if (doubleQty != null) {
      specialPrice.reqQuantity = doubleQty
    }
    return specialPrice
  }

  fun getHashMapFromObject(
    model: CBItemSpecialPrice
  ): HashMap<String, Any?> {
    var dict = hashMapOf<String, Any?>()

    dict["offerType"] = model.offerType
    dict["offerID"] = model.offerID
    dict["reqQuantity"] = model.reqQuantity
    dict["price"] = model.price

    return dict
  }
}
