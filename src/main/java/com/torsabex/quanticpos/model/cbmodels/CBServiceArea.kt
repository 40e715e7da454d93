/*
 * Holds one service area's settings as mutable fields with defaults, and converts between them and
 * a string-keyed map. getObjectFromDictonary overlays map values onto the existing instance:
 * numbers go through the fromAnyToInt and fromAnyToDouble helpers, while strings and lists are
 * type-checked, and keys that are absent or of the wrong kind are skipped. getHashMapFromObject
 * writes all 36 fields back under the same key names, nulls included. Because reading skips nulls,
 * a round trip keeps the target's defaults: a source height of null leaves a fresh target at 0.0.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * Model class holder for service area fields.
 */
data class CBServiceArea (

        var commChannel: String = MPLocationManager.commChannel,
        var isPurged: Int = 0,
        var docType: String = CBModelObjects.CB_DocType_ServiceArea,
        var height: Double? = 0.0,
        var layoutType: Int = 0,
        var serviceAreaType: Int = 0,
        var name: String = "",
        var priority: Int = 1,
        var disablePosition: Int? = null,
        var gratuityAmountLimit: Double? = null,
        var gratuityValue: Double? = null,
        var gratuityType: String? = null,
        var serviceAreaID: String = "",
        var status: Int = 1,
        var width: Double? = 0.0,
        var locationID: String = "",
        var sortingOrder: Int = 0,
        var callInEnable: Int = 0,
        var configList: ArrayList<String> = arrayListOf(),
        var extraChargeList: ArrayList<String>? = null,
        var isForSelfOrder: Int? = null,
        var reservationHoldTime: Int? = null,
        var reservDisplayTime: Int? = null,
        var terminalIDList: ArrayList<String>? = null,
        var suggestedTipList: ArrayList<Double>? = null,
        var suggestedGratList: ArrayList<Double>? = null,
        var disableTaxClassList: ArrayList<String>? = null,
        var taxClassIDList: ArrayList<String>? = null,
        var defaultTextMsg: String? = null,
        var enableCourse: Int? = null,
        var enableTab: Int? = null,
        var eComm: Int? = null,
        var enableShipingTax: Int? = null,
        var enableTaxInclusive: Int? = null,
        var stopEcomTemp: Int? = null,
        var guestGratuity: Int? = null
) {
    // Call forms of two fields.
    @JvmName("serviceAreaTypeValue")
    fun getServiceAreaType(): Int = serviceAreaType
    // A Kotlin property already produces a JVM getter with this exact name, so a plain function of
    // the same name would clash; @JvmName gives the JVM method a different name while Kotlin
    // callers still call getServiceAreaID().
    @JvmName("serviceAreaIDValue")
    fun getServiceAreaID(): String = serviceAreaID


    /**
     * Fill this [CBServiceArea] from a map and return it.
     *
     * @param dict Map<String, Any?> .
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBServiceArea {
        // Inside the block, this is the same instance, so every assignment changes the receiver in
        // place and the caller gets that object back, not a copy.
        with(this) {
            // Each numeric key is converted twice, once to test and once to assign. The !! depends
            // on the second call giving the same non-null result as the first. A null conversion
            // leaves the field at its current value.
            if (dict["isPurged"].fromAnyToInt() != null) {
                this.isPurged = dict["isPurged"].fromAnyToInt()!!
            }

            // The safe cast yields null for a value that is not a String, such as a number, so
            // that key is skipped without throwing. The unchecked cast below cannot then fail.
            if (dict["docType"] as? String != null) {
                this.docType = dict["docType"] as String
            }

            // height is nullable, but a null here never resets it; only a non-null conversion
            // replaces the current value, which starts at 0.0.
            if (dict["height"].fromAnyToDouble() != null) {
                this.height = dict["height"].fromAnyToDouble()
            }

            if (dict["layoutType"].fromAnyToInt() != null) {
                this.layoutType = dict["layoutType"].fromAnyToInt()!!
            }

            if (dict["serviceAreaType"].fromAnyToInt() != null) {
                this.serviceAreaType = dict["serviceAreaType"].fromAnyToInt()!!
            }

            if (dict["name"] as? String != null) {
                this.name = dict["name"] as String
            }

                // priority keeps its default of 1 when the key is missing or does not convert.
                if (dict["priority"].fromAnyToInt() != null) {
                this.priority = dict["priority"].fromAnyToInt()!!
            }

                // disablePosition starts as null and stays null unless the map yields a number.
                if (dict["disablePosition"].fromAnyToInt() != null) {
                this.disablePosition = dict["disablePosition"].fromAnyToInt()
            }

            if (dict["serviceAreaID"] as? String != null) {
                this.serviceAreaID = dict["serviceAreaID"] as String
            }

            // status likewise defaults to 1 rather than 0.
            if (dict["status"].fromAnyToInt() != null) {
                this.status = dict["status"].fromAnyToInt()!!
            }

            if (dict["width"].fromAnyToDouble() != null) {
                this.width = dict["width"].fromAnyToDouble()
            }

            if (dict["locationID"] as? String != null) {
                this.locationID = dict["locationID"] as String
            }

            // The default commChannel is read from MPLocationManager when the object is
            // constructed; a String in the map replaces it.
            if (dict["commChannel"] as? String != null) {
                this.commChannel = dict["commChannel"] as String
            }

            // gratuityType, like the other nullable strings, can be set from the map but never
            // cleared back to null by it.
            if (dict["gratuityType"] as? String != null) {
                this.gratuityType = dict["gratuityType"] as String?
            }

            if (dict["sortingOrder"].fromAnyToInt() != null) {
                this.sortingOrder = dict["sortingOrder"].fromAnyToInt()!!
            }

            if (dict["gratuityAmountLimit"].fromAnyToDouble() != null) {
                this.gratuityAmountLimit = dict["gratuityAmountLimit"].fromAnyToDouble()
            }

            if (dict["gratuityValue"].fromAnyToDouble() != null) {
                this.gratuityValue = dict["gratuityValue"].fromAnyToDouble()
            }

            if (dict["callInEnable"].fromAnyToInt() != null) {
                this.callInEnable = dict["callInEnable"].fromAnyToInt()!!
            }

            // Generics are erased at runtime, so this check only confirms the value is an
            // ArrayList; a list holding numbers still passes and fails later when an element is
            // read as String. A List that is not an ArrayList fails the check and is skipped. The
            // cast does not copy, so the model and the map share one list.
            if (dict["configList"] as? ArrayList<String> != null) {
                this.configList = dict["configList"] as ArrayList<String>
            }

            if (dict["extraChargeList"] as? ArrayList<String> != null) {
                this.extraChargeList = dict["extraChargeList"] as ArrayList<String>?
            }

            if (dict["isForSelfOrder"].fromAnyToInt() != null) {
                this.isForSelfOrder = dict["isForSelfOrder"].fromAnyToInt()
            }

            if (dict["terminalIDList"] as? ArrayList<String> != null) {
                this.terminalIDList = dict["terminalIDList"] as ArrayList<String>?
            }

            // The element type is also unchecked here. A list such as [15, 18] whose items arrive
            // as Int is accepted, and reading an item as Double then throws ClassCastException.
            if (dict["suggestedTipList"] as? ArrayList<Double> != null) {
                this.suggestedTipList = dict["suggestedTipList"] as ArrayList<Double>?
            }

            if (dict["suggestedGratList"] as? ArrayList<Double> != null) {
                this.suggestedGratList = dict["suggestedGratList"] as ArrayList<Double>?
            }

            if (dict["taxClassIDList"] as? ArrayList<String> != null) {
                this.taxClassIDList = dict["taxClassIDList"] as ArrayList<String>?
            }

            if (dict["disableTaxClassList"] as? ArrayList<String> != null) {
                this.disableTaxClassList = dict["disableTaxClassList"] as ArrayList<String>?
            }

            // defaultTextMsg is set only from a String value; any other type leaves the previous
            // message in place.
            if (dict["defaultTextMsg"] as? String != null) {
                this.defaultTextMsg = dict["defaultTextMsg"] as String?
            }

            if (dict["enableCourse"].fromAnyToInt() != null) {
                this.enableCourse = dict["enableCourse"].fromAnyToInt()
            }

            // reservDisplayTime and reservationHoldTime are read under their own keys, which
            // differ in spelling; getHashMapFromObject writes back under those same two keys.
            if (dict["reservDisplayTime"].fromAnyToInt() != null) {
                this.reservDisplayTime = dict["reservDisplayTime"].fromAnyToInt()
            }

            if (dict["reservationHoldTime"].fromAnyToInt() != null) {
                this.reservationHoldTime = dict["reservationHoldTime"].fromAnyToInt()
            }

            if (dict["enableTab"].fromAnyToInt() != null) {
                this.enableTab = dict["enableTab"].fromAnyToInt()
            }

            if (dict["eComm"].fromAnyToInt() != null) {
                this.eComm = dict["eComm"].fromAnyToInt()
            }

            if (dict["enableShipingTax"].fromAnyToInt() != null) {
                this.enableShipingTax = dict["enableShipingTax"].fromAnyToInt()
            }

            if (dict["enableTaxInclusive"].fromAnyToInt() != null) {
                this.enableTaxInclusive = dict["enableTaxInclusive"].fromAnyToInt()
            }

            if (dict["stopEcomTemp"].fromAnyToInt() != null) {
                this.stopEcomTemp = dict["stopEcomTemp"].fromAnyToInt()
            }

            if (dict["guestGratuity"].fromAnyToInt() != null) {
                this.guestGratuity = dict["guestGratuity"].fromAnyToInt()
            }

            // The qualified label makes plain that the outer instance is returned; it is the same
            // object the with block was working on.
            return this@CBServiceArea
        }
    }

    /**
     * Generate Hashmap from the model.
     */
    fun getHashMapFromObject(model: CBServiceArea): HashMap<String, Any?> {
        // The map is built from the model argument, not from the receiver, so any instance can
        // serialize another; with makes the bare field names below resolve to model.
        with(model) {
            // Every nullable field is written even when null, so the key is present with a null
            // value. A reader that checks containsKey will see it, while getObjectFromDictonary
            // treats it the same as a missing key.
            return hashMapOf(
                    "isPurged" to isPurged,
                    "docType" to docType,
                    "height" to height,
                    "layoutType" to layoutType,
                    "serviceAreaType" to serviceAreaType,
                    "name" to name,
                    "priority" to priority,
                    "serviceAreaID" to serviceAreaID,
                    "status" to status,
                    "width" to width,
                    "locationID" to locationID,
                    "sortingOrder" to sortingOrder,
                    "callInEnable" to callInEnable,
                    "configList" to configList,
                    "extraChargeList" to extraChargeList,
                    "isForSelfOrder" to isForSelfOrder,
                    "terminalIDList" to terminalIDList,
                    "suggestedTipList" to suggestedTipList,
                    "suggestedGratList" to suggestedGratList,
                    "taxClassIDList" to taxClassIDList,
                    "defaultTextMsg" to defaultTextMsg,
                    "enableCourse" to enableCourse,
                    "enableTab" to enableTab,
                    "eComm" to eComm,
                    "enableShipingTax" to enableShipingTax,
                    "stopEcomTemp" to stopEcomTemp,
                    "commChannel" to commChannel,
                    "disablePosition" to disablePosition,
                    "disableTaxClassList" to disableTaxClassList,
                    "gratuityAmountLimit" to gratuityAmountLimit,
                    "gratuityValue" to gratuityValue,
                    "gratuityType" to gratuityType,
                    "enableTaxInclusive" to enableTaxInclusive,
                    "reservDisplayTime" to reservDisplayTime,
                    "reservationHoldTime" to reservationHoldTime,
                    "guestGratuity" to guestGratuity
            )
        }
    }

}
