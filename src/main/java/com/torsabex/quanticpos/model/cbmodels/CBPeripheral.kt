/*
 * Holds one peripheral's configuration record as a mutable data class and converts it to and from
 * string-keyed maps. getObjectFromDictonary overwrites this instance's fields from a map and
 * returns the same instance. getHashMapFromObject does the reverse for the model passed to it,
 * writing every constructor property under the key that getObjectFromDictonary reads. So a record
 * written to a map can be read back into an existing instance. One derived value is kept between
 * two fields: when a map gives autoReroute but no isRerouteActive key, isRerouteActive copies
 * autoReroute.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * The default arguments run on each constructor call, so commChannel takes whatever
 * MPLocationManager.commChannel holds when the object is built. As a data class, copy() is
 * shallow: the ArrayList fields of a copy are the same list objects as in the original.
 */
data class CBPeripheral(
        var brand: String = "",
        var groupID: String = "",
        var createdBy: String = "",
        var dateCreated: Double? = 0.0,
        var dateModified: Double? = 0.0,
        var docType: String = CBModelObjects.CB_DocType_Peripherals,
        var commChannel: String = MPLocationManager.commChannel,
        var isPurged: Int = 0,
        var ip: String = "",
        var ipPostFixed: String = "",
        var macAddress: String = "",
        var model: String = "",
        var modifiedBy: String = "",
        var networkType: String = "",
        var peripheralID: String = "",
        var peripheralName: String = "",
        var peripheralType: String = "",
        var status: Int = 1,
        var target: String = "",
        var locationID: String = "",
        var drawerName: String = "",
        var enableDrawer: Int = 0,
        var type: String = "",
        var retryCount: Int = 0,
        var sendTimeOut: Int = 0,
        var connectTimeout: Int = 3000,
        var terminalID: String = "",
        var terminalIDList: ArrayList<String> = arrayListOf(),
        var scaleTIDList: ArrayList<String>? = null,
        var printOtherPrinter: Int = 0,
        var serviceAreaIDList: ArrayList<String> = arrayListOf(),
        var enableTicketPricing: Int? = null,
        var enableVoidReceipt: Int? = null,
        var cashDrawerID: String? = null,
        var reroutePrinter: ArrayList<String>? = null,
        var autoReroute: Int = 0,
        var isRerouteActive: Int = 0,
        var imageURL: String? = null,
        var secondCashDrawerID: String? = null,
        var enableSecondDrawer: Int? = null,
        var secondDrawerName: String? = null,
        var showItemSentTime: Int? = null,
        var usbVendorId: Int? = null,
        var usbProductId: Int? = null,
        var commandType: String? = null
) {
    // Call forms of two fields, for callers that use them.
    @JvmName("cashDrawerIDValue")
    fun getCashDrawerID(): String? = cashDrawerID
    // A Kotlin function named getDrawerName would have the same JVM signature as the drawerName
    // property's getter. The JvmName annotation renames it to drawerNameValue so the two don't
    // clash. Kotlin callers still call getDrawerName().
    @JvmName("drawerNameValue")
    fun getDrawerName(): String = drawerName

    /** The printer's IP address (stored as ip). */
    val ipAddress: String get() = ip

    // Fields whose key is missing or of the wrong type keep their current value.
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBPeripheral {
        // The code writes to this and not to a copy. The caller's object is changed in place, and
        // the return value is that same instance.
        var peripheral = this
        peripheral.brand = dict.get("brand") as? String ?: peripheral.brand
        peripheral.groupID = dict.get("groupID") as? String ?: peripheral.groupID
        peripheral.createdBy = dict.get("createdBy") as? String ?: peripheral.createdBy
        // Date and numeric fields go through fromAnyToDouble or fromAnyToInt instead of a cast.
        // Whenever the helper yields null, the stored value stays.
        peripheral.dateCreated = dict.get("dateCreated").fromAnyToDouble() ?: peripheral.dateCreated
        peripheral.dateModified = dict.get("dateModified").fromAnyToDouble() ?: peripheral.dateModified
        peripheral.docType = dict.get("docType") as? String ?: peripheral.docType
        peripheral.commChannel = dict.get("commChannel") as? String ?: peripheral.commChannel
        peripheral.isPurged = dict.get("isPurged").fromAnyToInt() ?: peripheral.isPurged
        peripheral.ip = dict.get("ip") as? String ?: peripheral.ip
        peripheral.ipPostFixed = dict.get("ipPostFixed") as? String ?: peripheral.ipPostFixed
        peripheral.macAddress = dict.get("macAddress") as? String ?: peripheral.macAddress
        peripheral.model = dict.get("model") as? String ?: peripheral.model
        peripheral.modifiedBy = dict.get("modifiedBy") as? String ?: peripheral.modifiedBy
        peripheral.networkType = dict.get("networkType") as? String ?: peripheral.networkType
        peripheral.peripheralID = dict.get("peripheralID") as? String ?: peripheral.peripheralID
        peripheral.peripheralName = dict.get("peripheralName") as? String ?: peripheral.peripheralName
        peripheral.peripheralType = dict.get("peripheralType") as? String ?: peripheral.peripheralType
        peripheral.status = dict.get("status").fromAnyToInt() ?: peripheral.status
        peripheral.target = dict.get("target") as? String ?: peripheral.target
        peripheral.locationID = dict.get("locationID") as? String ?: peripheral.locationID
        peripheral.drawerName = dict.get("drawerName") as? String ?: peripheral.drawerName
        peripheral.enableDrawer = dict.get("enableDrawer").fromAnyToInt() ?: peripheral.enableDrawer
        peripheral.type = dict.get("type") as? String ?: peripheral.type
        peripheral.retryCount = dict.get("retryCount").fromAnyToInt() ?: peripheral.retryCount
        peripheral.sendTimeOut = dict.get("sendTimeOut").fromAnyToInt() ?: peripheral.sendTimeOut
        peripheral.connectTimeout = dict.get("connectTimeout").fromAnyToInt() ?: peripheral.connectTimeout
        peripheral.terminalID = dict.get("terminalID") as? String ?: peripheral.terminalID
        // Because of type erasure, the check only tests that the value is an ArrayList. A List of
        // any other class fails the cast and leaves the field as it was.
        peripheral.terminalIDList = dict.get("terminalIDList") as? ArrayList<String> ?: peripheral.terminalIDList
        peripheral.scaleTIDList = dict.get("scaleTIDList") as? ArrayList<String> ?: peripheral.scaleTIDList
        peripheral.printOtherPrinter = dict.get("printOtherPrinter").fromAnyToInt() ?: peripheral.printOtherPrinter
        peripheral.serviceAreaIDList = dict.get("serviceAreaIDList") as? ArrayList<String> ?: peripheral.serviceAreaIDList
        peripheral.enableTicketPricing = dict.get("enableTicketPricing").fromAnyToInt() ?: peripheral.enableTicketPricing
        peripheral.enableVoidReceipt = dict.get("enableVoidReceipt").fromAnyToInt() ?: peripheral.enableVoidReceipt
        peripheral.enableSecondDrawer = dict.get("enableSecondDrawer").fromAnyToInt() ?: peripheral.enableSecondDrawer
        peripheral.cashDrawerID = dict.get("cashDrawerID") as? String ?: peripheral.cashDrawerID
        peripheral.reroutePrinter = dict.get("reroutePrinter") as? ArrayList<String> ?: peripheral.reroutePrinter
        // This line must run before the isRerouteActive block below, because the fallback there
        // copies the freshly read autoReroute.
        peripheral.autoReroute = dict.get("autoReroute").fromAnyToInt() ?: peripheral.autoReroute
        // Without an explicit value, rerouting is active whenever auto-reroute is set.
        if (dict.containsKey("isRerouteActive")) {
            // If the key is present but its value converts to null, the current isRerouteActive
            // stays and autoReroute is not used.
            peripheral.isRerouteActive = dict.get("isRerouteActive").fromAnyToInt() ?: peripheral.isRerouteActive
        } else {
            // For example, a map with autoReroute = 1 and no isRerouteActive key leaves both
            // fields at 1. A map with neither key copies the current autoReroute, which defaults
            // to 0.
            peripheral.isRerouteActive = peripheral.autoReroute
        }
        peripheral.imageURL = dict.get("imageURL") as? String ?: peripheral.imageURL
        peripheral.secondCashDrawerID = dict.get("secondCashDrawerID") as? String ?: peripheral.secondCashDrawerID
        peripheral.secondDrawerName = dict.get("secondDrawerName") as? String ?: peripheral.secondDrawerName
        peripheral.showItemSentTime = dict.get("showItemSentTime").fromAnyToInt() ?: peripheral.showItemSentTime
        peripheral.usbVendorId = dict.get("usbVendorId").fromAnyToInt() ?: peripheral.usbVendorId
        peripheral.usbProductId = dict.get("usbProductId").fromAnyToInt() ?: peripheral.usbProductId
        peripheral.commandType = dict.get("commandType") as? String ?: peripheral.commandType
        // Returning the receiver lets a caller chain the call on a fresh instance, as in
        // CBPeripheral().getObjectFromDictonary(dict).
        return peripheral
    }


    // The function reads from the model argument, not from this, so any instance can serialise
    // another.
    fun getHashMapFromObject(model: CBPeripheral): HashMap<String, Any?> {
        // Each call builds a new map, so later edits to it leave other maps untouched.
        var map: HashMap<String, Any?> = hashMapOf()

        map["brand"] = model.brand
        map["groupID"] = model.groupID
        map["createdBy"] = model.createdBy
        // Nullable fields are stored as keys with a null value rather than being left out. Reading
        // such a map back keeps the target's current value for those fields, so a null here never
        // clears a field.
        map["dateCreated"] = model.dateCreated
        map["dateModified"] = model.dateModified
        map["docType"] = model.docType
        map["isPurged"] = model.isPurged
        map["ip"] = model.ip
        map["ipPostFixed"] = model.ipPostFixed
        map["model"] = model.model
        map["modifiedBy"] = model.modifiedBy
        map["networkType"] = model.networkType
        map["peripheralID"] = model.peripheralID
        map["peripheralName"] = model.peripheralName
        map["peripheralType"] = model.peripheralType
        map["status"] = model.status
        map["target"] = model.target
        map["locationID"] = model.locationID
        map["drawerName"] = model.drawerName
        map["enableDrawer"] = model.enableDrawer
        map["type"] = model.type
        map["retryCount"] = model.retryCount
        map["sendTimeOut"] = model.sendTimeOut
        map["connectTimeout"] = model.connectTimeout
        map["terminalID"] = model.terminalID
        // The lists are put in by reference, so adding to the map's list also changes the model's
        // list.
        map["terminalIDList"] = model.terminalIDList
        map["scaleTIDList"] = model.scaleTIDList
        map["serviceAreaIDList"] = model.serviceAreaIDList
        map["commChannel"] = model.commChannel
        map["reroutePrinter"] = model.reroutePrinter
        map["autoReroute"] = model.autoReroute
        // This key is always written, even when its value equals autoReroute. Reading this map
        // back therefore takes the explicit branch, not the autoReroute fallback.
        map["isRerouteActive"] = model.isRerouteActive
        map["macAddress"] = model.macAddress
        map["printOtherPrinter"] = model.printOtherPrinter
        map["imageURL"] = model.imageURL
        map["secondCashDrawerID"] = model.secondCashDrawerID
        map["secondDrawerName"] = model.secondDrawerName
        map["enableSecondDrawer"] = model.enableSecondDrawer
        map["cashDrawerID"] = model.cashDrawerID
        map["usbVendorId"] = model.usbVendorId
        map["usbProductId"] = model.usbProductId
        map["commandType"] = model.commandType
        map["enableTicketPricing"] = model.enableTicketPricing
        map["enableVoidReceipt"] = model.enableVoidReceipt
        map["showItemSentTime"] = model.showItemSentTime
        // The map holds boxed Ints, Doubles, Strings, ArrayLists and nulls exactly as stored on
        // the model, with no conversion to other types.
        return map
    }


}
