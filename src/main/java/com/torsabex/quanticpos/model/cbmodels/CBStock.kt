package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt

/**
 * A stock entry of an item (its stockList): codes and quantities.
 */
data class CBStock(
    var stockID: String = "",
    var upc: String? = null,
    var sku: String? = null,
    var alu: String? = null,
    var qtyInHand: Double? = 0.0,
    var margin: Double? = null,
    var price: Double? = null,
    var cog: Double? = null,
    var serialNumList: ArrayList<String>? = null,
    var vendorName: String? = null,
    var note: String? = null,
    var reorderPoint: Int? = null,
    var reorderValue: Int? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBStock {
        (dict["stockID"] as? String)?.let { stockID = it }
        (dict["upc"] as? String)?.let { upc = it }
        (dict["sku"] as? String)?.let { sku = it }
        (dict["alu"] as? String)?.let { alu = it }
        fromAnyToDouble(dict["qtyInHand"])?.let { qtyInHand = it }
        fromAnyToDouble(dict["margin"])?.let { margin = it }
        fromAnyToDouble(dict["price"])?.let { price = it }
        fromAnyToDouble(dict["cog"])?.let { cog = it }
        (dict["serialNumList"] as? List<*>)?.let { serialNumList = ArrayList(it.mapNotNull { v -> v as? String }) }
        (dict["vendorName"] as? String)?.let { vendorName = it }
        (dict["note"] as? String)?.let { note = it }
        fromAnyToInt(dict["reorderPoint"])?.let { reorderPoint = it }
        fromAnyToInt(dict["reorderValue"])?.let { reorderValue = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBStock): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["stockID"] = model.stockID
        dict["upc"] = model.upc
        dict["sku"] = model.sku
        dict["alu"] = model.alu
        dict["qtyInHand"] = model.qtyInHand
        dict["margin"] = model.margin
        dict["price"] = model.price
        dict["cog"] = model.cog
        dict["serialNumList"] = model.serialNumList
        dict["vendorName"] = model.vendorName
        dict["note"] = model.note
        dict["reorderPoint"] = model.reorderPoint
        dict["reorderValue"] = model.reorderValue
        return dict
    }
}
