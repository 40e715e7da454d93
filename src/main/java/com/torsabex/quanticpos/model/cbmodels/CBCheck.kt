package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt

/**
 * A check of an order: its carts and its own totals, kept in the order's checkList.
 */
data class CBCheck(
    var checkID: String = "",
    var checkName: String = "",
    var checkType: String? = null,
    var orderID: String? = null,
    var createdBy: String? = null,
    var dateCreated: Double? = 0.0,
    var isClosed: Int? = 0,
    var closeType: String? = null,
    /** How the check was paid so far (a mark per kind), like the order's. */
    var paidType: ArrayList<String>? = null,
    var cartList: ArrayList<CBCart>? = null,
    var subTotal: Double = 0.0,
    var tax: Double = 0.0,
    var totalDiscount: Double? = 0.0,
    var totalExtraCharge: Double? = 0.0,
    var gratuityAmount: Double? = 0.0,
    var totalSurcharge: Double? = 0.0,
    var totalTip: Double? = 0.0,
    var roundedVal: Double? = 0.0,
    var adjustedAmount: Double? = 0.0,
    var total: Double = 0.0,
    var paidAmount: Double? = 0.0,
    var balanceAmount: Double? = 0.0,
    var gratuityType: String? = null,
    var gratuityVal: Double? = null,
    var gratuityLevel: String? = null,
    var taxInclusiveAmount: Double? = null,
    var customerName: String? = null,
    var customerID: String? = null,
    var removeSurcharge: Int? = null,
    var totalRoundDiff: Double? = null,
    var charitySurcharge: Double? = null,
    var charityRoundUp: Double? = null,
    var totalDepositAmount: Double? = null,
    var paymentDiff: Double? = null,
    var cashRounding: Double? = null,
    var extraChargeList: ArrayList<CBCheckCartExtraCharge>? = null,
    var depositList: ArrayList<CBCheckDeposit>? = null,
    var extraChargeTax: Double? = null,
    var isPurged: Int? = null
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCheck {
        (dict["checkID"] as? String)?.let { checkID = it }
        (dict["checkName"] as? String)?.let { checkName = it }
        (dict["checkType"] as? String)?.let { checkType = it }
        (dict["orderID"] as? String)?.let { orderID = it }
        (dict["createdBy"] as? String)?.let { createdBy = it }
        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
        fromAnyToInt(dict["isClosed"])?.let { isClosed = it }
        (dict["closeType"] as? String)?.let { closeType = it }
        (dict["paidType"] as? List<*>)?.let { paidType = ArrayList(it.filterIsInstance<String>()) }
            ?: (dict["paidType"] as? String)?.takeIf { it.isNotEmpty() }?.let { paidType = arrayListOf(it) }
        (dict["cartList"] as? List<*>)?.let { cartList = ArrayList(it.mapNotNull { m -> (m as? Map<String, Any>)?.let { CBCart().getObjectFromDictonary(it) } }) }
        fromAnyToDouble(dict["subTotal"])?.let { subTotal = it }
        fromAnyToDouble(dict["tax"])?.let { tax = it }
        fromAnyToDouble(dict["totalDiscount"])?.let { totalDiscount = it }
        fromAnyToDouble(dict["totalExtraCharge"])?.let { totalExtraCharge = it }
        fromAnyToDouble(dict["gratuityAmount"])?.let { gratuityAmount = it }
        fromAnyToDouble(dict["totalSurcharge"])?.let { totalSurcharge = it }
        fromAnyToDouble(dict["totalTip"])?.let { totalTip = it }
        fromAnyToDouble(dict["roundedVal"])?.let { roundedVal = it }
        fromAnyToDouble(dict["adjustedAmount"])?.let { adjustedAmount = it }
        fromAnyToDouble(dict["total"])?.let { total = it }
        fromAnyToDouble(dict["paidAmount"])?.let { paidAmount = it }
        fromAnyToDouble(dict["balanceAmount"])?.let { balanceAmount = it }
        (dict["gratuityType"] as? String)?.let { gratuityType = it }
        fromAnyToDouble(dict["gratuityVal"])?.let { gratuityVal = it }
        (dict["gratuityLevel"] as? String)?.let { gratuityLevel = it }
        fromAnyToDouble(dict["taxInclusiveAmount"])?.let { taxInclusiveAmount = it }
        (dict["customerName"] as? String)?.let { customerName = it }
        (dict["customerID"] as? String)?.let { customerID = it }
        fromAnyToInt(dict["removeSurcharge"])?.let { removeSurcharge = it }
        fromAnyToDouble(dict["totalRoundDiff"])?.let { totalRoundDiff = it }
        fromAnyToDouble(dict["charitySurcharge"])?.let { charitySurcharge = it }
        fromAnyToDouble(dict["charityRoundUp"])?.let { charityRoundUp = it }
        fromAnyToDouble(dict["totalDepositAmount"])?.let { totalDepositAmount = it }
        fromAnyToDouble(dict["paymentDiff"])?.let { paymentDiff = it }
        fromAnyToDouble(dict["cashRounding"])?.let { cashRounding = it }
        (dict["extraChargeList"] as? List<*>)?.let { extraChargeList = ArrayList(it.mapNotNull { m -> @Suppress("UNCHECKED_CAST") (m as? Map<String, Any?>)?.let { CBCheckCartExtraCharge().getObjectFromDictonary(it) } }) }
        (dict["depositList"] as? List<*>)?.let { depositList = ArrayList(it.mapNotNull { m -> @Suppress("UNCHECKED_CAST") (m as? Map<String, Any?>)?.let { CBCheckDeposit().getObjectFromDictonary(it) } }) }
        fromAnyToDouble(dict["extraChargeTax"])?.let { extraChargeTax = it }
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBCheck): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["checkID"] = model.checkID
        dict["checkName"] = model.checkName
        dict["checkType"] = model.checkType
        dict["orderID"] = model.orderID
        dict["createdBy"] = model.createdBy
        dict["dateCreated"] = model.dateCreated
        dict["isClosed"] = model.isClosed
        dict["closeType"] = model.closeType
        dict["paidType"] = model.paidType
        dict["cartList"] = model.cartList?.map { CBCart().getHashMapFromObject(it) }
        dict["subTotal"] = model.subTotal
        dict["tax"] = model.tax
        dict["totalDiscount"] = model.totalDiscount
        dict["totalExtraCharge"] = model.totalExtraCharge
        dict["gratuityAmount"] = model.gratuityAmount
        dict["totalSurcharge"] = model.totalSurcharge
        dict["totalTip"] = model.totalTip
        dict["roundedVal"] = model.roundedVal
        dict["adjustedAmount"] = model.adjustedAmount
        dict["total"] = model.total
        dict["paidAmount"] = model.paidAmount
        dict["balanceAmount"] = model.balanceAmount
        dict["gratuityType"] = model.gratuityType
        dict["gratuityVal"] = model.gratuityVal
        dict["gratuityLevel"] = model.gratuityLevel
        dict["taxInclusiveAmount"] = model.taxInclusiveAmount
        dict["customerName"] = model.customerName
        dict["customerID"] = model.customerID
        dict["removeSurcharge"] = model.removeSurcharge
        dict["totalRoundDiff"] = model.totalRoundDiff
        dict["charitySurcharge"] = model.charitySurcharge
        dict["charityRoundUp"] = model.charityRoundUp
        dict["totalDepositAmount"] = model.totalDepositAmount
        dict["paymentDiff"] = model.paymentDiff
        dict["cashRounding"] = model.cashRounding
        dict["extraChargeList"] = model.extraChargeList?.map { CBCheckCartExtraCharge().getHashMapFromObject(it) }
        dict["depositList"] = model.depositList?.map { CBCheckDeposit().getHashMapFromObject(it) }
        dict["extraChargeTax"] = model.extraChargeTax
        dict["isPurged"] = model.isPurged
        return dict
    }
}
