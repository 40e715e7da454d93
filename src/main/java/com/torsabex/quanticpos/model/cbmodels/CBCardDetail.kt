/*
 * Converts stored card detail records between string-keyed maps and this model. Reading changes
 * the receiver and returns it. Writing builds a new map from the instance passed in, which need
 * not be the receiver. Both sides use the same eighteen keys. Numeric fields go through shared
 * conversion helpers, which decide what input forms they accept.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * The commChannel default is read from MPLocationManager each time an instance is built, so a
 * later change there does not update objects that already exist.
 */
class CBCardDetail (
    var docType: String = CBModelObjects.CB_DocType_CardDetail,
    var commChannel : String = MPLocationManager.commChannel,
    var locationID : String = "",
    var dateCreated : Double? = 0.0,
    var dateModified : Double? = 0.0,
    var isPurged : Int = 0,
    var status : Int = 1,
    var customerID : String? = null,
    var holderName : String? = null,
    var token : String? = "",
    var isDefault : Int? = 0,
    var gatewayID : String? = "",
    var cardDetailID : String? = "",
    var lastFour: String? = "",
    var ref: String? = "",
    var cardType: String? = "",
    var cardExpDate: String? = "",
    var gateway : String? = ""
) {

    /**
     * A null, missing or non-String value leaves the field as it was, so a null stored for
     * customerID cannot clear an earlier value through this method.
     */
    fun getObjectFromDictionary(dict : Map<String,Any?>): CBCardDetail {
        dict.let {
            it["commChannel"].let { commChannel = it as? String ?: return@let }
            it["docType"].let { docType = it as? String ?: return@let }
            it["locationID"].let { locationID = it as? String ?: return@let }
            fromAnyToInt(it["isPurged"])?.let { isPurged = it }
            fromAnyToDouble(it["dateCreated"])?.let { dateCreated = it }
            fromAnyToDouble(it["dateModified"])?.let { dateModified = it }
            fromAnyToInt(it["status"])?.let { status = it }
            it["customerID"].let { customerID = it as? String ?: return@let }
            it["holderName"].let { holderName = it as? String ?: return@let }
            it["token"].let { token = it as? String ?: return@let }
            it["gatewayID"].let { gatewayID = it as? String ?: return@let }
            it["cardDetailID"].let { cardDetailID = it as? String ?: return@let }
            // Unlike the other strings, lastFour accepts any non-null value and stores its
            // toString form, so a numeric 1234 becomes "1234".
            it["lastFour"]?.let { lastFour = it.toString() }
            it["ref"].let { ref = it as? String ?: return@let }
            it["cardType"].let { cardType = it as? String ?: return@let }
            it["cardExpDate"].let { cardExpDate = it as? String ?: return@let }
            it["gateway"].let { gateway = it as? String ?: return@let }

            fromAnyToInt(it["isDefault"])?.let { isDefault = it }
        }
        return this
    }

    fun getHashMapFromObject(model : CBCardDetail) : HashMap<String,Any?> {

        // Nullable fields are written as null entries rather than skipped, so the map always holds
        // all eighteen keys.
        var dict = HashMap<String,Any?>()

        dict["docType"] = model.docType
        dict["commChannel"] = model.commChannel
        dict["isPurged"] = model.isPurged
        dict["locationID"] = model.locationID
        dict["dateCreated"] = model.dateCreated
        dict["dateModified"] = model.dateModified
        dict["status"] = model.status
        dict["customerID"] = model.customerID
        dict["holderName"] = model.holderName
        dict["token"] = model.token
        dict["isDefault"] = model.isDefault
        dict["gatewayID"] = model.gatewayID
        dict["cardDetailID"] = model.cardDetailID
        dict["lastFour"] = model.lastFour
        dict["ref"] = model.ref
        dict["cardExpDate"] = model.cardExpDate
        dict["gateway"] = model.gateway
        dict["cardType"] = model.cardType

        return dict
    }

}
