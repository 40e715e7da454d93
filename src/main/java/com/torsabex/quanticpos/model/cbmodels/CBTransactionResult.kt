/*
 * Holds one transaction result record and converts it to and from a map keyed by property name.
 * getObjectFromDictonary copies matching entries from a map into this instance's fields.
 * getHashMapFromObject writes every field of a given model into a new HashMap under the same keys.
 * Build number, comm channel and app type take their defaults from manager and utility objects
 * when an instance is created, so reading a map that lacks those keys keeps the values taken at
 * construction.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * dateCreated starts at 0.0 rather than null, the other nullable fields start at null, and status
 * and isPurged start at 0.
 */
data class CBTransactionResult (
    var transResultID: String = "",
    var locationID: String = "",
    var buildNumber: String = MPDeviceSettingManager.buildVersionNumber,
    var commChannel: String = MPLocationManager.commChannel,
    var empID: String = "",
    var status: Int = 0,
    var appType: String = MPUtility.androidAppType,
    var docType: String = CBModelObjects.CB_DocType_TransactionResult,
    var resultData: String? = null,
    var customInfo: String? = null,
    var terminalID: String = "",
    var gatewayID: String? = null,
    var gateway: String? = null,
    var payType: String? = null,
    var transactionType: String? = null,
    var logType: String? = null,
    var dateCreated: Double? = 0.0,
    var createdBy: String? = null,
    var isPurged: Int = 0,
    var orderID: String? = null,
    var checkID: String? = null,
    var requestAmount: Double? = null
) {

    /**
     * Mutates and returns this same instance, so a field whose key is missing or whose value has
     * an unexpected type keeps its current value. For string fields, a number or null under the
     * key is ignored, because the is String check fails.
     */
    fun getObjectFromDictonary(dict: Map<String, Any>): CBTransactionResult {

        dict["transResultID"].let {
            if(it is String) transResultID = it
        }
        dict["locationID"].let {
            if(it is String) locationID = it
        }

        dict["buildNumber"].let {
            if(it is String) buildNumber = it
        }
        dict["appType"].let {
            if(it is String) appType = it
        }
        dict["empID"].let {
            if(it is String) empID = it
        }
        // Numeric fields go through fromAnyToInt and fromAnyToDouble instead of a type check; a
        // null result from the helper leaves the field unchanged.
        dict["status"].let {
            fromAnyToInt(it)?.let{ item ->  status = item}
        }
        dict["docType"].let {
            if(it is String) docType = it
        }
        dict["resultData"].let {
            if(it is String) resultData = it
        }
        dict["customInfo"].let {
            if(it is String) customInfo = it
        }
        dict["terminalID"].let {
            if(it is String) terminalID = it
        }
        dict["gatewayID"].let {
            if(it is String) gatewayID = it
        }
        dict["gateway"].let {
            if(it is String) gateway = it
        }
        dict["payType"].let {
            if(it is String) payType = it
        }
        dict["commChannel"].let {
            if(it is String) commChannel = it
        }
        dict["transactionType"].let {
            if(it is String) transactionType = it
        }
        dict["logType"].let {
            if(it is String) logType = it
        }
        // A map entry holding null cannot clear dateCreated back to null. The helper's result is
        // only assigned when it is non-null.
        dict["dateCreated"].let {
            fromAnyToDouble(it)?.let { item ->  dateCreated = item }
        }
        dict["orderID"].let {
            if(it is String) orderID = it
        }
        dict["createdBy"].let {
            if(it is String) createdBy = it
        }
        dict["checkID"].let {
            if(it is String) checkID = it
        }
        dict["requestAmount"].let {
            fromAnyToDouble(it)?.let { item ->  requestAmount = item }
        }
        dict["isPurged"].let {
            fromAnyToInt(it)?.let { item ->  isPurged = item }
        }

        return this
    }

    /**
     * Reads from the model argument, not from this, so any instance can serialize another. All 22
     * fields are written, including nulls, so a null field appears as a key with a null value
     * rather than being absent.
     */
    fun getHashMapFromObject(model : CBTransactionResult): HashMap<String, Any?>{

        val dict: HashMap<String, Any?> = hashMapOf()

        dict["transResultID"] = model.transResultID
        dict["locationID"] = model.locationID
        dict["empID"] = model.empID
        dict["status"] = model.status
        dict["docType"] = model.docType
        dict["resultData"] = model.resultData
        dict["terminalID"] = model.terminalID
        dict["gatewayID"] = model.gatewayID
        dict["gateway"] = model.gateway
        dict["payType"] = model.payType
        dict["transactionType"] = model.transactionType
        dict["dateCreated"] = model.dateCreated
        dict["orderID"] = model.orderID
        dict["checkID"] = model.checkID
        dict["requestAmount"] = model.requestAmount
        dict["commChannel"] = model.commChannel
        dict["logType"] = model.logType
        dict["isPurged"] = model.isPurged
        dict["buildNumber"] = model.buildNumber
        dict["customInfo"] = model.customInfo
        dict["appType"] = model.appType
        dict["createdBy"] = model.createdBy

        // Every key written here is also read by getObjectFromDictonary, so the returned map can
        // be passed back to restore the record.
        return dict
    }
}
