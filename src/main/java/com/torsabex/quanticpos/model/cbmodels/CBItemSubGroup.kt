/*
 * Converts an item sub-group's label, unit, price and size between this data class and a
 * string-keyed map, using the same keys in both directions.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

data class CBItemSubGroup(
  var label: String? = null,
  var unit: String? = null,
  var price: Double? = null,
  var size: Double? = null
) {
  fun getObjectFromDictonary(
    dict: Map<String, Any?>
  ): CBItemSubGroup {
    // Updates this object directly. A label or unit that is null or not a String is skipped.
    var itemSubGroup = this
    if (dict.get("label") is String) {
      itemSubGroup.label = dict.get("label").toString()
    }
    if (dict.get("unit") is String) {
      itemSubGroup.unit = dict.get("unit").toString()
    }
    val doublePrice = fromAnyToDouble(dict.get("price"))
    if (doublePrice != null) {
      itemSubGroup.price = doublePrice
    }
    val size = fromAnyToDouble(dict.get("size"))
    if (size != null) {
      itemSubGroup.size = size
    }
    return itemSubGroup
  }

  fun getHashMapFromObject(
    model: CBItemSubGroup
  ): HashMap<String, Any?> {
    // Each key is always written, so a null field becomes an entry with a null value, not a
    // missing key.
    var dict = hashMapOf<String, Any?>()

    dict["label"] = model.label
    dict["unit"] = model.unit
    dict["price"] = model.price
    dict["size"] = model.size

    return dict
  }
}
