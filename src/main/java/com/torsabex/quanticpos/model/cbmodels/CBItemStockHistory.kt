/*
 * Moves a stock-history record to and from a string-keyed map, using the keys historyID and
 * qtyAvailable in both directions.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble

data class CBItemStockHistory(
  var historyID: String? = null,
  var qtyAvailable: Double? = null
) {
  fun getObjectFromDictionary(dict: Map<String, Any>): CBItemStockHistory {
    // Fills in this instance directly. qtyAvailable is set only when fromAnyToDouble gives a value
    // that is not null.
    var itemStockHistory = this

    if (dict.get("historyID") is String) {
      itemStockHistory.historyID = dict["historyID"] as String
    }
    val doubleQty = fromAnyToDouble(dict.get("qtyAvailable"))
    if (doubleQty != null) {
      itemStockHistory.qtyAvailable = doubleQty
    }
    return itemStockHistory
  }

  fun getHashMapFromObject(model: CBItemStockHistory): HashMap<String, Any?> {
    var dict = hashMapOf<String, Any?>()

    dict["historyID"] = model.historyID
    dict["qtyAvailable"] = model.qtyAvailable

    return dict
  }
}
