/*
 * Holds one payment transaction of a check in a mutable data class and converts it to and from
 * loosely typed string-keyed maps. getObjectFromDictonary fills the receiver in place from such a
 * map and returns that same instance. It overwrites a field only when its key holds a value of the
 * expected kind, so defaults or earlier values survive absent or mistyped keys.
 * getHashMapFromObject goes the other way for the model it is given, writing each listed field
 * under the same key name and turning the nested signature, reward and extra-field objects into
 * maps through their own converters. Numeric and flag values are read through the shared
 * fromAnyToDouble and fromAnyToInt helpers, so the incoming map may carry them in whatever forms
 * those helpers accept.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.fasterxml.jackson.annotation.JsonProperty
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPLocationManager

/**
 * Every property is a var with a default, so a no-argument instance can be created and then filled
 * by getObjectFromDictonary. As a data class, equals, hashCode and copy cover all of these
 * constructor properties, including the nested signature, reward, extraFields and extraData
 * values.
 */
data class CBTransaction(
    var checkID:String = "",
    var actualPaidAmount: Double? = 0.0,
    var cardNumber:String? = null,
    var cardType:String? = null,
    var changeAmount: Double? = 0.0,
    var createdBy:String = "",
    var commChannel:String = MPLocationManager.commChannel,
    @JsonProperty
    var isPurged:Int = 0,
    var customerID:String? = null,
    var responseTransType:String? = null,
    var responseTransRef:String? = null,
    var dateCreated: Double? = 0.0,
    var dateModified: Double? = 0.0,
    var merchantID:String? = null,
    var modifiedBy:String? = null,
    var paidAmount: Double? = 0.0,
    var taxAmount: Double? = 0.0,
    var gateWay:String = "",
    var paymentType:String = "",
    var paymentTypeName:String? = null,
    var userDefinedPayID:String? = null,
    var versionCode:Int = MPDeviceSettingManager.versionCode,
    var roleID:String = "",
    @JsonProperty
    var isForReturn:Int = 0,
    @JsonProperty
    var isForSettle:Int = 0,
    var cashierID:String = "",
    var cashierRoleID:String = "",
    var transactionID:String = "",
    var transactionRef:String? = null,
    var ecrRefNo:String? = null,
    var tenderType:String? = null,
    var traceNumber:String? = null,
    var parentTransactionID:String? = null,
    var transactionType:String = "",
    var batchClosed:Int = 0,
    @JsonProperty
    var isBlindRefund:Int? = null,
    @JsonProperty
    var isHousePay:Int? = null,
    var referenceNumber:String = "",
    var terminalID:String = "",
    var cashDrawerID:String = "",
    var cashDrawerName:String = "",
    var signature: CBBlobObject? = null,
    var extraFields: ArrayList<CBUserDefinedExtraFields>? = null,
    var surChargeFee: Double? = 0.0,
    var reward: CBTransactionReward? = null,
    var excludeGratuity:Int? = null,
    var masterLocationID:String? = null,
    var masterCommChannel:String? = null,
    var appType:String? = null,
    var account:String? = null,
    var gatewayID:String? = null,
    @JsonProperty
    var isInvoiced:Int? = null,
    var cashRewardCharge: Double? = null,
    var earnedPoints: Double? = null,
    var houseCashLimit: Double? = null,
    var houseCashBalance: Double? = null,
    var totalPoints: Double? = null,
    var spentPoints: Double? = null,
    var roundUpDiff: Double? = null,
    var cashbackAmount: Double? = null,
    var customerName:String? = null,
    var token:String? = null,
    var expDate:String? = null,
    var serialNumber:String? = null,
    var aid:String? = null,
    var authCode:String? = null,
    var cardBin:String? = null,
    var cardHolderName:String? = null,
    var entryMethod:String? = null,
    var invoiceNumber:String? = null,
    var responseCode:String? = null,
    var batchID:String? = null,
    @JsonProperty
    var isHouseAccount:Int? = null,
    @JsonProperty
    var isCaptured:Int? = null,
    var signatureData:String? = null,
    var transactionNumber:String? = null,
    var managerEmpID:String? = null,
    var managerRoleID:String? = null,
    var extraData:HashMap<String, Any>? = null,
    var isOffline:Int? = null,
    var isExecuted:Int? = null,
    var executedAt:String? = null,
    var ebtFoodBalance: Double? = null,
    var ebtCashBalance: Double? = null,
    var cashRounding: Double? = null,
    var responseText:String? = null,
    var currentAction:String? = null,
    var reason:String? = null,
    var adjustedAmount: Double? = null,
    var charityRoundUp: Double? = null,
    var charitySurcharge: Double? = null
) {
    // Mutates the receiver and returns it, so the usual call is
    // CBTransaction().getObjectFromDictonary(map). String fields use a safe cast, so a key holding
    // a number or any other non-String leaves the field untouched rather than failing. Missing
    // keys and null values also leave fields unchanged. Calling it on an already filled instance
    // therefore merges the map over the existing values instead of resetting them.
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBTransaction {
        (dict["checkID"] as? String)?.let {
            checkID = it
        }
        // A null result from fromAnyToDouble, whether from a missing key or an unreadable value,
        // skips the assignment. A fresh object thus keeps its default of 0.0 here.
        fromAnyToDouble(dict["actualPaidAmount"])?.let {
            actualPaidAmount = it
        }
        // Unlike the other String fields, any non-null value is accepted here and turned into text
        // with toString. A Double 4111.0 would therefore be stored as "4111.0", not "4111".
        dict["cardNumber"]?.let {
            cardNumber = it.toString()
        }
        (dict["cardType"] as? String)?.let {
            cardType = it
        }
        fromAnyToDouble(dict["changeAmount"])?.let {
            changeAmount = it
        }
        (dict["createdBy"] as? String)?.let {
            createdBy = it
        }
        // The Int flags go through fromAnyToInt and only change when it returns a value, so
        // isPurged stays 0 on a new object when the key is absent.
        fromAnyToInt(dict["isPurged"])?.let {
            isPurged = it
        }
        (dict["customerID"] as? String)?.let {
            customerID = it
        }
        fromAnyToDouble(dict["dateCreated"])?.let {
            dateCreated = it
        }
        fromAnyToDouble(dict["dateModified"])?.let {
            dateModified = it
        }
        (dict["merchantID"] as? String)?.let {
            merchantID = it
        }
        (dict["modifiedBy"] as? String)?.let {
            modifiedBy = it
        }
        fromAnyToDouble(dict["paidAmount"])?.let {
            paidAmount = it
        }
        fromAnyToDouble(dict["taxAmount"])?.let {
            taxAmount = it
        }
        (dict["gateWay"] as? String)?.let {
            gateWay = it
        }
        (dict["paymentType"] as? String)?.let {
            paymentType = it
        }
        (dict["paymentType"] as? String)?.let {
            paymentType = it
        }
        (dict["paymentTypeName"] as? String)?.let {
            paymentTypeName = it
        }
        (dict["userDefinedPayID"] as? String)?.let {
            userDefinedPayID = it
        }
        (dict["roleID"] as? String)?.let {
            roleID = it
        }
        fromAnyToInt(dict["isForReturn"])?.let {
            isForReturn = it
        }
        fromAnyToInt(dict["isForSettle"])?.let {
            isForSettle = it
        }
        (dict["cashierID"] as? String)?.let {
            cashierID = it
        }
        (dict["cashierRoleID"] as? String)?.let {
            cashierRoleID = it
        }
        (dict["transactionID"] as? String)?.let {
            transactionID = it
        }
        (dict["transactionID"] as? String)?.let {
            transactionID = it
        }
        (dict["transactionRef"] as? String)?.let {
            transactionRef = it
        }
        (dict["createdBy"] as? String)?.let {
            createdBy = it
        }
        fromAnyToDouble(dict["dateCreated"])?.let {
            dateCreated = it
        }
        (dict["referenceNumber"] as? String)?.let {
            referenceNumber = it
        }
        (dict["transactionRef"] as? String)?.let {
            transactionRef = it
        }
        (dict["parentTransactionID"] as? String)?.let {
            parentTransactionID = it
        }
        (dict["transactionType"] as? String)?.let {
            transactionType = it
        }
        fromAnyToInt(dict["batchClosed"])?.let {
            batchClosed = it
        }
        (dict["referenceNumber"] as? String)?.let {
            referenceNumber = it
        }
        (dict["terminalID"] as? String)?.let {
            terminalID = it
        }
        (dict["cashDrawerID"] as? String)?.let {
            cashDrawerID = it
        }
        (dict["cashDrawerName"] as? String)?.let {
            cashDrawerName = it
        }
        // signature
        (dict["signature"] as? Map<String, Any>)?.let {
            // A new CBBlobObject is built from the nested map, replacing any previous signature.
            // The Map<String, Any> cast checks only that the value is a Map; its key and value
            // types are not checked at runtime.
            val sig = CBBlobObject().getObjectFromDictonary(it)
            signature = sig
        }
        // extraFields
        (dict["extraFields"] as? ArrayList<Any>)?.let { list->
            extraFields = arrayListOf<CBUserDefinedExtraFields>()
            // extraFields was reset to a new empty list just above, so an ArrayList under this key
            // replaces earlier entries even when it is empty. A List of another class, such as one
            // made by listOf with several items, fails the ArrayList cast and leaves extraFields
            // as it was. The element cast is unchecked, so a non-map element throws
            // ClassCastException when the loop reaches it.
            val objects = list as? ArrayList<Map<String, Any>>
            objects?.let {extra->
                for(o in extra){
                    val fields = CBUserDefinedExtraFields().getObjectFromDictonary(o)
                    extraFields?.add(fields)
                }
            }
        }
        // surChargeFee
        fromAnyToDouble(dict["surChargeFee"])?.let {
            surChargeFee = it
        }
        // reward
        (dict["reward"] as? Map<String, Any>)?.let {
            // The reward is rebuilt from the nested map with a fresh CBTransactionReward. It only
            // replaces the current reward when the value is a Map; any other type keeps the old
            // one.
            val rewards = CBTransactionReward().getObjectFromDictonary(it)
            reward = rewards
        }
        // excludeGratuity
        fromAnyToInt(dict["excludeGratuity"])?.let {
            excludeGratuity = it
        }
        (dict["masterLocationID"] as? String)?.let {
            masterLocationID = it
        }
        (dict["masterCommChannel"] as? String)?.let {
            masterCommChannel = it
        }
        (dict["appType"] as? String)?.let {
            appType = it
        }
        (dict["account"] as? String)?.let {
            account = it
        }
        (dict["gatewayID"] as? String)?.let {
            gatewayID = it
        }
        // isInvoiced
        fromAnyToInt(dict["isInvoiced"])?.let {
            isInvoiced = it
        }

        //isBlindRefund
        fromAnyToInt(dict["isBlindRefund"])?.let {
            isBlindRefund = it
        }

        //isHousePay
        fromAnyToInt(dict["isHousePay"])?.let {
            isHousePay = it
        }

        // cashRewardCharge
        fromAnyToDouble(dict["cashRewardCharge"])?.let {
            cashRewardCharge = it
        }

        fromAnyToDouble(dict["ebtFoodBalance"])?.let {
            ebtFoodBalance = it
        }

        fromAnyToDouble(dict["ebtCashBalance"])?.let {
            ebtCashBalance = it
        }

        fromAnyToDouble(dict["cashRounding"])?.let {
            cashRounding = it
        }

        // These two are assigned directly, with no let guard. Whatever fromAnyToDouble yields,
        // including null for a missing key, overwrites the field, so a map without charityRoundUp
        // clears a value set earlier.
        charityRoundUp = fromAnyToDouble(dict["charityRoundUp"])
        charitySurcharge = fromAnyToDouble(dict["charitySurcharge"])

        // earnedPoints
        fromAnyToDouble(dict["earnedPoints"])?.let {
            earnedPoints = it
        }

        // houseCashLimit
        fromAnyToDouble(dict["houseCashLimit"])?.let {
            houseCashLimit = it
        }

        // houseCashBalance
        fromAnyToDouble(dict["houseCashBalance"])?.let {
            houseCashBalance = it
        }

        // totalPoints
        fromAnyToDouble(dict["totalPoints"])?.let {
            totalPoints = it
        }

        // spentPoints
        fromAnyToDouble(dict["spentPoints"])?.let {
            spentPoints = it
        }

        // roundUpDiff
        fromAnyToDouble(dict["roundUpDiff"])?.let {
            roundUpDiff = it
        }

        // cashbackAmount
        fromAnyToDouble(dict["cashbackAmount"])?.let {
            cashbackAmount = it
        }

        (dict["customerName"] as? String)?.let {
            customerName = it
        }
        (dict["token"] as? String)?.let {
            token = it
        }
        (dict["expDate"] as? String)?.let {
            expDate = it
        }
        (dict["serialNumber"] as? String)?.let {
            serialNumber = it
        }
        (dict["aid"] as? String)?.let {
            aid = it
        }
        fromAnyToInt(dict["isHouseAccount"])?.let {
            isHouseAccount = it
        }
        fromAnyToInt(dict["isCaptured"])?.let {
            isCaptured = it
        }
        // This replaces the construction-time default taken from MPDeviceSettingManager. Only a
        // value that fromAnyToInt can read does so.
        fromAnyToInt(dict["versionCode"])?.let {
            versionCode = it
        }
        (dict["batchID"] as? String)?.let {
            batchID = it
        }
        (dict["signatureData"] as? String)?.let {
            signatureData = it
        }
        (dict["authCode"] as? String)?.let {
            authCode = it
        }
        (dict["cardBin"] as? String)?.let {
            cardBin = it
        }
        (dict["cardHolderName"] as? String)?.let {
            cardHolderName = it
        }
        (dict["entryMethod"] as? String)?.let {
            entryMethod = it
        }
        (dict["invoiceNumber"] as? String)?.let {
            invoiceNumber = it
        }
        (dict["responseCode"] as? String)?.let {
            responseCode = it
        }
        (dict["traceNumber"] as? String)?.let {
            traceNumber = it
        }
        (dict["tenderType"] as? String)?.let {
            tenderType = it
        }
        (dict["ecrRefNo"] as? String)?.let {
            ecrRefNo = it
        }
        (dict["responseTransType"] as? String)?.let {
            responseTransType = it
        }
        (dict["responseTransRef"] as? String)?.let {
            responseTransRef = it
        }
        (dict["transactionNumber"] as? String)?.let {
            transactionNumber = it
        }
        (dict["managerEmpID"] as? String)?.let {
            managerEmpID = it
        }
        (dict["managerRoleID"] as? String)?.let {
            managerRoleID = it
        }
        // extraData
        (dict["extraData"] as? Map<String, Any>)?.let {
            // The incoming map is copied into a new HashMap, so adding or removing keys in the
            // source afterwards does not change extraData. The copy is shallow, so nested values
            // are still shared.
            extraData = HashMap<String, Any>(it)
        }
        fromAnyToInt(dict["isOffline"])?.let {
            isOffline = it
        }
        fromAnyToInt(dict["isExecuted"])?.let {
            isExecuted = it
        }
        (dict["executedAt"] as? String)?.let {
            executedAt = it
        }
        (dict["responseText"] as? String)?.let {
            responseText = it
        }
        (dict["currentAction"] as? String)?.let {
            currentAction = it
        }
        (dict["reason"] as? String)?.let {
            reason = it
        }
        fromAnyToDouble(dict["adjustedAmount"])?.let {
            adjustedAmount = it
        }
        // Returning the receiver lets callers chain the constructor and the fill into one
        // expression.
        return this
    }

    // Reads every value from the model parameter, not from the receiver, so any CBTransaction
    // instance can be used to call it. Each listed key is always put, and null fields become
    // explicit null entries, which HashMap allows. A consumer can therefore tell a field that is
    // null from a key that was never written.
    fun getHashMapFromObject(model: CBTransaction): HashMap<String, Any?> {
        val map: HashMap<String, Any?> = HashMap<String, Any?>()
        map["checkID"] = model.checkID
        map["actualPaidAmount"] = model.actualPaidAmount
        map["cardNumber"] = model.cardNumber
        map["cardType"] = model.cardType
        map["changeAmount"] = model.changeAmount
        map["createdBy"] = model.createdBy
        map["isPurged"] = model.isPurged
        map["customerID"] = model.customerID
        map["dateCreated"] = model.dateCreated
        map["dateModified"] = model.dateModified
        map["merchantID"] = model.merchantID
        map["modifiedBy"] = model.modifiedBy
        map["paidAmount"] = model.paidAmount
        map["taxAmount"] = model.taxAmount
        map["gateWay"] = model.gateWay
        map["paymentType"] = model.paymentType
        map["paymentTypeName"] = model.paymentTypeName
        map["userDefinedPayID"] = model.userDefinedPayID
        map["roleID"] = model.roleID
        map["isForReturn"] = model.isForReturn
        map["isForSettle"] = model.isForSettle
        map["cashierID"] = model.cashierID
        map["cashierRoleID"] = model.cashierRoleID
        map["transactionID"] = model.transactionID
        map["transactionRef"] = model.transactionRef
        map["parentTransactionID"] = model.parentTransactionID
        map["transactionType"] = model.transactionType
        map["batchClosed"] = model.batchClosed
        map["referenceNumber"] = model.referenceNumber
        map["terminalID"] = model.terminalID
        map["cashDrawerID"] = model.cashDrawerID
        map["cashDrawerName"] = model.cashDrawerName
        // surChargeFee
        map["surChargeFee"] = model.surChargeFee
        // reward
        if (model.reward != null) {
            val cbReward = CBTransactionReward()
            // reward is a var, so the earlier null check cannot smart-cast it. The let reads it
            // again, and the empty-map fallback only applies if that second read finds null.
            val rewardDict = model.reward?.let { cbReward.getHashMapFromObject(it) }?: hashMapOf()
            map["reward"] = rewardDict
        }else{
            // An absent reward is written as an explicit null entry rather than being left out of
            // the map. The signature and extraFields branches below behave the same way.
            map["reward"] = null
        }
        // blobObject
        if (model.signature != null) {
            val cbSignature = CBBlobObject()
            val signDict = model.signature?.let {
                cbSignature.getHashMapFromObject(it)
            } ?: hashMapOf()
            map["signature"] = signDict
        } else {
            map["signature"] = null
        }
        // extraFields
        if (model.extraFields != null) {
            // A non-null but empty extraFields list is written as an empty list, not as null.
            // Passing the result back through getObjectFromDictonary then gives an empty list,
            // provided the list is still a java.util.ArrayList.
            val extraFields = arrayListOf<Map<String, Any?>>()
            model.extraFields?.forEach { extra ->
                val item = CBUserDefinedExtraFields().getHashMapFromObject(extra)
                extraFields.add(item)
            }
            map["extraFields"] = extraFields
        } else {
            map["extraFields"] = null
        }

        // excludeGratuity
        map["excludeGratuity"] = model.excludeGratuity
        map["masterLocationID"] = model.masterLocationID
        map["masterCommChannel"] = model.masterCommChannel
        map["appType"] = model.appType
        map["gatewayID"] = model.gatewayID
        // isInvoiced
        map["isInvoiced"] = model.isInvoiced

        map["cashRewardCharge"] = model.cashRewardCharge
        map["earnedPoints"] = model.earnedPoints
        map["spentPoints"] = model.spentPoints
        map["totalPoints"] = model.totalPoints
        map["roundUpDiff"] = model.roundUpDiff
        map["customerName"] = model.customerName
        map["token"] = model.token
        map["expDate"] = model.expDate
        map["serialNumber"] = model.serialNumber
        map["isHouseAccount"] = model.isHouseAccount
        map["isBlindRefund"] = model.isBlindRefund
        map["versionCode"] = model.versionCode
        map["batchID"] = model.batchID
        map["isCaptured"] = model.isCaptured
        map["isHousePay"] = model.isHousePay
        map["houseCashLimit"] = model.houseCashLimit
        map["houseCashBalance"] = model.houseCashBalance
        map["traceNumber"] = model.traceNumber
        map["aid"] = model.aid
        map["authCode"] = model.authCode
        map["cardBin"] = model.cardBin
        map["cardHolderName"] = model.cardHolderName
        map["entryMethod"] = model.entryMethod
        map["invoiceNumber"] = model.invoiceNumber
        map["responseCode"] = model.responseCode
        map["signatureData"] = model.signatureData
        map["transactionNumber"] = model.transactionNumber
        map["tenderType"] = model.tenderType
        map["ecrRefNo"] = model.ecrRefNo
        map["responseTransType"] = model.responseTransType
        map["responseTransRef"] = model.responseTransRef
        //account
        map["account"] = model.account
        map["managerEmpID"] = model.managerEmpID
        map["managerRoleID"] = model.managerRoleID
        map["roleID"] = model.roleID
        //extraData
        map["extraData"] = model.extraData
        map["cashbackAmount"] = model.cashbackAmount
        map["isOffline"] = model.isOffline
        map["isExecuted"] = model.isExecuted
        map["executedAt"] = model.executedAt
        map["ebtFoodBalance"] = model.ebtFoodBalance
        map["ebtCashBalance"] = model.ebtCashBalance
        map["responseText"] = model.responseText
        map["cashRounding"] = model.cashRounding
        map["charityRoundUp"] = model.charityRoundUp
        map["charitySurcharge"] = model.charitySurcharge
        map["reason"] = model.reason
        map["currentAction"] = model.currentAction
        map["adjustedAmount"] = model.adjustedAmount
        // The result is a new HashMap on each call, but the nested maps and lists built above are
        // its only fresh inner values. extraData is the one inner value shared with the model.
        return map
    }
}
