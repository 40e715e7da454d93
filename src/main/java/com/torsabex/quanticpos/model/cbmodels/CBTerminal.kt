/*
 * A mutable data class holds one terminal record and converts it to and from string-keyed maps.
 * getObjectFromDictonary overwrites fields on the receiver from a map and returns that same
 * instance. getHashMapFromObject builds a new map from the model passed to it. The
 * installationInfo field is handled through the same-named methods of CBTerminalInstallInfo, so it
 * travels as a nested map. The four get functions return the matching properties under separate
 * JVM names.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager

/**
 * Every parameter has a default, so CBTerminal() compiles and can then be filled by
 * getObjectFromDictonary. Whenever commChannel is not passed, its default is read from
 * MPLocationManager.getCommChannel() at construction. Because this is a data class, equals,
 * hashCode and copy use all these constructor fields.
 */
data class CBTerminal(
    var createdBy: String = "",
    var dateCreated: Double? = 0.0,
    var dateModified: Double? = 0.0,
    var desc: String = "",
    var deviceInstallationID: String = "",
    var displayName: String = "",
    var docType: String = "",
    var commChannel: String = MPLocationManager.getCommChannel(),
    var isPurged: Int = 0,
    var isAvailable: Int = 0,
    var locationID: String = "",
    var modifiedBy: String = "",
    var name: String = "",
    var status: Int = 1,
    var terminalID: String = "",
    var terminalNumber: Int = 0,
    var nonCashWithoutTax: Int? = 0,
    var userID: String = "",
    var gatewayID: String = "",
    var gatewayIDList: ArrayList<String> = arrayListOf<String>(),
    var receiptPeripheralID: String = "",
    var labelPeripheralID: String = "",
    var configList: ArrayList<String> = arrayListOf<String>(),
    var shortName: String = "",
    var terminalType: String = "",
    var catSorting: ArrayList<String>? = null,
    var onlinePeripheralID: String? = null,
    var defaultSAreaID: String? = null,
    var landingSAreaID: String? = null,
    var cashDrawerID: String? = null,
    var enableOnlinePrinting: Int? = null,
    var enableQRTicketPrinting: Int? = null,
    var installationInfo: CBTerminalInstallInfo? = null,
    var socketServerIP: String? = null,
    var socketPort: String? = null,
    var stationType: String? = null,
    var deviceName: String? = null,
    var bundleID: String? = null,
    var versionCode: Int? = null,
    var osEnabled: Int? = null,
    var sortingOrder: Int? = null,
    var buildNumber: String? = null,
    var itemLabelPID: String? = null

) {
    // Call forms of two fields, for callers that use them.
    @JvmName("socketServerIPValue")
    fun getSocketServerIP(): String? = socketServerIP
    // Kotlin already generates a JVM getter named getTerminalID for the terminalID property, so
    // this function needs a different JVM name to avoid a signature clash; Kotlin callers still
    // write getTerminalID().
    @JvmName("terminalIDValue")
    fun getTerminalID(): String = terminalID
    // The same JVM name clash applies to onlinePeripheralID, so this function's JVM name is
    // changed in the same way.
    @JvmName("onlinePeripheralIDValue")
    fun getOnlinePeripheralID(): String? = onlinePeripheralID
    // The same JVM name clash applies to locationID, so this function's JVM name is changed in the
    // same way.
    @JvmName("locationIDValue")
    fun getLocationID(): String = locationID

    // Only keys present with a matching type overwrite the current values
    fun getObjectFromDictonary(dict: Map<String, Any>): CBTerminal {
        (dict["createdBy"] as? String)?.let { createdBy = it }
        // A null from fromAnyToDouble skips the let block, so a missing or unconvertible value
        // leaves the previous date in place.
        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
        fromAnyToDouble(dict["dateModified"])?.let { dateModified = it }
        (dict["desc"] as? String)?.let { desc = it }
        (dict["deviceInstallationID"] as? String)?.let { deviceInstallationID = it }
        (dict["displayName"] as? String)?.let { displayName = it }
        (dict["docType"] as? String)?.let { docType = it }
        (dict["commChannel"] as? String)?.let { commChannel = it }
        // These Int flags are read through fromAnyToInt, so the raw value need not be an Int; a
        // null result keeps the current value, for example 0 for isPurged on a fresh instance.
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        fromAnyToInt(dict["isAvailable"])?.let { isAvailable = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["modifiedBy"] as? String)?.let { modifiedBy = it }
        (dict["name"] as? String)?.let { name = it }
        fromAnyToInt(dict["status"])?.let { status = it }
        (dict["terminalID"] as? String)?.let { terminalID = it }
        fromAnyToInt(dict["terminalNumber"])?.let { terminalNumber = it }
        // nonCashWithoutTax is nullable, but this line can only set it to a converted Int and
        // never back to null.
        fromAnyToInt(dict["nonCashWithoutTax"])?.let { nonCashWithoutTax = it }

        // These optional Int fields stay null on a fresh instance unless the map supplies a value
        // that converts.
        fromAnyToInt(dict["enableOnlinePrinting"])?.let { enableOnlinePrinting = it }
        fromAnyToInt(dict["enableQRTicketPrinting"])?.let { enableQRTicketPrinting = it }
        fromAnyToInt(dict["osEnabled"])?.let { osEnabled = it }
        fromAnyToInt(dict["sortingOrder"])?.let { sortingOrder = it }

        (dict["userID"] as? String)?.let { userID = it }
        (dict["gatewayID"] as? String)?.let { gatewayID = it }
        (dict["gatewayIDList"] as? ArrayList<String>)?.let { gatewayIDList = it }
        (dict["receiptPeripheralID"] as? String)?.let { receiptPeripheralID = it }
        (dict["labelPeripheralID"] as? String)?.let { labelPeripheralID = it }
        (dict["configList"] as? ArrayList<String>)?.let { configList = it }
        (dict["shortName"] as? String)?.let { shortName = it }
        (dict["terminalType"] as? String)?.let { terminalType = it }
        (dict["catSorting"] as? ArrayList<String>)?.let { catSorting = it }

        (dict["onlinePeripheralID"] as? String)?.let { onlinePeripheralID = it }
        (dict["defaultSAreaID"] as? String)?.let { defaultSAreaID = it }
        (dict["landingSAreaID"] as? String)?.let { landingSAreaID = it }
        (dict["cashDrawerID"] as? String)?.let { cashDrawerID = it }

        (dict["installationInfo"] as? Map<String, Any>)?.let { installationInfo = CBTerminalInstallInfo().getObjectFromDictonary(it) }
        (dict["socketServerIP"] as? String)?.let { socketServerIP = it }
        (dict["socketPort"] as? String)?.let { socketPort = it }
        (dict["stationType"] as? String)?.let { stationType = it }
        (dict["deviceName"] as? String)?.let { deviceName = it }
        (dict["bundleID"] as? String)?.let { bundleID = it }
        // versionCode is converted like the other Int fields, while the two keys below take any
        // value type.
        fromAnyToInt(dict["versionCode"])?.let { versionCode = it }
        // Any non-null value is stored as its string form; for example, a raw 42 becomes "42" and
        // 42.0 becomes "42.0".
        dict["buildNumber"]?.let { buildNumber = "$it" }
        dict["itemLabelPID"]?.let { itemLabelPID = "$it" }

        // The receiver is changed in place and returned, which allows a chained call such as
        // CBTerminal().getObjectFromDictonary(map).
        return this
    }

    // Only the model argument is read, never the receiver, so any instance can build a map for
    // another one.
    fun getHashMapFromObject(model: CBTerminal): HashMap<String, Any?>{
        // Every key below is written even when its value is null, so the result always holds the
        // full key set.
        var dict = hashMapOf<String, Any?>()

        dict["createdBy"] = model.createdBy
        dict["dateCreated"] = model.dateCreated
        dict["dateModified"] = model.dateModified
        dict["desc"] = model.desc
        dict["deviceInstallationID"] = model.deviceInstallationID
        dict["displayName"] = model.displayName
        dict["docType"] = model.docType
        dict["commChannel"] = model.commChannel
        dict["isPurged"] = model.isPurged
        dict["isAvailable"] = model.isAvailable
        dict["locationID"] = model.locationID
        dict["modifiedBy"] = model.modifiedBy
        dict["name"] = model.name
        dict["status"] = model.status
        dict["terminalID"] = model.terminalID
        dict["terminalNumber"] = model.terminalNumber
        dict["userID"] = model.userID
        dict["gatewayID"] = model.gatewayID
        // This stores the model's own list object rather than a copy, so changing the list through
        // the map also changes the model.
        dict["gatewayIDList"] = model.gatewayIDList
        dict["receiptPeripheralID"] = model.receiptPeripheralID
        dict["labelPeripheralID"] = model.labelPeripheralID
        dict["configList"] = model.configList
        dict["shortName"] = model.shortName
        dict["terminalType"] = model.terminalType
        dict["catSorting"] = model.catSorting

        dict["onlinePeripheralID"] = model.onlinePeripheralID
        dict["defaultSAreaID"] = model.defaultSAreaID
        dict["landingSAreaID"] = model.landingSAreaID
        dict["cashDrawerID"] = model.cashDrawerID

        dict["socketServerIP"] = model.socketServerIP
        dict["socketPort"] = model.socketPort
        dict["stationType"] = model.stationType
        dict["deviceName"] = model.deviceName
        dict["bundleID"] = model.bundleID
        dict["versionCode"] = model.versionCode
        dict["buildNumber"] = model.buildNumber
        dict["enableOnlinePrinting"] = model.enableOnlinePrinting
        dict["osEnabled"] = model.osEnabled
        dict["sortingOrder"] = model.sortingOrder
        dict["nonCashWithoutTax"] = model.nonCashWithoutTax
        dict["enableQRTicketPrinting"] = model.enableQRTicketPrinting
        dict["itemLabelPID"] = model.itemLabelPID

        // A non-null installationInfo is written as a nested map built by CBTerminalInstallInfo,
        // matching the map shape that getObjectFromDictonary reads back.
        if (model.installationInfo != null)
        {
            dict["installationInfo"] = CBTerminalInstallInfo().getHashMapFromObject(model.installationInfo!!)
        }
        else
        {
            // Writing an explicit null keeps the installationInfo key present in the map, as with
            // the other nullable fields.
            dict["installationInfo"] = null
        }

        return dict
    }

}
