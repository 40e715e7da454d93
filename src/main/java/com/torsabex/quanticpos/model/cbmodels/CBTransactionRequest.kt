/*
 * Holds one payment transaction request as mutable fields and converts it to and from a map keyed
 * by the field names. getObjectFromDictonary fills the receiver in place and returns that same
 * instance, while getHashMapFromObject reads whichever instance is passed to it, not the receiver.
 * Both use the same key strings, so a map produced by one can be read back by the other.
 * commChannel takes MPLocationManager.commChannel's value when the object is constructed.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager

/**
 * Non-null text fields default to empty strings; charityRoundUp, charitySurcharge and the optional
 * gateway, device and list fields default to null.
 */
data class CBTransactionRequest(
    var requestID: String = "",
    var gateWay: String = "",
    var orderID: String = "",
    var transactionNumber: String = "",
    var referenceNumber: String = "",
    var checkID: String = "",
    var amount: Double? = 0.0,
    var charityRoundUp: Double? = null,
    var charitySurcharge: Double? = null,
    var balanceAmount: Double? = 0.0,
    var transactionType: String = "",
    var transType: String = "",
    var payType: String = "",
    var dateCreated: Double? = 0.0,
    var createdBy: String = "",
    var locationID: String = "",
    var commChannel: String = MPLocationManager.commChannel,
    var isPurged: Int = 0,
    var docType: String = "",
    var status: Int = 0,
    var progressStatus: Int = 0,
    var gatewayID: String? = null,
    var terminalID: String? = null,
    var entryType: String? = null,
    var deviceID: String? = null,
    var respString: String? = null,
    var reqList: ArrayList<String>? = null,
    var respList: ArrayList<String>? = null,
    var appType: String? = null
){
    /**
     * A field changes only when its key is present with a usable value; otherwise it keeps its
     * current value. For example, {"orderID": 42} leaves orderID unchanged because 42 is not a
     * String. The nullable return type is never used for failure.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBTransactionRequest? {
        // The safe cast yields null for a missing key, a null value or a non-String value, so the
        // second let and its assignment are skipped.
        dict["requestID"]?.let {
            it as? String
        }?.let { requestID = it }

        dict["gateWay"]?.let {
            it as? String
        }?.let { gateWay = it }

        dict["orderID"]?.let {
            it as? String
        }?.let { orderID = it }

        dict["transactionNumber"]?.let {
            it as? String
        }?.let { transactionNumber = it }

        dict["referenceNumber"]?.let {
            it as? String
        }?.let { referenceNumber = it }

        dict["checkID"]?.let {
            it as? String
        }?.let { checkID = it }

        // A null result from fromAnyToDouble keeps the existing amount, as it does for
        // balanceAmount and dateCreated.
        fromAnyToDouble(dict["amount"])?.let { amount = it }

        // Charity values are always overwritten, also with null
        charityRoundUp = fromAnyToDouble(dict["charityRoundUp"])

        // If an already filled object is read again from a map that lacks both charity keys, both
        // fields become null.
        charitySurcharge = fromAnyToDouble(dict["charitySurcharge"])

        fromAnyToDouble(dict["balanceAmount"])?.let { balanceAmount = it }

        dict["transactionType"]?.let {
            it as? String
        }?.let { transactionType = it }

        dict["transType"]?.let {
            it as? String
        }?.let { transType = it }

        dict["payType"]?.let {
            it as? String
        }?.let { payType = it }

        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }

        dict["createdBy"]?.let {
            it as? String
        }?.let { createdBy = it }

        dict["locationID"]?.let {
            it as? String
        }?.let { locationID = it }

        dict["commChannel"]?.let {
            it as? String
        }?.let { commChannel = it }

        // Integer fields keep their existing value whenever fromAnyToInt returns null.
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }

        dict["docType"]?.let {
            it as? String
        }?.let { docType = it }

        fromAnyToInt(dict["status"])?.let { status = it }

        fromAnyToInt(dict["progressStatus"])?.let { progressStatus = it }

        dict["gatewayID"]?.let {
            it as? String
        }?.let { gatewayID = it }

        dict["terminalID"]?.let {
            it as? String
        }?.let { terminalID = it }

        dict["entryType"]?.let {
            it as? String
        }?.let { entryType = it }

        dict["deviceID"]?.let {
            it as? String
        }?.let { deviceID = it }

        dict["respString"]?.let {
            it as? String
        }?.let { respString = it }

        // Because of type erasure, the cast checks only that the value is an ArrayList, not its
        // element type. Any other List implementation fails the cast and leaves reqList unchanged.
        dict["reqList"]?.let {
            it as? ArrayList<String>
        }?.let { reqList = it }

        dict["respList"]?.let {
            it as? ArrayList<String>
        }?.let { respList = it }

        dict["appType"]?.let {
            it as? String
        }?.let { appType = it }

        // The receiver itself is returned, so callers can chain this method after construction.
        return this
    }

    /**
     * Every field is written, and null fields appear as keys with null values rather than being
     * left out.
     */
    fun getHashMapFromObject(model: CBTransactionRequest): HashMap<String, Any?> {
        // The lists are placed into the map as references, so changing the returned reqList or
        // respList also changes the model's lists.
        return hashMapOf(
            "requestID" to model.requestID,
            "gateWay" to model.gateWay,
            "orderID" to model.orderID,
            "transactionNumber" to model.transactionNumber,
            "referenceNumber" to model.referenceNumber,
            "checkID" to model.checkID,
            "amount" to model.amount,
            "charityRoundUp" to model.charityRoundUp,
            "charitySurcharge" to model.charitySurcharge,
            "balanceAmount" to model.balanceAmount,
            "transactionType" to model.transactionType,
            "transType" to model.transType,
            "payType" to model.payType,
            "dateCreated" to model.dateCreated,
            "createdBy" to model.createdBy,
            "locationID" to model.locationID,
            "commChannel" to model.commChannel,
            "isPurged" to model.isPurged,
            "docType" to model.docType,
            "status" to model.status,
            "progressStatus" to model.progressStatus,
            "gatewayID" to model.gatewayID,
            "terminalID" to model.terminalID,
            "deviceID" to model.deviceID,
            "respString" to model.respString,
            "reqList" to model.reqList,
            "respList" to model.respList,
            "appType" to model.appType,
            "entryType" to model.entryType
        )
    }
}
