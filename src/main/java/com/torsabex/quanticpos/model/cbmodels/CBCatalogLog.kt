/*
 * Holds a log record and converts it to and from a string-keyed map. getModelFromDictonary fills
 * the receiver in place from a map and returns that same instance, while getHashMapFromObject
 * writes all sixteen fields of the instance it is given under matching keys. A parse followed by a
 * write therefore gives a map that has every key, even where the input had none.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.htmlDecoded
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

data class CBCatalogLog(
    var commChannel: String? = null,
    var createdBy: String? = null,
    var appType: String = MPUtility.androidAppType,
    var isPurged: Int = 0,
    var dateCreated: Double? = null,
    var docType: String? = null,
    var locationID: String? = null,
    var logID: String? = null,
    var masterItemID: String? = null,
    var masterDocType: String? = null,
    var keyChanges: String? = null,
    var masterName: String? = null,
    var masterType: String? = null,
    var modifiedFields: ArrayList<String>? = null,
    var pushToAll: Int? = null,
    var pushToChildLocationList: ArrayList<String>? = null
) {
    /**
     * Missing or wrongly typed string fields become "", so after parsing they are never null.
     * docType is never taken from the map and is always set to the CB_DocType_CatalogLog constant.
     */
    fun getModelFromDictonary(dictonary: HashMap<String, Any>): CBCatalogLog {
        commChannel = MPLocationManager.commChannel
        docType = CBModelObjects.CB_DocType_CatalogLog
        // A non-String or absent value falls back to the location manager's channel, so an input
        // number here is ignored.
        commChannel = when (dictonary["commChannel"]){
            is String -> ((dictonary["commChannel"] as? String)?.htmlDecoded())
            else -> MPLocationManager.commChannel
        }
        // The fromAny helpers handle the numeric conversion, and a null result becomes 0 or 0.0.
        this.isPurged = dictonary["isPurged"].fromAnyToInt() ?: 0
        this.dateCreated = dictonary["dateCreated"].fromAnyToDouble() ?: 0.0
        this.pushToAll = dictonary["pushToAll"].fromAnyToInt()  ?: 0
        this.locationID = dictonary["locationID"] as? String ?: ""
        this.logID = dictonary["logID"] as? String ?: ""
        this.masterItemID = dictonary["masterItemID"] as? String ?: ""
        this.masterDocType = dictonary["masterDocType"] as? String ?: ""
        this.keyChanges = dictonary["keyChanges"] as? String ?: ""
        this.masterName = dictonary["masterName"] as? String ?: ""
        this.masterType = dictonary["masterType"] as? String ?: ""
        this.createdBy = dictonary["createdBy"] as? String ?: ""
        // A missing key gives "" rather than the constructor's MPUtility.androidAppType default.
        this.appType = dictonary["appType"] as? String ?: ""
        // The cast only checks for an ArrayList and not the element type, so any other List type
        // becomes an empty list.
        this.modifiedFields = dictonary["modifiedFields"] as? ArrayList<String> ?: arrayListOf()
        this.pushToChildLocationList = dictonary["pushToChildLocationList"] as? ArrayList<String> ?: arrayListOf()
        return this
    }

    /**
     * Reads from model rather than this, and null fields are stored as null values instead of
     * being left out.
     */
    fun getHashMapFromObject(model: CBCatalogLog): HashMap<String, Any?> {
        val docHashMap = HashMap<String, Any?>()
        docHashMap["commChannel"] = model.commChannel
        docHashMap["dateCreated"] = model.dateCreated
        docHashMap["docType"] = model.docType
        docHashMap["isPurged"] = model.isPurged
        docHashMap["keyChanges"] = model.keyChanges
        docHashMap["locationID"] = model.locationID
        docHashMap["logID"] = model.logID
        docHashMap["masterDocType"] = model.masterDocType
        docHashMap["masterItemID"] = model.masterItemID
        docHashMap["masterName"] = model.masterName
        docHashMap["masterType"] = model.masterType
        docHashMap["modifiedFields"] = model.modifiedFields
        docHashMap["pushToAll"] = model.pushToAll
        docHashMap["createdBy"] = model.createdBy
        docHashMap["appType"] = model.appType
        docHashMap["pushToChildLocationList"] = model.pushToChildLocationList
        return docHashMap
    }
}
