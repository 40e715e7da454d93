package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * A transaction detail document (docType "transactionDetail"): what a payment gateway answered for one transaction.
 */
data class CBTransactionDetail(
    var transactionID: String = "",
    var orderID: String? = null,
    var checkID: String? = null,
    var paymentID: String? = null,
    var locationID: String = "",
    var gatewayID: String? = null,
    var apiType: String? = null,
    var tenderType: String? = null,
    var amount: Double? = 0.0,
    var totalAmount: Double? = null,
    var tipAmount: Double? = null,
    var surChargeFee: Double? = null,
    var cashRewardCharge: Double? = null,
    var cashbackAmount: Double? = null,
    var amountDue: Double? = null,
    var giftBalance: Double? = null,
    var ebtFoodBalance: Double? = null,
    var ebtCashBalance: Double? = null,
    var cardType: String? = null,
    var cardHolderName: String? = null,
    var maskedCardNumber: String? = null,
    var cardBin: String? = null,
    var cardExpDate: String? = null,
    var expDate: String? = null,
    var account: String? = null,
    var token: String? = null,
    var tokenExpiry: String? = null,
    var entryMethod: String? = null,
    var entryModeBitmap: String? = null,
    var authCode: String? = null,
    var approvalCode: String? = null,
    var responseCode: String? = null,
    var responseText: String? = null,
    var respString: String? = null,
    var responseTransType: String? = null,
    var responseTransRef: String? = null,
    var transactionRef: String? = null,
    var transactionNumber: String? = null,
    var referenceNumber: String? = null,
    var hostReferenceNum: String? = null,
    var invoiceNumber: String? = null,
    var traceNumber: String? = null,
    var batchID: String? = null,
    var merchantID: String? = null,
    var serialNumber: String? = null,
    var clerkID: String? = null,
    var aid: String? = null,
    var applicationName: String? = null,
    var empTVR: String? = null,
    var magTransID: String? = null,
    var recordNum: Int? = null,
    var signatureData: String? = null,
    var ccTerminalType: String? = null,
    var ccTerminalModel: String? = null,
    var transactionDateTime: Double? = null,
    var magensa: Int? = null,
    var offline: Int? = null,
    var commChannel: String = MPLocationManager.commChannel,
    var docType: String = CBModelObjects.CB_DocType_Transaction_Detail,
    var status: Int = 1,
    var isPurged: Int = 0,
    var dateCreated: Double? = 0.0,
    var createdBy: String? = null,
    var paymentType: String? = null,
    var isIncremental: Int? = null,
    var totalIncremental: Double? = null,
    var forBarTab: Int? = null,
    var initialTransaction: Int? = null,
    var customerID: String? = null,
    var isBarTabRefunded: Int? = null,
    var gateWay: String? = null,
    var orderRefNum: String = ""
) {
    // The name some payment code sets forBarTab by.
    var isForBarTab: Int?
        @JvmName("isForBarTabValue") get() = forBarTab
        @JvmName("isForBarTabValueSet") set(value) { forBarTab = value }

    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBTransactionDetail {
        (dict["transactionID"] as? String)?.let { transactionID = it }
        (dict["orderID"] as? String)?.let { orderID = it }
        (dict["checkID"] as? String)?.let { checkID = it }
        (dict["paymentID"] as? String)?.let { paymentID = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["gatewayID"] as? String)?.let { gatewayID = it }
        (dict["apiType"] as? String)?.let { apiType = it }
        (dict["tenderType"] as? String)?.let { tenderType = it }
        fromAnyToDouble(dict["amount"])?.let { amount = it }
        fromAnyToDouble(dict["totalAmount"])?.let { totalAmount = it }
        fromAnyToDouble(dict["tipAmount"])?.let { tipAmount = it }
        fromAnyToDouble(dict["surChargeFee"])?.let { surChargeFee = it }
        fromAnyToDouble(dict["cashRewardCharge"])?.let { cashRewardCharge = it }
        fromAnyToDouble(dict["cashbackAmount"])?.let { cashbackAmount = it }
        fromAnyToDouble(dict["amountDue"])?.let { amountDue = it }
        fromAnyToDouble(dict["giftBalance"])?.let { giftBalance = it }
        fromAnyToDouble(dict["ebtFoodBalance"])?.let { ebtFoodBalance = it }
        fromAnyToDouble(dict["ebtCashBalance"])?.let { ebtCashBalance = it }
        (dict["cardType"] as? String)?.let { cardType = it }
        (dict["cardHolderName"] as? String)?.let { cardHolderName = it }
        (dict["maskedCardNumber"] as? String)?.let { maskedCardNumber = it }
        (dict["cardBin"] as? String)?.let { cardBin = it }
        (dict["cardExpDate"] as? String)?.let { cardExpDate = it }
        (dict["expDate"] as? String)?.let { expDate = it }
        (dict["account"] as? String)?.let { account = it }
        (dict["token"] as? String)?.let { token = it }
        (dict["tokenExpiry"] as? String)?.let { tokenExpiry = it }
        (dict["entryMethod"] as? String)?.let { entryMethod = it }
        (dict["entryModeBitmap"] as? String)?.let { entryModeBitmap = it }
        (dict["authCode"] as? String)?.let { authCode = it }
        (dict["approvalCode"] as? String)?.let { approvalCode = it }
        (dict["responseCode"] as? String)?.let { responseCode = it }
        (dict["responseText"] as? String)?.let { responseText = it }
        (dict["respString"] as? String)?.let { respString = it }
        (dict["responseTransType"] as? String)?.let { responseTransType = it }
        (dict["responseTransRef"] as? String)?.let { responseTransRef = it }
        (dict["transactionRef"] as? String)?.let { transactionRef = it }
        (dict["transactionNumber"] as? String)?.let { transactionNumber = it }
        (dict["referenceNumber"] as? String)?.let { referenceNumber = it }
        (dict["hostReferenceNum"] as? String)?.let { hostReferenceNum = it }
        (dict["invoiceNumber"] as? String)?.let { invoiceNumber = it }
        (dict["traceNumber"] as? String)?.let { traceNumber = it }
        (dict["batchID"] as? String)?.let { batchID = it }
        (dict["merchantID"] as? String)?.let { merchantID = it }
        (dict["serialNumber"] as? String)?.let { serialNumber = it }
        (dict["clerkID"] as? String)?.let { clerkID = it }
        (dict["aid"] as? String)?.let { aid = it }
        (dict["applicationName"] as? String)?.let { applicationName = it }
        (dict["empTVR"] as? String)?.let { empTVR = it }
        (dict["magTransID"] as? String)?.let { magTransID = it }
        fromAnyToInt(dict["recordNum"])?.let { recordNum = it }
        (dict["signatureData"] as? String)?.let { signatureData = it }
        (dict["ccTerminalType"] as? String)?.let { ccTerminalType = it }
        (dict["ccTerminalModel"] as? String)?.let { ccTerminalModel = it }
        fromAnyToDouble(dict["transactionDateTime"])?.let { transactionDateTime = it }
        fromAnyToInt(dict["magensa"])?.let { magensa = it }
        fromAnyToInt(dict["offline"])?.let { offline = it }
        (dict["commChannel"] as? String)?.let { commChannel = it }
        (dict["docType"] as? String)?.let { docType = it }
        fromAnyToInt(dict["status"])?.let { status = it }
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
        (dict["createdBy"] as? String)?.let { createdBy = it }
        (dict["paymentType"] as? String)?.let { paymentType = it }
        fromAnyToInt(dict["isIncremental"])?.let { isIncremental = it }
        fromAnyToDouble(dict["totalIncremental"])?.let { totalIncremental = it }
        fromAnyToInt(dict["forBarTab"])?.let { forBarTab = it }
        fromAnyToInt(dict["initialTransaction"])?.let { initialTransaction = it }
        (dict["customerID"] as? String)?.let { customerID = it }
        fromAnyToInt(dict["isBarTabRefunded"])?.let { isBarTabRefunded = it }
        (dict["gateWay"] as? String)?.let { gateWay = it }
        (dict["orderRefNum"] as? String)?.let { orderRefNum = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBTransactionDetail): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["transactionID"] = model.transactionID
        dict["orderID"] = model.orderID
        dict["checkID"] = model.checkID
        dict["paymentID"] = model.paymentID
        dict["locationID"] = model.locationID
        dict["gatewayID"] = model.gatewayID
        dict["apiType"] = model.apiType
        dict["tenderType"] = model.tenderType
        dict["amount"] = model.amount
        dict["totalAmount"] = model.totalAmount
        dict["tipAmount"] = model.tipAmount
        dict["surChargeFee"] = model.surChargeFee
        dict["cashRewardCharge"] = model.cashRewardCharge
        dict["cashbackAmount"] = model.cashbackAmount
        dict["amountDue"] = model.amountDue
        dict["giftBalance"] = model.giftBalance
        dict["ebtFoodBalance"] = model.ebtFoodBalance
        dict["ebtCashBalance"] = model.ebtCashBalance
        dict["cardType"] = model.cardType
        dict["cardHolderName"] = model.cardHolderName
        dict["maskedCardNumber"] = model.maskedCardNumber
        dict["cardBin"] = model.cardBin
        dict["cardExpDate"] = model.cardExpDate
        dict["expDate"] = model.expDate
        dict["account"] = model.account
        dict["token"] = model.token
        dict["tokenExpiry"] = model.tokenExpiry
        dict["entryMethod"] = model.entryMethod
        dict["entryModeBitmap"] = model.entryModeBitmap
        dict["authCode"] = model.authCode
        dict["approvalCode"] = model.approvalCode
        dict["responseCode"] = model.responseCode
        dict["responseText"] = model.responseText
        dict["respString"] = model.respString
        dict["responseTransType"] = model.responseTransType
        dict["responseTransRef"] = model.responseTransRef
        dict["transactionRef"] = model.transactionRef
        dict["transactionNumber"] = model.transactionNumber
        dict["referenceNumber"] = model.referenceNumber
        dict["hostReferenceNum"] = model.hostReferenceNum
        dict["invoiceNumber"] = model.invoiceNumber
        dict["traceNumber"] = model.traceNumber
        dict["batchID"] = model.batchID
        dict["merchantID"] = model.merchantID
        dict["serialNumber"] = model.serialNumber
        dict["clerkID"] = model.clerkID
        dict["aid"] = model.aid
        dict["applicationName"] = model.applicationName
        dict["empTVR"] = model.empTVR
        dict["magTransID"] = model.magTransID
        dict["recordNum"] = model.recordNum
        dict["signatureData"] = model.signatureData
        dict["ccTerminalType"] = model.ccTerminalType
        dict["ccTerminalModel"] = model.ccTerminalModel
        dict["transactionDateTime"] = model.transactionDateTime
        dict["magensa"] = model.magensa
        dict["offline"] = model.offline
        dict["commChannel"] = model.commChannel
        dict["docType"] = model.docType
        dict["status"] = model.status
        dict["isPurged"] = model.isPurged
        dict["dateCreated"] = model.dateCreated
        dict["createdBy"] = model.createdBy
        dict["paymentType"] = model.paymentType
        dict["isIncremental"] = model.isIncremental
        dict["totalIncremental"] = model.totalIncremental
        dict["forBarTab"] = model.forBarTab
        dict["initialTransaction"] = model.initialTransaction
        dict["customerID"] = model.customerID
        dict["isBarTabRefunded"] = model.isBarTabRefunded
        dict["gateWay"] = model.gateWay
        dict["orderRefNum"] = model.orderRefNum
        return dict
    }
}
