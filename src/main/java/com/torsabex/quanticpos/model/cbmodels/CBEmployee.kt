/*
 * Converts an employee record between a mutable data class and a string-keyed map, in both
 * directions. getObjectFromDictonary copies matching entries from a map into the receiving
 * instance. getHashMapFromObject writes every field of a given employee back out under the same
 * key names. The two methods share only the key spelling, so a field added to one needs the same
 * key in the other to survive a round trip. Values of the wrong type are skipped rather than
 * rejected, so the constructor defaults stay in place.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * Flags such as status, isPurged and isDriver are Ints: status starts at 1 and the others at 0.
 * The last five nullable fields start as null, and getHashMapFromObject writes them out as null
 * entries.
 */
data class CBEmployee (
        var empID: String = "",
        var firstName: String = "",
        var lastName: String = "",
        var previousName: String = "",
        var homePhone: String = "",
        var workPhone: String = "",
        var cellPhone: String = "",
        var email1: String = "",
        var email2: String = "",
        var pin: String = "",
        var qrPin: String? = null,
        var alternatePhone: String = "",
        var locationID: String = "",
        var status: Int = 1,
        var cashDrawerID: String? = null,
        var dateCreated: Double? = 0.0,
        var createdBy: String = "",
        var dateModified: Double? = 0.0,
        var modifiedBy: String = "",
        var trackChanges: Int = 0,
        var docType: String = CBModelObjects.CB_DocType_Employee,
        var commChannel: String = MPLocationManager.commChannel,
        var isPurged: Int = 0,
        var addressList: ArrayList<String> = ArrayList<String>(),
        var contactList: ArrayList<String> = ArrayList<String>(),
        var defaultSAreaID: String? = null,
        var landingSAreaID: String? = null,
        var isDriver: Int = 0,
        var configList: ArrayList<String> = ArrayList<String>(),
        var empUserID: String? = null,
        var ssoAuthID: String? = null,
        var isSalesRep: Int? = null,
        var portalaccess: Int? = null,
        var manualDiscount: Int? = null,
        var discountList: ArrayList<String>? = null
        ){

    /**
     * Fills this instance in place and returns it, not a copy, so the caller's object is changed
     * too. Each key is read on its own: a missing key, a null value or a value of the wrong type
     * leaves the field as it was. For example, a map holding the Int 1234 under "pin" fails the
     * String cast, so pin keeps "".
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>):  CBEmployee{
        // obj is just another name for this, so every assignment below mutates the receiver.
        var obj = this

        (dict["empID"] as? String)?.let {
            obj.empID = it
        }

        (dict["firstName"] as? String)?.let {
            obj.firstName = it
        }

        (dict["lastName"] as? String)?.let {
            obj.lastName = it
        }

        (dict["previousName"] as? String)?.let {
            obj.previousName = it
        }

        (dict["homePhone"] as? String)?.let {
            obj.homePhone = it
        }

        (dict["workPhone"] as? String)?.let {
            obj.workPhone = it
        }

        (dict["cellPhone"] as? String)?.let {
            obj.cellPhone = it
        }

        (dict["email1"] as? String)?.let {
            obj.email1 = it
        }

        (dict["email2"] as? String)?.let {
            obj.email2 = it
        }

        (dict["pin"] as? String)?.let {
            obj.pin = it
        }

        (dict["qrPin"] as? String)?.let {
            // Because null fails the cast, a null under "qrPin" cannot reset an already set qrPin
            // back to null. The same holds for every other nullable field read here.
            obj.qrPin = it
        }

        (dict["alternatePhone"] as? String)?.let {
            obj.alternatePhone = it
        }

        (dict["locationID"] as? String)?.let {
            obj.locationID = it
        }

        (dict["commChannel"] as? String)?.let {
            obj.commChannel = it
        }

        // Numeric fields go through fromAnyToInt instead of a cast. Any null it returns leaves
        // status at its current value, which is 1 on a fresh instance.
        fromAnyToInt(dict["status"])?.let {
            obj.status = it
        }

        (dict["cashDrawerID"] as? String)?.let {
            obj.cashDrawerID = it
        }

        // dateCreated and dateModified are read through fromAnyToDouble in the same way, keeping
        // 0.0 when it returns null.
        fromAnyToDouble(dict["dateCreated"])?.let {
            obj.dateCreated = it
        }

        (dict["createdBy"] as? String)?.let {
            obj.createdBy = it
        }

        fromAnyToDouble(dict["dateModified"])?.let {
            obj.dateModified = it
        }

        (dict["modifiedBy"] as? String)?.let {
            obj.modifiedBy = it
        }

        fromAnyToInt(dict["trackChanges"])?.let {
            obj.trackChanges = it
        }

        (dict["docType"] as? String)?.let {
            obj.docType = it
        }

        fromAnyToInt(dict["isPurged"])?.let {
            obj.isPurged = it
        }

        (dict["addressList"] as? ArrayList<String>)?.let {
            // The cast checks only that the value is an ArrayList, not its element type, because
            // generic types are erased at runtime. A List that is not an ArrayList instance fails
            // the cast and leaves addressList unchanged. A list that passes is assigned by
            // reference, so later changes through either the map or the model show in both.
            obj.addressList = it
        }

        (dict["discountList"] as? ArrayList<String>)?.let {
            obj.discountList = it
        }

        (dict["contactList"] as? ArrayList<String>)?.let {
            obj.contactList = it
        }

        (dict["defaultSAreaID"] as? String)?.let {
            obj.defaultSAreaID = it
        }

        (dict["landingSAreaID"] as? String)?.let {
            obj.landingSAreaID = it
        }

        fromAnyToInt(dict["isDriver"])?.let {
            obj.isDriver = it
        }

        (dict["configList"] as? ArrayList<String> )?.let {
            obj.configList = it
        }

        (dict["empUserID"] as? String)?.let {
            obj.empUserID = it
        }

        (dict["ssoAuthID"] as? String)?.let {
            obj.ssoAuthID = it
        }

        fromAnyToInt(dict["isSalesRep"])?.let {
            obj.isSalesRep = it
        }

        fromAnyToInt(dict["portalaccess"])?.let {
            obj.portalaccess = it
        }

        fromAnyToInt(dict["manualDiscount"])?.let {
            obj.manualDiscount = it
        }

        // Returns the same instance that was mutated above.
        return obj
    }

    /**
     * Reads from model rather than this, so it can be called on any instance to serialise another.
     * It writes all 35 fields, including null ones, so every key is present in the result.
     */
    fun getHashMapFromObject(model: CBEmployee): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()

        dict["empID"] = model.empID
        dict["firstName"] = model.firstName
        dict["lastName"] = model.lastName
        dict["previousName"] = model.previousName
        dict["homePhone"] = model.homePhone
        dict["workPhone"] = model.workPhone
        dict["cellPhone"] = model.cellPhone
        dict["email1"] = model.email1
        dict["email2"] = model.email2
        dict["pin"] = model.pin
        dict["qrPin"] = model.qrPin
        dict["alternatePhone"] = model.alternatePhone
        dict["locationID"] = model.locationID
        dict["status"] = model.status
        dict["cashDrawerID"] = model.cashDrawerID
        dict["dateCreated"] = model.dateCreated
        dict["createdBy"] = model.createdBy
        dict["dateModified"] = model.dateModified
        dict["modifiedBy"] = model.modifiedBy
        dict["trackChanges"] = model.trackChanges
        dict["docType"] = model.docType
        dict["isPurged"] = model.isPurged
        // The lists go into the map by reference, so changing them through the map also changes
        // the model.
        dict["addressList"] = model.addressList
        dict["discountList"] = model.discountList
        dict["contactList"] = model.contactList
        dict["defaultSAreaID"] = model.defaultSAreaID
        dict["landingSAreaID"] = model.landingSAreaID
        dict["isDriver"] = model.isDriver
        dict["configList"] = model.configList
        dict["empUserID"] = model.empUserID
        dict["ssoAuthID"] = model.ssoAuthID
        dict["isSalesRep"] = model.isSalesRep
        dict["commChannel"] = model.commChannel
        dict["portalaccess"] = model.portalaccess
        dict["manualDiscount"] = model.manualDiscount

        return dict

    }
}
