/*
 * Holds one payment-gateway configuration record and converts it to and from a string-keyed map.
 * getObjectFromDictonary copies entries from an incoming map onto an existing instance, skipping
 * any key that is absent or of the wrong type. It builds the nested gatewayInfo, surCharge,
 * rewardObject and walkObject records through their own map readers. getHashMapFromObject goes the
 * other way, flattening a given instance, nested records included, into a new HashMap under the
 * same key names. Because the reader only overwrites what it finds, construction defaults survive
 * unless the map supplies a replacement.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * Constructor parameters carry the defaults an unfilled record starts with: empty strings for
 * text, 0 for some Int flags, status 1, and null for the optional settings. docType defaults to a
 * constant from CBModelObjects. commChannel is read from MPLocationManager.commChannel each time
 * an instance is constructed, so two instances made at different times can start with different
 * channels. Only these parameters take part in the data-class equals, hashCode, toString, copy and
 * componentN functions.
 */
data class CBPaymentGateway (
    var appType: String = "",
    var apiPublicKey: String = "",
    var apiSecretKey: String = "",
    var createdBy: String = "",
    var customerCode: String = "",
    var dateCreated: Double? = 0.0,
    var dateModified: Double? = 0.0,
    var docType: String = CBModelObjects.CB_DocType_PaymentGateway,
    var commChannel: String = MPLocationManager.commChannel,
    var isPurged: Int = 0,
    var sourceSerial: String? = null,
    var apiKey: String?  = null,
    var gatewayID: String = "",
    var binLookupURL: String = "",
    var gatewayPassword: String = "",
    var gatewayUser: String = "",
    var gatewayVersion: String = "",
    var processorName: String?  = null,
    var locationID: String = "",
    var merchantID: String = "",
    var modifiedBy: String = "",
    var processor: String?  = null,
    var name: String = "",
    var status: Int = 1,
    var transType: String = "",
    var serialNumber: String = "",
    var gateWayURL: String = "",
    var apiURL: String = "",
    var ccTerminalType: String = "",
    var ccTerminalModel: String = "",
    var ccTerminalIP: String = "",
    var accessMethod: String = "",
    var communicationPort: String = "",
    var autoCapture: Int = 0,
    var readerPrinter: Int? = 0,
    var ccTerminalSN: String = "",
    var gatewayType: String = "",
    var vendorID: String = "",
    var vendorName: String = "",
    var vendorVersion: String = "",
    var environment: String = "",
    var currencyCode: String = "",
    var partialApproval: Int  = 0,
    var encryptionEnabled: Int = 0,
    var authAmount: Double? = null,
    var enableAmountConfirm: Int? = null,
    var networkType: String? = null,
    var gatewayInfo: CBPaymentGatewayInfo? = null,
    var manualCardIntegrated: Int? = null,
    var deviceID: String? = null,
    var batching: Int? = null,
    var batchStatus: Int? = null,
    var enableSound: Int? = null,
    var customApiUrl: String?  = null,
    var surCharge:CBCreditSurcharge? = null,
    var rewardObject:CBCreditSurcharge? = null,
    var enableWalkPay:Int? = null,
    var enableMqtt:Int? = null,
    var enableCart:Int? = null,
    var walkObject: CBWalkObject? = null,
    var enableSignature: Int? = null,
    var enableTerminalTip:Int? = null,
    var hideCashCardPrompt:Int? = null,
    var hideDualPrice:Int? = null,
    var externalTipDisplay:Int? = null,
    var enableExternalPrinter:Int? = null,
    var enableSurchargeOnDebitCard:Int? = null,
    var enableDebitPin:Int? = null,
    var disableToken:Int? = null,
    var externalSignature:Int? = null,
    var disableManualEntryBitmap: Int = 0,
    var requestTimeOut: Int? = null,
    var envID: String?  = null,
    var paymentOptionMSG: String?  = null,
    var readerToken: String?  = null,
    var binCancelMsg: String?  = null,
    var enableTipWindow: Int? = null,
    var tenderTypeList: ArrayList<String> = arrayListOf(),
    var giftCardType: String?  = null,
    var enableGC:Int? = null,
    var gcMSR:Int? = null,
    var isOffline: Int? = null,
    var offlineTxnCount: Int?  = null,
    var offlineTxnMaxAmount: Double?  = null,
    var totalOfflineTxnAmount: Double?  = null,
    var isvNumber: String?  = null,
    var incrementalAuth:Int?  = null,
    var incrementAmount:Double?  = null
){
    /** The reward-pay surcharge lookup's trader, site and country. */
    var traderId: String? = null
    // siteName, like traderId and countryCode, lives in the class body, so it is left out of
    // equals, hashCode and toString and is not carried over by copy(); a copied record gets null
    // here and must have it set again.
    var siteName: String? = null
    var countryCode: String? = null


    // Fills this instance from dict and returns the same instance, so it can be chained off a
    // constructor call as in CBPaymentGateway().getObjectFromDictonary(map). Only a non-null
    // result is assigned, so a key that is missing, holds null or holds an unexpected type leaves
    // the field's current value in place, and the method never clears a field. For example, on a
    // fresh instance with {"name": "Front", "gatewayID": 42}, name becomes Front while gatewayID
    // stays empty because 42 is not a String.
    fun getObjectFromDictonary(dict : Map<String,Any?>): CBPaymentGateway {

        // Text fields use a safe cast, so a number or boolean under a text key is dropped silently
        // rather than converted; checking for non-null also keeps the non-null String fields from
        // ever receiving null.
        val appTypeValue = dict["appType"] as? String
        if(appTypeValue != null) {
            this.appType = appTypeValue
        }

        val apiPublicKeyValue = dict["apiPublicKey"] as? String
        if(apiPublicKeyValue != null) {
            this.apiPublicKey = apiPublicKeyValue
        }

        val apiSecretKeyValue = dict["apiSecretKey"] as? String
        if(apiSecretKeyValue != null) {
            this.apiSecretKey = apiSecretKeyValue
        }

        val createdByValue = dict["createdBy"] as? String
        if(createdByValue != null) {
            this.createdBy = createdByValue
        }

        val sourceSerialValue = dict["sourceSerial"] as? String
        if(sourceSerialValue != null) {
            this.sourceSerial = sourceSerialValue
        }

        val apiKeyValue = dict["apiKey"] as? String
        if(apiKeyValue != null) {
            this.apiKey = apiKeyValue
        }

        val processorNameValue = dict["processorName"] as? String

        if(processorNameValue != null) {
            this.processorName = processorNameValue
        }

        val processorValue = dict["processor"] as? String

        if(processorValue != null) {
            this.processor = processorValue
        }

        val customerCodeValue = dict["customerCode"] as? String

        if(customerCodeValue != null) {
            this.customerCode = customerCodeValue
        }

        // Numeric fields go through fromAnyToDouble and fromAnyToInt instead of a cast; whatever
        // those helpers return as null is treated the same as a missing key and leaves the field,
        // here the 0.0 default, unchanged.
        val dateCreatedValue = fromAnyToDouble(dict["dateCreated"])
        if(dateCreatedValue != null) {
            this.dateCreated = dateCreatedValue
        }

        val dateModifiedValue = fromAnyToDouble(dict["dateModified"])
        if(dateModifiedValue != null) {
            this.dateModified = dateModifiedValue
        }

        // docType and commChannel start from constructor defaults, so a map lacking these keys
        // keeps the constant doc type and the channel read from MPLocationManager when the
        // instance was built.
        val docTypeValue = dict["docType"] as? String

        if(docTypeValue != null) {
            this.docType = docTypeValue
        }

        val commChannelValue = dict["commChannel"] as? String

        if(commChannelValue != null) {
            this.commChannel = commChannelValue
        }

        val isPurgedValue = fromAnyToInt(dict["isPurged"])
        if(isPurgedValue != null) {
            this.isPurged = isPurgedValue
        }

        val gatewayIDValue = dict["gatewayID"] as? String

       if(gatewayIDValue != null) {
           this.gatewayID = gatewayIDValue
       }

        // The Elvis form applies the same rule in compact form: when the value is not a String,
        // the property is assigned its own current value, so traderId, siteName and countryCode
        // keep what they had.
        traderId = dict["traderId"] as? String ?: traderId
        siteName = dict["siteName"] as? String ?: siteName
        countryCode = dict["countryCode"] as? String ?: countryCode
        val binLookupURLValue = dict["binLookupURL"] as? String

        if(binLookupURLValue != null) {
            this.binLookupURL = binLookupURLValue
        }

        val gatewayPasswordValue = dict["gatewayPassword"] as? String

        if(gatewayPasswordValue != null) {
            this.gatewayPassword = gatewayPasswordValue
        }

        val gatewayUserValue = dict["gatewayUser"] as? String

        if(gatewayUserValue != null) {
            this.gatewayUser = gatewayUserValue
        }

        val binCancelMsgValue = dict["binCancelMsg"] as? String

        if(binCancelMsgValue != null) {
            this.binCancelMsg = binCancelMsgValue
        }

        val gatewayVersionValue = dict["gatewayVersion"] as? String

        if(gatewayVersionValue != null) {
            this.gatewayVersion = gatewayVersionValue
        }

        val locationIDValue = dict["locationID"] as? String

        if(locationIDValue != null) {
            this.locationID = locationIDValue
        }

        val merchantIDValue = dict["merchantID"] as? String

        if(merchantIDValue != null) {
            this.merchantID = merchantIDValue
        }

        val modifiedByValue = dict["modifiedBy"] as? String

        if(modifiedByValue != null) {
            this.modifiedBy = modifiedByValue
        }

        val nameValue = dict["name"] as? String

        if(nameValue != null) {
            this.name = nameValue
        }

        val paymentOptionMSGValue = dict["paymentOptionMSG"] as? String

        if(paymentOptionMSGValue != null) {
            this.paymentOptionMSG = paymentOptionMSGValue
        }

        val readerTokenValue = dict["readerToken"] as? String
        if(readerTokenValue != null) {
            this.readerToken = readerTokenValue
        }

        // status is non-null and defaults to 1, so an absent or unconvertible entry leaves a
        // record at 1 rather than 0.
        val statusValue = fromAnyToInt(dict["status"])
        if(statusValue != null) {
            this.status = statusValue
        }

        val transTypeValue = dict["transType"] as? String

        if(transTypeValue != null) {
            this.transType = transTypeValue
        }

        val serialNumberValue = dict["serialNumber"] as? String

       if(serialNumberValue != null) {
           this.serialNumber = serialNumberValue
       }

        val gateWayURLValue = dict["gateWayURL"] as? String

       if(gateWayURLValue != null) {
           this.gateWayURL = gateWayURLValue
       }

        val apiURLValue = dict["apiURL"] as? String

       if(apiURLValue != null) {
           this.apiURL = apiURLValue
       }

        val ccTerminalTypeValue = dict["ccTerminalType"] as? String

       if(ccTerminalTypeValue != null) {
           this.ccTerminalType = ccTerminalTypeValue
       }

        val ccTerminalModelValue = dict["ccTerminalModel"] as? String
        if(ccTerminalModelValue != null) {
            this.ccTerminalModel = ccTerminalModelValue
        }

        val ccTerminalIPValue = dict["ccTerminalIP"] as? String
        if(ccTerminalIPValue != null) {
            this.ccTerminalIP = ccTerminalIPValue
        }

        val accessMethodValue = dict["accessMethod"] as? String
        if(accessMethodValue != null) {
            this.accessMethod = accessMethodValue
        }

        val communicationPortValue = dict["communicationPort"] as? String
       if(communicationPortValue != null) {
           this.communicationPort = communicationPortValue
       }

        // autoCapture, partialApproval and encryptionEnabled are non-null Ints defaulting to 0,
        // while most flags further down are Int? defaulting to null, so for those later flags null
        // and 0 remain distinct states after parsing.
        val autoCaptureValue = fromAnyToInt(dict["autoCapture"])
        if(autoCaptureValue != null) {
            this.autoCapture = autoCaptureValue
        }

        val ccTerminalSNValue = dict["ccTerminalSN"] as? String

        if(ccTerminalSNValue != null) {
            this.ccTerminalSN = ccTerminalSNValue
        }

        val gatewayTypeValue = dict["gatewayType"] as? String

        if(gatewayTypeValue != null) {
            this.gatewayType = gatewayTypeValue
        }

        val vendorIDValue = dict["vendorID"] as? String

       if(vendorIDValue != null) {
           this.vendorID = vendorIDValue
       }

        val vendorNameValue = dict["vendorName"] as? String
       if(vendorNameValue != null) {
           this.vendorName = vendorNameValue
       }

        val vendorVersionValue = dict["vendorVersion"] as? String

       if(vendorVersionValue != null) {
           this.vendorVersion = vendorVersionValue
       }

        val environmentValue = dict["environment"] as? String

        if(environmentValue != null) {
            this.environment = environmentValue
        }

        val currencyCodeValue = dict["currencyCode"] as? String

        if(currencyCodeValue != null) {
            this.currencyCode = currencyCodeValue
        }

        val partialApprovalValue = fromAnyToInt(dict["partialApproval"])
        if(partialApprovalValue != null) {
            this.partialApproval = partialApprovalValue
        }

        // disableManualEntryBitmap is a non-null Int field, so the null check is what lets the
        // helper's nullable result be assigned to it.
        val disableManualEntryBitmapValue = fromAnyToInt(dict["disableManualEntryBitmap"])

        if(disableManualEntryBitmapValue != null) {
            this.disableManualEntryBitmap = disableManualEntryBitmapValue
        }

        val encryptionEnabledValue = fromAnyToInt(dict["encryptionEnabled"])
        if(encryptionEnabledValue != null) {
            this.encryptionEnabled = encryptionEnabledValue
        }

        // authAmount starts as null rather than 0.0, so after this step null means the map never
        // supplied a usable amount.
        val authAmountValue = fromAnyToDouble(dict["authAmount"])
        if(authAmountValue != null) {
            this.authAmount = authAmountValue
        }

        val enableAmountConfirmValue = fromAnyToInt(dict["enableAmountConfirm"])
        if(enableAmountConfirmValue != null) {
            this.enableAmountConfirm = enableAmountConfirmValue
        }

        val networkTypeValue = dict["networkType"] as? String
        if(networkTypeValue != null) {
            this.networkType = networkTypeValue
        }

        // The cast to Map<String, Any?> checks only that the value is a Map, since type arguments
        // are erased at runtime; its keys are not verified. A fresh CBPaymentGatewayInfo is built
        // from it, so any earlier gatewayInfo is replaced wholesale rather than merged.
        val gatewayInfoValue = dict["gatewayInfo"] as? Map<String, Any?>

       if(gatewayInfoValue != null) {
           this.gatewayInfo = CBPaymentGatewayInfo().getObjectFromDictonary(gatewayInfoValue)
       }


        val networkTypeAgainValue = dict["networkType"] as? String
        if(networkTypeAgainValue != null) {
            this.networkType = networkTypeAgainValue
        }

        val manualCardIntegratedValue = fromAnyToInt(dict["manualCardIntegrated"])
        if(manualCardIntegratedValue != null) {
            this.manualCardIntegrated = manualCardIntegratedValue
        }

        val deviceIDValue = dict["deviceID"] as? String
       if(deviceIDValue != null) {
           this.deviceID = deviceIDValue
       }

        val batchingValue = fromAnyToInt(dict["batching"])
        if(batchingValue != null) {
            this.batching = batchingValue
        }

        val enableWalkPayValue = fromAnyToInt(dict["enableWalkPay"])
        if(enableWalkPayValue != null) {
            this.enableWalkPay = enableWalkPayValue
        }

        val enableMqttValue = fromAnyToInt(dict["enableMqtt"])
        if(enableMqttValue != null) {
            this.enableMqtt = enableMqttValue
        }

        val enableCartValue = fromAnyToInt(dict["enableCart"])
        if(enableCartValue != null) {
            this.enableCart = enableCartValue
        }
        
        val batchStatusValue = fromAnyToInt(dict["batchStatus"])
        if(batchStatusValue != null) {
            this.batchStatus = batchStatusValue
        }

        val enableSoundValue = fromAnyToInt(dict["enableSound"])
        if(enableSoundValue != null) {
            this.enableSound = enableSoundValue
        }

        val hideCashCardPromptValue = fromAnyToInt(dict["hideCashCardPrompt"])
        if(hideCashCardPromptValue != null) {
            this.hideCashCardPrompt = hideCashCardPromptValue
        }

        val hideDualPriceValue = fromAnyToInt(dict["hideDualPrice"])
        if(hideDualPriceValue != null) {
            this.hideDualPrice = hideDualPriceValue
        }

        val externalTipDisplayValue = fromAnyToInt(dict["externalTipDisplay"])
        if(externalTipDisplayValue != null) {
            this.externalTipDisplay = externalTipDisplayValue
        }

        val enableExternalPrinterValue = fromAnyToInt(dict["enableExternalPrinter"])
        if(enableExternalPrinterValue != null) {
            this.enableExternalPrinter = enableExternalPrinterValue
        }

        val enableSurchargeOnDebitCardValue = fromAnyToInt(dict["enableSurchargeOnDebitCard"])
        if(enableSurchargeOnDebitCardValue != null) {
            this.enableSurchargeOnDebitCard = enableSurchargeOnDebitCardValue
        }

        val enableDebitPinValue = fromAnyToInt(dict["enableDebitPin"])
        if(enableDebitPinValue != null) {
            this.enableDebitPin = enableDebitPinValue
        }

        val disableTokenValue = fromAnyToInt(dict["disableToken"])
        if(disableTokenValue != null) {
            this.disableToken = disableTokenValue
        }

        val externalSignatureValue = fromAnyToInt(dict["externalSignature"])
        if(externalSignatureValue != null) {
            this.externalSignature = externalSignatureValue
        }
        
        val customApiUrlValue = dict["customApiUrl"] as? String
        if(customApiUrlValue != null) {
            this.customApiUrl = customApiUrlValue
        }

        // surCharge and rewardObject are both CBCreditSurcharge records, each parsed into a new
        // instance from its own key; a missing key leaves the previously attached nested object in
        // place.
        val surChargeValue = dict["surCharge"] as? Map<String, Any?>
        if(surChargeValue != null) {
            this.surCharge  = CBCreditSurcharge().getObjectFromDictonary(surChargeValue)
        }

        val walkObjectValue = dict["walkObject"] as? Map<String, Any?>
        if(walkObjectValue != null) {
            this.walkObject = CBWalkObject().getObjectFromDictonary(walkObjectValue)
        }

        val rewardObjectValue = dict["rewardObject"] as? Map<String, Any?>
        if(rewardObjectValue != null) {
            this.rewardObject  = CBCreditSurcharge().getObjectFromDictonary(rewardObjectValue)
        }
        
        val enableSignatureValueValue = fromAnyToInt(dict["enableSignature"])
        if(enableSignatureValueValue != null) {
            this.enableSignature = enableSignatureValueValue
        }
        
        val enableTerminalTipValue = fromAnyToInt(dict["enableTerminalTip"])
        if(enableTerminalTipValue != null) {
            this.enableTerminalTip = enableTerminalTipValue
        }

        val requestTimeOutValue = fromAnyToInt(dict["requestTimeOut"])
        if(requestTimeOutValue != null) {
            this.requestTimeOut = requestTimeOutValue
        }

        val envIDValue = dict["envID"] as? String
        if(envIDValue != null) {
            this.envID = envIDValue
        }

        val enableTipWindowValue = fromAnyToInt(dict["enableTipWindow"])
        if(enableTipWindowValue != null) {
            this.enableTipWindow = enableTipWindowValue
        }

        // The safe cast succeeds only for an actual ArrayList instance, so a map holding another
        // List implementation leaves tenderTypeList as it was. Element types are not checked, and
        // the list that passes is stored as is, so later changes made through the map's reference
        // show up in this record.
        val tenderTypeListValue = dict["tenderTypeList"] as? ArrayList<String>
        if(tenderTypeListValue != null) {
            this.tenderTypeList = tenderTypeListValue
        }

        val readerPrinterValue = fromAnyToInt(dict["readerPrinter"])
        if(readerPrinterValue != null) {
            this.readerPrinter = readerPrinterValue
        }

        val enableGCValue = fromAnyToInt(dict["enableGC"])
        if(enableGCValue != null) {
            this.enableGC = enableGCValue
        }
        

        val gcMSRValue = fromAnyToInt(dict["gcMSR"])
        if(gcMSRValue != null) {
            this.gcMSR = gcMSRValue
        }

        val giftCardTypeValue = dict["giftCardType"] as? String
        if(giftCardTypeValue != null) {
            this.giftCardType  = giftCardTypeValue
        }

        val isvNumberValue = dict["isvNumber"] as? String
        if(isvNumberValue != null) {
            this.isvNumber = isvNumberValue
        }

        // isOffline, offlineTxnCount and the two offline amounts are read independently and none
        // is checked against another, so a count or limit can be set while isOffline stays null.
        val isOfflineValue = fromAnyToInt(dict["isOffline"])
        if(isOfflineValue != null) {
            this.isOffline = isOfflineValue
        }

        val incrementalAuthValue = fromAnyToInt(dict["incrementalAuth"])
        if(incrementalAuthValue != null) {
            this.incrementalAuth = incrementalAuthValue
        }

        val offlineTxnCountValue = fromAnyToInt(dict["offlineTxnCount"])
        if(offlineTxnCountValue != null) {
            this.offlineTxnCount = offlineTxnCountValue
        }

        val offlineTxnMaxAmountValue = fromAnyToDouble(dict["offlineTxnMaxAmount"])
        if(offlineTxnMaxAmountValue != null) {
            this.offlineTxnMaxAmount = offlineTxnMaxAmountValue
        }

        val totalOfflineTxnAmountValue =  fromAnyToDouble(dict["totalOfflineTxnAmount"])
       if(totalOfflineTxnAmountValue != null) {
           this.totalOfflineTxnAmount = totalOfflineTxnAmountValue
       }

        val incrementAmountValue = fromAnyToDouble(dict["incrementAmount"])
        if(incrementAmountValue != null) {
            this.incrementAmount = incrementAmountValue
        }

        // Returning the receiver rather than a new object means callers that already hold this
        // instance see the changes too.
        return this
    }

    // Builds a map from model, not from the receiver; the receiver's own fields are never read, so
    // any instance, even a fresh one, can serve as the caller. Nullable fields are written as
    // explicit null entries, which the reader then skips. A map produced here and fed back into
    // getObjectFromDictonary therefore leaves those fields at whatever the target already held.
    fun getHashMapFromObject(model: CBPaymentGateway): HashMap<String, Any?> {
        // A new HashMap is created on each call, so callers can modify the result without touching
        // model's scalar fields.
        val dict : HashMap<String, Any?> = HashMap<String, Any?>()
        dict.put("appType", model.appType)
        dict.put("apiPublicKey", model.apiPublicKey)
        dict.put("apiSecretKey", model.apiSecretKey)
        dict.put("createdBy", model.createdBy)
        dict.put("dateCreated", model.dateCreated)
        dict.put("dateModified", model.dateModified)
        dict.put("docType", model.docType)
        dict.put("isPurged", model.isPurged)
        dict.put("gatewayID", model.gatewayID)
        dict.put("gatewayPassword", model.gatewayPassword)
        dict.put("gatewayUser", model.gatewayUser)
        dict.put("gatewayVersion", model.gatewayVersion)
        dict.put("locationID", model.locationID)
        dict.put("merchantID", model.merchantID)
        dict.put("modifiedBy", model.modifiedBy)
        dict.put("name", model.name)
        dict.put("status", model.status)
        dict.put("transType", model.transType)
        dict.put("serialNumber", model.serialNumber)
        dict.put("gateWayURL", model.gateWayURL)
        dict.put("apiURL", model.apiURL)
        dict.put("ccTerminalType", model.ccTerminalType)
        dict.put("ccTerminalModel", model.ccTerminalModel)
        dict.put("ccTerminalIP", model.ccTerminalIP)
        dict.put("accessMethod", model.accessMethod)
        dict.put("communicationPort", model.communicationPort)
        dict.put("autoCapture", model.autoCapture)
        dict.put("ccTerminalSN", model.ccTerminalSN)
        dict.put("gatewayType", model.gatewayType)
        dict.put("vendorID", model.vendorID)
        dict.put("vendorName", model.vendorName)
        dict.put("vendorVersion", model.vendorVersion)
        dict.put("environment", model.environment)
        dict.put("currencyCode", model.currencyCode)
        dict.put("partialApproval", model.partialApproval)
        dict.put("encryptionEnabled", model.encryptionEnabled)
        dict.put("authAmount", model.authAmount)
        dict.put("enableAmountConfirm", model.enableAmountConfirm)
        dict.put("networkType", model.networkType)
        // Nested records are flattened into their own maps through a throwaway
        // CBPaymentGatewayInfo; when gatewayInfo is null the key is still written, with a null
        // value.
        dict.put("gatewayInfo", model.gatewayInfo?.let { CBPaymentGatewayInfo().getHashMapFromObject(it) })
        dict.put("manualCardIntegrated", model.manualCardIntegrated)
        dict.put("deviceID", model.deviceID)
        dict.put("batching", model.batching)
        dict.put("batchStatus", model.batchStatus)
        dict.put("enableSound", model.enableSound)
        dict.put("customApiUrl", model.customApiUrl)
        // Unlike gatewayInfo, walkObject and rewardObject, surCharge is written only when present,
        // so a record without one produces a map with no surCharge key at all rather than a null
        // entry. The !! is needed because surCharge is a mutable property, which Kotlin cannot
        // smart-cast after the null check.
        if (model.surCharge != null) {
            dict.put("surCharge", CBCreditSurcharge().getHashMapFromObject(model.surCharge!!))
        }
        dict.put("enableWalkPay", model.enableWalkPay)
        dict.put("enableMqtt", model.enableMqtt)
        // walkObject and rewardObject use let, so a null nested record becomes a null entry while
        // a present one becomes its own map built by a throwaway instance of its type.
        dict.put("walkObject", model.walkObject?.let { CBWalkObject().getHashMapFromObject(it) })
        dict.put("rewardObject", model.rewardObject?.let { CBCreditSurcharge().getHashMapFromObject(it) })
        dict.put("enableSignature", model.enableSignature)
        dict.put("enableTerminalTip", model.enableTerminalTip)
        dict.put("requestTimeOut", model.requestTimeOut)
        dict.put("envID", model.envID)
        dict.put("enableTipWindow", model.enableTipWindow)
        dict.put("binLookupURL", model.binLookupURL)
        // Body properties are written as well, so traderId, siteName and countryCode survive a map
        // round trip even though copy() drops them.
        dict.put("traderId", model.traderId)
        dict.put("siteName", model.siteName)
        dict.put("countryCode", model.countryCode)
        dict.put("disableManualEntryBitmap", model.disableManualEntryBitmap)
        dict.put("paymentOptionMSG", model.paymentOptionMSG)
        dict.put("readerToken", model.readerToken)
        dict.put("processor", model.processor)
        dict.put("binCancelMsg", model.binCancelMsg)
        dict.put("customerCode", model.customerCode)
        dict.put("commChannel", model.commChannel)
        // tenderTypeList is put by reference, so the map and the model share one list, and edits
        // through either are visible in both.
        dict.put("tenderTypeList", model.tenderTypeList)
        dict.put("externalTipDisplay", model.externalTipDisplay)
        dict.put("sourceSerial", model.sourceSerial)
        dict.put("processorName", model.processorName)
        dict.put("readerPrinter", model.readerPrinter)
        dict.put("enableSurchargeOnDebitCard", model.enableSurchargeOnDebitCard)
        dict.put("enableDebitPin", model.enableDebitPin)
        dict.put("disableToken", model.disableToken)
        dict.put("externalSignature", model.externalSignature)
        dict.put("enableExternalPrinter", model.enableExternalPrinter)
        dict.put("hideCashCardPrompt", model.hideCashCardPrompt)
        dict.put("apiKey", model.apiKey)
        dict.put("enableCart", model.enableCart)
        dict.put("enableGC", model.enableGC)
        dict.put("giftCardType", model.giftCardType)
        dict.put("isOffline", model.isOffline)
        dict.put("hideDualPrice", model.hideDualPrice)
        dict.put("offlineTxnCount", model.offlineTxnCount)
        dict.put("offlineTxnMaxAmount", model.offlineTxnMaxAmount)
        dict.put("totalOfflineTxnAmount", model.totalOfflineTxnAmount)
        dict.put("gcMSR", model.gcMSR)
        dict.put("incrementalAuth", model.incrementalAuth)
        dict.put("incrementAmount", model.incrementAmount)
        dict.put("isvNumber", model.isvNumber)


        // Key names mirror those getObjectFromDictonary looks up, including the mixed-case
        // gateWayURL, so a map returned here can be read back by the same reader into another
        // instance.
        return dict

    }

}
