/*
 * Maps an extra-charge record between a loosely typed key/value map and a mutable data class.
 * Reading goes through getObjectFromDictonary, which copies each recognised key onto an existing
 * instance. Writing goes through getHashMapFromObject, which emits every property under the same
 * key names. That lets a map read in and written out again keep its known keys. Number-like fields
 * pass through the fromAnyToDouble and fromAnyToInt helpers, and string fields use safe casts.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * Every property has a default, so a no-argument instance can be built first and then filled from
 * a map. The nullable tax and level fields start as null rather than zero.
 */
data class CBExtraCharge (
    var chargeID: String = "",
    var amount: Double? = 0.0,
    var value: Double? = 0.0,
    var valueType: String = "",
    var chargeName: String = "",
    var applyType: String = "",
    var status: Int = 1,
    var commChannel: String = MPLocationManager.commChannel,
    var isPurged: Int = 0,
    var createdBy: String = "",
    var dateCreated: Double? = 0.0,
    var dateModified:Double? = 0.0,
    var docType: String = CBModelObjects.CB_DocType_ExtraCharge,
    var locationID: String = "",
    var modifiedBy: String = "",
    var chargeKey: String = "",
    var isWithTax: Int? = null,
    var excludeSurcharge: Int? = null,
    var taxClassID: String? = null,
    var taxAmount: Double? = null,
    var level: String? = null
) {
    /**
     * Mutates and returns this same instance rather than building a new one. Any key that is
     * absent, or that the cast or helper turns to null, leaves the current value in place. For
     * example, an empty map returns the object unchanged with status still 1.
     */
    fun getObjectFromDictonary(dict: Map<String,Any?>): CBExtraCharge {
        // Each local val below shadows the property of the same name, so the assignments need the
        // explicit this. prefix to reach the field.
        with(this) {
            // The safe cast yields null for a non-String value, such as the number 5, so chargeID
            // keeps its previous value instead of throwing.
            val chargeID = dict["chargeID"] as? String
            if (chargeID != null) {
                this.chargeID = chargeID
            }

            // What counts as convertible is decided by fromAnyToDouble. Only a non-null result
            // overwrites amount.
            val amount = dict["amount"].fromAnyToDouble()
            if (amount != null) {
                this.amount = amount
            }

            val value = dict["value"].fromAnyToDouble()
            if (value != null) {
                this.value = value
            }

            val valueType = dict["valueType"] as? String
            if (valueType != null) {
                this.valueType = valueType
            }
            val chargeName = dict["chargeName"] as? String
            if (chargeName != null) {
                this.chargeName = chargeName
            }

            val applyType = dict["applyType"] as? String
            if (applyType != null) {
                this.applyType = applyType
            }

            val status = dict["status"].fromAnyToInt()
            if (status != null) {
                this.status = status
            }

            val isPurged = dict["isPurged"].fromAnyToInt()
            if (isPurged != null) {
                this.isPurged = isPurged
            }

            val createdBy = dict["createdBy"] as? String
            if (createdBy != null) {
                this.createdBy = createdBy
            }

            val dateCreated = dict["dateCreated"].fromAnyToDouble()
            if (dateCreated != null) {
                this.dateCreated = dateCreated
            }

            val dateModified = dict["dateModified"].fromAnyToDouble()
            if (dateModified != null) {
                this.dateModified = dateModified
            }

            val docType = dict["docType"] as? String
            if (docType != null) {
                this.docType = docType
            }

            val commChannel = dict["commChannel"] as? String
            if (commChannel != null) {
                this.commChannel = commChannel
            }


            val locationID = dict["locationID"] as? String
            if (locationID != null) {
                this.locationID = locationID
            }

            val modifiedBy = dict["modifiedBy"] as? String
            if (modifiedBy != null) {
                this.modifiedBy = modifiedBy
            }

            val chargeKey = dict["chargeKey"] as? String
            if (chargeKey != null) {
                this.chargeKey = chargeKey
            }

            val isWithTax = dict["isWithTax"].fromAnyToInt()
            // A null in the map can never reset this nullable field back to null, because null
            // results are skipped like missing keys.
            if (isWithTax != null) {
                this.isWithTax = isWithTax
            }

            val excludeSurcharge = dict["excludeSurcharge"].fromAnyToInt()
            if (excludeSurcharge != null) {
                this.excludeSurcharge = excludeSurcharge
            }

            val taxClassID = dict["taxClassID"] as? String
            if (taxClassID != null) {
                this.taxClassID = taxClassID
            }

            val level = dict["level"] as? String
            if (level != null) {
                this.level = level
            }

            val taxAmount = dict["taxAmount"].fromAnyToDouble()
            if (taxAmount != null) {
                this.taxAmount = taxAmount
            }


        }

        return this
    }

    /**
     * Reads from the model argument, not from this, so any instance can serialise another. A fresh
     * map is returned on each call.
     */
    fun getHashMapFromObject(model: CBExtraCharge): HashMap<String, Any?> {
        val dict = hashMapOf<String,Any?>()
        with(model) {
            // All 21 properties are written, including null ones as null entries, under the same
            // keys the reader above accepts.
            dict["chargeID"] = chargeID
            dict["amount"] = amount
            dict["value"] = value
            dict["valueType"] = valueType
            dict["chargeName"] = chargeName
            dict["applyType"] = applyType
            dict["status"] = status
            dict["isPurged"] = isPurged
            dict["createdBy"] = createdBy
            dict["dateCreated"] = dateCreated
            dict["dateModified"] = dateModified
            dict["docType"] = docType
            dict["locationID"] = locationID
            dict["modifiedBy"] = modifiedBy
            dict["chargeKey"] = chargeKey
            dict["isWithTax"] = isWithTax
            dict["taxClassID"] = taxClassID
            dict["taxAmount"] = taxAmount
            dict["commChannel"] = commChannel
            dict["level"] = level
            dict["excludeSurcharge"] = excludeSurcharge
        }
        return dict
    }
}
