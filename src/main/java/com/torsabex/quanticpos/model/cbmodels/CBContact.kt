/*
 * Holds one contact record and converts it to and from a string-keyed map of loosely typed values.
 * getObjectFromDictonary copies matching entries from a map into the existing object, and
 * getHashMapFromObject builds a new HashMap from any CBContact passed to it. The two methods use
 * the same key names. commChannel is neither read nor written by them, so it keeps the value taken
 * from MPLocationManager.commChannel when the object is constructed.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager

/**
 * Every property has a default, so an instance can be created empty and then filled by
 * getObjectFromDictonary.
 */
data class CBContact(
    var contactID: String = "",
    var firstName: String = "",
    var lastName: String = "",
    var emailID: String? = null,
    var homePhone: String? = null,
    var cellPhone: String? = null,
    var workPhone: String? = null,
    var fax: String? = null,
    var alternatePhone: String? = null,
    var addressID: String = "",
    var locationID: String = "",
    var comment: String? = null,
    var status: Int = 1,
    var doNotCall: Int? = null,
    var emailOptOut: Int? = null,
    var dateCreated: Double? = 0.0,
    var createdBy: String = "",
    var dateModified: Double? = 0.0,
    var modifiedBy: String = "",
    var docType: String = "",
    var commChannel: String = MPLocationManager.commChannel,
    var isPurged: Int = 0,
    var contactType: String? = null,
) {

    /**
     * Changes the receiver in place rather than building a new contact. A key that is missing, or
     * whose value is not a String, leaves that field as it was. For example, a map holding only
     * firstName changes nothing else.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBContact {
        var model = this

        (dict.get("contactID") as? String)?.let { model.contactID = it }
        (dict.get("firstName") as? String)?.let { model.firstName = it }
        (dict.get("lastName") as? String)?.let { model.lastName = it }
        (dict.get("emailID") as? String)?.let { model.emailID = it }
        (dict.get("homePhone") as? String)?.let { model.homePhone = it }
        (dict.get("cellPhone") as? String)?.let { model.cellPhone = it }
        (dict.get("workPhone") as? String)?.let { model.workPhone = it }
        (dict.get("fax") as? String)?.let { model.fax = it }
        (dict.get("alternatePhone") as? String)?.let { model.alternatePhone = it }
        (dict.get("addressID") as? String)?.let { model.addressID = it }
        (dict.get("locationID") as? String)?.let { model.locationID = it }
        (dict.get("comment") as? String)?.let { model.comment = it }
        // Numeric fields go through the conversion helpers instead of a direct cast. Any null the
        // helper returns keeps the current value, so status stays 1 on a fresh object.
        fromAnyToInt(dict.get("status"))?.let { model.status = it }
        fromAnyToInt(dict.get("doNotCall"))?.let { model.doNotCall = it }
        fromAnyToInt(dict.get("emailOptOut"))?.let { model.emailOptOut = it }
        fromAnyToDouble(dict.get("dateCreated"))?.let { model.dateCreated = it }
        (dict.get("createdBy") as? String)?.let { model.createdBy = it }
        fromAnyToDouble(dict.get("dateModified"))?.let { model.dateModified = it }
        (dict.get("modifiedBy") as? String)?.let { model.modifiedBy = it }
        (dict.get("docType") as? String)?.let { model.docType = it }
        fromAnyToInt(dict.get("isPurged"))?.let { model.isPurged = it }
        (dict.get("contactType") as? String)?.let { model.contactType = it }

        // This is the same instance the method was called on, so callers that hold the receiver
        // already see the changes.
        return model
    }


    /**
     * Reads from the model argument, not from this, so it can serialize any contact. Nullable
     * fields are stored as null entries instead of being left out.
     */
    fun getHashMapFromObject(model: CBContact): HashMap<String, Any?> {
        var dict = HashMap<String, Any?>()

        dict["contactID"] = model.contactID
        dict["firstName"] = model.firstName
        dict["lastName"] = model.lastName
        dict["emailID"] = model.emailID
        dict["homePhone"] = model.homePhone
        dict["cellPhone"] = model.cellPhone
        dict["workPhone"] = model.workPhone
        dict["fax"] = model.fax
        dict["alternatePhone"] = model.alternatePhone
        dict["addressID"] = model.addressID
        dict["locationID"] = model.locationID
        dict["comment"] = model.comment
        dict["status"] = model.status
        dict["doNotCall"] = model.doNotCall
        dict["emailOptOut"] = model.emailOptOut
        dict["dateCreated"] = model.dateCreated
        dict["createdBy"] = model.createdBy
        dict["dateModified"] = model.dateModified
        dict["modifiedBy"] = model.modifiedBy
        dict["docType"] = model.docType
        dict["isPurged"] = model.isPurged
        dict["contactType"] = model.contactType
        dict["contactType"] = model.contactType

        return dict
    }


}
