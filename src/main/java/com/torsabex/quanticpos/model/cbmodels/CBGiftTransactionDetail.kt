/*
 * Holds the record of one gift-card transaction as a mutable data class and converts it to and
 * from a string-keyed map. Reading goes through getObjectFromDictonary, which overwrites only the
 * properties whose map entries are present and of a usable type, and keeps the current values
 * elsewhere. Writing goes through getHashMapFromObject, which emits the properties under the same
 * key names the reader looks up, so a map produced by one can be fed to the other. The only
 * outside state touched is the location manager's channel, which is read as a default when an
 * instance is built.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * Every property has a default, so an instance can be built empty and then filled from a map. The
 * commChannel default reads MPLocationManager.commChannel on each constructor call that omits it,
 * so instances made at different times can hold different channels. docType defaults to the
 * gift-transaction-detail constant. As a data class, its equals, hashCode and copy cover every
 * constructor property, and all of them are var. Changing a field after the instance is stored in
 * a hash-based collection therefore changes its hash.
 */
data class CBGiftTransactionDetail(var account: String = "", var aid: String = "", var amount: Double? = 0.0, var approvalCode: String = "", var authCode: String = "",
                                   var cardType: String = "", var customerID: String = "", var commChannel: String = MPLocationManager.commChannel, var isPurged: Int = 0, var orderRefNum: String = "",
                                   var docType: String = CBModelObjects.CB_DocType_Gift_Transaction_Detail, var dueAmount: Double? = 0.0, var balanceAmount: Double? = 0.0, var giftBalance: Double? = null,
                                   var entryMethod: String = "", var gateWay: String = "", var locationID: String = "", var merchantID: String = "",
                                   var orderID: String = "", var paymentType: String = "", var responseCode: String = "",
                                   var responseText: String = "", var roleID: String = "", var token: String = "", var totalAmount: Double? = 0.0,
                                   var transType: String = "", var transactionID: String = "", var transactionRef: String = "", var createdBy: String = "",
                                   var dateCreated: Double? = 0.0, var referenceNumber: String = "", var transactionNumber: String = "", var maskedCardNumber: String = "",
                                   var applicationName: String = "", var applicationId: String = "", var applicationCrytptogram: String = "", var cardHolderName: String = "",
                                   var version: String = "", var command: String = "", var isForBarTab: Int = 0, var isBarTabRefunded: Int = 0, var terminalID: String = "",
                                   var hostReferenceNum: String? = null, var giftCardPhone: String? = null, var giftCardEmail: String? = null, var giftCardID: String? = null,
                                   var masterLocationID: String? = null, var masterCommChannel: String? = null, var gatewayID: String? = null, var cardExpDate: String? = null,
                                   var cashDrawerID: String? = null, var cashRewardCharge: Double? = null, var roundUpDiff: Double? = null, var expDate: String? = null) {

    // Fills this instance from the given map and returns it
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBGiftTransactionDetail {
        // The receiver itself is filled and returned, not a copy, so anyone else holding this
        // instance sees the changes. Each step below assigns only when its value is non-null. A
        // string key holding another type, such as "token" to 5, leaves token as "". A missing or
        // null entry never clears a field, so a nullable property such as giftBalance cannot be
        // set back to null through this method. Numeric and flag fields go through fromAnyToDouble
        // and fromAnyToInt, and a null result from them likewise keeps the current value.
        val model = this

        (dict["account"] as? String)?.let { model.account = it }
        (dict["aid"] as? String)?.let { model.aid = it }
        (fromAnyToDouble(dict["amount"]))?.let { model.amount = it }
        (dict["approvalCode"] as? String)?.let { model.approvalCode = it }
        (dict["authCode"] as? String)?.let { model.authCode = it }
        (dict["cardType"] as? String)?.let { model.cardType = it }
        (dict["customerID"] as? String)?.let { model.customerID = it }
        (fromAnyToInt(dict["isPurged"]))?.let { model.isPurged = it }
        (dict["orderRefNum"] as? String)?.let { model.orderRefNum = it }
        (dict["docType"] as? String)?.let { model.docType = it }
        (fromAnyToDouble(dict["dueAmount"]))?.let { model.dueAmount = it }
        (fromAnyToDouble(dict["balanceAmount"]))?.let { model.balanceAmount = it }
        (fromAnyToDouble(dict["giftBalance"]))?.let { model.giftBalance = it }
        (dict["entryMethod"] as? String)?.let { model.entryMethod = it }
        (dict["gateWay"] as? String)?.let { model.gateWay = it }
        (dict["locationID"] as? String)?.let { model.locationID = it }
        (dict["merchantID"] as? String)?.let { model.merchantID = it }
        (dict["orderID"] as? String)?.let { model.orderID = it }
        (dict["paymentType"] as? String)?.let { model.paymentType = it }
        (dict["responseCode"] as? String)?.let { model.responseCode = it }
        (dict["responseText"] as? String)?.let { model.responseText = it }
        (dict["roleID"] as? String)?.let { model.roleID = it }
        (dict["token"] as? String)?.let { model.token = it }
        (fromAnyToDouble(dict["totalAmount"]))?.let { model.totalAmount = it }
        (dict["transType"] as? String)?.let { model.transType = it }
        (dict["transactionID"] as? String)?.let { model.transactionID = it }
        (dict["transactionRef"] as? String)?.let { model.transactionRef = it }
        (dict["createdBy"] as? String)?.let { model.createdBy = it }
        (fromAnyToDouble(dict["dateCreated"]))?.let { model.dateCreated = it }
        (dict["referenceNumber"] as? String)?.let { model.referenceNumber = it }
        (dict["transactionNumber"] as? String)?.let { model.transactionNumber = it }
        (dict["maskedCardNumber"] as? String)?.let { model.maskedCardNumber = it }
        (dict["applicationName"] as? String)?.let { model.applicationName = it }
        (dict["applicationId"] as? String)?.let { model.applicationId = it }
        (dict["applicationCrytptogram"] as? String)?.let { model.applicationCrytptogram = it }
        (dict["cardHolderName"] as? String)?.let { model.cardHolderName = it }
        (dict["version"] as? String)?.let { model.version = it }
        (dict["command"] as? String)?.let { model.command = it }
        (fromAnyToInt(dict["isForBarTab"]))?.let { model.isForBarTab = it }
        (fromAnyToInt(dict["isBarTabRefunded"]))?.let { model.isBarTabRefunded = it }
        (dict["terminalID"] as? String)?.let { model.terminalID = it }
        (dict["commChannel"] as? String)?.let { model.commChannel = it }
        (dict["hostReferenceNum"] as? String)?.let { model.hostReferenceNum = it }
        (dict["giftCardPhone"] as? String)?.let { model.giftCardPhone = it }
        (dict["giftCardEmail"] as? String)?.let { model.giftCardEmail = it }
        (dict["giftCardID"] as? String)?.let { model.giftCardID = it }
        (dict["masterLocationID"] as? String)?.let { model.masterLocationID = it }
        (dict["masterCommChannel"] as? String)?.let { model.masterCommChannel = it }
        (dict["gatewayID"] as? String)?.let { model.gatewayID = it }
        (dict["cardExpDate"] as? String)?.let { model.cardExpDate = it }
        (dict["cashDrawerID"] as? String)?.let { model.cashDrawerID = it }
        (fromAnyToDouble(dict["cashRewardCharge"]))?.let { model.cashRewardCharge = it }
        (fromAnyToDouble(dict["roundUpDiff"]))?.let { model.roundUpDiff = it }
        (dict["expDate"] as? String)?.let { model.expDate = it }

        // Returning the same object lets CBGiftTransactionDetail().getObjectFromDictonary(dict)
        // create and fill an instance in one expression.
        return model
    }

    // Values are read from the model argument, not from this. So a.getHashMapFromObject(b) returns
    // b's values whatever a holds.
    fun getHashMapFromObject(model: CBGiftTransactionDetail): HashMap<String, Any?> {
        // A new HashMap is built on each call. Its keys are spelled exactly as
        // getObjectFromDictonary expects, including applicationCrytptogram. Nullable properties
        // that are null are stored as entries with a null value, so the key is present. Reading
        // such a map back into an instance leaves that field unchanged rather than nulling it. Int
        // flags such as isPurged stay Int and amounts stay Double?, since nothing here converts
        // values to strings.
        return hashMapOf("account" to model.account, "aid" to model.aid, "amount" to model.amount,
                "approvalCode" to model.approvalCode, "authCode" to model.authCode, "cardType" to model.cardType,
                "customerID" to model.customerID, "isPurged" to model.isPurged, "orderRefNum" to model.orderRefNum,
                "docType" to model.docType, "dueAmount" to model.dueAmount, "balanceAmount" to model.balanceAmount,
                "giftBalance" to model.giftBalance, "entryMethod" to model.entryMethod, "gateWay" to model.gateWay,
                "locationID" to model.locationID, "merchantID" to model.merchantID, "orderID" to model.orderID,
                "paymentType" to model.paymentType, "responseCode" to model.responseCode, "responseText" to model.responseText,
                "roleID" to model.roleID, "token" to model.token, "totalAmount" to model.totalAmount,
                "transType" to model.transType, "transactionID" to model.transactionID, "transactionRef" to model.transactionRef,
                "createdBy" to model.createdBy, "dateCreated" to model.dateCreated, "referenceNumber" to model.referenceNumber,
                "transactionNumber" to model.transactionNumber, "maskedCardNumber" to model.maskedCardNumber, "applicationName" to model.applicationName,
                "applicationId" to model.applicationId, "applicationCrytptogram" to model.applicationCrytptogram, "cardHolderName" to model.cardHolderName,
                "version" to model.version, "command" to model.command, "isForBarTab" to model.isForBarTab,
                "isBarTabRefunded" to model.isBarTabRefunded, "terminalID" to model.terminalID, "hostReferenceNum" to model.hostReferenceNum,
                "giftCardID" to model.giftCardID, "masterLocationID" to model.masterLocationID, "masterCommChannel" to model.masterCommChannel,
                "gatewayID" to model.gatewayID, "cardExpDate" to model.cardExpDate, "cashDrawerID" to model.cashDrawerID,
                "cashRewardCharge" to model.cashRewardCharge, "roundUpDiff" to model.roundUpDiff, "expDate" to model.expDate,
                "commChannel" to model.commChannel, "giftCardPhone" to model.giftCardPhone, "giftCardEmail" to model.giftCardEmail)
    }
}
