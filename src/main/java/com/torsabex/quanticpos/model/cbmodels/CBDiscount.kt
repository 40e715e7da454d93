/*
 * Holds one discount or promotion record and converts it to and from a string-keyed map.
 * getObjectFromDictonary copies recognized keys from a map into the receiver, one field at a time,
 * and returns that same receiver, so it can be chained after a constructor. getHashMapFromObject
 * goes the other way but reads from its model argument, not from the receiver. Both use the
 * property names as keys, so a map built by one can be fed to the other. commChannel appears in
 * neither conversion, so it keeps whatever value the instance already holds.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * As a data class, equals, hashCode and copy cover every constructor property, commChannel
 * included, whose default reads MPLocationManager.commChannel whenever an instance is built
 * without that argument.
 */
data class CBDiscount(
        var backgroudColor : String = "",
        var categoryEligible : Int  = 0,
        var code : String  = "",
        var codeRequired : Int  = 0,
        var commChannel : String  = MPLocationManager.commChannel,
        var isPurged : Int  = 0,
        var comments : String  = "",
        var createdBy : String  = "",
        var customerEligible : Int  = 0,
        var dateCreated : Double?  = 0.0,
        var dateModified : Double?  = 0.0,
        var discountBeforeTax : Int  = 0,
        var discountID : String  = "",
        var discountLabel : String  = "",
        var discountReason : String  = "",
        var discountType : String  = "",
        var docType : String  = CBModelObjects.CB_DocType_Discount,
        var empEligible : Int  = 0,
        var endTime : String  = "",
        var foregroudTextColor : String  = "",
        var isPromotion : Int  = 0,
        var itemEligible : Int  = 0,
        var locationID : String  = "",
        var modifiedBy : String  = "",
        var promotionID : String  = "",
        var reasonRequired : Int  = 0,
        var startTime : String  = "",
        var status : Int  = 1,
        var value : Double?  = 0.0,
        var sortingOrder : Int  = 0,
        var isGroupWise : Int?  = null
) {


    /*========================================================================================================*/
    /*==================================================This is for conversion from Hashmap to object and vice-versa==========================================
     ======================================================================================================*/

    fun getObjectFromDictonary(dict: Map<String, Any>): CBDiscount {

        (dict["backgroudColor"] as? String)?.let {
            // String fields take a value only when the safe cast succeeds; a missing key or a
            // non-String value such as 42 under "code" leaves the field as it was rather than
            // clearing it.
            backgroudColor = it
        }

        // Int fields go through fromAnyToInt, and only a non-null result is assigned, so a value
        // the helper cannot convert keeps the earlier one.
        fromAnyToInt(dict["categoryEligible"])?.let {
            categoryEligible = it
        }

        (dict["code"] as? String)?.let {
            code = it
        }

        fromAnyToInt(dict["codeRequired"])?.let {
            codeRequired = it
        }

        fromAnyToInt(dict["isPurged"])?.let {
            isPurged = it
        }

        fromAnyToInt(dict["sortingOrder"])?.let {
            sortingOrder = it
        }

        (dict["comments"] as? String)?.let {
            comments = it
        }

        (dict["createdBy"] as? String)?.let {
            createdBy = it
        }

        fromAnyToInt(dict["customerEligible"])?.let {
            customerEligible = it
        }

        // dateCreated and dateModified are nullable, yet this path assigns only non-null results,
        // so a map cannot set them back to null.
        fromAnyToDouble(dict["dateCreated"])?.let {
            dateCreated = it
        }

        fromAnyToDouble(dict["dateModified"])?.let {
            dateModified = it
        }

        fromAnyToInt(dict["discountBeforeTax"])?.let {
            discountBeforeTax = it
        }

        (dict["discountID"] as? String)?.let {
            discountID = it
        }

        (dict["discountLabel"] as? String)?.let {
            discountLabel = it
        }

        (dict["discountReason"] as? String)?.let {
            discountReason = it
        }

        (dict["discountType"] as? String)?.let {
            discountType = it
        }

        (dict["docType"] as? String)?.let {
            // A docType in the map replaces the CB_DocType_Discount default, so the resulting
            // object carries whatever document type the map names.
            docType = it
        }

        fromAnyToInt(dict["empEligible"])?.let {
            empEligible = it
        }

        (dict["endTime"] as? String)?.let {
            endTime = it
        }

        (dict["foregroudTextColor"] as? String)?.let {
            foregroudTextColor = it
        }

        fromAnyToInt(dict["isPromotion"])?.let {
            isPromotion = it
        }

        fromAnyToInt(dict["itemEligible"])?.let {
            itemEligible = it
        }

        (dict["locationID"] as? String)?.let {
            locationID = it
        }

        (dict["modifiedBy"] as? String)?.let {
            modifiedBy = it
        }

        (dict["promotionID"] as? String)?.let {
            promotionID = it
        }

        fromAnyToInt(dict["reasonRequired"])?.let {
            reasonRequired = it
        }

        (dict["startTime"] as? String)?.let {
            startTime = it
        }

        // status starts at 1, so on a fresh object a map without a usable "status" yields a record
        // with status 1.
        fromAnyToInt(dict["status"])?.let {
            status = it
        }

        fromAnyToDouble(dict["value"])?.let {
            value = it
        }

        // isGroupWise is the only field defaulting to null; it stays null unless the map supplies
        // a value the helper converts.
        fromAnyToInt(dict["isGroupWise"])?.let {
            isGroupWise = it
        }

        // Because the receiver is returned, repeated calls on one instance merge maps: later keys
        // win, and fields missing from a later map keep their earlier values.
        return this
    }

    /**
     * Null values of dateCreated, dateModified, value and isGroupWise are written as entries
     * holding null rather than left out, which is why the value type is Any?.
     */
    fun getHashMapFromObject(model: CBDiscount): HashMap<String, Any?> {

        return hashMapOf(
                "backgroudColor" to model.backgroudColor,
                "categoryEligible" to model.categoryEligible,
                "code" to model.code,
                "codeRequired" to model.codeRequired,
                "isPurged" to model.isPurged,
                "comments" to model.comments,
                "createdBy" to model.createdBy,
                "customerEligible" to model.customerEligible,
                "dateCreated" to model.dateCreated,
                "dateModified" to model.dateModified,
                "discountBeforeTax" to model.discountBeforeTax,
                "discountID" to model.discountID,
                "discountLabel" to model.discountLabel,
                "discountReason" to model.discountReason,
                "discountType" to model.discountType,
                "docType" to model.docType,
                "empEligible" to model.empEligible,
                "endTime" to model.endTime,
                "foregroudTextColor" to model.foregroudTextColor,
                "isPromotion" to model.isPromotion,
                "itemEligible" to model.itemEligible,
                "locationID" to model.locationID,
                "modifiedBy" to model.modifiedBy,
                "promotionID" to model.promotionID,
                "reasonRequired" to model.reasonRequired,
                "startTime" to model.startTime,
                "status" to model.status,
                "value" to model.value,
                "sortingOrder" to model.sortingOrder,
                "isGroupWise" to model.isGroupWise
        )

    }

}
