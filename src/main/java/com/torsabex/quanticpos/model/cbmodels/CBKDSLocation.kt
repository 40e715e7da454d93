/*
 * Holds one location record with its three settings lists and station list, and converts it to and
 * from a string-keyed map. getObjectFromDictonary fills the receiving instance in place and
 * returns it, handing each nested map to CBKDSSettings or CBKDSStation. getHashMapFromObject reads
 * the model it is given and builds a new HashMap. It writes the same keys that the reader looks
 * up, so its output can be read back.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt

/**
 * As a data class, equals, hashCode and copy cover every constructor property, including the
 * nested lists.
 */
data class CBKDSLocation (
    var name: String? = null,
    var locationID: String? = null,
    var timezone: String? = null,
    var countryCode: String? = null,
    var docType: String? = null,
    var dateCreated: Double? = null,
    var createdBy: String? = null,
    var deviceID: String? = null,
    var currency: String? = null,
    var dateFormat: String? = null,
    var phoneFormat: String? = null,
    var kdsColor: String? = null,
    var highlightColor: String? = null,
    var commChannel: String? = null,
    var status: Int? = null,
    var isPurged: Int = 0,
    var logo: String? = null,
    var settings: ArrayList<CBKDSSettings>? = null,
    var saSettings: ArrayList<CBKDSSettings>? = null,
    var tSetting: ArrayList<CBKDSSettings>? = null,
    var stationList: ArrayList<CBKDSStation>? = null,
    var kdsLocID: String? = null
){
    /**
     * String fields are read with as?, so a missing key or a non-string value sets the field to
     * null and erases what it held before. Returning this allows
     * CBKDSLocation().getObjectFromDictonary(map) in a single expression.
     */
    fun getObjectFromDictonary(dict: Map<String, Any>): CBKDSLocation {

        this.locationID = (dict["locationID"] as? String)
        this.timezone = (dict["timezone"] as? String)
        this.countryCode = (dict["countryCode"] as? String)
        this.docType = (dict["docType"] as? String)

        this.name = (dict["name"] as? String)
        this.createdBy = (dict["createdBy"] as? String)
        this.deviceID = (dict["deviceID"] as? String)
        this.currency = (dict["currency"] as? String)
        this.dateFormat = (dict["dateFormat"] as? String)
        this.phoneFormat = (dict["phoneFormat"] as? String)
        this.kdsColor = (dict["kdsColor"] as? String)
        this.highlightColor = (dict["highlightColor"] as? String)
        this.commChannel = (dict["commChannel"] as? String)
        this.logo = (dict["logo"] as? String)
        this.kdsLocID = (dict["kdsLocID"] as? String)

        // Numeric values are only overwritten when the dictionary holds a convertible value
        fromAnyToDouble(dict["dateCreated"])?.let { this.dateCreated = it }
        fromAnyToInt(dict["status"])?.let { this.status = it }
        // isPurged is a non-null Int, so a new instance keeps its default of 0 when the key is
        // absent or cannot be converted.
        fromAnyToInt(dict["isPurged"])?.let { this.isPurged = it }

        // A list field is replaced only when its key holds an ArrayList, so any other value leaves
        // the old list untouched, unlike the string fields. Elements are cast with a plain as, so
        // an element that is not a Map throws ClassCastException. The generic key and value types
        // are not checked at runtime.
        val settings: ArrayList<Any>? = (dict["settings"] as? ArrayList<Any>)
        if (settings != null) {
            this.settings = ArrayList()
            for (obj in settings) {
                this.settings?.add(CBKDSSettings().getObjectFromDictonary(obj as Map<String, Any>))
            }
        }

        // Same pattern as settings, stored in saSettings.
        val saSettings: ArrayList<Any>? = (dict["saSettings"] as? ArrayList<Any>)
        if (saSettings != null) {
            this.saSettings = ArrayList()
            for (obj in saSettings) {
                this.saSettings?.add(CBKDSSettings().getObjectFromDictonary(obj as Map<String, Any>))
            }
        }

        // Same pattern again, stored in tSetting.
        val tSetting: ArrayList<Any>? = (dict["tSetting"] as? ArrayList<Any>)
        if (tSetting != null) {
            this.tSetting = ArrayList()
            for (obj in tSetting) {
                this.tSetting?.add(CBKDSSettings().getObjectFromDictonary(obj as Map<String, Any>))
            }
        }

        // Stations are parsed by CBKDSStation instead of CBKDSSettings, with the same casting
        // rules.
        val stationList: ArrayList<Any>? = (dict["stationList"] as? ArrayList<Any>)
        if (stationList != null) {
            this.stationList = ArrayList()
            for (obj in stationList) {
                this.stationList?.add(CBKDSStation().getObjectFromDictonary(obj as Map<String, Any>))
            }
        }

        return this
    }

    /**
     * Every value comes from model, so the receiver's own fields do not affect the result. The map
     * always gets all 22 keys, and null fields are stored as explicit null entries rather than
     * left out.
     */
    fun getHashMapFromObject(model: CBKDSLocation): HashMap<String, Any?> {

        val model_hash: HashMap<String, Any?> = HashMap()
        model_hash["commChannel"] = model.commChannel
        model_hash["isPurged"] = model.isPurged
        model_hash["locationID"] = model.locationID
        model_hash["timezone"] = model.timezone
        model_hash["countryCode"] = model.countryCode
        model_hash["docType"] = model.docType
        model_hash["name"] = model.name
        model_hash["createdBy"] = model.createdBy
        model_hash["dateCreated"] = model.dateCreated
        model_hash["deviceID"] = model.deviceID
        model_hash["currency"] = model.currency
        model_hash["dateFormat"] = model.dateFormat
        model_hash["phoneFormat"] = model.phoneFormat
        model_hash["kdsColor"] = model.kdsColor
        model_hash["highlightColor"] = model.highlightColor
        model_hash["status"] = model.status
        model_hash["logo"] = model.logo
        model_hash["kdsLocID"] = model.kdsLocID


        // Each item is converted by a fresh helper instance. A null list is written as null, while
        // an empty list gives an empty list, so a reader can tell the two apart.
        if (model.settings != null) {
            var list: ArrayList<Any?> = ArrayList()
            for (obj in model.settings!!) {
                list.add(CBKDSSettings().getHashMapFromObject(obj))
            }
            model_hash["settings"] = list
        } else {
            model_hash["settings"] = null
        }

        if (model.saSettings != null) {
            var list: ArrayList<Any?> = ArrayList()
            for (obj in model.saSettings!!) {
                list.add(CBKDSSettings().getHashMapFromObject(obj))
            }
            model_hash["saSettings"] = list
        } else {
            model_hash["saSettings"] = null
        }

        if (model.tSetting != null) {
            var list: ArrayList<Any?> = ArrayList()
            for (obj in model.tSetting!!) {
                list.add(CBKDSSettings().getHashMapFromObject(obj))
            }
            model_hash["tSetting"] = list
        } else {
            model_hash["tSetting"] = null
        }

        if (model.stationList != null) {
            var list: ArrayList<Any?> = ArrayList()
            for (obj in model.stationList!!) {
                // Stations are converted by CBKDSStation, the counterpart of the parser used for
                // stationList on read.
                list.add(CBKDSStation().getHashMapFromObject(obj))
            }
            model_hash["stationList"] = list
        } else {
            model_hash["stationList"] = null
        }

        // The trailing semicolon is harmless in Kotlin.
        return model_hash;
    }
}
