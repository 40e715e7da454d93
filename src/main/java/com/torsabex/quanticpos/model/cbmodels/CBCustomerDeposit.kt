/*
 * Holds one customer deposit record and converts it to and from a map keyed by property names,
 * which come from property references, so renaming a property also renames its map key.
 * getObjectFromDictonary copies values from a map into this instance, and getHashMapFromObject
 * builds a new map from a given instance. Together they cover the same 30 properties, so a map
 * produced by one can be read by the other.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * The commChannel default is read from MPLocationManager when the instance is constructed, so each
 * new instance keeps whatever value that manager held at that moment.
 */
data class CBCustomerDeposit(
    var commChannel: String = MPLocationManager.commChannel,
    var isPurged: Int = 0,
    var createdBy: String = "",
    var createdByName: String = "",
    var dateCreated: Double? = 0.0,
    var refundedAmount: Double? = 0.0,

    var docType: String = CBModelObjects.CB_DocType_Customer_Deposit,

    // Identity
    var depositID: String = "",
    var customerID: String = "",
    var locationID: String = "",

    // Links
    var depositOrderID: String = "",
    var refNumber: String = "",
    var orderNumber: String = "",
    var checkID: String = "",

    var amount: Double? = 0.0,
    var balanceAmount: Double? = 0.0,

    // Event details
    var eventName: String = "",
    var eventTypeID: String = "",
    var eventTypeName: String = "",
    var eventDate: Double? = 0.0,
    var eventNote: String? = null,

    // Payment details
    var paymentID: String = "",
    var paidBy: String? = null,
    var lastFour: String? = null,
    var cardType: String? = null,

    var redeemStatus: String = "",

    // Redemption fields
    var redeemedBy: String? = null,
    var redeemedOrderID: String? = null,
    var redeemedAt: Double? = null,
    var redeemedCheckID: String? = null

) {
    /**
     * Mutates and returns this instance rather than creating a new one. A key that is missing,
     * holds null, or holds a value of the wrong type leaves the current field untouched. For
     * example, on a fresh instance with a map holding only amount, every other field keeps its
     * default. For the same reason, nullable fields such as eventNote cannot be cleared back to
     * null through this method.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCustomerDeposit {

        // Integer and Double fields go through the conversion helpers instead of a cast, and any
        // null result skips the assignment.
        dict[this::isPurged.name].fromAnyToInt()?.let { isPurged = it }
        (dict[this::createdBy.name] as? String)?.let { createdBy = it }
        (dict[this::createdByName.name] as? String)?.let { createdByName = it }
        dict[this::dateCreated.name].fromAnyToDouble()?.let { dateCreated = it }
        // refundedAmount is read here next to dateCreated, while the writer puts it at the end;
        // the order does not matter because lookups are by key.
        dict[this::refundedAmount.name].fromAnyToDouble()?.let { refundedAmount = it }

        (dict[this::docType.name] as? String)?.let { docType = it }

        (dict[this::depositID.name] as? String)?.let { depositID = it }
        (dict[this::customerID.name] as? String)?.let { customerID = it }
        (dict[this::locationID.name] as? String)?.let { locationID = it }
        (dict[this::depositOrderID.name] as? String)?.let { depositOrderID = it }
        (dict[this::refNumber.name] as? String)?.let { refNumber = it }
        (dict[this::orderNumber.name] as? String)?.let { orderNumber = it }
        (dict[this::commChannel.name] as? String)?.let { commChannel = it }
        (dict[this::checkID.name] as? String)?.let { checkID = it }

        // No relation between amount and balanceAmount is enforced. A map with amount 100 and no
        // balanceAmount leaves balanceAmount at its previous value, which is 0.0 on a fresh
        // instance.
        dict[this::amount.name].fromAnyToDouble()?.let { amount = it }
        dict[this::balanceAmount.name].fromAnyToDouble()?.let { balanceAmount = it }

        (dict[this::eventName.name] as? String)?.let { eventName = it }
        (dict[this::eventTypeID.name] as? String)?.let { eventTypeID = it }
        (dict[this::eventTypeName.name] as? String)?.let { eventTypeName = it }
        dict[this::eventDate.name].fromAnyToDouble()?.let { eventDate = it }
        (dict[this::eventNote.name] as? String)?.let { eventNote = it }

        (dict[this::paymentID.name] as? String)?.let { paymentID = it }
        (dict[this::paidBy.name] as? String)?.let { paidBy = it }
        (dict[this::lastFour.name] as? String)?.let { lastFour = it }
        (dict[this::cardType.name] as? String)?.let { cardType = it }

        (dict[this::redeemStatus.name] as? String)?.let { redeemStatus = it }
        (dict[this::redeemedBy.name] as? String)?.let { redeemedBy = it }
        (dict[this::redeemedOrderID.name] as? String)?.let { redeemedOrderID = it }
        // redeemedAt defaults to null and only changes when the map holds a value the helper
        // converts to non-null.
        dict[this::redeemedAt.name].fromAnyToDouble()?.let { redeemedAt = it }
        (dict[this::redeemedCheckID.name] as? String)?.let { redeemedCheckID = it }

        return this
    }

    /**
     * Values come from the model argument, not this. This instance only supplies the key names,
     * which are the same for any instance. Every key is written even when its value is null,
     * unlike the reader, which ignores null entries.
     */
    fun getHashMapFromObject(model: CBCustomerDeposit): HashMap<String, Any?> {
        // A new map is built on each call, so the caller can change it without affecting the
        // model. HashMap does not keep the insertion order shown below.
        val dataStore = HashMap<String, Any?>()

        dataStore[this::isPurged.name] = model.isPurged
        dataStore[this::createdBy.name] = model.createdBy
        dataStore[this::createdByName.name] = model.createdByName
        dataStore[this::dateCreated.name] = model.dateCreated

        dataStore[this::docType.name] = model.docType

        dataStore[this::depositID.name] = model.depositID
        dataStore[this::customerID.name] = model.customerID
        dataStore[this::locationID.name] = model.locationID
        dataStore[this::depositOrderID.name] = model.depositOrderID
        dataStore[this::refNumber.name] = model.refNumber
        dataStore[this::orderNumber.name] = model.orderNumber
        dataStore[this::checkID.name] = model.checkID

        dataStore[this::amount.name] = model.amount
        dataStore[this::balanceAmount.name] = model.balanceAmount

        dataStore[this::eventName.name] = model.eventName
        dataStore[this::eventTypeID.name] = model.eventTypeID
        dataStore[this::eventTypeName.name] = model.eventTypeName
        dataStore[this::eventDate.name] = model.eventDate
        dataStore[this::eventNote.name] = model.eventNote

        dataStore[this::paymentID.name] = model.paymentID
        dataStore[this::paidBy.name] = model.paidBy
        dataStore[this::lastFour.name] = model.lastFour
        dataStore[this::cardType.name] = model.cardType

        dataStore[this::redeemStatus.name] = model.redeemStatus
        dataStore[this::redeemedBy.name] = model.redeemedBy
        dataStore[this::redeemedOrderID.name] = model.redeemedOrderID
        dataStore[this::redeemedAt.name] = model.redeemedAt
        dataStore[this::redeemedCheckID.name] = model.redeemedCheckID

        // These two keys are written last, but their position has no effect because the map is
        // unordered.
        dataStore[this::commChannel.name] = model.commChannel
        dataStore[this::refundedAmount.name] = model.refundedAmount

        return dataStore
    }
}
