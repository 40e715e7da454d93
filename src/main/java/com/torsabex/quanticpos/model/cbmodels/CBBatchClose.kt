/*
 * Holds one batch close record: the settlement totals, per-tender amounts and counts, and status
 * flags of a closed card batch. A new instance takes its location, channel, employee, terminal and
 * app type from the manager singletons, so it reflects whoever is current when it is built.
 * getObjectFromDictionary copies values from a map into this instance. getHashMapFromObject turns
 * any instance back into a map under the same keys. Read those keys together when adding a field,
 * because each new field needs a line in both methods.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * The defaults run again on each construction, not once per class. Counts start at 0 and non-null,
 * while amounts start null, so a missing amount is told apart from zero. As a data class, equals,
 * hashCode and copy cover only these constructor properties.
 */
data class CBBatchClose(
    var batchCloseID: String = "",
    var docType: String = CBModelObjects.CB_DocType_Batch_Close,
    var batchCloseTime: Double = 0.0,
    var batchNum: String? = null,
    var authCode: String? = null,
    var commChannel: String = MPLocationManager.commChannel,
    var locationID: String = MPLocationManager.locationID,
    var createdBy: String = MPEmployeeManager.currentEmployeeID,
    var modifiedBy: String = MPEmployeeManager.currentEmployeeID,
    var terminalID: String = MPTerminalManager.terminalID,
    var dateCreated: Double? = null,
    var dateModified: Double? = null,
    var gateway: String? = null,
    var gatewayID: String? = null,
    var appType: String? = MPUtility.getAndroidAppType(),
    var creditAmount: Double? = null,
    var creditCount: Int = 0,
    var debitAmount: Double? = null,
    var debitCount: Int = 0,
    var ebtAmount: Double? = null,
    var ebtCount: Int = 0,
    var isSource: Int = 0,
    var giftAmount: Double? = null,
    var giftCount: Int = 0,
    var refundCount: Int = 0,
    var voidCount: Int = 0,
    var tipCount: Int = 0,
    var tipSurcharge: Double? = null,
    var totalAmount: Double? = null,
    var batchTotal: Double? = null,
    var totalCreditDeposit: Double? = null,
    var totalNetDeposit: Double? = null,
    var totalRefund: Double? = null,
    var totalVoid: Double? =  null,
    var totalSales: Double? = null,
    var totalSurcharge: Double? = null,
    var totalTip: Double? = null,
    var totalBlindRefund: Double? = null,
    var authAmount: Double? = null,
    var totalTransactions: Int = 0,
    var isPurged: Int = 0,
    var message: String? = null,
    var mid: String? = null,
    var status: Int? = null,
    var isSuccess: Int? = null,
    var retryFailedCount: Int? = null,
    var buildNumber: String = "",
    var isPromptedUserForBatchClose: Int? = null,
    var empIDForBatchClosePrompt: String? = null,
    var batchCloseType: Int? = null,
    var networkStatus: Int? = null,
    var merchantNo: String? = null,
    var resultCode: String? = null,
    var merchantName: String? = null,


    ) {
    // isSuccess and isSource under the names the batch close writes.
    var success: Int?
        @JvmName("successValue") get() = isSuccess
        // Kotlin names the generated setter of the property isSuccess setSuccess. Without its own
        // JvmName this setter would clash with it on the JVM, and the same holds for source and
        // isSource.
        @JvmName("setSuccessValue") set(value) { isSuccess = value }
    // Has no backing field, so reading or writing it always goes straight to isSource.
    var source: Int
        @JvmName("sourceValue") get() = isSource
        @JvmName("setSourceValue") set(value) { isSource = value }

    // Changes this instance in place and returns it. A key overwrites its field only when its
    // value passes the check on that line. A missing key, a null value or a value of the wrong
    // type leaves the field as it was. With a fresh instance, that is the constructor default or
    // the manager-supplied value.
    fun getObjectFromDictionary(dict: Map<String, Any>): CBBatchClose {
        // String fields need an actual String; a number stored under a String key is skipped, not
        // converted.
        if(dict["batchCloseID"] is String)batchCloseID = dict["batchCloseID"] as String
        if(dict["docType"] is String) docType = dict["docType"] as String
        // The helper only decides whether to assign. The stored number is parsed from the value's
        // text, not taken from the helper's result.
        if(dict["batchCloseTime"].fromAnyToDouble() !=null) batchCloseTime = dict["batchCloseTime"].toString().toDouble()
        if(dict["batchNum"] is String) batchNum = dict["batchNum"] as String
        if(dict["authCode"] is String) authCode = dict["authCode"] as String
        if(dict["commChannel"] is String)commChannel = dict["commChannel"] as String
        if(dict["locationID"] is String)locationID = dict["locationID"] as String
        if(dict["terminalID"] is String)terminalID = dict["terminalID"] as String
        if(dict["createdBy"] is String)createdBy = dict["createdBy"] as String
        if(dict["modifiedBy"] is String)modifiedBy = dict["modifiedBy"] as String
        // A null or unconvertible value cannot clear a date that is already set. For example, a
        // map with "dateCreated" = null on an instance whose dateCreated is 5.0 leaves it at 5.0.
        dict["dateCreated"].fromAnyToDouble()?.let { dateCreated = it }
        dict["dateModified"].fromAnyToDouble()?.let { dateModified = it }
        if(dict["gateway"] is String)gateway = dict["gateway"] as String
        dict["creditAmount"].fromAnyToDouble()?.let { creditAmount = it }
        // The counts are non-null Ints, so an absent count keeps 0 on a fresh instance rather than
        // becoming null.
        dict["creditCount"].fromAnyToInt()?.let { creditCount = it }
        dict["debitAmount"].fromAnyToDouble()?.let { debitAmount = it }
        dict["debitCount"].fromAnyToInt()?.let { debitCount = it }
        dict["ebtAmount"].fromAnyToDouble()?.let { ebtAmount = it }
        dict["ebtCount"].fromAnyToInt()?.let { ebtCount = it }
        dict["giftAmount"].fromAnyToDouble()?.let { giftAmount = it }
        dict["giftCount"].fromAnyToInt()?.let { giftCount = it }
        dict["totalRefund"].fromAnyToDouble()?.let { totalRefund = it }
        dict["totalVoid"].fromAnyToDouble()?.let { totalVoid = it }
        dict["refundCount"].fromAnyToInt()?.let { refundCount = it }
        dict["voidCount"].fromAnyToInt()?.let { voidCount = it }
        dict["tipCount"].fromAnyToInt()?.let { tipCount = it }
        dict["tipSurcharge"].fromAnyToDouble()?.let { tipSurcharge = it }
        dict["totalAmount"].fromAnyToDouble()?.let { totalAmount = it }
        dict["batchTotal"].fromAnyToDouble()?.let { batchTotal = it }
        dict["totalCreditDeposit"].fromAnyToDouble()?.let { totalCreditDeposit = it }
        dict["totalNetDeposit"].fromAnyToDouble()?.let { totalNetDeposit = it }
        dict["totalSales"].fromAnyToDouble()?.let { totalSales = it }
        dict["totalSurcharge"].fromAnyToDouble()?.let { totalSurcharge = it }
        dict["totalTip"].fromAnyToDouble()?.let { totalTip = it }
        dict["totalBlindRefund"].fromAnyToDouble()?.let { totalBlindRefund = it }
        dict["authAmount"].fromAnyToDouble()?.let { authAmount = it }
        (dict["empIDForBatchClosePrompt"] as? String)?.let { empIDForBatchClosePrompt = it }
        (dict["appType"] as? String)?.let { appType = it }
        (dict["message"] as? String)?.let { message = it }
        (dict["mid"] as? String)?.let { mid = it }
        (dict["status"].fromAnyToInt())?.let { status = it }
        (dict["merchantNo"] as? String)?.let { merchantNo = it }
        (dict["resultCode"] as? String)?.let { resultCode = it }
        (dict["merchantName"] as? String)?.let { merchantName = it }
        (dict["gatewayID"] as? String)?.let { gatewayID = it }
        // These flag-like ints are read the same way as the counts. Because isSuccess and isSource
        // are set here, success and source read the new values too.
        dict["isPurged"].fromAnyToInt()?.let { isPurged = it }
        dict["isSource"].fromAnyToInt()?.let { isSource = it }
        dict["retryFailedCount"].fromAnyToInt()?.let { retryFailedCount = it }
        dict["isPromptedUserForBatchClose"].fromAnyToInt()?.let { isPromptedUserForBatchClose = it }
        dict["batchCloseType"].fromAnyToInt()?.let { batchCloseType = it }
        dict["networkStatus"].fromAnyToInt()?.let { networkStatus = it }
        dict["isSuccess"].fromAnyToInt()?.let { isSuccess = it }
        dict["totalTransactions"].fromAnyToInt()?.let { totalTransactions = it }
        (dict["buildNumber"] as? String)?.let { buildNumber = it }
        // Returning this allows building and filling in one expression, such as
        // CBBatchClose().getObjectFromDictionary(map).
        return this
    }

    // Reads from the model argument, not from this, and builds a new map on each call. Every key
    // is written even when its value is null, so the map always holds the full key set. When the
    // map is read back by getObjectFromDictionary, those null entries leave fields unchanged.
    fun getHashMapFromObject(model: CBBatchClose): HashMap<String, Any?> {
        // Values are Any? because the nullable amounts and flags are stored as null, not left out.
        val hashMap = HashMap<String, Any?>()

        hashMap["batchCloseID"] = model.batchCloseID
        hashMap["docType"] = model.docType
        // Written as a Double, which getObjectFromDictionary accepts back through its numeric
        // check.
        hashMap["batchCloseTime"] = model.batchCloseTime
        hashMap["batchNum"] = model.batchNum
        hashMap["authCode"] = model.authCode
        hashMap["commChannel"] = model.commChannel
        hashMap["createdBy"] = model.createdBy
        hashMap["modifiedBy"] = model.modifiedBy
        hashMap["dateCreated"] = model.dateCreated
        hashMap["dateModified"] = model.dateModified
        hashMap["gateway"] = model.gateway
        hashMap["gatewayID"] = model.gatewayID
        hashMap["creditAmount"] = model.creditAmount
        // Counts are written as Ints, while amounts stay Double or null, matching how
        // getObjectFromDictionary reads each key.
        hashMap["creditCount"] = model.creditCount
        hashMap["debitAmount"] = model.debitAmount
        hashMap["debitCount"] = model.debitCount
        hashMap["ebtAmount"] = model.ebtAmount
        hashMap["ebtCount"] = model.ebtCount
        hashMap["giftAmount"] = model.giftAmount
        hashMap["giftCount"] = model.giftCount
        hashMap["refundCount"] = model.refundCount
        hashMap["tipCount"] = model.tipCount
        hashMap["tipSurcharge"] = model.tipSurcharge
        hashMap["totalAmount"] = model.totalAmount
        hashMap["batchTotal"] = model.batchTotal
        hashMap["totalCreditDeposit"] = model.totalCreditDeposit
        hashMap["totalNetDeposit"] = model.totalNetDeposit
        hashMap["totalRefund"] = model.totalRefund
        hashMap["totalSales"] = model.totalSales
        hashMap["totalSurcharge"] = model.totalSurcharge
        hashMap["totalTip"] = model.totalTip
        hashMap["message"] = model.message
        hashMap["mid"] = model.mid
        hashMap["appType"] = model.appType
        hashMap["status"] = model.status
        hashMap["totalTip"] = model.totalTip
        hashMap["merchantNo"] = model.merchantNo
        hashMap["merchantName"] = model.merchantName
        // terminalID and locationID hold the values taken from the managers at construction unless
        // a map read replaced them.
        hashMap["terminalID"] = model.terminalID
        hashMap["locationID"] = model.locationID
        hashMap["isPurged"] = model.isPurged
        hashMap["totalVoid"] = model.totalVoid
        hashMap["voidCount"] = model.voidCount
        // Written under the isSource and isSuccess names, not the source or success names, and
        // these are the keys getObjectFromDictionary reads back.
        hashMap["isSource"] = model.isSource
        hashMap["retryFailedCount"] = model.retryFailedCount
        hashMap["isPromptedUserForBatchClose"] = model.isPromptedUserForBatchClose
        hashMap["batchCloseType"] = model.batchCloseType
        hashMap["isSuccess"] = model.isSuccess
        hashMap["networkStatus"] = model.networkStatus
        hashMap["empIDForBatchClosePrompt"] = model.empIDForBatchClosePrompt
        hashMap["totalTransactions"] = model.totalTransactions
        hashMap["buildNumber"] = model.buildNumber
        hashMap["resultCode"] = model.resultCode
        hashMap["totalBlindRefund"] = model.totalBlindRefund
        hashMap["authAmount"] = model.authAmount
        // The caller owns the returned map; changing it does not change the model.
        return hashMap
    }
}
