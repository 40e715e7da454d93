/*
 * Holds one table-layout record (position, size, colors, guest counts and the order linked to the
 * table) and converts it to and from a string-keyed map. Reading goes through
 * getObjectFromDictonary, which overwrites the receiver's own fields in place and returns that
 * same instance, so callers choose whether to fill a fresh default instance or patch an existing
 * one. Writing goes through getHashMapFromObject, which builds a new HashMap from the model passed
 * in, using the same key strings the reader looks up. Numeric entries pass through the
 * fromAnyToInt and fromAnyToDouble helpers, while string entries are taken only when they already
 * are a String.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * Defaults describe an empty, unlocked record with status 1. The commChannel default is read from
 * MPLocationManager.commChannel each time an instance is built without that argument, so instances
 * built at different times can carry different values. The Double fields are nullable but still
 * default to 0.0 rather than null.
 */
data class CBTableLayout (
    // Basic properties

    var isLocked : Int = 0,
    var layoutID :String = "",
    var createdBy: String = "",
    var dateCreated: Double? = 0.0,
    var dateModified : Double? = 0.0,
    var actionTime : Double? = 0.0,
    var docType : String = CBModelObjects.CB_DocType_TableLayout,
    var commChannel: String = MPLocationManager.commChannel,

    var isPurged : Int= 0,
    var status : Int = 1,

    var locationID: String = "",
    var tableState : Int = 0,
    var employeeID: String = "",
    var revenueCenterID: String = "",

    var customerID: String = "",
    var empName: String = "",
    var reservedAt : Double? = 0.0,
    var guestCount : Int = 0,
    var defaultGuestCount : Int = 0,

    var colorBusy : String = "",
    var colorFree : String = "",
    var colorAttention : String = "",
    var colorTransactionMode : String = "",
    var colorPrint : String = "",
    var colorKitchenMode : String = "",
    var colorSplit : String = "",

    var fontIcon : String = "",
    var xPositon : Double? = 0.0,
    var yPosition : Double? = 0.0,
    var isForUpdate : Int = 0,

    var sortingOrder : Int = 0,
    var width: Double? = 0.0,
    var height : Double? = 0.0,

    var tableNum : String = "",
    var tableLabel : String = "",
    var maxGuestCount : Int = 0,
    var layoutShape : String = "",
    var serviceAreaID : String = "",
    var serviceAreaType: Int = 0,


    var orderID: String = "",
    var orderNumber: String = "",
    var refNumber: String = "",
    var terminalID: String = "",

    var isHavingTab : Int? = null,
    var isAllSentToKitchen : Int? = null

) {
    // Overwrites fields with values from the map; missing or mistyped entries keep the current value.
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBTableLayout {

        // A null result from the helper skips the assignment, so the field keeps its current
        // value. String fields use a safe cast instead of a converter, so a number stored under
        // "layoutID" is ignored rather than turned into text.
        fromAnyToInt(dict["isLocked"])?.let { incomingLocked ->
            this.isLocked = incomingLocked
        }

        (dict["layoutID"] as? String)?.let { incomingLayoutID ->
            this.layoutID = incomingLayoutID
        }

        (dict["createdBy"] as? String)?.let { incomingCreatedBy ->
            this.createdBy = incomingCreatedBy
        }

        // Assignments happen only on a non-null result, so this method can change a nullable field
        // such as dateCreated but can never reset it to null.
        fromAnyToDouble(dict["dateCreated"])?.let { incomingDateCreated ->
            this.dateCreated = incomingDateCreated
        }

        fromAnyToDouble(dict["dateModified"])?.let { incomingDateModified ->
            this.dateModified = incomingDateModified
        }

        fromAnyToDouble(dict["actionTime"])?.let { incomingActionTime ->
            this.actionTime = incomingActionTime
        }

        (dict["docType"] as? String)?.let { incomingDocType ->
            this.docType = incomingDocType
        }

        // Flag-like fields such as isPurged and status are plain Ints here, and no range is
        // enforced, so any integer the helper returns is stored as-is.
        fromAnyToInt(dict["isPurged"])?.let { incomingIsPurged ->
            this.isPurged = incomingIsPurged
        }

        fromAnyToInt(dict["status"])?.let { incomingStatus ->
            this.status = incomingStatus
        }

        (dict["locationID"] as? String)?.let { incomingLocationID ->
            this.locationID = incomingLocationID
        }

        // tableState is read as a Double and then narrowed with toInt, which truncates toward
        // zero: an incoming 2.9 becomes 2 and -1.5 becomes -1.
        fromAnyToDouble(dict["tableState"])?.let { incomingTableState ->
            this.tableState = incomingTableState.toInt()
        }

        fromAnyToInt(dict["sortingOrder"])?.let { incomingSortingOrder ->
            this.sortingOrder = incomingSortingOrder
        }

        (dict["employeeID"] as? String)?.let { incomingEmployeeID ->
            this.employeeID = incomingEmployeeID
        }

        (dict["revenueCenterID"] as? String)?.let { incomingRevenueCenterID ->
            this.revenueCenterID = incomingRevenueCenterID
        }

        (dict["customerID"] as? String)?.let { incomingCustomerID ->
            this.customerID = incomingCustomerID
        }

        fromAnyToInt(dict["isForUpdate"])?.let { incomingIsForUpdate ->
            this.isForUpdate = incomingIsForUpdate
        }

        (dict["commChannel"] as? String)?.let { incomingCommChannel ->
            this.commChannel = incomingCommChannel
        }

        (dict["empName"] as? String)?.let { incomingEmpName ->
            this.empName = incomingEmpName
        }

        // reservedAt is kept as a Double, with no conversion or rounding applied.
        fromAnyToDouble(dict["reservedAt"])?.let { incomingReservedAt ->
            this.reservedAt = incomingReservedAt
        }

        // guestCount takes the same Double-then-toInt path as tableState, so 3.7 becomes 3.
        // defaultGuestCount and maxGuestCount go through fromAnyToInt directly instead.
        fromAnyToDouble(dict["guestCount"])?.let { incomingGuestCount ->
            this.guestCount = incomingGuestCount.toInt()
        }

        fromAnyToInt(dict["defaultGuestCount"])?.let { incomingDefaultGuestCount ->
            this.defaultGuestCount = incomingDefaultGuestCount
        }

        (dict["colorBusy"] as? String)?.let { incomingColorBusy ->
            this.colorBusy = incomingColorBusy
        }

        (dict["colorFree"] as? String)?.let { incomingColorFree ->
            this.colorFree = incomingColorFree
        }

        (dict["colorAttention"] as? String)?.let { incomingColorAttention ->
            this.colorAttention = incomingColorAttention
        }

        (dict["colorTransactionMode"] as? String)?.let { incomingColorTransactionMode ->
            this.colorTransactionMode = incomingColorTransactionMode
        }

        (dict["colorKitchenMode"] as? String)?.let { incomingColorKitchenMode ->
            this.colorKitchenMode = incomingColorKitchenMode
        }

        (dict["colorSplit"] as? String)?.let { incomingColorSplit ->
            this.colorSplit = incomingColorSplit
        }

        (dict["colorPrint"] as? String)?.let { incomingColorPrint ->
            this.colorPrint = incomingColorPrint
        }

        (dict["fontIcon"] as? String)?.let { incomingFontIcon ->
            this.fontIcon = incomingFontIcon
        }

        // The key is spelled "xPositon", matching the field name. The writer uses the same
        // spelling, so changing it on only one side would break the round trip for the x
        // coordinate.
        fromAnyToDouble(dict["xPositon"])?.let { incomingXPosition ->
            this.xPositon = incomingXPosition
        }

        fromAnyToDouble(dict["yPosition"])?.let { incomingYPosition ->
            this.yPosition = incomingYPosition
        }

        fromAnyToDouble(dict["width"])?.let { incomingWidth ->
            this.width = incomingWidth
        }

        fromAnyToDouble(dict["height"])?.let { incomingHeight ->
            this.height = incomingHeight
        }

        (dict["tableNum"] as? String)?.let { incomingTableNum ->
            this.tableNum = incomingTableNum
        }

        (dict["tableLabel"] as? String)?.let { incomingTableLabel ->
            this.tableLabel = incomingTableLabel
        }

        fromAnyToInt(dict["maxGuestCount"])?.let { incomingMaxGuestCount ->
            this.maxGuestCount = incomingMaxGuestCount
        }

        (dict["layoutShape"] as? String)?.let { incomingLayoutShape ->
            this.layoutShape = incomingLayoutShape
        }

        (dict["serviceAreaID"] as? String)?.let { incomingServiceAreaID ->
            this.serviceAreaID = incomingServiceAreaID
        }

        fromAnyToInt(dict["serviceAreaType"])?.let { incomingServiceAreaType ->
            this.serviceAreaType = incomingServiceAreaType
        }

        (dict["orderID"] as? String)?.let { incomingOrderID ->
            this.orderID = incomingOrderID
        }

        (dict["orderNumber"] as? String)?.let { incomingOrderNumber ->
            this.orderNumber = incomingOrderNumber
        }

        (dict["refNumber"] as? String)?.let { incomingRefNumber ->
            this.refNumber = incomingRefNumber
        }

        (dict["terminalID"] as? String)?.let { incomingTerminalID ->
            this.terminalID = incomingTerminalID
        }

        // These two fields start out null and stay null after this call unless the map supplies a
        // value that the helper converts.
        fromAnyToInt(dict["isHavingTab"])?.let { incomingIsHavingTab ->
            this.isHavingTab = incomingIsHavingTab
        }

        fromAnyToInt(dict["isAllSentToKitchen"])?.let { incomingIsAllSentToKitchen ->
            this.isAllSentToKitchen = incomingIsAllSentToKitchen
        }

        // Returns the receiver itself rather than a copy, so the caller's object and the returned
        // object are the same instance.
        return this
    }

    // Every value is read from the model parameter, not from this, so a.getHashMapFromObject(b)
    // describes b. A new map is built on each call, and later reassignments of the model's fields
    // do not reach an already returned map.
    fun getHashMapFromObject(model: CBTableLayout): HashMap<String, Any?> {
        val hashMap = HashMap<String, Any?>()

        hashMap["isLocked"] = model.isLocked
        hashMap["layoutID"] = model.layoutID
        hashMap["createdBy"] = model.createdBy
        // Nullable fields are stored as they are, so the map can hold explicit null entries under
        // these keys instead of leaving the keys out.
        hashMap["dateCreated"] = model.dateCreated
        hashMap["dateModified"] = model.dateModified
        hashMap["actionTime"] = model.actionTime
        hashMap["docType"] = model.docType
        hashMap["isPurged"] = model.isPurged
        hashMap["serviceAreaID"] = model.serviceAreaID
        hashMap["status"] = model.status
        hashMap["locationID"] = model.locationID
        // tableState is written as an Int, while the reader converts it through fromAnyToDouble
        // and back to Int, so an Int value written here comes back unchanged.
        hashMap["tableState"] = model.tableState
        hashMap["employeeID"] = model.employeeID
        hashMap["revenueCenterID"] = model.revenueCenterID
        hashMap["customerID"] = model.customerID
        hashMap["empName"] = model.empName
        hashMap["reservedAt"] = model.reservedAt
        hashMap["guestCount"] = model.guestCount
        hashMap["defaultGuestCount"] = model.defaultGuestCount
        hashMap["colorBusy"] = model.colorBusy
        hashMap["colorFree"] = model.colorFree
        hashMap["colorAttention"] = model.colorAttention
        hashMap["colorTransactionMode"] = model.colorTransactionMode
        hashMap["colorKitchenMode"] = model.colorKitchenMode
        hashMap["colorSplit"] = model.colorSplit
        hashMap["colorPrint"] = model.colorPrint
        hashMap["fontIcon"] = model.fontIcon
        // The x coordinate goes out under the same "xPositon" key that getObjectFromDictonary
        // reads.
        hashMap["xPositon"] = model.xPositon
        hashMap["yPosition"] = model.yPosition
        hashMap["width"] = model.width
        hashMap["height"] = model.height
        hashMap["tableNum"] = model.tableNum
        hashMap["tableLabel"] = model.tableLabel
        hashMap["maxGuestCount"] = model.maxGuestCount
        hashMap["layoutShape"] = model.layoutShape
        hashMap["serviceAreaID"] = model.serviceAreaID
        hashMap["serviceAreaType"] = model.serviceAreaType
        hashMap["orderID"] = model.orderID
        hashMap["orderNumber"] = model.orderNumber
        hashMap["refNumber"] = model.refNumber
        hashMap["terminalID"] = model.terminalID
        // When isHavingTab or isAllSentToKitchen is null, the map holds a null under its key, and
        // feeding that map back to the reader leaves the target's field untouched rather than
        // clearing it.
        hashMap["isHavingTab"] = model.isHavingTab
        hashMap["isAllSentToKitchen"] = model.isAllSentToKitchen
        // commChannel and the fields below are written last, but a HashMap keeps no insertion
        // order, so this ordering does not reach code that iterates the map.
        hashMap["commChannel"] = model.commChannel
        hashMap["sortingOrder"] = model.sortingOrder
        hashMap["isForUpdate"] = model.isForUpdate

        // Each key written here is also a key that getObjectFromDictonary looks up.
        return hashMap
    }


}
