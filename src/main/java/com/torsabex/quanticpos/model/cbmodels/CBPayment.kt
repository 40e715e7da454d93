/*
 * Converts a payment document between a flat key-value map and a mutable Kotlin data class.
 * getObjectFromDictonary fills the receiving instance from a map field by field. It reaches the
 * nested transaction, extra-charge, deposit and reward objects through their own
 * getObjectFromDictonary. getHashMapFromObject does the reverse for a given model and reaches the
 * same nested types through their getHashMapFromObject. Map keys are the property names
 * themselves, taken from Kotlin property references, so renaming a property also changes the key
 * it is read from and written under.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.fasterxml.jackson.annotation.JsonProperty
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

data class CBPayment(
        var createdBy: String = "",
        var dateCreated: Double? = 0.0,
        var dateModified: Double? = 0.0,
        var discountAmount: Double? = 0.0,
        var docType: String = CBModelObjects.CB_DocType_Payment,
        var commChannel: String = MPLocationManager.commChannel,
        @JsonProperty
        var isPurged: Int = 0,
        var locationID: String = "",
        var modifiedBy: String = "",
        var orderID: String = "",
        var checkID: String = "",
        var orderNumber: String = "",
        var refNumber: String = "",
        var paymentID: String = "",
        var roleID: String = "",
        var transType: String? = "",
        var splitCount: Int = 0,
        var taxAmount: Double? = 0.0,
        var totalAmount: Double? = 0.0,
        var versionCode: Int = MPDeviceSettingManager.versionCode,
        var totalPaidAmount: Double? = 0.0,
        var actualPaidAmount: Double? = 0.0,
        var tipAmount: Double? = 0.0,
        var transactionList: ArrayList<CBTransaction>? = null,
        var empName: String = "",
        var terminalID: String = "",
        var checkName: String = "",
        var batchClosed: Int = 0,
        var buildNumber: String = "",
        var appType: String = "",
        var gratuityAmount: Double? = 0.0,
        var driverID: String? = null,
        var tipReceivingEmp: String = "",
        var saleReceivingEmp: String = "",
        var extraChargeList: ArrayList<CBCheckCartExtraCharge>? = null,
        var reward: CBTransactionReward? = null,
        var depositList: ArrayList<CBCheckDeposit>? = null,
        var totalDepositAmount: Double? = null,
        @JsonProperty
        var isInvoiced: Int? = null,
        var masterLocationID: String? = null,
        var masterCommChannel: String? = null,
        var customerID: String? = null,
        var totalSurcharge: Double? = null,
        var dateClosed: Double? = null,
        var isClosed: Int? = null,
        @JsonProperty
        var isHousePay: Int? = null,
        var totalRoundDiff: Double? = null,
        var roundedVal: Double? = null,
        var paymentDiff: Double? = null,
        var cashRounding: Double? = null,
        var voidedBalance: Double? = null,
        var charityRoundUp: Double? = null,
        var charitySurcharge: Double? = null


){
    // Mutates and returns the receiver, so the usual call is
    // CBPayment().getObjectFromDictonary(map). Strings are read through a safe cast and numbers
    // through fromAnyToDouble or fromAnyToInt. A null result from either leaves the current value
    // in place, including the constructor default. For example, a map holding only paymentID =
    // "P1" yields an instance whose other fields all keep their defaults.
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBPayment {
        (dict[CBPayment::createdBy.name] as? String)?.also { this.createdBy = it }
        fromAnyToDouble(dict[CBPayment::dateCreated.name])?.also { this.dateCreated = it }
        fromAnyToDouble(dict[CBPayment::dateModified.name])?.also { this.dateModified = it }
        fromAnyToDouble(dict[CBPayment::discountAmount.name])?.also { this.discountAmount = it }
        (dict[CBPayment::docType.name] as? String)?.also { this.docType = it }
        // isPurged is a non-null Int, so only a numeric result replaces its default of 0.
        fromAnyToInt(dict[CBPayment::isPurged.name])?.also { this.isPurged = it }
        (dict[CBPayment::locationID.name] as? String)?.also { this.locationID = it }
        (dict[CBPayment::modifiedBy.name] as? String)?.also { this.modifiedBy = it }
        (dict[CBPayment::orderID.name] as? String)?.also { this.orderID = it }
        (dict[CBPayment::checkID.name] as? String)?.also { this.checkID = it }
        (dict[CBPayment::orderNumber.name] as? String)?.also { this.orderNumber = it }
        (dict[CBPayment::refNumber.name] as? String)?.also { this.refNumber = it }
        (dict[CBPayment::paymentID.name] as? String)?.also { this.paymentID = it }
        (dict[CBPayment::roleID.name] as? String)?.also { this.roleID = it }
        // splitCount works the same way as isPurged and defaults to 0.
        fromAnyToInt(dict[CBPayment::splitCount.name])?.also { this.splitCount = it }
        fromAnyToDouble(dict[CBPayment::taxAmount.name])?.also { this.taxAmount = it }
        fromAnyToDouble(dict[CBPayment::totalAmount.name])?.also { this.totalAmount = it }
        fromAnyToDouble(dict[CBPayment::totalPaidAmount.name])?.also { this.totalPaidAmount = it }
        fromAnyToDouble(dict[CBPayment::actualPaidAmount.name])?.also { this.actualPaidAmount = it }
        fromAnyToDouble(dict[CBPayment::tipAmount.name])?.also { this.tipAmount = it }
        (dict[CBPayment::transactionList.name] as? ArrayList<*>)?.also {
            // A present list replaces any existing transactionList with a fresh one rather than
            // appending to it. A missing key, or a value that is not an ArrayList (including other
            // List types), leaves the current list alone, and that list is null by default.
            this.transactionList = ArrayList()
            it.forEach {
                (it as Map<String, Any?>).apply {
                    // Each element is cast to a map without a check, so an element of any other
                    // type throws ClassCastException and ends the whole read. The fields after
                    // this point then stay unset. A list of two maps gives two CBTransaction
                    // objects in the same order.
                    this@CBPayment.transactionList?.add(CBTransaction().getObjectFromDictonary(this))
                }
            }
        }

        (dict[CBPayment::empName.name] as? String)?.also { this.empName = it }
        (dict[CBPayment::terminalID.name] as? String)?.also { this.terminalID = it }
        (dict[CBPayment::checkName.name] as? String)?.also { this.checkName = it }
        fromAnyToInt(dict[CBPayment::batchClosed.name])?.also { this.batchClosed = it }

        (dict[CBPayment::buildNumber.name] as? String)?.also { this.buildNumber = it }
        (dict[CBPayment::appType.name] as? String)?.also { this.appType = it }

        fromAnyToDouble(dict[CBPayment::gratuityAmount.name])?.also { this.gratuityAmount = it }
        (dict[CBPayment::driverID.name] as? String)?.also { this.driverID = it }
        (dict[CBPayment::tipReceivingEmp.name] as? String)?.also { this.tipReceivingEmp = it }
        (dict[CBPayment::saleReceivingEmp.name] as? String)?.also { this.saleReceivingEmp = it }

        (dict[CBPayment::extraChargeList.name] as? ArrayList<*>)?.also {
            // Extra charges follow the same replace-not-append rule as transactionList.
            this.extraChargeList = ArrayList()
            it.forEach {
                (it as Map<String, Any?>).apply {
                    this@CBPayment.extraChargeList?.add(CBCheckCartExtraCharge().getObjectFromDictonary(this))
                }
            }
        }

        (dict[CBPayment::reward.name] as? Map<String, Any?>)?.also {
            // reward is a single nested map rather than a list, and a non-map value keeps the
            // existing reward.
            this.reward = CBTransactionReward().getObjectFromDictonary(it)
        }

        (dict[CBPayment::depositList.name] as? ArrayList<*>)?.also {
            // Deposits follow the same replace-not-append rule as the other lists.
            this.depositList = ArrayList()
            it.forEach {
                (it as Map<String, Any?>).apply {
                    this@CBPayment.depositList?.add(CBCheckDeposit().getObjectFromDictonary(this))
                }
            }
        }
        // totalDepositAmount is taken as stored and is not recomputed from depositList.
        fromAnyToDouble(dict[CBPayment::totalDepositAmount.name])?.also { this.totalDepositAmount = it }

        fromAnyToInt(dict[CBPayment::isInvoiced.name])?.also { this.isInvoiced = it }
        (dict[CBPayment::masterLocationID.name] as? String)?.also { this.masterLocationID = it }

        (dict[CBPayment::commChannel.name] as? String)?.also { this.commChannel = it }
        fromAnyToDouble(dict[CBPayment::totalSurcharge.name])?.also { this.totalSurcharge = it }


        (dict[CBPayment::masterLocationID.name] as? String)?.also { this.masterLocationID = it }
        (dict[CBPayment::masterCommChannel.name] as? String)?.also { this.masterCommChannel = it }
        (dict[CBPayment::customerID.name] as? String)?.also { this.customerID = it }
        (dict[CBPayment::transType.name] as? String)?.also { this.transType = it }
        // dateClosed and isClosed default to null and stay null unless the map supplies a usable
        // number.
        fromAnyToDouble(dict[CBPayment::dateClosed.name])?.also { this.dateClosed = it }
        fromAnyToInt(dict[CBPayment::isClosed.name])?.also { this.isClosed = it }
        fromAnyToInt(dict[CBPayment::isHousePay.name])?.also { this.isHousePay = it }
        fromAnyToDouble(dict[CBPayment::totalRoundDiff.name])?.also { this.totalRoundDiff = it }
        // A stored versionCode overwrites the device value taken at construction, just as
        // commChannel did above. A loaded payment therefore keeps the values of the device that
        // wrote it.
        fromAnyToInt(dict[CBPayment::versionCode.name])?.also { this.versionCode = it }

        fromAnyToDouble(dict[CBPayment::roundedVal.name])?.also { this.roundedVal = it }
        fromAnyToDouble(dict[CBPayment::paymentDiff.name])?.also { this.paymentDiff = it }

        fromAnyToDouble(dict[CBPayment::cashRounding.name])?.also { this.cashRounding = it }

        // Like the other fields, a missing or non-numeric key keeps the current value.
        fromAnyToDouble(dict[CBPayment::charityRoundUp.name])?.also { this.charityRoundUp = it }
        fromAnyToDouble(dict[CBPayment::charitySurcharge.name])?.also { this.charitySurcharge = it }

        // Apart from the unchecked casts in the list loops, each read touches only its own field,
        // so the order of these reads does not change the result.
        fromAnyToDouble(dict[CBPayment::voidedBalance.name])?.also { this.voidedBalance = it }

        // Returns the same instance it filled, not a copy.
        return this

    }

    // Builds a new HashMap from the model argument rather than from the receiver, so any instance
    // can serialise another. Every property is written under its property name, nulls included, so
    // the map holds the key even when the value is null. For a model with two transactions and no
    // deposits, transactionList maps to a list of two HashMaps and depositList maps to null.
    fun getHashMapFromObject(model: CBPayment): HashMap<String,Any?> {
        val data = HashMap<String,Any?>()
        data[CBPayment::createdBy.name] = model.createdBy
        data[CBPayment::dateCreated.name] = model.dateCreated
        data[CBPayment::dateModified.name] = model.dateModified
        data[CBPayment::discountAmount.name] = model.discountAmount
        data[CBPayment::docType.name] = model.docType
        data[CBPayment::isPurged.name] = model.isPurged
        data[CBPayment::locationID.name] = model.locationID
        data[CBPayment::modifiedBy.name] = model.modifiedBy
        data[CBPayment::isPurged.name] = model.isPurged
        data[CBPayment::orderID.name] = model.orderID
        data[CBPayment::checkID.name] = model.checkID
        data[CBPayment::orderNumber.name] = model.orderNumber
        data[CBPayment::refNumber.name] = model.refNumber
        data[CBPayment::paymentID.name] = model.paymentID
        data[CBPayment::roleID.name] = model.roleID
        data[CBPayment::splitCount.name] = model.splitCount
        data[CBPayment::taxAmount.name] = model.taxAmount
        data[CBPayment::totalAmount.name] = model.totalAmount
        data[CBPayment::totalPaidAmount.name] = model.totalPaidAmount
        data[CBPayment::actualPaidAmount.name] = model.actualPaidAmount
        data[CBPayment::tipAmount.name] = model.tipAmount

        // Nested objects become nested HashMaps through their own getHashMapFromObject, which
        // mirrors the map shape the reader expects. The !! below is covered by this null check.
        if(model.transactionList != null){
            val tempList = ArrayList<HashMap<String, Any?>>()
            model.transactionList!!.forEach {
                tempList.add(CBTransaction().getHashMapFromObject(it))
            }
            data[CBPayment::transactionList.name] = tempList
        }else{
            data[CBPayment::transactionList.name] = null
        }

        data[CBPayment::empName.name] = model.empName
        data[CBPayment::terminalID.name] = model.terminalID
        data[CBPayment::checkName.name] = model.checkName
        data[CBPayment::batchClosed.name] = model.batchClosed

        data[CBPayment::buildNumber.name] = model.buildNumber
        data[CBPayment::appType.name] = model.appType
        data[CBPayment::gratuityAmount.name] = model.gratuityAmount
        data[CBPayment::driverID.name] = model.driverID

        data[CBPayment::tipReceivingEmp.name] = model.tipReceivingEmp
        data[CBPayment::saleReceivingEmp.name] = model.saleReceivingEmp

        // Extra charges are converted the same way as transactions, with an explicit null when the
        // list is absent.
        if(model.extraChargeList != null){
            val tempList = ArrayList<HashMap<String, Any?>>()
            model.extraChargeList!!.forEach {
                tempList.add(CBCheckCartExtraCharge().getHashMapFromObject(it))
            }
            data[CBPayment::extraChargeList.name] = tempList
        }else{
            data[CBPayment::extraChargeList.name] = null
        }


        if(model.depositList != null){
            val tempList = ArrayList<HashMap<String, Any?>>()
            model.depositList!!.forEach {
                tempList.add(CBCheckDeposit().getHashMapFromObject(it))
            }
            data[CBPayment::depositList.name] = tempList
        }else{
            data[CBPayment::depositList.name] = null
        }

        // The let writes a null reward as an explicit null entry, matching the list fields above.
        data[CBPayment::reward.name] = model.reward?.let { CBTransactionReward().getHashMapFromObject(it) }
        data[CBPayment::totalDepositAmount.name] = model.totalDepositAmount
        data[CBPayment::isInvoiced.name] = model.isInvoiced

        data[CBPayment::masterLocationID.name] = model.masterLocationID
        data[CBPayment::masterCommChannel.name] = model.masterCommChannel
        data[CBPayment::customerID.name] = model.customerID
        data[CBPayment::totalSurcharge.name] = model.totalSurcharge
        data[CBPayment::dateClosed.name] = model.dateClosed
        data[CBPayment::isClosed.name] = model.isClosed
        data[CBPayment::totalRoundDiff.name] = model.totalRoundDiff
        data[CBPayment::commChannel.name] = model.commChannel

        // This writes the model's stored versionCode and commChannel, not the current device's
        // values.
        data[CBPayment::versionCode.name] = model.versionCode
        data[CBPayment::transType.name] = model.transType
        data[CBPayment::isHousePay.name] = model.isHousePay
        data[CBPayment::roundedVal.name] = model.roundedVal
        data[CBPayment::paymentDiff.name] = model.paymentDiff
        data[CBPayment::cashRounding.name] = model.cashRounding

        data[CBPayment::charityRoundUp.name] = model.charityRoundUp
        data[CBPayment::charitySurcharge.name] = model.charitySurcharge

        data[CBPayment::voidedBalance.name] = model.voidedBalance

        return data
    }
}
