package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPGiftCardManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

object MPPaidYetHelper {

    private var currentTime: Long = 0L

    /**
     * A single named thread, so tasks sent to this dispatcher run one at a time.
     */
    private val threadPool : ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "my-paidyet-thread") }.asCoroutineDispatcher()

    /**
     * 60 * 2 * 1000 = 120000 ms, which is two minutes.
     */
    private var TIMEOUT = 60 * 2 * 1000
    private var INTERVAL_TIME : Long = 2 * 1000 // 2 seconds

    fun onPaidYetCreditPayment(payModel: MPPayModel, payReqObject: MPPaymentRequestObject) {

        val ctx = payModel.ctx ?: return

        // The amount comes from the pay screen's top view. A value of 0.0 means the full current
        // check balance is charged.
        MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopViewAmount
        if (MPPaymentManager.enteredAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }

        // The amount is capped at the balance. For example, 50.00 entered against a 42.50 balance
        // becomes 42.50.
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPAddOrderManager.getCurrentCheckBalance()) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }

        // Nothing is charged when the balance is zero or negative.
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0.0) {
            return
        }

        // An already authorized bar-tab card is charged directly. Otherwise the bar tab is
        // refunded and the cart is validated inside the refund callback.
        MPPaymentManager.promptToUseAuthorizedCardForBarTab() { isValidCardAuthorized, dict ->

            if (isValidCardAuthorized) {
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard(payModel)
            } else {

                MPPaymentManager.doRefundForBarTab(ctx) { isFinished ->
                    MPPaymentManager.dictReStock = null
                    // want to check inventory validation

                    var isValidationOK: Boolean = true
                    val validate = MPCommonFunctions().validateCartItems()
                    isValidationOK = validate.first
                    val dictReStock = validate.second
                    if (validate.third != null) {
                        MPPaymentManager.dictReStock = validate.third
                    } else {
                        MPPaymentManager.dictReStock = null
                    }

                    var isInvoice : Boolean = false
                    MPAddOrderManager.currentOrder?.let {
                        // A null isInvoiced counts as 0, so the order is treated as not invoiced.
                        isInvoice = it.isInvoiced?.toInt() ?: 0 == 1
                    }

                    // Invoiced orders, and setups where inventory is handled at add-to-cart, skip
                    // the stock check. Clearing dictReStock here means failure paths restock
                    // nothing.
                    if (isInvoice || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                        MPPaymentManager.dictReStock = null
                        isValidationOK = true
                    }

                    if (!isValidationOK) {
                        // The toast is shown only when validation returned the items that are out
                        // of stock.
                        if (dictReStock != null) {
                            MPAddOrderManager.setInventoryErrorMessageForItem(dictReStock)
                            QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                        }
                    } else {
                        // payment start
                        MPPaymentManager.barTabAdjustingAmount = 0.0

                        createPaidYetRequest(payModel, payReqObject)
                    }
                }
            }
        }
    }

    // private methods
    private fun createPaidYetRequest(payModel: MPPayModel, payReqObject: MPPaymentRequestObject) {
        val ctx = payModel.ctx ?: return

        payReqObject.currentAction = payModel.currentAction
        payReqObject.tenderType = payModel.tenderType

        val totalAmount = MPPaymentManager.enteredAmount ?: 0.0
        var amountWithoutTax = totalAmount

        // Surcharge and tip are based on the tax-free amount, but totalAmount still includes tax.
        // This path requires currentCheck to be non-null.
        if (MPCommonFunctions.isNonCashWithoutTax()) {
            amountWithoutTax = MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!,totalAmount)
        }

        var surChargeAmount = 0.0

        // A surcharge is computed only for SALE. Other actions keep 0.0, and tender type 9 never
        // gets a surcharge.
        if (payModel.currentAction == MPSaleScreenAction.SALE) {
            var totalAmountWithSurcharge = amountWithoutTax
            if (payModel.tenderType != 9) {
                surChargeAmount = MPCommonFunctions.getSurchargeAmount(totalAmountWithSurcharge, gatewayID = payReqObject.gateway?.gatewayID)
            }
        }

        payReqObject.applySurcharge = payModel.applySurcharge

        val orderId = MPAddOrderManager.currentOrder?.orderID ?: ""
        payReqObject.orderID = orderId

        val checkId = MPAddOrderManager.currentCheck?.checkID ?: ""
        payReqObject.checkID = checkId

        var cardDetail: CBCardDetail? = null
        if (payModel.customField != null) {
            val cardObj = payModel.customField!!["cardDetail"] as? HashMap<String, Any>
            if (cardObj != null) {
                cardDetail = CBCardDetail().getObjectFromDictionary(cardObj)
            }
        }

        var pending = 0
        if (payModel.type == MPPaymentGateway.PAYROC && MPPaymentManager.creditCardEntryType == MPPaymentCreditEntryType.CREDIT_MANUAL) {
            // PAYROC manual entry with no original transaction is flagged as pending (1).
            pending = if (payModel.origTransID.isEmpty()) 1 else 0
        } else {
            pending = 0
        }

        var blockIDForOriginal: String? = null

        val originalTransDetail = CouchbaseDBHelper.getTransactionDetailForTransID(payModel.origTransID, MPLocationManager.locationID)
        originalTransDetail?.let {
            blockIDForOriginal = it.gatewayID
        }

        // The gateway of the original transaction takes precedence over the gateway stored in the
        // card detail.
        if (blockIDForOriginal != null && MPPaymentGatewayManager.getCurrentGatewayByID(originalTransDetail!!.gatewayID!!) != null) {
            val gateWayObj = MPPaymentGatewayManager.getCurrentGatewayByID(originalTransDetail!!.gatewayID!!)
            var selTransact: MPPaymentGateway? = null
            for (index in MPPaymentGateway.values()) {
                if (index.rawValue == gateWayObj?.name) {
                    selTransact = index
                    break
                }
            }
        } else {
            if (cardDetail != null && cardDetail.gatewayID != null) {
                val gateWayObj = MPPaymentGatewayManager.getCurrentGatewayByID(cardDetail.gatewayID!!)
                if (gateWayObj != null) {
                    var selTransact: MPPaymentGateway? = null
                    for (index in MPPaymentGateway.values()) {
                        if (index.rawValue == gateWayObj!!.name) {
                            selTransact = index
                            break
                        }
                    }
                }
            }
        }

        // This EBT check has to run before payType is overwritten with CREDIT_CARD below, because
        // that overwrite would hide an EBT pay type on the request.
        if (payReqObject.payType == MPOrderPayType.EBT.rawValue || payModel.payType == MPOrderPayType.EBT) {
            payReqObject.entryType = MPPaymentCreditEntryType.EBT
        }

        payReqObject.payType = MPOrderPayType.CREDIT_CARD.rawValue
        payReqObject.totalAmountForTip = amountWithoutTax
        MPPaymentManager.completionValidateSurch = null



        // The handler clears the shared MPPaymentManager slot as soon as it is invoked, so a later
        // request can install its own handler without this one still being referenced.
        MPPaymentManager.completionValidateSurch = { newPayObject, isTip ->
            MPPaymentManager.completionValidateSurch = null
            if (isTip) {
                payModel.noTip = newPayObject.isNoTip
                payModel.tipAmount = newPayObject.preTipAmount ?: 0.0
                payModel.tipSurcharge = newPayObject.tipSurCharge ?: 0.0
                newPayObject.surChargeAmount = surChargeAmount
                if (MPCommonFunctions.isRewardPayEnabled()) {
                    // With reward pay the charge is the entered amount plus the tip only. For
                    // example, 20.00 + 3.00 = 23.00, with no surcharge or tip surcharge added.
                    newPayObject.amount = (totalAmount + payModel.tipAmount).roundTo2Decimal()
                } else {
                    // Otherwise every part is added. For example, 20.00 + 0.60 surcharge + 3.00
                    // tip + 0.09 tip surcharge = 23.69, rounded to 2 decimals.
                    newPayObject.amount = ((totalAmount + surChargeAmount + (newPayObject.preTipAmount ?: 0.0)) + (newPayObject.tipSurCharge ?: 0.0)).roundTo2Decimal()
                }
                newPayObject.preTipAmount = newPayObject.preTipAmount ?: 0.0
                newPayObject.tipSurCharge = newPayObject.tipSurCharge ?: 0.0

                QMessage.showLoader(message = localizedString(R.string.please_wait_while_paying))

                // Check it is quick charge true or not
                var isQuickCharge = MPAddOrderManager.addItemModel?.isQuickCharge ?: false
                if (isQuickCharge) {
                    MPAddOrderManager.orderNumberRefNumber
                }

                MPAddOrderManager.refreshAllCalculation()

                val parentTransactionObj = MPTransactionObject()
                // A fresh transaction object is used when createTransactionObject returns null.
                val transactionObj = MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()
                transactionObj.tenderedAmount = payReqObject.userTendered
                transactionObj.referenceNumber = newPayObject.refNumber
                transactionObj.parentObject = parentTransactionObj

                payModel.surcharge = surChargeAmount

                payModel.ctx = ctx

                newPayObject.locationID = MPLocationManager.locationID
                newPayObject.payType = MPOrderPayType.CREDIT_CARD.rawValue
                newPayObject.transType = payModel.currentAction.name.toLower()


                // A non-empty token goes through the token sale request. The document is then
                // created with an empty original transaction ID.
                if (newPayObject.token.isNotEmpty()) {
                    QMessage.showLoader(message = localizedString(R.string.processing_transaction) + "...")

                    startPaidyetTokenSaleRequest(newPayObject) { resp, errorObj ->
                        run {
                            QMessage.hideLoader()
                            // If there is an error without a displayMessage, the loader is only
                            // hidden and nothing is shown.
                            if (errorObj != null || resp == null) {
                                if (errorObj != null && errorObj.displayMessage != null) {
                                    QMessage.showToast(errorObj.displayMessage)
                                }
                            } else {
                                val respObj = HashMap<String, Any?>()
                                respObj["apiResponse"] = resp
                                respObj["requestModel"] = newPayObject
                                createPaidYetTransactionDocument(respObj, "")
                            }
                        }
                    }

                } else {

                    startExecutingPaidYetTransactionPaymentRequest(newPayObject) { resp, errorObj ->
                        run {
                            if (errorObj == null) {

                                if (resp != null) {

                                    when (payModel.currentAction) {
                                        MPSaleScreenAction.SALE -> {
                                            val respObj = HashMap<String, Any?>()
                                            respObj["apiResponse"] = resp
                                            respObj["requestModel"] = newPayObject
                                            // Only SALE passes on the original transaction ID.
                                            // Actions not listed below do nothing.
                                            createPaidYetTransactionDocument(respObj, newPayObject.originalTransID)
                                        }

                                        MPSaleScreenAction.ADDFUNDING -> {
                                            val currentAmount = transactionObj.currentAmount
                                            MPGiftCardManager.issueGiftCard(ctx, MPAddItemModel().apply { amount = currentAmount }) { ask, _ ->

                                                if (ask.status != -1) {
                                                    val trnsObj = MPPaymentManager.createATransactionDocument(transactionObj)
                                                    MPPaymentManager.handleCallBackAfterPayment(ctx, trnsObj)
                                                }
                                            }
                                        }

                                        MPSaleScreenAction.RELOADGIFTCARD -> {
                                            val currentAmount = transactionObj.currentAmount
                                            MPGiftCardManager.reloadGiftCard(ctx, MPAddItemModel().apply { amount = currentAmount }) { ask, _ ->

                                                if (ask.status != -1) {
                                                    val trnsObj = MPPaymentManager.createATransactionDocument(transactionObj)
                                                    MPPaymentManager.handleCallBackAfterPayment(ctx, trnsObj)
                                                }
                                            }
                                        }

                                        else -> {

                                        }
                                    }
                                } else {
                                    // A missing response with no error clears the restock map
                                    // without restocking.
                                    if (MPPaymentManager.dictReStock != null) {
                                    }
                                    MPPaymentManager.dictReStock = null
                                }
                            } else {
                                // show message
                                MPPaymentManager.enteredAmount = 0.0
                                MPPaymentManager.refreshPayScreenTenderedAmount()
                                MPDialogManager.showSmallMessageDialog(message = errorObj.displayMessage)

                                if (MPPaymentManager.dictReStock != null) {
                                    MPAddOrderManager.markQuantityReStockWithItemID(MPPaymentManager.dictReStock!!)
                                }
                                MPPaymentManager.dictReStock = null
                            }
                        }
                    }
                }
            }
        }

        // Payment only starts from inside the handler installed above, and only when it is called
        // with isTip true. Any other result from surcharge validation ends the flow here.
        MPPaymentManager.validateSurchargeAmount(payReqObject, MPPaymentManager.completionValidateSurch)
    }


}
