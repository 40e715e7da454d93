/*
 * Holds per-location settings (messages, audit fields, retention counts, label sizes, log
 * switches, and nested surcharge, socket and field-list objects) and converts them to and from
 * string-keyed maps. getObjectFromDictonary fills the receiving instance in place from a map. It
 * converts numbers with fromAnyToInt and fromAnyToDouble and builds nested objects through their
 * own parsers. getHashMapFromObject works the other way: it writes each field of the passed model
 * under the same key names, turning socketCred and the two field lists into nested maps. The two
 * methods share only the instance fields, so no call order is required.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * The defaults matter because the parser only overwrites keys it can read, so a field missing from
 * the source map keeps its default. commChannel's default is read from MPLocationManager each time
 * an instance is built, not once.
 */
data class CBLocationDetail (var locationDetailID:String = "",
                             var msgReservation:String = "",
                             var status:Int = 1,
                             var dateCreated:Double? = 0.0,
                             var createdBy:String = "",
                             var dateModified:Double? = 0.0,
                             var modifiedBy:String = "",
                             var docType:String = CBModelObjects.CB_DocType_LocationDetail,
                             var commChannel:String = MPLocationManager.commChannel,
                             var isPurged:Int = 0,
                             var socketCred:CBSocketCred? = null,
                             var msgWaitApprove:String? = null,
                             var msgWaitDecline:String? = null,
                             var placesAPIKey:String? = null,
                             var transResultRetention:Int? = null,
                             var transResultScanRetention:Int? = null,
                             var onlineOrderRetention:Int? = null,
                             var kitchenPrintRetention:Int? = null,
                             var commonLogRetention:Int? = null,
                             var orderLockRetention:Int? = null,
                             var idScanRetention:Int? = null,
                             var kdsRetention:Int? = null,
                             var surCharge:CBCreditSurcharge? = null,
                             var rewardObject:CBCreditSurcharge? = null,
                             var childItemFields: java.util.ArrayList<CBChildItemDefaultFields>? = null,
                             var masterEditableFields: java.util.ArrayList<CBChildItemDefaultFields>? = null,
                             var dLogModule:HashMap<String, Any>? = null,
                             var orderLock: Int? = null,
                             var bgRetryCount:Int? = null,
                             var labelTemplateID:String? = null,
                             var labelNameMultiplier:Double? = null,
                             var labelPriceMultiplier:Double? = null,
                             var disableTXNDelay:Int? = null,
                             var maintenanceWindow:String? = null,
                             var labelPaperW:Double? = 0.0,
                             var labelPaperH:Double? = 0.0,
                             var cogType:String? = null,
                             var activateMinAmount:Double? = null,
                             var disablePrintingLogs:Int? = null,
                             var disableOnlineOrderLogs: Int? = null,
                             var disableHouseAccountLogs: Int? = null,
                             var disableConfigLogs: Int? = null,
                             var disableGiftCardLogs: Int? = null)
{

    // Mutates and returns the receiver instead of building a new object, so callers usually start
    // from a fresh CBLocationDetail(). A key that is absent or has the wrong type leaves the
    // current value as it was. For example, a map holding only status changes status and keeps
    // every other field's prior value.
    fun getObjectFromDictonary( dict: Map<String, Any>): CBLocationDetail {

        // objectData is an alias for this, so each assignment below changes the receiver itself.
        val objectData = this

        (dict["locationDetailID"] as? String)?.let{ objectData.locationDetailID = it }
        (dict["msgReservation"] as? String)?.let{ objectData.msgReservation = it }
        // Numbers go through fromAnyToInt rather than a cast, and the ?.let means only a non-null
        // result replaces the current value.
        fromAnyToInt(dict["status"])?.let{ objectData.status = it }
        fromAnyToInt(dict["transResultRetention"])?.let{ objectData.transResultRetention = it}
        fromAnyToInt(dict["transResultScanRetention"])?.let{ objectData.transResultScanRetention = it}
        fromAnyToInt(dict["kitchenPrintRetention"])?.let{ objectData.kitchenPrintRetention = it}
        fromAnyToInt(dict["commonLogRetention"])?.let{ objectData.commonLogRetention = it}
        fromAnyToInt(dict["orderLockRetention"])?.let{ objectData.orderLockRetention = it}
        fromAnyToInt(dict["idScanRetention"])?.let{ objectData.idScanRetention = it }
        fromAnyToInt(dict["onlineOrderRetention"])?.let{ objectData.onlineOrderRetention = it }
        fromAnyToInt(dict["kdsRetention"])?.let{ objectData.kdsRetention = it }

        (fromAnyToDouble( dict["dateCreated"]))?.let{ objectData.dateCreated = it}
        (dict["createdBy"] as? String)?.let{ objectData.createdBy = it }
        (fromAnyToDouble( dict["dateModified"]))?.let{ objectData.dateModified = it}
        (dict["modifiedBy"] as? String)?.let{ objectData.modifiedBy = it }
        (dict["docType"] as? String)?.let{ objectData.docType = it }
        (dict["commChannel"] as? String)?.let{ objectData.commChannel = it }
        (dict["msgWaitApprove"] as? String)?.let{ objectData.msgWaitApprove = it }
        (dict["msgWaitDecline"] as? String)?.let{ objectData.msgWaitDecline = it }
        (dict["placesAPIKey"] as? String)?.let{ objectData.placesAPIKey = it }
        // isPurged is a non-null Int defaulting to 0, so a failed conversion keeps 0 rather than
        // setting null.
        fromAnyToInt(dict["isPurged"])?.let{ objectData.isPurged = it }
        fromAnyToInt(dict["orderLock"])?.let{ objectData.orderLock = it }
        fromAnyToInt(dict["bgRetryCount"])?.let{ objectData.bgRetryCount = it }

        (dict["surCharge"] as? Map<String, Any>)?.let{ objectData.surCharge = CBCreditSurcharge().getObjectFromDictonary(it) }
        (dict["rewardObject"] as? Map<String, Any>)?.let{ objectData.rewardObject = CBCreditSurcharge().getObjectFromDictonary(it) }


        (dict["childItemFields"] as? ArrayList<*>)?.let{

            // Any previous list is replaced rather than appended to. The outer as? ArrayList<*>
            // skips the key entirely when the value is some other List type.
            objectData.childItemFields = ArrayList()
            for (elem in it) {
                // This unchecked cast throws ClassCastException on an element that is not a Map,
                // leaving childItemFields holding only the elements parsed so far. This dict
                // shadows the method parameter inside the loop.
                val dict = elem as Map<String, Any>
                objectData.childItemFields?.add(CBChildItemDefaultFields().getObjectFromDictonary(dict))
            }
        }

        (dict["masterEditableFields"] as? ArrayList<*>)?.let{

            // Same rebuild as childItemFields, into a separate fresh list.
            objectData.masterEditableFields = ArrayList()
            for (elem in it) {
                val dict = elem as Map<String, Any>
                objectData.masterEditableFields?.add(CBChildItemDefaultFields().getObjectFromDictonary(dict))
            }
        }

        (dict["socketCred"] as? Map<String, Any>)?.let {  objectData.socketCred = CBSocketCred().getObjectFromDictionary(it) }
        (dict["dLogModule"] as? Map<String, Any>)?.let {  objectData.dLogModule = HashMap(it) }

        (dict["labelTemplateID"] as? String)?.let{ objectData.labelTemplateID = it }
        // Unlike the guarded fields, both multipliers are assigned whatever fromAnyToDouble
        // returns, even when the key is absent from the map.
        objectData.labelNameMultiplier = fromAnyToDouble(dict["labelNameMultiplier"])
        objectData.labelPriceMultiplier = fromAnyToDouble(dict["labelPriceMultiplier"])
        // The disable flags are Int? defaulting to null, so they stay null unless the map supplies
        // a convertible value.
        fromAnyToInt(dict["disableTXNDelay"])?.let{ objectData.disableTXNDelay = it }
        fromAnyToInt(dict["disablePrintingLogs"])?.let{ objectData.disablePrintingLogs = it }
        fromAnyToInt(dict["disableOnlineOrderLogs"])?.let{ objectData.disableOnlineOrderLogs = it }
        fromAnyToInt(dict["disableHouseAccountLogs"])?.let{ objectData.disableHouseAccountLogs = it }
        fromAnyToInt(dict["disableConfigLogs"])?.let{ objectData.disableConfigLogs = it }
        fromAnyToInt(dict["disableGiftCardLogs"])?.let{ objectData.disableGiftCardLogs = it }

        (dict["maintenanceWindow"] as? String)?.let{ objectData.maintenanceWindow = it }
        (dict["cogType"] as? String)?.let{ objectData.cogType = it }
        // The converted value is only a null check here; the assignment passes that Double through
        // fromAnyToDouble a second time.
        fromAnyToDouble(dict["labelPaperH"])?.let {  objectData.labelPaperH = fromAnyToDouble(it) }
        fromAnyToDouble(dict["labelPaperW"])?.let {  objectData.labelPaperW = fromAnyToDouble(it) }
        fromAnyToDouble(dict["activateMinAmount"])?.let {  objectData.activateMinAmount = fromAnyToDouble(it) }

        // Returning this allows the chained form CBLocationDetail().getObjectFromDictonary(dict).
        return objectData
    }

    /**
     * Convert object to HashMap Dictancary
     * @return map of objects
     */
    fun getHashMapFromObject(model:CBLocationDetail): HashMap<String, Any?> {

        // Values come from the model argument, not from this, so the receiver can be any instance.
        // Nullable fields are written as explicit null entries, so every key is always present in
        // the result.
        val map = HashMap<String, Any?>()

        map["locationDetailID"] = model.locationDetailID
        map["msgReservation"] = model.msgReservation
        map["status"] = model.status
        map["dateCreated"] = model.dateCreated
        map["createdBy"] = model.createdBy
        map["dateModified"] = model.dateModified
        map["docType"] = model.docType
        map["modifiedBy"] = model.modifiedBy
        map["commChannel"] = model.commChannel
        map["isPurged"] = model.isPurged
        map["orderLock"] = model.orderLock
        map["bgRetryCount"] = model.bgRetryCount
        // surCharge and rewardObject are stored as the CBCreditSurcharge instances themselves, not
        // converted to nested maps as socketCred and the field lists are.
        map["surCharge"] = model.surCharge
        map["rewardObject"] = model.rewardObject
        map["msgWaitApprove"] = model.msgWaitApprove
        map["msgWaitDecline"] = model.msgWaitDecline
        map["placesAPIKey"] = model.placesAPIKey
        map["transResultRetention"] = model.transResultRetention
        map["onlineOrderRetention"] = model.onlineOrderRetention
        map["transResultScanRetention"] = model.transResultScanRetention
        map["kitchenPrintRetention"] = model.kitchenPrintRetention
        map["kdsRetention"] = model.kdsRetention
        map["idScanRetention"] = model.idScanRetention
        map["orderLockRetention"] = model.orderLockRetention
        map["commonLogRetention"] = model.commonLogRetention

        // socketCred is serialised through a throwaway CBSocketCred whose getHashMapFromObject
        // takes the value as an argument; null gives an explicit null entry.
        if (model.socketCred != null) {

            map["socketCred"] = CBSocketCred().getHashMapFromObject(model.socketCred!!)

        } else {

            map["socketCred"] = null
        }

        if (model.dLogModule != null) {

            // The same dLogModule HashMap object goes into the result, so later changes to either
            // are seen through both.
            map["dLogModule"] = model.dLogModule!!

        } else {

            map["dLogModule"] = null
        }


        // Each element becomes its own map through CBChildItemDefaultFields.getHashMapFromObject.
        // An empty list yields an empty array, while a null list yields a null entry.
        if (model.childItemFields != null) {

            val fArray: java.util.ArrayList<HashMap<String, Any?>> = java.util.ArrayList()

            for (fields in model.childItemFields!!){

                fArray.add(CBChildItemDefaultFields().getHashMapFromObject(fields))
            }

            map["childItemFields"] = fArray

        } else {

            map["childItemFields"] = null
        }

        // Same conversion as childItemFields, kept in its own array so the two lists never share
        // elements.
        if (model.masterEditableFields != null) {

            val fArray: java.util.ArrayList<HashMap<String, Any?>> = java.util.ArrayList()

            for (fields in model.masterEditableFields!!){

                fArray.add(CBChildItemDefaultFields().getHashMapFromObject(fields))
            }

            map["masterEditableFields"] = fArray

        } else {

            map["masterEditableFields"] = null
        }

        map["labelTemplateID"] = model.labelTemplateID
        map["labelNameMultiplier"] = model.labelNameMultiplier
        map["labelPriceMultiplier"] = model.labelPriceMultiplier
        map["maintenanceWindow"] = model.maintenanceWindow
        map["disableTXNDelay"] = model.disableTXNDelay
        map["cogType"] = model.cogType
        // The label sizes default to 0.0 rather than null, so an unset instance writes 0.0 for
        // both.
        map["labelPaperH"] = model.labelPaperH
        map["labelPaperW"] = model.labelPaperW
        map["activateMinAmount"] = model.activateMinAmount
        map["disablePrintingLogs"] = model.disablePrintingLogs
        map["disableOnlineOrderLogs"] = model.disableOnlineOrderLogs
        map["disableHouseAccountLogs"] = model.disableHouseAccountLogs
        map["disableConfigLogs"] = model.disableConfigLogs
        map["disableGiftCardLogs"] = model.disableGiftCardLogs

        // A new HashMap is built on each call, so adding or removing its top-level keys does not
        // touch the model.
        return map
    }

}
