/*
 * Holds one discount applied to a cart, with conversion between this object and a string-keyed
 * map. getObjectFromDictonary copies recognised keys from a map onto an existing instance, and
 * getHashMapFromObject writes every field of a given instance back out under those same key names.
 * Because both methods use the same 29 keys, a map produced by getHashMapFromObject can be fed
 * back into getObjectFromDictonary to restore the values it can read. No state is shared beyond
 * the instance's own fields.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager

/**
 * All 29 fields are constructor properties, so the generated equals, hashCode and copy cover every
 * one of them. The commChannel default reads MPLocationManager.commChannel each time an instance
 * is built without that argument, so instances can differ if that value changes between
 * constructions.
 */
data class CBCartDiscountAssociation(var discountType: String = "", var discountPrice: Double? = 0.0, var discountPercent: Double? = 0.0, var discountID: String = "", var discountCode: String = "", var qrCode: String = "", var discountValue: Double? = 0.0, var associationType: String = "", var reason: String = "", var reasonID: String = "",
                                     var level: String = "", var shouldApply: Int = 0, var applyType: String = "", var dateApplied: Double? = 0.0, var name: String = "",
                                     var commChannel: String = MPLocationManager.commChannel, var isPurged: Int = 0, var checkSubTotal: Double? = null,
                                     var taxValue: Double? = 0.0, var employeeID: String = "", var roleID: String = "", var managerEmpID: String? = null, var managerRoleID: String? = null,
                                     var isCashDiscount: Int? = null, var loyaltyPoints: Double? = null, var rewardNumber: String? = null, var isGroupWise: Int? = null,var externalID:String?=null,var terminalID:String?=null) {

    // Only keys present with a usable value overwrite the current fields.
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCartDiscountAssociation {
        // obj is the receiver itself, not a copy, so every assignment below changes this instance;
        // call it on a fresh CBCartDiscountAssociation() to build a separate object.
        var obj = this
        (dict["discountType"] as? String)?.let {
            obj.discountType = it
        }
        // Numeric fields go through fromAnyToDouble, and a null result leaves the field untouched.
        // This means a null entry cannot reset a nullable field such as checkSubTotal back to null
        // once it holds a value.
        dict["discountPrice"].fromAnyToDouble()?.let {
            obj.discountPrice = it
        }
        dict["discountPercent"].fromAnyToDouble()?.let {
            obj.discountPercent = it
        }
        (dict["commChannel"] as? String)?.let {
            obj.commChannel = it
        }
        (dict["discountID"] as? String)?.let {
            obj.discountID = it
        }
        (dict["discountCode"] as? String)?.let {
            obj.discountCode = it
        }
        (dict["qrCode"] as? String)?.let {
            obj.qrCode = it
        }
        dict["discountValue"].fromAnyToDouble()?.let {
            obj.discountValue = it
        }
        (dict["associationType"] as? String)?.let {
            obj.associationType = it
        }
        (dict["reason"] as? String)?.let {
            obj.reason = it
        }
        (dict["reasonID"] as? String)?.let {
            obj.reasonID = it
        }
        (dict["level"] as? String)?.let {
            obj.level = it
        }
        // Integer flags follow the same rule through fromAnyToInt, so shouldApply keeps its prior
        // value when the key is missing or unconvertible.
        dict["shouldApply"].fromAnyToInt()?.let {
            obj.shouldApply = it
        }
        (dict["applyType"] as? String)?.let {
            obj.applyType = it
        }
        dict["dateApplied"].fromAnyToDouble()?.let {
            obj.dateApplied = it
        }
        (dict["name"] as? String)?.let {
            obj.name = it
        }
        dict["isPurged"].fromAnyToInt()?.let {
            obj.isPurged = it
        }
        dict["checkSubTotal"].fromAnyToDouble()?.let {
            obj.checkSubTotal = it
        }
        dict["taxValue"].fromAnyToDouble()?.let {
            obj.taxValue = it
        }
        dict["loyaltyPoints"].fromAnyToDouble()?.let {
            obj.loyaltyPoints = it
        }
        (dict["employeeID"] as? String)?.let {
            obj.employeeID = it
        }
        (dict["roleID"] as? String)?.let {
            obj.roleID = it
        }
        (dict["managerEmpID"] as? String)?.let {
            obj.managerEmpID = it
        }
        (dict["managerRoleID"] as? String)?.let {
            obj.managerRoleID = it
        }

        (dict["rewardNumber"] as? String)?.let {
            obj.rewardNumber = it
        }

        dict["isCashDiscount"].fromAnyToInt()?.let {
            obj.isCashDiscount = it
        }

        dict["isGroupWise"].fromAnyToInt()?.let {
            obj.isGroupWise = it
        }

        (dict["externalID"] as? String)?.let {
            obj.externalID = it
        }

        (dict["terminalID"] as? String)?.let {
            obj.terminalID = it
        }

        // Returns the same mutated receiver, which allows the call to be chained after a
        // constructor.
        return obj
    }
    /**
     * Reads from the model argument, not from the receiver, so it can be called on any instance.
     * Every field is written, including null ones, so the map always holds all 29 keys, with null
     * values kept as entries.
     */
    fun getHashMapFromObject(model: CBCartDiscountAssociation): HashMap<String, Any?> {
        // A new map is built on each call, so changing it does not affect the model.
        val modelDict: HashMap<String, Any?> = hashMapOf()
        modelDict["discountType"] = model.discountType
        modelDict["discountPrice"] = model.discountPrice
        modelDict["discountPercent"] = model.discountPercent
        modelDict["discountID"] = model.discountID
        modelDict["discountCode"] = model.discountCode
        modelDict["qrCode"] = model.qrCode
        modelDict["discountValue"] = model.discountValue
        modelDict["associationType"] = model.associationType
        modelDict["reason"] = model.reason
        modelDict["reasonID"] = model.reasonID
        modelDict["level"] = model.level
        modelDict["shouldApply"] = model.shouldApply
        modelDict["applyType"] = model.applyType
        modelDict["dateApplied"] = model.dateApplied
        modelDict["name"] = model.name
        modelDict["isPurged"] = model.isPurged
        modelDict["checkSubTotal"] = model.checkSubTotal
        modelDict["taxValue"] = model.taxValue
        modelDict["employeeID"] = model.employeeID
        modelDict["roleID"] = model.roleID
        modelDict["managerEmpID"] = model.managerEmpID
        modelDict["managerRoleID"] = model.managerRoleID
        modelDict["isCashDiscount"] = model.isCashDiscount
        modelDict["commChannel"] = model.commChannel
        modelDict["loyaltyPoints"] = model.loyaltyPoints
        modelDict["rewardNumber"] = model.rewardNumber
        modelDict["isGroupWise"] = model.isGroupWise
        modelDict["externalID"] = model.externalID
        modelDict["terminalID"] = model.terminalID
        return modelDict
    }
}
