/*
 * Follows up on each gift-card cart line of a transaction by looking up its stored gift
 * transaction. For Metis gift entries, an issue is re-run through MPGiftCardManager.issueGiftCard
 * and a reload through reloadGiftCard, and any other type sends an SMS request. A successful issue
 * or reload marks the stored record with isBarTabRefunded so that later passes skip it. For
 * Dejavoo entries on voided or no-sale orders, an issue is deactivated and a reload is voided.
 * transactionModel is shared and changed along the way: refID and currentAmount are rewritten for
 * each Dejavoo card.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.MPGiftCardActionMode
import com.torsabex.quanticpos.helpers.MPGiftTransactionType
import com.torsabex.quanticpos.helpers.MPPaidOrderStamp
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil

/**
 * Only the map's values are read, in HashMap iteration order, which is not insertion order. When
 * customTrans is null, its transaction type can never equal PAY.
 */
class SendGiftCardSmsIfValidBlock(
    private val aryGiftCardItems: HashMap<String, CBCart>,
    private val transactionModel: MPTransactionObject,
    private val customTrans: CBTransaction?
) {

    suspend fun run() {
        if (aryGiftCardItems.isEmpty()) return
        // The entry refID is saved because the Dejavoo issue path overwrites
        // transactionModel.refID with a fresh UUID. Each Dejavoo card restores it first, so one
        // card's UUID never leaks into the next card's request.
        val originalRefID = transactionModel.refID

        for (c in aryGiftCardItems.values) {
            val giftCardID = c.giftCardID
            // A null phone, email or cart ID becomes an empty string, so the lookup always
            // receives non-null keys.
            val giftCardPhone = c.giftCardPhone ?: ""
            val giftCardEmail = c.giftCardEmail ?: ""
            val cartID = c.cartID ?: ""
            // A cart line without a giftCardID is skipped entirely.
            if (giftCardID != null) {

                // All three of locationID, commChannel and orderID must be non-empty, otherwise
                // the line is skipped.
                if (c.locationID.isNotEmpty() && c.commChannel.isNotEmpty() && c.orderID.isNotEmpty()) {
                    // The stored record is matched on card, order, location, phone, email and cart
                    // ID, and the result may be null.
                    val gtTransaction = CouchbaseDBHelper3.getGiftTransactionDetailForGiftCardID(
                        c.giftCardID!!,
                        c.orderID,
                        c.locationID,
                        giftCardPhone,
                        giftCardEmail,
                        cartID
                    )

                    // Records already flagged by a successful issue or reload callback below are
                    // skipped, so the same card is not processed twice.
                    if (gtTransaction?.isBarTabRefunded == 1) continue

                    val metisGift = gtTransaction?.gateWay == MPPaymentGateway.METISGIFT.rawValue
                    // This is true only when currentAction is none of PAYMENT, COMP or DISCOUNT
                    // and customTrans's type is not PAY. For example, a PAYMENT action gives
                    // false, so a Metis entry takes the branch below.
                    val skipMetisCheck = transactionModel.currentAction != MPTransactionAction.PAYMENT &&
                            customTrans?.transactionType != MPTransactionType.PAY.rawValue &&
                            transactionModel.currentAction != MPTransactionAction.COMP &&
                            transactionModel.currentAction != MPTransactionAction.DISCOUNT

                    // When this fails, the Dejavoo void/no-sale check below is tried instead.
                    if (gtTransaction != null && metisGift && !skipMetisCheck) {
                        // The details map is only sent in the final branch, where the type is
                        // neither issue nor reload.
                        val details = HashMap<String, Any?>()
                        val customerPhone = c.giftCardPhone ?: ""
                        val emailID = c.giftCardEmail ?: ""
                        val entryMethod = gtTransaction.entryMethod ?: ""
                        val txString = gtTransaction.transType ?: ""
                        val customerID = gtTransaction.customerID ?: ""
                        val issue = txString == "issue"
                        // A missing amount is sent as 0.0.
                        val amount = gtTransaction.amount ?: 0.0
                        val cardNumber = c.giftCardNumber ?: ""
                        val cardDescription = gtTransaction.responseText
                        val locationObj = MPLocationManager.getLocationObject()
                        val locationName = locationObj?.name ?: ""

                        details["commChannel"] = c.commChannel
                        details["locationID"] = c.locationID
                        details["locationName"] = locationName
                        details["customerPhone"] = customerPhone
                        details["emailID"] = emailID
                        details["transType"] = txString
                        details["transamount"] = amount
                        details["cardNumber"] = cardNumber

                        // The branch is chosen by comparing transType against the ISSUE and RELOAD
                        // raw values, and any other value falls through to the SMS request.
                        if (txString == MPGiftTransactionType.ISSUE.rawValue) {
                            // The model carries the card number, amount, customer contact,
                            // description and the stored gift transaction itself, with the load
                            // display turned off.
                            val addItemModel = MPAddItemModel().apply {
                                giftCardNum = cardNumber
                                this.amount = amount
                                this.giftCardPhone = customerPhone
                                this.giftCardEmail = emailID
                                giftCardCustomerID = customerID
                                giftCardDescription = cardDescription
                                giftTransDetail = gtTransaction
                                disableGiftCardLoadDisplay = true
                                orderID = gtTransaction.orderID ?: ""
                                checkID = c.checkID
                            }
                            // These params travel alongside the model and tie the issue to this
                            // cart line's order and check and to the order's receiving employee.
                            val params = HashMap<String, Any?>()
                            params["pinByPassOverRide"] = 1
                            params["orderID"] = c.orderID
                            params["checkID"] = c.checkID
                            params["saleReceivingEmp"] = transactionModel.currentOrder?.saleReceivingEmp

                            // The entry type is set before the call, and a "digital" entry also
                            // switches the model to DIGITAL mode.
                            MPGiftCardManager.setEntryType(entryMethod)
                            if (entryMethod == "digital") {
                                addItemModel.giftMode = MPGiftCardActionMode.DIGITAL
                            }
                            MPGiftCardManager.issueGiftCard(
                                MPUtility.getCommonContext(),
                                addItemModel,
                                params
                            ) { result, model ->
                                if (result.status == 1 && gtTransaction.transactionID.isNotEmpty()) {
                                    gtTransaction.transactionID.let { transID ->
                                        val gtTransactionData = HashMap<String, Any?>()
                                        // This partial update changes only the isBarTabRefunded
                                        // field of the record keyed by its transactionID, which is
                                        // what the check at the top of the loop reads.
                                        gtTransactionData["isBarTabRefunded"] = 1
                                        CouchbaseDBHelper9.updateGiftTransactionDetailDocumentInBulkWithPartialData(
                                            hashMapOf(transID to gtTransactionData)
                                        )
                                    }
                                }
                            }
                        } else if (txString == MPGiftTransactionType.RELOAD.rawValue) {
                            // This mirrors the issue path, except that orderID comes from the
                            // stored record without an empty-string default.
                            val addItemModel = MPAddItemModel().apply {
                                giftCardNum = cardNumber
                                this.amount = amount
                                this.giftCardPhone = customerPhone
                                this.giftCardEmail = emailID
                                giftCardCustomerID = customerID
                                giftCardDescription = cardDescription
                                giftTransDetail = gtTransaction
                                disableGiftCardLoadDisplay = true
                                orderID =
                                    gtTransaction.orderID
                                checkID = c.checkID
                            }
                            val params = HashMap<String, Any?>()
                            // The params match the issue path and go to reloadGiftCard alongside
                            // the model.
                            params["pinByPassOverRide"] = 1
                            params["orderID"] = c.orderID
                            params["checkID"] = c.checkID
                            params["saleReceivingEmp"] = transactionModel.currentOrder?.saleReceivingEmp
                            MPGiftCardManager.setEntryType(entryMethod)
                            if (entryMethod == "digital") {
                                addItemModel.giftMode = MPGiftCardActionMode.DIGITAL
                            }
                            MPGiftCardManager.reloadGiftCard(
                                MPUtility.getCommonContext(),
                                addItemModel,
                                params
                            ) { result, model ->
                                if (result.status == 1 && gtTransaction.transactionID.isNotEmpty()) {
                                    gtTransaction.transactionID.let { transID ->
                                        val gtTransactionData = HashMap<String, Any?>()
                                        gtTransactionData["isBarTabRefunded"] = 1
                                        CouchbaseDBHelper9.updateGiftTransactionDetailDocumentInBulkWithPartialData(
                                            hashMapOf(transID to gtTransactionData)
                                        )
                                    }
                                }
                            }
                        } else {
                            // The SMS request is built from the details map, and the shared
                            // service is pointed at that request's URL before sending.
                            val apiCallRequest = MPGiftCardManager.requestToSendGiftCardIssueReloadSMS(details)
                            MPApiHelper.apiService = RetrofitUtil.createBaseApiService(apiCallRequest.serviceURl)
                            MPApiHelper.sendGiftCardSms(apiCallRequest)
                        }
                    } else if (gtTransaction != null &&
                        gtTransaction.gateWay == MPPaymentGateway.DEJAVOO.rawValue &&
                        (transactionModel.currentOrder?.closeType == MPPaidOrderStamp.VOIDED.rawValue ||
                                transactionModel.currentOrder?.closeType == MPPaidOrderStamp.NOSALE.rawValue)
                    ) {
                        // Voided or no-sale order: undo the Dejavoo gift card issue/reload
                        var gtWayObject: CBPaymentGateway? = transactionModel.gtWayObject
                        // The transaction model's gateway is preferred. When it is absent and
                        // gatewayID is empty, gtWayObject stays null and nothing is sent for this
                        // card.
                        if (gtWayObject == null) {
                            val gatewayID = gtTransaction.gatewayID ?: ""
                            if (gatewayID.isNotEmpty()) {
                                gtWayObject = MPPaymentGatewayManager.getCurrentGatewayByID(gatewayID)
                            }
                        }
                        // refID is reset to its value on entry, and an empty one falls back to the
                        // card ID. For example, an entry refID of "" with giftCardID "G1" gives
                        // refID "G1".
                        transactionModel.refID = originalRefID
                        if (transactionModel.refID.isEmpty()) {
                            transactionModel.refID = giftCardID
                        }
                        // The amount sent is the cart line's subTotal, or 0.0 when that is null.
                        transactionModel.currentAmount = c.subTotal ?: 0.0
                        // Only the issue and reload types produce a request, and any other
                        // transType sends nothing.
                        if (gtWayObject != null) {
                            if (gtTransaction.transType == "issue") {
                                // A deactivation gets a fresh UUID as its refID, which is why
                                // refID is reset again for the next card.
                                transactionModel.refID = MPUtility.getUniqueUuid()
                                val apiCallRequest =
                                    MPDejavooHelper.createDejavooGiftCardADectivateRequest(
                                        gtWayObject,
                                        transactionModel,
                                        emptyMap()
                                    )
                                // The shared service is rebuilt for this request's URL, with
                                // timeoutInterval used for both timeouts.
                                MPApiHelper.apiService =
                                    RetrofitUtil.createUnformattedApiServiceUnsafe(
                                        apiCallRequest.serviceURl,
                                        apiCallRequest.timeoutInterval,
                                        apiCallRequest.timeoutInterval
                                    )
                                MPApiHelper.dejavooGiftCard(apiCallRequest)
                            } else if (gtTransaction.transType == MPGiftTransactionType.RELOAD.rawValue) {
                                // A reload is voided using the restored refID, which is either the
                                // entry value or the card ID, and the line's subTotal as the
                                // amount.
                                val apiCallRequest = MPDejavooHelper.createDejavooGiftCardVoidRequest(
                                    gtWayObject,
                                    transactionModel,
                                    emptyMap()
                                )
                                MPApiHelper.apiService =
                                    RetrofitUtil.createUnformattedApiServiceUnsafe(
                                        apiCallRequest.serviceURl,
                                        apiCallRequest.timeoutInterval,
                                        apiCallRequest.timeoutInterval
                                    )
                                MPApiHelper.dejavooGiftCard(apiCallRequest)
                            }
                        }
                    }
                }
            }
        }
    }
}
