/*
 * Holds one location's settings record and converts it to and from a string-keyed map. A location
 * starts from the constructor defaults. getObjectFromDictonary then copies in each map key that is
 * present and holds a value of the expected kind. getHashMapFromObject turns a location back into
 * a HashMap under the same key names. Numeric values pass through fromAnyToInt and
 * fromAnyToDouble, and the nested cashDiscount map is handed to CBLocationCashDiscount's own pair
 * of converters.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPDeviceSettingManager

/**
 * Being a data class, equals, hashCode, toString and copy are built from every constructor
 * parameter. copy is shallow, so a copied location shares its ArrayList fields with the source.
 * The versionCode default is read from MPDeviceSettingManager each time an instance is constructed
 * without that argument.
 */
data class CBLocation(
    var locationID: String = "",
    var name: String = "",
    var shortName: String = "",
    var dbaName: String = "",
    var phone: String = "",
    var webAddress: String = "",
    var configList: ArrayList<String> = ArrayList(),
    var noteIDList: ArrayList<String> = ArrayList(),
    var addressID: String? = "",
    var posTerminalCount: Int = 0,
    var taxID: String = "",
    var status: Int = 1,
    var dateCreated: Double? = 0.0,
    var createdBy: String = "",
    var dateModified: Double? = 0.0,
    var modifiedBy: String = "",
    var docType: String = "",
    var currency: String = "",
    var locationType: Int = 0,
    var commChannel: String = "",
    var commonChannel: String? = null,
    var commonDocList: ArrayList<String>? = null,
    var isPurged: Int = 0,
    var timezone: String = "",
    var dateFormat: String = "",
    var phoneFormat: String? = null,
    var courseList: ArrayList<String> = ArrayList(),
    var eComEnable: Int? = null,
    var enableGratuity: Int = 0,
    var multiMID: Int = 0,
    var gratuityGuestCount: Int = 0,
    var versionCode: Int = MPDeviceSettingManager.versionCode,
    var gratuityValue: Double? = 0.0,
    var gratuityType: String = "",
    var autoGratuity: Int = 0,
    var syncID: String = "",
    var systemUserList: ArrayList<String> = ArrayList(),
    var loyaltyEnable: Int? = null,
    var enableOSummary: Int? = null,
    var logo: String? = null,
    var businessCountry: String? = null,
    var themeColor: String? = null,
    var highlightColor: String? = null,
    var cdsColor: String? = null,
    var cashDiscount: CBLocationCashDiscount? = null,
    var selfOrderSplash: String? = null,
    var masterLocationID: String? = null,
    var masterCommChannel: String? = null,
    var labelPrinterID: String? = null,
    var masterLocation: Int? = null,
    var osManual: Int? = null,
    var callerIDHoldTime: Double? = null,
    var marketingURL: String? = null,
    var platform: ArrayList<String>? = null,
    var oSActive: Int? = null,
    var oSHCreated: Int? = null,
    var marketingTitle: String? = null,
    var enableDTIQ: Int? = null,
    var commonLocationID: String? = null,
    var kdsChannel: String? = null,
    var license: String? = null,
    var lastPayment: Double? = null,
    var currencyCode: String? = null,
    var accountNumber: String? = null,
    var accountID: String? = null,
    var accountStatus: String? = null,
    var settingMigration: String? = null
) {
    // The name some screens read oSActive by.
    val OSActive: Int?
        @JvmName("OSActiveValue") get() = oSActive

    // Returns timezone under the JVM name timezoneValue. Without it, this function and the
    // property's generated getter would both compile to getTimezone and clash. The same reasoning
    // applies to the OSActive getter, whose generated name would collide with oSActive's.
    @JvmName("timezoneValue")
    fun getTimezone(): String = timezone


    // Fills the receiver in place and returns it, so CBLocation().getObjectFromDictonary(map)
    // yields a parsed copy. Calling it on an existing location merges the map over the current
    // values instead. A key that is missing, null or of the wrong kind leaves its field unchanged;
    // for example, {"name": 5} keeps name as its prior value, "" on a fresh instance.
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBLocation {
        dict["locationID"]?.let { if (it is String) locationID = it }
        dict["name"]?.let { if (it is String) name = it }
        dict["shortName"]?.let { if (it is String) shortName = it }
        dict["dbaName"]?.let { if (it is String) dbaName = it }
        dict["phone"]?.let { if (it is String) phone = it }
        dict["webAddress"]?.let { if (it is String) webAddress = it }
        // Only the container is checked to be an ArrayList. The field then holds the map's own
        // list instance, so later edits through either the map or the location show in both.
        dict["configList"]?.let { if (it is ArrayList<*>) configList = it as ArrayList<String> }
        dict["noteIDList"]?.let { if (it is ArrayList<*>) noteIDList = it as ArrayList<String> }
        dict["addressID"]?.let { if (it is String) addressID = it }
        // The field is assigned only when fromAnyToInt returns non-null, so a value it cannot
        // convert leaves the default (0 here, 1 for status).
        fromAnyToInt(dict["posTerminalCount"])?.let { posTerminalCount = it }
        dict["taxID"]?.let { if (it is String) taxID = it }
        fromAnyToInt(dict["status"])?.let { status = it }
        fromAnyToInt(dict["multiMID"])?.let { multiMID = it }
        // Timestamps are stored as Double. A value that fromAnyToDouble cannot turn into a number
        // keeps the previous value, 0.0 on a fresh instance.
        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
        fromAnyToDouble(dict["dateModified"])?.let { dateModified = it }
        dict["createdBy"]?.let { if (it is String) createdBy = it }
        dict["modifiedBy"]?.let { if (it is String) modifiedBy = it }
        dict["docType"]?.let { if (it is String) docType = it }
        dict["currency"]?.let { if (it is String) currency = it }
        fromAnyToInt(dict["locationType"])?.let { locationType = it }
        dict["timezone"]?.let { if (it is String) timezone = it }
        dict["commChannel"]?.let { if (it is String) commChannel = it }
        // commonChannel and the other nullable fields start as null and stay null when their key
        // is absent, unlike the String fields that default to "".
        dict["commonChannel"]?.let { if (it is String) commonChannel = it }
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        dict["dateFormat"]?.let { if (it is String) dateFormat = it }
        dict["phoneFormat"]?.let { if (it is String) phoneFormat = it }
        dict["courseList"]?.let { if (it is ArrayList<*>) courseList = it as ArrayList<String> }
        dict["commonDocList"]?.let { if (it is ArrayList<*>) commonDocList = it as ArrayList<String> }
        // eComEnable is nullable, so an absent key keeps null rather than 0, letting callers tell
        // "not set" apart from "disabled".
        fromAnyToInt(dict["eComEnable"])?.let { eComEnable = it }
        fromAnyToInt(dict["enableGratuity"])?.let { enableGratuity = it }
        fromAnyToInt(dict["gratuityGuestCount"])?.let { gratuityGuestCount = it }
        fromAnyToDouble(dict["gratuityValue"])?.let { gratuityValue = it }
        dict["gratuityType"]?.let { if (it is String) gratuityType = it }
        fromAnyToInt(dict["autoGratuity"])?.let { autoGratuity = it }
        dict["syncID"]?.let { if (it is String) syncID = it }
        dict["systemUserList"]?.let { if (it is java.util.ArrayList<*>) systemUserList = it as ArrayList<String> }
        dict["platform"]?.let { if (it is java.util.ArrayList<*>) platform = it as ArrayList<String> }
        fromAnyToInt(dict["loyaltyEnable"])?.let { loyaltyEnable = it }
        fromAnyToInt(dict["enableOSummary"])?.let { enableOSummary = it }
        fromAnyToInt(dict["oSActive"])?.let { oSActive = it }
        fromAnyToInt(dict["masterLocation"])?.let { masterLocation = it }
        fromAnyToInt(dict["osManual"])?.let { osManual = it }
        fromAnyToInt(dict["oSHCreated"])?.let { oSHCreated = it }
        dict["logo"]?.let { if (it is String) logo = it }

        dict["businessCountry"]?.let { if (it is String) businessCountry = it }
        dict["themeColor"]?.let { if (it is String) themeColor = it }
        dict["highlightColor"]?.let { if (it is String) highlightColor = it }
        dict["cdsColor"]?.let { if (it is String) cdsColor = it }
        // A nested map is parsed into a fresh CBLocationCashDiscount. Any non-map value leaves the
        // existing cashDiscount, possibly null, untouched.
        dict["cashDiscount"]?.let { if (it is Map<*, *>) cashDiscount = CBLocationCashDiscount().getObjectFromDictonary(it as Map<String, Any?>) }
        dict["selfOrderSplash"]?.let { if (it is String) selfOrderSplash = it }

        dict["masterLocationID"]?.let { if (it is String) masterLocationID = it }
        dict["masterCommChannel"]?.let { if (it is String) masterCommChannel = it }
        dict["labelPrinterID"]?.let { if (it is String) labelPrinterID = it }

        fromAnyToDouble(dict["callerIDHoldTime"])?.let { callerIDHoldTime = it }
        fromAnyToDouble(dict["lastPayment"])?.let { lastPayment = it }
        dict["marketingURL"]?.let { if (it is String) marketingURL = it }
        dict["platform"]?.let { if (it is java.util.ArrayList<*>) platform = it as ArrayList<String> }
        dict["marketingTitle"]?.let { if (it is String) marketingTitle = it }
        dict["commonLocationID"]?.let { if (it is String) commonLocationID = it }
        dict["kdsChannel"]?.let { if (it is String) kdsChannel = it }
        dict["license"]?.let { if (it is String) license = it }
        dict["currencyCode"]?.let { if (it is String) currencyCode = it }
        // A versionCode in the map replaces the device-derived constructor default. Without that
        // key, the instance keeps MPDeviceSettingManager.versionCode.
        fromAnyToInt(dict["versionCode"])?.let { versionCode = it }
        fromAnyToInt(dict["enableDTIQ"])?.let { enableDTIQ = it }
        dict["accountNumber"]?.let { if (it is String) accountNumber = it }
        dict["accountID"]?.let { if (it is String) accountID = it }
        dict["accountStatus"]?.let { if (it is String) accountStatus = it }
        dict["settingMigration"]?.let { if (it is String) settingMigration = it }

        // Returning the receiver lets the call be chained directly after construction.
        return this
    }

    // Serializes the model parameter, not the receiver, so location.getHashMapFromObject(other)
    // writes out other. Writing a key twice simply replaces the earlier HashMap entry with the
    // same value.
    fun getHashMapFromObject(model: CBLocation): HashMap<String, Any?> {
        var dict = HashMap<String, Any?>()
        dict["locationID"] = model.locationID
        dict["name"] = model.name
        dict["dbaName"] = model.dbaName
        dict["phone"] = model.phone
        dict["webAddress"] = model.webAddress
        // Lists are placed by reference, so mutating a list taken from the returned map also
        // changes the model.
        dict["configList"] = model.configList
        dict["noteIDList"] = model.noteIDList
        // Nullable fields are written even when null, so the key exists with a null value rather
        // than being absent. On a later getObjectFromDictonary pass, such keys are skipped by the
        // ?.let checks.
        dict["addressID"] = model.addressID
        dict["posTerminalCount"] = model.posTerminalCount
        dict["taxID"] = model.taxID
        dict["status"] = model.status
        dict["dateCreated"] = model.dateCreated
        dict["createdBy"] = model.createdBy
        dict["dateModified"] = model.dateModified
        dict["docType"] = model.docType
        dict["modifiedBy"] = model.modifiedBy
        dict["docType"] = model.docType

        dict["commChannel"] = model.commChannel
        dict["isPurged"] = model.isPurged
        dict["currency"] = model.currency
        dict["locationType"] = model.locationType

        dict["timezone"] = model.timezone
        dict["dateFormat"] = model.dateFormat
        dict["phoneFormat"] = model.phoneFormat
        dict["courseList"] = model.courseList
        dict["eComEnable"] = model.eComEnable
        dict["enableGratuity"] = model.enableGratuity
        dict["gratuityGuestCount"] = model.gratuityGuestCount
        dict["gratuityValue"] = model.gratuityValue
        dict["gratuityType"] = model.gratuityType
        dict["autoGratuity"] = model.autoGratuity
        dict["syncID"] = model.syncID
        dict["systemUserList"] = model.systemUserList
        dict["platform"] = model.platform
        dict["loyaltyEnable"] = model.loyaltyEnable
        dict["logo"] = model.logo
        dict["themeColor"] = model.themeColor
        dict["highlightColor"] = model.highlightColor
        dict["cdsColor"] = model.cdsColor
        // The nested discount is turned into its own map by CBLocationCashDiscount, or stored as
        // an explicit null. This keeps the key present in either case.
        if (model.cashDiscount != null) {
            dict["cashDiscount"] = CBLocationCashDiscount().getHashMapFromObject(model.cashDiscount!!)
        } else {
            dict["cashDiscount"] = null
        }

        dict["selfOrderSplash"] = model.selfOrderSplash
        dict["masterLocationID"] = model.masterLocationID
        dict["labelPrinterID"] = model.labelPrinterID
        dict["callerIDHoldTime"] = model.callerIDHoldTime
        dict["marketingURL"] = model.marketingURL
        dict["platform"] = model.platform
        dict["marketingTitle"] = model.marketingTitle
        dict["shortName"] = model.shortName
        dict["multiMID"] = model.multiMID
        // versionCode is written out, so a map round-trip keeps the stored value instead of
        // falling back to the current device default.
        dict["versionCode"] = model.versionCode
        dict["businessCountry"] = model.businessCountry
        dict["commonDocList"] = model.commonDocList
        dict["commonChannel"] = model.commonChannel
        dict["enableOSummary"] = model.enableOSummary
        dict["oSActive"] = model.oSActive
        dict["masterLocation"] = model.masterLocation
        dict["osManual"] = model.osManual
        dict["oSHCreated"] = model.oSHCreated
        dict["commonLocationID"] = model.commonLocationID
        dict["kdsChannel"] = model.kdsChannel
        dict["enableDTIQ"] = model.enableDTIQ
        dict["currencyCode"] = model.currencyCode
        dict["license"] = model.license
        dict["lastPayment"] = model.lastPayment
        dict["accountNumber"] = model.accountNumber
        dict["settingMigration"] = model.settingMigration
        dict["accountID"] = model.accountID
        dict["accountStatus"] = model.accountStatus
        // The result is a new HashMap on each call, so callers can add or remove keys without
        // affecting the model. The exception is the lists and the nested discount map's contents,
        // which are shared with the model.
        return dict
    }
}
