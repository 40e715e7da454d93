/*
 * Models a user-defined payment type as a mutable data class and converts it to and from a
 * string-keyed map. getObjectFromDictonary fills the receiver in place, overwriting a field only
 * when its key yields a non-null value of the expected kind, and returns that same instance.
 * getHashMapFromObject builds a fresh map from the model it is given and nests each extra field as
 * its own map. Both directions use CBUserDefinedExtraFields for the nested list and share the same
 * key names, so a written map reads back into matching fields.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * commChannel takes MPLocationManager.commChannel when each instance is constructed. status starts
 * at 1, the other Int flags at 0, and the nullable options at null until a map or caller sets
 * them.
 */
data class CBUserDefinedPayment(

    var commChannel: String = MPLocationManager.commChannel,

    var isPurged: Int = 0,

    var userPaymentID: String = "",

    var createdBy: String = "",

    var dateCreated: Double? = 0.0,

    var dateModified: Double? = 0.0,

    var docType: String = CBModelObjects.CB_DocType_UserDefinedPayment,

    var locationID: String = "",

    var modifiedBy: String = "",

    var name: String = "",

    var payType: String = "",

    var enableTip: Int = 0,

    var enableRefund: Int = 0,

    var applicationType: ArrayList<String> = ArrayList(),

    var applicationID: ArrayList<String> = ArrayList(),

    var useChangeAsTip: Int = 0,

    var openCashDrawer: Int = 0,

    var tipDistribution: Int = 0,

    var isCreditPay: Int = 0,

    var bgColor: String = "",

    var fontColor: String = "",

    var status: Int = 1,

    var extraFields: ArrayList<CBUserDefinedExtraFields>? = null,

    var excludeGratuity: Int? = null,

    var isFavourite: Int? = null,

    var enableSignaturePad: Int? = null,

    var isHouseAccount: Int? = null,

    var tipRequest: Int? = null,

    var integrationType: String? = null,

    var fixedAmount: Double? = null,

) {
    /**
     * Because it mutates and returns this, CBUserDefinedPayment().getObjectFromDictonary(map)
     * builds a new model. A map holding only name = "Card" changes name and leaves status at 1 and
     * every other field at its default.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBUserDefinedPayment {

        // Numeric keys go through fromAnyToInt or fromAnyToDouble, and a null result keeps the
        // current value.
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        (dict["userPaymentID"] as? String)?.let { userPaymentID = it }
        (dict["createdBy"] as? String)?.let { createdBy = it }
        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
        fromAnyToDouble(dict["dateModified"])?.let { dateModified = it }
        fromAnyToDouble(dict["fixedAmount"])?.let { fixedAmount = it }
        (dict["docType"] as? String)?.let { docType = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["commChannel"] as? String)?.let { commChannel = it }
        (dict["modifiedBy"] as? String)?.let { modifiedBy = it }
        (dict["name"] as? String)?.let { name = it }
        (dict["payType"] as? String)?.let { payType = it }
        fromAnyToInt(dict["enableTip"])?.let { enableTip = it }
        fromAnyToInt(dict["enableSignaturePad"])?.let { enableSignaturePad = it }
        fromAnyToInt(dict["enableRefund"])?.let { enableRefund = it }
        (dict["applicationType"] as? ArrayList<String>)?.let { applicationType = it }
        (dict["applicationID"] as? ArrayList<String>)?.let { applicationID = it }
        fromAnyToInt(dict["useChangeAsTip"])?.let { useChangeAsTip = it }
        fromAnyToInt(dict["openCashDrawer"])?.let { openCashDrawer = it }
        fromAnyToInt(dict["tipDistribution"])?.let { tipDistribution = it }
        fromAnyToInt(dict["isCreditPay"])?.let { isCreditPay = it }
        (dict["bgColor"] as? String)?.let { bgColor = it }
        (dict["fontColor"] as? String)?.let { fontColor = it }
        fromAnyToInt(dict["status"])?.let { status = it }
        (dict["extraFields"] as? ArrayList<*>)?.let {
            // This replaces any earlier list instead of appending to it. An empty list in the map
            // gives an empty, non-null list.
            extraFields = ArrayList()
            for (data in it) {
                // Each element is cast to a map. A non-map element throws ClassCastException,
                // leaving the fields before it already overwritten.
                extraFields!!.add(
                    CBUserDefinedExtraFields().getObjectFromDictonary(
                        data as MutableMap<String, Any?>
                    )
                )
            }
        }
        fromAnyToInt(dict["excludeGratuity"])?.let { excludeGratuity = it }
        fromAnyToInt(dict["isFavourite"])?.let { isFavourite = it }
        fromAnyToInt(dict["isHouseAccount"])?.let { isHouseAccount = it }
        fromAnyToInt(dict["tipRequest"])?.let { tipRequest = it }
        (dict["integrationType"] as? String)?.let { integrationType = it }
        return this
    }

    /**
     * Reads from the model argument, not from this, so any instance can serve as the converter.
     * The list fields are stored as the same list objects the model holds.
     */
    fun getHashMapFromObject(model: CBUserDefinedPayment): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["isPurged"] = model.isPurged
        dict["userPaymentID"] = model.userPaymentID
        dict["createdBy"] = model.createdBy
        dict["dateCreated"] = model.dateCreated
        dict["dateModified"] = model.dateModified
        dict["docType"] = model.docType
        dict["locationID"] = model.locationID
        dict["modifiedBy"] = model.modifiedBy
        dict["name"] = model.name
        dict["payType"] = model.payType
        dict["enableTip"] = model.enableTip
        dict["enableRefund"] = model.enableRefund
        dict["applicationType"] = model.applicationType
        dict["applicationID"] = model.applicationID
        dict["useChangeAsTip"] = model.useChangeAsTip
        dict["openCashDrawer"] = model.openCashDrawer
        dict["tipDistribution"] = model.tipDistribution
        dict["bgColor"] = model.bgColor
        dict["fontColor"] = model.fontColor
        dict["status"] = model.status
        // A null list is written as an explicit null. Reading that map back keeps the reader's
        // existing extraFields, because the as? cast fails on null.
        if (model.extraFields != null) {
            val list = ArrayList<Any?>()
            for (data in model.extraFields!!) {
                list.add(CBUserDefinedExtraFields().getHashMapFromObject(data))
            }
            dict["extraFields"] = list
        } else {
            dict["extraFields"] = null
        }
        dict["excludeGratuity"] = model.excludeGratuity
        dict["isFavourite"] = model.isFavourite
        dict["isHouseAccount"] = model.isHouseAccount
        // Nullable fields are written even when null, so their keys are present in every map this
        // method returns.
        dict["commChannel"] = model.commChannel
        dict["isCreditPay"] = model.isCreditPay
        dict["enableSignaturePad"] = model.enableSignaturePad
        dict["tipRequest"] = model.tipRequest
        dict["integrationType"] = model.integrationType
        dict["fixedAmount"] = model.fixedAmount
        return dict
    }

}
