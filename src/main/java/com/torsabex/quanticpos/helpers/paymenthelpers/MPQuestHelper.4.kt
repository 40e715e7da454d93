package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPGiftCardManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import kotlin.jvm.internal.Ref

/**
 * One shared instance, so the fields below act as process-wide state that every caller sees and
 * overwrites.
 */
object MPQuestHelper {
    private var orderInfo: String? = null
    private var vendorInfo: String? = null
    private var encryptedCardNumber: String? = null

    /**
     * Holds -1.0 until setAmountToRefund is called.
     */
    private var amountToRefund =  -1.0
    private var transactionDetail: CBTransactionDetail? = null
    private var transactionId =""

    fun setAmountToRefund(amountToRefund: Double) {
        this.amountToRefund = amountToRefund
        MPLog.d("set Value for amountToRefund $amountToRefund")

    }


    /**
     * Builds the credit request from the current order and check, then hands off to surcharge
     * validation. Nothing happens when payModel.ctx is null.
     */
    private fun createQuestAuthRequest(payModel: MPPayModel, payReqObject: MPPaymentRequestObject){
        val ctx = payModel.ctx
        if (ctx != null) {
            // Stamp the common identifying fields onto the request object.
            payReqObject.currentAction = payModel.currentAction
            payReqObject.tenderType    = payModel.tenderType

            // A null entered amount is treated as 0.0.
            val enteredAmount = MPPaymentManager.getEnteredAmount() ?: 0.0
            var surChargeAmount: Double = 0.0
            var amount: Double = enteredAmount

            // Surcharge is only added to sales whose tender type is not 9.
            payReqObject.gateway = MPPaymentGatewayManager.getCreditPaymentGateway()
            // Throws if there is no current check while the non-cash-without-tax mode is on.
            if (MPCommonFunctions.isNonCashWithoutTax())
                amount = MPCommonFunctions.getCalculatedAmountWithoutTax(
                    MPAddOrderManager.getCurrentCheck()!!, enteredAmount
                )
            // The surcharge is based on amount, which may already exclude tax.
            if (payModel.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
                surChargeAmount = MPCommonFunctions.getSurchargeAmount(
                    amount, gatewayID = payReqObject.gateway?.gatewayID
                )
            }
            payReqObject.applySurcharge = payModel.applySurcharge
            payReqObject.orderID        = MPAddOrderManager.getCurrentOrder()?.orderID ?: ""
            payReqObject.checkID        = MPAddOrderManager.getCurrentCheck()?.checkID ?: ""

            // Card detail passed in the custom fields, if any.
            val cardDetail = payModel.customField
                ?.get("cardDetail")
                ?.let { (it as? HashMap<*, *>)?.let { raw ->
                    CBCardDetail().getObjectFromDictionary(raw as HashMap<String, Any?>)
                }
                }

            if (payModel.type == MPPaymentGateway.PAYROC &&
                MPPaymentManager.getCreditCardEntryType() == MPPaymentCreditEntryType.CREDIT_MANUAL &&
                payModel.origTransID.isNotEmpty()) {
            }
            val txnDetail = CouchbaseDBHelper.getTransactionDetailForTransID(
                payModel.origTransID, MPLocationManager.getLocationID()
            )
            // Gateway of the original transaction, else of the card detail; the result is not used further.
            val resolvedGatewayName: String? =
                if (txnDetail?.gatewayID != null &&
                    MPPaymentGatewayManager.getCurrentGatewayByID(txnDetail.gatewayID!!) != null
                ) {
                    val resolved = MPPaymentGatewayManager.getCurrentGatewayByID(txnDetail.gatewayID!!)
                    MPPaymentGateway.entries.firstOrNull { it.rawValue == resolved?.name }?.name
                } else if (cardDetail?.gatewayID != null) {
                    (MPPaymentGatewayManager.getCurrentGatewayByID(cardDetail.gatewayID!!)?.let { resolved ->
                        MPPaymentGateway.entries.firstOrNull { it.rawValue == resolved.name }
                    })?.name
                } else {
                    null
                }

            // If a prior orig-transaction is supplied, pull its token
            // + expiry from the stored transaction detail.
            if (payModel.origTransID.isNotEmpty()) {
                val origTxn = CouchbaseDBHelper.getTransactionDetailForTransID(
                    payModel.origTransID, MPLocationManager.getLocationID()
                )
                // If no stored transaction matches, token and expiry become empty strings.
                payReqObject.token       = origTxn?.token      ?: ""
                payReqObject.expDate     = origTxn?.expDate    ?: ""
                payReqObject.originalTransID = payModel.origTransID
            }
            // EBT entry type if either the request or the model pays by EBT.
            if (payReqObject.payType == MPOrderPayType.EBT.rawValue
                || payModel.payType     == MPOrderPayType.EBT
            ) payReqObject.entryType = MPPaymentCreditEntryType.EBT
            // payType is overwritten only after the EBT check above, so that check sees the value
            // the request had on entry.
            payReqObject.payType        = MPOrderPayType.CREDIT_CARD.rawValue
            // Tips are computed on amount, which may exclude tax, not on the entered amount.
            payReqObject.totalAmountForTip = amount

            /* Block to be executed once the surcharge amount is calculated */
            MPPaymentManager.completionValidateSurch = null

            // Both values are captured as vals when the callback is created. The charged amount
            // starts from enteredAmount, not from the possibly tax-free amount the surcharge was
            // computed on. For example, entered 100.00 and surcharge 3.00 gives 103.00.
            val finalSurChargeAmount = surChargeAmount
            val finalAmount = enteredAmount
            // The callback is the only place the transaction continues. If validation reports
            // invalid, nothing more happens here.
            MPPaymentManager.completionValidateSurch = { newPayReq, isValid ->
                // Clear the callback so it runs only once.
                MPPaymentManager.completionValidateSurch = null

                if (isValid) {
                    payModel.noTip = newPayReq.noTip
                    payModel.tipAmount = (newPayReq.preTipAmount ?: 0.0)
                    payModel.tipSurcharge = (newPayReq.tipSurCharge ?: 0.0)

                    // The surcharge stays on the request even in the reward-pay branch, where it
                    // is left out of amount. For example, entered 100.00 and tip 5.00 gives an
                    // amount of 105.00, while surChargeAmount stays 3.00.
                    newPayReq.surChargeAmount = finalSurChargeAmount

                    // Add tip in amount if reward pay is enabled, else the surcharge
                    newPayReq.amount = (if (MPCommonFunctions.isRewardPayEnabled())
                        finalAmount + payModel.tipAmount
                    else
                        finalAmount + finalSurChargeAmount).roundTo2Decimal()

                    // Default missing tip values to zero.
                    newPayReq.preTipAmount = newPayReq.preTipAmount ?: 0.0
                    newPayReq.tipSurCharge = newPayReq.tipSurCharge ?: 0.0

                    // The loader is shown here but not hidden anywhere in this method.
                    QMessage.showLoader(R.string.please_wait_while_paying.localizedString())
                    // A quick-charge order gets its order and reference number before totals are
                    // recalculated.
                    if (MPAddOrderManager.getAddItemModel()?.isQuickCharge == true)
                        MPAddOrderManager.getOrderNumberRefNumber()
                    MPAddOrderManager.refreshAllCalculation()
                    val aTransactionParentObject = MPTransactionObject()
                    // Falls back to an empty transaction object when none can be created.
                    val aTransactionObject =
                        MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()
                    aTransactionObject.tenderedAmount       = payReqObject.userTendered
                    aTransactionObject.referenceNumber      = newPayReq.refNumber
                    aTransactionObject.parentObject         = aTransactionParentObject
                    payModel.surcharge = surChargeAmount
                    payModel.ctx = ctx
                    newPayReq.locationID = MPLocationManager.getLocationID()
                    newPayReq.payType    = MPOrderPayType.CREDIT_CARD.rawValue
                    // The transaction type is the action's enum name passed through toLower.
                    newPayReq.transType  = payModel.currentAction.name.toLower()

                    // An error takes precedence: when given1 is set, given0 is ignored.
                    doCodeToCreatePreAuth(newPayReq) { given0, given1 ->
                        if (given1 != null) {
                            // Pre-auth failed: show the message and
                            // roll back the stock reservation kept
                            // on MPPaymentManager.
                            MPPaymentManager.setEnteredAmount(0.0)
                            // Resets the tendered amount to zero so the pay screen no longer shows
                            // the failed amount.
                            MPPaymentManager.refreshPayScreenTenderedAmount()
                            MPDialogManager.showSmallMessageDialog(
                                message = given1.displayMessage
                            )
                            MPPaymentManager.getDictReStock()
                                ?.let { MPAddOrderManager.markQuantityReStockWithItemID(it) }
                            MPPaymentManager.setDictReStock(null)
                        } else if (given0 != null) {
                            // Dispatch per action.
                            when (payModel.currentAction) {
                                MPSaleScreenAction.SALE -> {
                                    createQuestTransactionDocument(
                                        ctx, aTransactionObject,
                                        hashMapOf(
                                            "apiResponse" to given0,
                                            "requestModel" to newPayReq
                                        ),
                                        newPayReq.originalTransID
                                    )
                                }
                                // Gift card issue and reload finish the transaction only when
                                // printObj.status is not -1. Otherwise nothing further runs.
                                MPSaleScreenAction.SALE_GIFT_CARD_ISSUE -> {
                                    MPGiftCardManager.issueGiftCard(
                                        ctx,
                                        MPAddItemModel().apply {
                                            // The card amount comes from the transaction object,
                                            // not from newPayReq.amount.
                                            this.amount = aTransactionObject.currentAmount
                                        }
                                    ) { printObj, _ ->
                                        if (printObj.status != -1) {
                                            val finalTransactionObject =
                                                MPPaymentManager.createATransactionDocument(
                                                    aTransactionObject
                                                )
                                            MPPaymentManager.handleCallBackAfterPayment(
                                                ctx, finalTransactionObject
                                            )
                                        }
                                    }
                                }
                                MPSaleScreenAction.SALE_GIFT_CARD_RELOAD -> {
                                    MPGiftCardManager.reloadGiftCard(
                                        ctx,
                                        MPAddItemModel().apply {
                                            this.amount = aTransactionObject.currentAmount
                                        }
                                    ) { printObj, _ ->
                                        if (printObj.status != -1) {
                                            val finalTransactionObject =
                                                MPPaymentManager.createATransactionDocument(
                                                    aTransactionObject
                                                )
                                            MPPaymentManager.handleCallBackAfterPayment(
                                                ctx, finalTransactionObject
                                            )
                                        }
                                    }
                                }
                                else -> {
                                }
                            }
                        } else {
                            // No error and no result: drop the stock claim.
                            MPPaymentManager.getDictReStock()
                            MPPaymentManager.setDictReStock(null)
                        }
                    }
                }
            }
            MPPaymentManager.validateSurchargeAmount(
                payReqObject, MPPaymentManager.completionValidateSurch
            )
        }
    }

    /**
     * Reuses an in-progress transaction request with progressStatus 1 for the same order, check,
     * gateway, pay type and transaction type, or creates one. It then looks up the transaction and
     * passes the outcome to completion.
     */
    fun doCodeToCreatePreAuth(
            payReqObject: MPPaymentRequestObject,
            completion   : (Any?, MPError?) -> Unit
    ){
        // Look for an existing in-progress CBTransactionRequest for this
        // order/check/gateway; create a new one when none exists.
        val holder = Ref.ObjectRef<Any?>()
        // With no gateway, the lookup uses an empty gateway ID.
        holder.element = CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(
            payReqObject.orderID, payReqObject.checkID,
            payReqObject.gateway?.gatewayID ?: "",
            1, // progressStatus
            payReqObject.payType, payReqObject.transType
        )
        // True only when an existing document was found with progressStatus 1.
        val isResuming =
            (holder.element as? CBTransactionRequest)?.progressStatus == 1

        val initialRefId =
            (holder.element as? CBTransactionRequest)?.transactionNumber ?: ""
        payReqObject.refID = initialRefId

        // A new request is built only when every required field is non-empty. If any is empty,
        // holder stays null and refID stays "".
        if (holder.element == null &&
            payReqObject.transType.isNotEmpty() &&
            payReqObject.locationID.isNotEmpty() &&
            (!payReqObject.gateway?.name.isNullOrEmpty()) &&
            payReqObject.payType.isNotEmpty()
        ) {
            // Build a fresh CBTransactionRequest from an empty dictionary,
            // then fill in its fields.
            val newReq = CBTransactionRequest()
                .getObjectFromDictonary(hashMapOf()) as CBTransactionRequest
            newReq.docType           = CBModelObjects.CB_DocType_TransactionRequest
            newReq.locationID        = payReqObject.locationID
            newReq.dateCreated       = MPUtility.currentMilliSecond
            newReq.createdBy         = MPEmployeeManager.getCurrentEmployeeID()
            newReq.requestID         = MPUtility.uniqueUuid
            newReq.gateWay           = payReqObject.gateway?.name ?: ""
            newReq.payType           = payReqObject.payType
            newReq.transactionType   = payReqObject.transType
            newReq.orderID           = payReqObject.orderID
            newReq.checkID           = payReqObject.checkID
            newReq.appType           = MPUtility.getAndroidAppType()
            newReq.amount            = payReqObject.amount
            newReq.gatewayID         = payReqObject.gateway?.gatewayID
            newReq.terminalID        = MPTerminalManager.getTerminalID()
            // progressStatus 1 matches the filter used in the lookup above.
            newReq.progressStatus    = 1
            // This 10-character random string becomes the request's refID.
            newReq.transactionNumber = MPUtility.getRandomString(10)
            newReq.status            = 1
            newReq.deviceID          = MPDeviceSettingManager.getInstalltionID()
            holder.element = newReq
        }
        payReqObject.refID =
            (holder.element as? CBTransactionRequest)?.transactionNumber ?: ""

        // Only a resumed request is looked up by its transaction number.
        val resumedRefId =
            if (isResuming) (holder.element as? CBTransactionRequest)?.transactionNumber ?: "" else ""

        // The holder itself, not its current value, is passed on, so the handler works through the
        // same reference.
        getTransactionByID(payReqObject, resumedRefId) { responseObj, errObj, errMap ->
            handlePreAuthTransactionStatus(
                payReqObject, holder, completion, isResuming, responseObj, errObj, errMap
            )
        }
    }

}
