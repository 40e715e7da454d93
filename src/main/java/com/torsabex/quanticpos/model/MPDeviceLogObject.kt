/*
 * A device log record whose fields are all nullable and default to null, plus conversion to and
 * from a map keyed by short string codes. getObjectFromDictonary merges a map into this instance
 * in place and returns the same instance, so it can be chained after a constructor call.
 * getHashMapFromObject goes the other way, building a new map from the model it is given, which
 * need not be this instance. Both methods must use the same key for each field, or a round trip
 * through the map silently loses that field.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.helpers.fromAnyToDouble

/**
 * Equality, hashing and copy of this data class cover every constructor property, customFields
 * included, so two logs that differ only in a custom field are not equal.
 */
data class MPDeviceLogObject (
    var logID: String? = null,
    var dateCreated: Double? = null,
    var locationID: String? = null,
    var commChannel: String? = null,
    var logType: String? = null,
    var logModule: String? = null,
    var deviceID: String? = null,
    var message: String? = null,
    var documentID: String? = null,
    var docType: String? = null,
    var createdBy: String? = null,
    var roleID: String? = null,
    var actionType: String? = null,
    var terminalID: String? = null,
    var appType: String? = null,
    var buildNumber: String? = null,
    var partner: String? = null,
    var deviceType: String? = null,
    var logVersion: String? = null,
    var note: String? = null,// notes
    var orderID: String? = null,
    var checkID: String? = null,
    var customFields: HashMap<String?,Any?>? = null,
    var currentRef: String? = null) {

    // Fills this object from a short-keyed map; absent or mistyped values leave the field unchanged.
    fun getObjectFromDictonary(dict: Map<String, Any?>): MPDeviceLogObject {

        // The is-check guards the cast: a value of another type, such as a number under "lID",
        // becomes null here instead of throwing ClassCastException.
        val logID: String? = if (dict["lID"] is String) {
            dict["lID"] as String?
        } else {
            null
        }

        // Only a non-null value overwrites the field, so calling this twice on one instance with
        // {"lID": "a"} and then {"msg": "x"} keeps logID as "a"; a reused instance never loses
        // earlier values.
        if (logID != null) {
            this.logID = logID
        }

        val locationID: String? = if (dict["locid"] is String) {
            dict["locid"] as String?
        } else {
            null
        }

        if (locationID != null) {
            this.locationID = locationID
        }

        val commChannel: String? = if (dict["cmchnl"] is String) {
            dict["cmchnl"] as String?
        } else {
            null
        }

        if (commChannel != null) {
            this.commChannel = commChannel
        }

        val logType: String? = if (dict["lt"] is String) {
            dict["lt"] as String?
        } else {
            null
        }

        if (logType != null) {
            this.logType = logType
        }

        val logModule: String? = if (dict["lm"] is String) {
            dict["lm"] as String?
        } else {
            null
        }

        if (logModule != null) {
            this.logModule = logModule
        }

        val deviceID: String? = if (dict["did"] is String) {
            dict["did"] as String?
        } else {
            null
        }

        if (deviceID != null) {
            this.deviceID = deviceID
        }

        val message: String? = if (dict["msg"] is String) {
            dict["msg"] as String?
        } else {
            null
        }

        if (message != null) {
            this.message = message
        }

        val documentID: String? = if (dict["dcid"] is String) {
            dict["dcid"] as String?
        } else {
            null
        }

        if (documentID != null) {
            this.documentID = documentID
        }

        val docType: String? = if (dict["dty"] is String) {
            dict["dty"] as String?
        } else {
            null
        }

        if (docType != null) {
            this.docType = docType
        }


        val createdBy: String? = if (dict["cb"] is String) {
            dict["cb"] as String?
        } else {
            null
        }

        if (createdBy != null) {
            this.createdBy = createdBy
        }

        val roleID: String? = if (dict["rlID"] is String) {
            dict["rlID"] as String?
        } else {
            null
        }

        if (roleID != null) {
            this.roleID = roleID
        }


        val actionType: String? = if (dict["acTy"] is String) {
            dict["acTy"] as String?
        } else {
            null
        }

        if (actionType != null) {
            this.actionType = actionType
        }


        val terminalID: String? = if (dict["tid"] is String) {
            dict["tid"] as String?
        } else {
            null
        }

        if (terminalID != null) {
            this.terminalID = terminalID
        }

        val appType: String? = if (dict["at"] is String) {
            dict["at"] as String?
        } else {
            null
        }

        if (appType != null) {
            this.appType = appType
        }

        val partner: String? = if (dict["prtr"] is String) {
            dict["prtr"] as String?
        } else {
            null
        }

        if (partner != null) {
            this.partner = partner
        }

        val buildNumber: String? = if (dict["bn"] is String) {
            dict["bn"] as String?
        } else {
            null
        }

        if (buildNumber != null) {
            this.buildNumber = buildNumber
        }

        val deviceType: String? = if (dict["dt"] is String) {
            dict["dt"] as String?
        } else {
            null
        }

        if (deviceType != null) {
            this.deviceType = deviceType
        }
        val logVersion: String? = if (dict["lv"] is String) {
            dict["lv"] as String?
        } else {
            null
        }

        if (logVersion != null) {
            this.logVersion = logVersion
        }


        val note: String? = if (dict["nt"] is String) {
            dict["nt"] as String?
        } else {
            null
        }

        if (note != null) {
            this.note = note
        }

        val orderID: String? = if (dict["oID"] is String) {
            dict["oID"] as String?
        } else {
            null
        }

        if (orderID != null) {
            this.orderID = orderID
        }

        val checkID: String? = if (dict["chID"] is String) {
            dict["chID"] as String?
        } else {
            null
        }

        if (checkID != null) {
            this.checkID = checkID
        }


        // This field is read from the key "refNum", which does not follow the field's name;
        // getHashMapFromObject writes it back under the same key.
        val currentRef: String? = if (dict["refNum"] is String) {
            dict["refNum"] as String?
        } else {
            null
        }

        if (currentRef != null) {
            this.currentRef = currentRef
        }

        // Generic type arguments are erased at runtime, so the check proves only that the value is
        // some Map; the cast is unchecked and a map with non-String keys still passes through.
        val customFields: Map<String?, Any?>? = if (dict["cflds"] is Map<*, *>) {
            dict["cflds"] as Map<String?, Any?>?
        } else {
            null
        }

        if (customFields != null) {
            // The HashMap copy constructor gives this object its own map, so adding or removing
            // entries in the caller's map afterwards does not change customFields; the values
            // themselves are still shared.
            this.customFields = HashMap(customFields)
        }

        // Unlike the string fields, the "dc" value goes through fromAnyToDouble rather than an
        // is-check, and only a non-null result replaces dateCreated.
        val dateCreated = dict["dc"].fromAnyToDouble()

        if (dateCreated != null) {
            this.dateCreated = dateCreated
        }

        // The mutated receiver is returned, not a new object.
        return this

    }

    /**
     * Every key is written even when its value is null, so the result always holds the same key
     * set and containsKey is true for absent fields. Values come from the model argument, not from
     * this.
     */
    fun getHashMapFromObject(model: MPDeviceLogObject): HashMap<String, Any?> {
        val hashMap = HashMap<String,Any?>()
        hashMap.put("lID",model.logID)
        hashMap.put("locid",model.locationID)
        hashMap.put("cmchnl",model.commChannel)
        hashMap.put("lt",model.logType)
        hashMap.put("lm",model.logModule)
        hashMap.put("did",model.deviceID)
        // The Double is stored as is; on the way back in it is read through fromAnyToDouble
        // instead of a type check.
        hashMap.put("dc",model.dateCreated)
        hashMap.put("msg",model.message)
        hashMap.put("dcid",model.documentID)
        hashMap.put("dty",model.docType)
        hashMap.put("cb",model.createdBy)
        hashMap.put("rlID",model.roleID)
        hashMap.put("acTy",model.actionType)
        hashMap.put("tid",model.terminalID)
        hashMap.put("at",model.appType)
        hashMap.put("bn",model.buildNumber)
        hashMap.put("prtr",model.partner)
        hashMap.put("dt",model.deviceType)
        hashMap.put("lv",model.logVersion)
        hashMap.put("nt",model.note)
        hashMap.put("oID",model.orderID)
        hashMap.put("chID",model.checkID)
        // The model's own HashMap is put into the result without copying, so changes to the map
        // under "cflds" also change model.customFields.
        hashMap.put("cflds",model.customFields)
        hashMap.put("refNum",model.currentRef)
        return hashMap

    }

}
