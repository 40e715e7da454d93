package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * An order document (docType "order"): the order's header, its checks and its totals. The carts (items) are documents of their own, linked by orderID and checkID.
 */
data class CBOrder(
    @get:JvmName("getOrderIDField") var orderID: String = "",
    var orderNumber: String = "",
    var refNumber: String = "",
    @get:JvmName("getLocationIDField") var locationID: String = "",
    var commChannel: String = MPLocationManager.commChannel,
    var docType: String = CBModelObjects.CB_DocType_Order,
    var status: Int = 1,
    var isPurged: Int = 0,
    var isConfirmed: Int? = 0,
    @get:JvmName("getIsClosed") var isClosed: Int? = 0,
    var closeType: String = "",
    var dateCreated: Double? = 0.0,
    var dateModified: Double? = 0.0,
    var dateClosed: Double? = null,
    var createdBy: String = "",
    var modifiedBy: String? = null,
    var roleID: String? = null,
    var empName: String = "",
    var terminalID: String? = null,
    @get:JvmName("getServiceAreaIDField") var serviceAreaID: String = "",
    var serviceAreaName: String = "",
    var serviceAreaType: Int = 0,
    var tableLayoutID: String? = null,
    var tableNum: String? = null,
    var guest: Int? = null,
    var tabName: String? = null,
    var tabTransactionID: String? = null,
    var authTransactionID: String? = null,
    var tabAmountAdjusted: Double? = null,
    var isAuthorized: Int? = null,
    var customerID: String? = null,
    var customerName: String? = null,
    var custPhoneNum: String? = null,
    var custEmail: String? = null,
    var custAddressID: String? = null,
    var custAddress: String? = null,
    var custCity: String? = null,
    var custState: String? = null,
    var custZip: String? = null,
    var custLandMark: String? = null,
    var custNoteList: ArrayList<CBOrderCustomerNote>? = null,
    @get:JvmName("getDeliveryDateField") var deliveryDate: Double? = null,
    var driverID: String? = null,
    var driverName: String? = null,
    var doorDashID: String? = null,
    @get:JvmName("getIsDelivered") var isDelivered: Int? = null,
    @get:JvmName("getIsPickedUp") var isPickedUp: Int? = null,
    var sendTextAfterComplete: Int? = null,
    var externalID: String? = null,
    var tipReceivingEmp: String? = null,
    var tipEmpName: String? = null,
    var saleReceivingEmp: String? = null,
    var saleEmpName: String? = null,
    @get:JvmName("getSplitCountField") var splitCount: Int = 1,
    @get:JvmName("getCheckListField") var checkList: ArrayList<CBCheck>? = null,
    var kdsList: ArrayList<String>? = null,
    var isAllSentToKitchen: Int? = 0,
    @get:JvmName("getIsInvoiced") var isInvoiced: Int? = null,
    var isSent: Int? = null,
    var batchClosed: Int? = 0,
    /** How the order was paid so far (a mark per kind: "cash", "credit", "voided" ...). */
    var paidType: ArrayList<String>? = null,
    var subTotal: Double? = 0.0,
    var tax: Double? = 0.0,
    var totalDiscount: Double? = 0.0,
    var extraCharge: Double? = 0.0,
    var gratuityAmount: Double? = 0.0,
    var totalSurcharge: Double? = 0.0,
    var totalTip: Double? = 0.0,
    var roundedVal: Double? = 0.0,
    var total: Double? = 0.0,
    var paidAmount: Double? = 0.0,
    var balanceAmount: Double? = 0.0,
    var extraData: HashMap<String, Any?>? = null,
    var orderNote: String? = null,
    var deliveryZoneID: String? = null,
    var adjustedAmount: Double? = null,
    var orderName: String? = null,
    var appType: String? = null,
    var isNewOrder: Int? = null,
    var platformName: String? = null,
    var customField: ArrayList<CBOrderCustomField>? = null
) {
    fun getOrderID(): String = orderID

    fun getLocationID(): String = locationID

    fun getServiceAreaID(): String = serviceAreaID

    fun getDeliveryDate(): Double? = deliveryDate

    fun getSplitCount(): Int = splitCount

    fun getCheckList(): ArrayList<CBCheck>? = checkList

    /** The value of isClosed, 0 when it is unset. */
    fun isClosed(): Int = isClosed ?: 0

    /** The value of isDelivered, 0 when it is unset. */
    fun isDelivered(): Int = isDelivered ?: 0

    /** The value of isPickedUp, 0 when it is unset. */
    fun isPickedUp(): Int = isPickedUp ?: 0

    /** The value of isInvoiced, 0 when it is unset. */
    fun isInvoiced(): Int = isInvoiced ?: 0

    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBOrder {
        (dict["orderID"] as? String)?.let { orderID = it }
        (dict["orderNumber"] as? String)?.let { orderNumber = it }
        (dict["refNumber"] as? String)?.let { refNumber = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["commChannel"] as? String)?.let { commChannel = it }
        (dict["docType"] as? String)?.let { docType = it }
        fromAnyToInt(dict["status"])?.let { status = it }
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        fromAnyToInt(dict["isConfirmed"])?.let { isConfirmed = it }
        fromAnyToInt(dict["isClosed"])?.let { isClosed = it }
        (dict["closeType"] as? String)?.let { closeType = it }
        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
        fromAnyToDouble(dict["dateModified"])?.let { dateModified = it }
        fromAnyToDouble(dict["dateClosed"])?.let { dateClosed = it }
        (dict["createdBy"] as? String)?.let { createdBy = it }
        (dict["modifiedBy"] as? String)?.let { modifiedBy = it }
        (dict["roleID"] as? String)?.let { roleID = it }
        (dict["empName"] as? String)?.let { empName = it }
        (dict["terminalID"] as? String)?.let { terminalID = it }
        (dict["serviceAreaID"] as? String)?.let { serviceAreaID = it }
        (dict["serviceAreaName"] as? String)?.let { serviceAreaName = it }
        fromAnyToInt(dict["serviceAreaType"])?.let { serviceAreaType = it }
        (dict["tableLayoutID"] as? String)?.let { tableLayoutID = it }
        (dict["tableNum"] as? String)?.let { tableNum = it }
        fromAnyToInt(dict["guest"])?.let { guest = it }
        (dict["tabName"] as? String)?.let { tabName = it }
        (dict["tabTransactionID"] as? String)?.let { tabTransactionID = it }
        (dict["authTransactionID"] as? String)?.let { authTransactionID = it }
        fromAnyToDouble(dict["tabAmountAdjusted"])?.let { tabAmountAdjusted = it }
        fromAnyToInt(dict["isAuthorized"])?.let { isAuthorized = it }
        (dict["customerID"] as? String)?.let { customerID = it }
        (dict["customerName"] as? String)?.let { customerName = it }
        (dict["custPhoneNum"] as? String)?.let { custPhoneNum = it }
        (dict["custEmail"] as? String)?.let { custEmail = it }
        (dict["custAddressID"] as? String)?.let { custAddressID = it }
        (dict["custAddress"] as? String)?.let { custAddress = it }
        (dict["custCity"] as? String)?.let { custCity = it }
        (dict["custState"] as? String)?.let { custState = it }
        (dict["custZip"] as? String)?.let { custZip = it }
        (dict["custLandMark"] as? String)?.let { custLandMark = it }
        (dict["custNoteList"] as? List<*>)?.let { custNoteList = ArrayList(it.mapNotNull { m -> (m as? Map<String, Any>)?.let { CBOrderCustomerNote().getObjectFromDictonary(it) } }) }
        fromAnyToDouble(dict["deliveryDate"])?.let { deliveryDate = it }
        (dict["driverID"] as? String)?.let { driverID = it }
        (dict["driverName"] as? String)?.let { driverName = it }
        (dict["doorDashID"] as? String)?.let { doorDashID = it }
        fromAnyToInt(dict["isDelivered"])?.let { isDelivered = it }
        fromAnyToInt(dict["isPickedUp"])?.let { isPickedUp = it }
        fromAnyToInt(dict["sendTextAfterComplete"])?.let { sendTextAfterComplete = it }
        (dict["externalID"] as? String)?.let { externalID = it }
        (dict["tipReceivingEmp"] as? String)?.let { tipReceivingEmp = it }
        (dict["tipEmpName"] as? String)?.let { tipEmpName = it }
        (dict["saleReceivingEmp"] as? String)?.let { saleReceivingEmp = it }
        (dict["saleEmpName"] as? String)?.let { saleEmpName = it }
        fromAnyToInt(dict["splitCount"])?.let { splitCount = it }
        (dict["checkList"] as? List<*>)?.let { checkList = ArrayList(it.mapNotNull { m -> (m as? Map<String, Any>)?.let { CBCheck().getObjectFromDictonary(it) } }) }
        (dict["kdsList"] as? List<*>)?.let { kdsList = ArrayList(it.filterIsInstance<String>()) }
        fromAnyToInt(dict["isAllSentToKitchen"])?.let { isAllSentToKitchen = it }
        fromAnyToInt(dict["isInvoiced"])?.let { isInvoiced = it }
        fromAnyToInt(dict["isSent"])?.let { isSent = it }
        fromAnyToInt(dict["batchClosed"])?.let { batchClosed = it }
        (dict["paidType"] as? List<*>)?.let { paidType = ArrayList(it.filterIsInstance<String>()) }
            ?: (dict["paidType"] as? String)?.takeIf { it.isNotEmpty() }?.let { paidType = arrayListOf(it) }
        fromAnyToDouble(dict["subTotal"])?.let { subTotal = it }
        fromAnyToDouble(dict["tax"])?.let { tax = it }
        fromAnyToDouble(dict["totalDiscount"])?.let { totalDiscount = it }
        fromAnyToDouble(dict["extraCharge"])?.let { extraCharge = it }
        fromAnyToDouble(dict["gratuityAmount"])?.let { gratuityAmount = it }
        fromAnyToDouble(dict["totalSurcharge"])?.let { totalSurcharge = it }
        fromAnyToDouble(dict["totalTip"])?.let { totalTip = it }
        fromAnyToDouble(dict["roundedVal"])?.let { roundedVal = it }
        fromAnyToDouble(dict["total"])?.let { total = it }
        fromAnyToDouble(dict["paidAmount"])?.let { paidAmount = it }
        fromAnyToDouble(dict["balanceAmount"])?.let { balanceAmount = it }
        (dict["extraData"] as? Map<String, Any?>)?.let { extraData = HashMap(it) }
        (dict["orderNote"] as? String)?.let { orderNote = it }
        (dict["deliveryZoneID"] as? String)?.let { deliveryZoneID = it }
        fromAnyToDouble(dict["adjustedAmount"])?.let { adjustedAmount = it }
        (dict["orderName"] as? String)?.let { orderName = it }
        (dict["appType"] as? String)?.let { appType = it }
        fromAnyToInt(dict["isNewOrder"])?.let { isNewOrder = it }
        (dict["platformName"] as? String)?.let { platformName = it }
        (dict["customField"] as? List<*>)?.let { list ->
            customField = ArrayList(list.mapNotNull { m -> (m as? Map<String, Any?>)?.let { CBOrderCustomField().getObjectFromDictonary(it) } })
        }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBOrder): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["orderID"] = model.orderID
        dict["orderNumber"] = model.orderNumber
        dict["refNumber"] = model.refNumber
        dict["locationID"] = model.locationID
        dict["commChannel"] = model.commChannel
        dict["docType"] = model.docType
        dict["status"] = model.status
        dict["isPurged"] = model.isPurged
        dict["isConfirmed"] = model.isConfirmed
        dict["isClosed"] = model.isClosed
        dict["closeType"] = model.closeType
        dict["dateCreated"] = model.dateCreated
        dict["dateModified"] = model.dateModified
        dict["dateClosed"] = model.dateClosed
        dict["createdBy"] = model.createdBy
        dict["modifiedBy"] = model.modifiedBy
        dict["roleID"] = model.roleID
        dict["empName"] = model.empName
        dict["terminalID"] = model.terminalID
        dict["serviceAreaID"] = model.serviceAreaID
        dict["serviceAreaName"] = model.serviceAreaName
        dict["serviceAreaType"] = model.serviceAreaType
        dict["tableLayoutID"] = model.tableLayoutID
        dict["tableNum"] = model.tableNum
        dict["guest"] = model.guest
        dict["tabName"] = model.tabName
        dict["tabTransactionID"] = model.tabTransactionID
        dict["authTransactionID"] = model.authTransactionID
        dict["tabAmountAdjusted"] = model.tabAmountAdjusted
        dict["isAuthorized"] = model.isAuthorized
        dict["customerID"] = model.customerID
        dict["customerName"] = model.customerName
        dict["custPhoneNum"] = model.custPhoneNum
        dict["custEmail"] = model.custEmail
        dict["custAddressID"] = model.custAddressID
        dict["custAddress"] = model.custAddress
        dict["custCity"] = model.custCity
        dict["custState"] = model.custState
        dict["custZip"] = model.custZip
        dict["custLandMark"] = model.custLandMark
        dict["custNoteList"] = model.custNoteList?.map { CBOrderCustomerNote().getHashMapFromObject(it) }
        dict["deliveryDate"] = model.deliveryDate
        dict["driverID"] = model.driverID
        dict["driverName"] = model.driverName
        dict["doorDashID"] = model.doorDashID
        dict["isDelivered"] = model.isDelivered
        dict["isPickedUp"] = model.isPickedUp
        dict["sendTextAfterComplete"] = model.sendTextAfterComplete
        dict["externalID"] = model.externalID
        dict["tipReceivingEmp"] = model.tipReceivingEmp
        dict["tipEmpName"] = model.tipEmpName
        dict["saleReceivingEmp"] = model.saleReceivingEmp
        dict["saleEmpName"] = model.saleEmpName
        dict["splitCount"] = model.splitCount
        dict["checkList"] = model.checkList?.map { CBCheck().getHashMapFromObject(it) }
        dict["kdsList"] = model.kdsList
        dict["isAllSentToKitchen"] = model.isAllSentToKitchen
        dict["isInvoiced"] = model.isInvoiced
        dict["isSent"] = model.isSent
        dict["batchClosed"] = model.batchClosed
        dict["paidType"] = model.paidType
        dict["subTotal"] = model.subTotal
        dict["tax"] = model.tax
        dict["totalDiscount"] = model.totalDiscount
        dict["extraCharge"] = model.extraCharge
        dict["gratuityAmount"] = model.gratuityAmount
        dict["totalSurcharge"] = model.totalSurcharge
        dict["totalTip"] = model.totalTip
        dict["roundedVal"] = model.roundedVal
        dict["total"] = model.total
        dict["paidAmount"] = model.paidAmount
        dict["balanceAmount"] = model.balanceAmount
        dict["extraData"] = model.extraData
        dict["orderNote"] = model.orderNote
        dict["deliveryZoneID"] = model.deliveryZoneID
        dict["adjustedAmount"] = model.adjustedAmount
        dict["orderName"] = model.orderName
        dict["appType"] = model.appType
        dict["isNewOrder"] = model.isNewOrder
        dict["platformName"] = model.platformName
        dict["customField"] = model.customField?.map { CBOrderCustomField().getHashMapFromObject(it) }
        return dict
    }
}
