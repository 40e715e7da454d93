/*
 * Holds one stock history record as a mutable data class and converts it to and from string-keyed
 * maps. getObjectFromDictionary fills the fields of an existing instance in place from a map,
 * copying only entries whose value has a usable type. getHashMapFromObject writes every property
 * back under a key equal to its property name. Both methods use the same 41 keys, so a map
 * produced by one can be fed to the other, and the reader leaves a field untouched when its key is
 * absent, null or of another type.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * Every property is a var with a default, so an instance can be built with no arguments and then
 * filled by getObjectFromDictionary. The commChannel default is read from MPLocationManager each
 * time an instance is constructed, not once for the class. docType defaults to the stock-history
 * document type constant, and isPurged is the only non-null Int, starting at 0.
 */
data class CBStockHistory(
    var alu: String? = null,

    var cog: Double? = null,

    var commChannel: String = MPLocationManager.commChannel,

    var dateCreated: Double? = null,

    var createdBy: String? = null,

    var docType: String = CBModelObjects.CB_DocType_StockHistory,

    var isPurged: Int = 0,

    var itemID: String? = null,

    var locationID: String? = null,

    var manufactureID: String? = null,

    var manufactureName: String? = null,

    var margin: Double? = null,

    var modified: String? = null,

    var modifiedBy: String? = null,

    var note: String? = null,

    var entryType: String? = null,

    var qtyReceived: Double? = null,

    var qtyRemaining: Double? = null,

    var reorderPoint: Double? = null,

    var size: String? = null,

    var sku: String? = null,

    var stockHistoryID: String? = null,

    var stockID: String? = null,

    var unit: String? = null,

    var type: String? = null,

    var unitQty: Double? = null,

    var upc: String? = null,

    var vendorCode: String? = null,

    var vendorID: String? = null,

    var vendorName: String? = null,

    var empName: String? = null,

    var inventoryID: String? = null,

    var reason: String? = null,

    var newQtyInHand: Double? = null,

    var qtySold: Double? = null,

    var minRatio: Double? = null,

    var ratioQty: Double? = null,

    var avgCog: Double? = null,

    var baseCog: Double? = null,

    var cogType: String? = null,

    var sizeRatio : Double? = null
) {
    /**
     * Mutates this instance and returns it, so a call can be chained, as in
     * CBStockHistory().getObjectFromDictionary(dict). Only keys present with a usable value
     * overwrite a field. Calling it on an already filled object therefore merges the map into it
     * rather than resetting the other fields.
     */
    fun getObjectFromDictionary(dict: Map<String, Any>): CBStockHistory {
        // String fields accept only real String values. For {"sku": 42, "note": "x"}, sku keeps
        // its previous value because 42 is not a String, while note becomes "x".
        if (dict["alu"] as? String != null) { alu = dict["alu"] as? String }
        if (dict["commChannel"] as? String != null) { commChannel = dict["commChannel"] as? String ?: "" }
        if (dict["createdBy"] as? String != null) { createdBy = dict["createdBy"] as? String }
        if (dict["docType"] as? String != null) { docType = dict["docType"] as? String ?: "" }
        if (dict["itemID"] as? String != null) { itemID = dict["itemID"] as? String }
        if (dict["locationID"] as? String != null) { locationID = dict["locationID"] as? String }
        if (dict["manufactureID"] as? String != null) { manufactureID = dict["manufactureID"] as? String }
        if (dict["manufactureName"] as? String != null) { manufactureName = dict["manufactureName"] as? String }
        if (dict["modified"] as? String != null) { modified = dict["modified"] as? String }
        if (dict["modifiedBy"] as? String != null) { modifiedBy = dict["modifiedBy"] as? String }
        if (dict["note"] as? String != null) { note = dict["note"] as? String }
        if (dict["entryType"] as? String != null) { entryType = dict["entryType"] as? String }
        if (dict["size"] as? String != null) { size = dict["size"] as? String }
        if (dict["sku"] as? String != null) { sku = dict["sku"] as? String }
        if (dict["upc"] as? String != null) { upc = dict["upc"] as? String }
        if (dict["stockHistoryID"] as? String != null) { stockHistoryID = dict["stockHistoryID"] as? String }
        if (dict["stockID"] as? String != null) { stockID = dict["stockID"] as? String }
        if (dict["unit"] as? String != null) { unit = dict["unit"] as? String }
        if (dict["type"] as? String != null) { type = dict["type"] as? String }
        if (dict["vendorCode"] as? String != null) { vendorCode = dict["vendorCode"] as? String }
        if (dict["vendorID"] as? String != null) { vendorID = dict["vendorID"] as? String }
        if (dict["vendorName"] as? String != null) { vendorName = dict["vendorName"] as? String }
        if (dict["empName"] as? String != null) { empName = dict["empName"] as? String }
        if (dict["inventoryID"] as? String != null) { inventoryID = dict["inventoryID"] as? String }
        if (dict["reason"] as? String != null) { reason = dict["reason"] as? String }

        // Numeric fields go through fromAnyToDouble, and a field is assigned only when that helper
        // returns non-null, so a null result keeps the current value.
        fromAnyToDouble(dict["cog"])?.let { cog = it }
        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
        fromAnyToDouble(dict["margin"])?.let { margin = it }
        fromAnyToDouble(dict["qtyReceived"])?.let { qtyReceived = it }
        fromAnyToDouble(dict["qtyRemaining"])?.let { qtyRemaining = it }
        fromAnyToDouble(dict["reorderPoint"])?.let { reorderPoint = it }
        fromAnyToDouble(dict["unitQty"])?.let { unitQty = it }
        fromAnyToDouble(dict["newQtyInHand"])?.let { newQtyInHand = it }
        fromAnyToDouble(dict["qtySold"])?.let { qtySold = it }
        fromAnyToDouble(dict["margin"])?.let { margin = it }

        // isPurged is non-nullable, so when fromAnyToInt gives null it stays at its previous
        // value, which is 0 for a fresh instance.
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }

        if (dict["cogType"] as? String != null) { cogType = dict["cogType"] as? String}
        fromAnyToDouble(dict["minRatio"])?.let { minRatio = it }
        fromAnyToDouble(dict["ratioQty"])?.let { ratioQty = it }
        fromAnyToDouble(dict["avgCog"])?.let { avgCog = it }
        fromAnyToDouble(dict["baseCog"])?.let { baseCog = it }
        fromAnyToDouble(dict["sizeRatio"])?.let { sizeRatio = it }

        // Returning this rather than a copy means the receiver and the result are the same object,
        // so later changes to either show in both.
        return this
    }

    /**
     * Reads every value from the model argument, not from the receiver, so
     * a.getHashMapFromObject(b) serializes b and ignores the fields of a.
     */
    fun getHashMapFromObject(model: CBStockHistory): HashMap<String, Any?> {
        // A HashMap keeps null values, so every key is present in the result even when its
        // property is null. A consumer checking containsKey therefore finds all 41 keys, and needs
        // the value itself to tell a missing field apart.
        val map = HashMap<String, Any?>()

        map["alu"] = model.alu
        map["cog"] = model.cog
        map["commChannel"] = model.commChannel
        map["dateCreated"] = model.dateCreated
        map["createdBy"] = model.createdBy
        map["docType"] = model.docType
        map["isPurged"] = model.isPurged
        map["itemID"] = model.itemID
        map["locationID"] = model.locationID
        map["manufactureID"] = model.manufactureID
        map["manufactureName"] = model.manufactureName
        map["modified"] = model.modified
        map["modifiedBy"] = model.modifiedBy
        map["note"] = model.note
        map["entryType"] = model.entryType
        map["size"] = model.size
        map["sku"] = model.sku
        map["upc"] = model.upc
        map["stockHistoryID"] = model.stockHistoryID
        map["stockID"] = model.stockID
        map["unit"] = model.unit
        map["type"] = model.type
        map["vendorCode"] = model.vendorCode
        map["vendorID"] = model.vendorID
        map["vendorName"] = model.vendorName

        // Assigning a key that was already set replaces its entry, so the map still holds exactly
        // one entry per key.
        map["cog"] = model.cog
        map["margin"] = model.margin
        map["qtyReceived"] = model.qtyReceived
        map["qtyRemaining"] = model.qtyRemaining
        map["reorderPoint"] = model.reorderPoint
        map["unitQty"] = model.unitQty
        map["margin"] = model.margin

        map["isPurged"] = model.isPurged

        map["empName"] = model.empName

        map["inventoryID"] = model.inventoryID
        map["reason"] = model.reason
        map["newQtyInHand"] = model.newQtyInHand
        map["qtySold"] = model.qtySold

        map["cogType"] = model.cogType
        map["minRatio"] = model.minRatio
        map["ratioQty"] = model.ratioQty
        map["avgCog"] = model.avgCog
        map["baseCog"] = model.baseCog

        map["sizeRatio"] = model.sizeRatio
        // A new map is built on each call, so adding or removing entries in it does not change the
        // model's properties.
        return map
    }
}
