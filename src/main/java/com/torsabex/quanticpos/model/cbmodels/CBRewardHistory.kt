/*
 * Converts a customer reward-history record between a loosely typed key/value map and a mutable
 * data class. getObjectFromDictonary copies recognised keys into the current instance and returns
 * it, and getHashMapFromObject flattens a given instance back into a new HashMap under the same
 * key names. Neither method keeps state beyond the instance's own fields, so calls can happen in
 * any order.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt

/**
 * Every field is nullable except isPurged, which defaults to 0, so a freshly built instance
 * differs from a decoded one only where the map supplied values.
 */
data class CBRewardHistory (
    var rewardHistoryID: String? = null,
    var customerID: String? = null,
    var createdBy: String? = null,
    var points: Double? = null,
    var availablePoints: Double? = null,
    var dateCreated: Double? = null,
    var isPurged: Int = 0,
    var docType: String? = null,
    var commChannel: String? = null,
    var locationID: String? = null,
    var orderID: String? = null,
    var checkID: String? = null,
    var discountAmount: Double? = null,
    var historyType: String? = null,
    var originalOrderID: String? = null,
    var transactionID: String? = null,
    var origTransID: String? = null,
    var appType: String? = null,
    var empName: String? = null,
    var refNumber: String? = null,
    var pointStatus: String? = null,
    var expDate: Double? = null,
    var isInitial: Int? = null


){

    /**
     * Mutates this instance in place rather than creating a new one, and returns it for chaining.
     * A key that is absent, null or of the wrong type leaves the field's current value untouched,
     * so repeated calls merge maps instead of resetting fields.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBRewardHistory {
        // String fields use a safe cast, so a non-string value is dropped, not converted: for
        // example {"customerID": 42} leaves customerID as it was.
        dict["rewardHistoryID"]
            ?.let { it as? String }
            ?.let { rewardHistoryID = it }
        dict["customerID"]
            ?.let { it as? String}
            ?.let { customerID = it }
        dict["createdBy"]
            ?.let { it as? String }
            ?.let { createdBy = it }
        dict["docType"]
            ?.let { it as? String }
            ?.let { docType = it }
        dict["commChannel"]
            ?.let { it as? String }
            ?.let { commChannel = it }
        dict["locationID"]
            ?.let { it as? String }
            ?.let { locationID = it }

        dict["orderID"]
            ?.let { it as? String }
            ?.let { orderID = it }

        dict["transactionID"]
            ?.let { it as? String }
            ?.let { transactionID = it }

        dict["originalOrderID"]
            ?.let { it as? String }
            ?.let { originalOrderID = it }

        dict["checkID"]
            ?.let { it as? String }
            ?.let { checkID = it }

        dict["historyType"]
            ?.let { it as? String }
            ?.let { historyType = it }

        dict["origTransID"]
            ?.let { it as? String }
            ?.let { origTransID = it }

        dict["pointStatus"]
            ?.let { it as? String }
            ?.let { pointStatus = it }

        dict["appType"]
            ?.let { it as? String }
            ?.let { appType = it }

        dict["empName"]
            ?.let { it as? String }
            ?.let { empName = it }

        dict["refNumber"]
            ?.let { it as? String }
            ?.let { refNumber = it }

        // Numeric fields go through fromAnyToDouble, and a null result from it leaves the field
        // unchanged, just like the string fields above.
        fromAnyToDouble(dict["points"])?.let { points = it}

        fromAnyToDouble(dict["availablePoints"])?.let { availablePoints = it}

        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it}

        fromAnyToDouble(dict["discountAmount"])?.let { discountAmount = it}

        fromAnyToDouble(dict["expDate"])?.let { expDate = it}

        // Because isPurged is non-null, it keeps its previous value (0 by default) whenever
        // fromAnyToInt yields null.
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it}

        fromAnyToInt(dict["isInitial"])?.let { isInitial = it }



        return this
    }

    /**
     * Reads from the model argument, not from this, so any instance can serialise another. Every
     * key is written even when its value is null, so a consumer sees explicit null entries rather
     * than missing keys.
     */
    fun getHashMapFromObject(model: CBRewardHistory): HashMap<String, Any?> {
        val hashMap: HashMap<String, Any?> = HashMap()
        hashMap["rewardHistoryID"] = model.rewardHistoryID
        hashMap["customerID"] = model.customerID
        hashMap["docType"] = model.docType
        hashMap["points"] = model.points
        hashMap["availablePoints"] = model.availablePoints
        hashMap["dateCreated"] = model.dateCreated
        hashMap["isPurged"] = model.isPurged
        hashMap["docType"] = model.docType
        hashMap["commChannel"] = model.commChannel
        hashMap["locationID"] = model.locationID
        hashMap["orderID"] = model.orderID
        hashMap["checkID"] = model.checkID
        hashMap["discountAmount"] = model.discountAmount
        hashMap["historyType"] = model.historyType
        hashMap["originalOrderID"] = model.originalOrderID
        hashMap["transactionID"] = model.transactionID
        hashMap["origTransID"] = model.origTransID
        hashMap["appType"] = model.appType
        hashMap["pointStatus"] = model.pointStatus
        hashMap["expDate"] = model.expDate
        hashMap["createdBy"] = model.createdBy
        hashMap["isInitial"] = model.isInitial
        hashMap["empName"]= model.empName
        hashMap["refNumber"] = model.refNumber

        // A new map is built on each call, so later changes to it do not touch the model.
        return hashMap

    }

}
