/*
 * Holds one gift card transaction record as mutable properties and converts it to and from a
 * String-keyed map that uses the property names as keys. getObjectFromDictonary fills the receiver
 * in place from such a map, and getHashMapFromObject builds a new map from the instance it is
 * given. The two methods use the same 17 keys.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt

/**
 * As a data class, equality, hashCode and copy cover all 17 constructor properties; only the first
 * five can hold null, and each starts at an empty string or zero.
 */
data class CBGiftCard (
    var amount: Double? = 0.0,
    var cardID: String? = "",
    var checkID: String? = "",
    var commChannel: String? = "",
    var createdBy: String? = "",
    var dateCreated: Double = 0.0,
    var docType: String = "",
    var gcAuthID: String = "",
    var gcTransactionID: String = "",
    var giftCardNumber: String = "",
    var isPurged: Int = 0,
    var locationID: String = "",
    var oldamount: Double = 0.0,
    var orderID: String = "",
    var roleID: String = "",
    var tid: String = "",
    var transType: String = ""
){
    // Updates this instance from the map; missing or mistyped entries keep their current values.
    fun getObjectFromDictonary(dict: Map<String, Any?>) : CBGiftCard{
        (dict.get("cardID") as? String)?.let { cardID = it }
        (dict.get("checkID") as? String)?.let { checkID = it }
        (dict.get("orderID") as? String)?.let { orderID = it }
        (dict.get("gcAuthID") as? String)?.let { gcAuthID = it }
        (dict.get("gcTransactionID") as? String)?.let { gcTransactionID = it }
        (dict.get("giftCardNumber") as? String)?.let { giftCardNumber = it }
        (dict.get("roleID") as? String)?.let { roleID = it }
        (dict.get("transType") as? String)?.let { transType = it }
        // Numeric fields go through the helper instead of an as? cast, and a value is assigned
        // only when the helper returns non-null; the same applies to oldamount and dateCreated.
        fromAnyToDouble(dict.get("amount"))?.let { amount = it }
        fromAnyToDouble(dict.get("oldamount"))?.let { oldamount = it }
        fromAnyToDouble(dict.get("dateCreated"))?.let { dateCreated = it }
        (dict.get("createdBy") as? String)?.let { createdBy = it }
        (dict.get("locationID") as? String)?.let { locationID = it }
        (dict.get("tid") as? String)?.let { tid = it }
        (dict.get("commChannel") as? String)?.let { commChannel = it }
        // isPurged is likewise set only on a non-null result from fromAnyToInt.
        fromAnyToInt(dict.get("isPurged"))?.let { isPurged = it }
        (dict.get("docType") as? String)?.let { docType = it }

        // Returning the receiver lets a caller write CBGiftCard().getObjectFromDictonary(map) in
        // one expression.
        return this
    }



    /**
     * Reads only from the model argument, never from the receiver, and puts all 17 properties,
     * including null ones, so the map always has 17 keys.
     */
    fun getHashMapFromObject(model:CBGiftCard): HashMap<String, Any?>{
        val hmGiftCard : HashMap<String, Any?> = HashMap();
        hmGiftCard.put("orderID", model.orderID);
        hmGiftCard.put("checkID", model.checkID);
        hmGiftCard.put("cardID", model.cardID);
        hmGiftCard.put("amount", model.amount);
        hmGiftCard.put("gcAuthID", model.gcAuthID);
        hmGiftCard.put("oldamount", model.oldamount);
        hmGiftCard.put("roleID", model.roleID);
        hmGiftCard.put("tid", model.tid);
        hmGiftCard.put("transType", model.transType);
        hmGiftCard.put("giftCardNumber", model.giftCardNumber);
        hmGiftCard.put("gcTransactionID", model.gcTransactionID);
        hmGiftCard.put("dateCreated", model.dateCreated);
        hmGiftCard.put("createdBy", model.createdBy);
        hmGiftCard.put("locationID", model.locationID);
        hmGiftCard.put("commChannel", model.commChannel);
        hmGiftCard.put("isPurged", model.isPurged);
        hmGiftCard.put("docType", model.docType);
        return hmGiftCard;
    }
}
