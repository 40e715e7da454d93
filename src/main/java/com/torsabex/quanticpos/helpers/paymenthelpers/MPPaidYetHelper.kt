/*
 * Runs card payments, tab captures, refunds and voids against the gateway's REST API and turns its
 * answers into the app's transaction records. A payment starts from the pay-screen amount held in
 * MPPaymentManager and passes the bar-tab and cart-stock checks. It then waits for
 * validateSurchargeAmount to call back through MPPaymentManager.completionValidateSurch, and is
 * sent either as a token sale or through the device flow, which first looks for an earlier charge
 * under the same reference. Most network steps first get a bearer token through
 * getPaidYetAccessToken and build an MPServiceRequest whose Authorization header is read from the
 * Prefs keys token_paidyet_web or token_paidyet; each launch on threadPool is preceded by
 * MPApiHelper.setApiService. parsePaidYetResponse and getTransactionDetailFromPaidYetResponse map
 * an answer onto a CBTransactionDetail, and several failure paths zero
 * MPPaymentManager.enteredAmount and restock the items held in dictReStock.
 */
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
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.helpers.toCapsSentences
import java.util.HashMap
import java.net.URLEncoder
import kotlin.math.abs
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.newFixedThreadPoolContext
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import kotlinx.coroutines.Dispatchers
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.fromAnyToLong
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM

object MPPaidYetHelper {

    internal var currentTime: Long = 0L

    /**
     * Single-thread executor wrapped as a coroutine dispatcher. The request blocks in this object
     * are launched on it, so only one block runs at any moment, and a block that suspends lets the
     * next queued one run. The thread carries a fixed name.
     */
    private val threadPool : ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "my-paidyet-thread") }.asCoroutineDispatcher()

    /**
     * Request timeout in milliseconds: 60 * 2 * 1000 = 120000. createPaidYetPaymentRequest
     * overwrites it from the gateway's requestTimeOut in seconds when that is above zero, for
     * example 45 gives 45000. Because this is a field of the object, the new value stays after
     * that request.
     */
    internal var TIMEOUT = 60 * 2 * 1000
    internal var INTERVAL_TIME : Long = 2 * 1000 // 2 seconds

    /**
     * Entry point for a card payment from the pay screen. The tendered amount is settled first:
     * the screen value, else the whole check balance, capped at that balance. The user may then
     * charge an already authorized bar-tab card; otherwise any bar-tab refund runs, the cart stock
     * is checked and createPaidYetRequest builds the charge. Nothing happens when the context is
     * missing or the settled amount is zero or less.
     */
    fun onPaidYetCreditPayment(payModel: MPPayModel, payReqObject: MPPaymentRequestObject) {

        val ctx = payModel.ctx ?: return

        // A screen value of zero means pay the rest: the whole check balance is used and pushed
        // back to the screen with updatePayScreenTenderedAmount.
        MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopViewAmount
        if (MPPaymentManager.enteredAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }

        // Overpaying is not allowed here: with 50.00 entered and a check balance of 30.00, the
        // amount becomes 30.00 and the screen is updated.
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPAddOrderManager.getCurrentCheckBalance()) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }

        // With a balance of zero the steps above leave 0.0, so nothing is charged and no message
        // is shown.
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0.0) {
            return
        }

        // When the callback reports a valid authorized tab card, the charge goes through that card
        // and the rest of this method is skipped; dict is not read.
        MPPaymentManager.promptToUseAuthorizedCardForBarTab() { isValidCardAuthorized, dict ->

            if (isValidCardAuthorized) {
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard(payModel)
            } else {

                // The bar-tab refund runs before the stock check. Its isFinished flag is not read,
                // so the charge flow carries on once the callback runs, whatever the flag holds.
                MPPaymentManager.doRefundForBarTab(ctx) { isFinished ->
                    MPPaymentManager.dictReStock = null
                    // want to check inventory validation

                    var isValidationOK: Boolean = true
                    // validateCartItems gives a triple: the ok flag, the data passed to
                    // setInventoryErrorMessageForItem when the check fails, and restock data. The
                    // restock data is kept in MPPaymentManager.dictReStock so that failure paths
                    // can put the quantities back.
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
                        // Elvis binds tighter than ==, so a null isInvoiced counts as 0 and the
                        // order is not treated as an invoice; only a value of 1 is.
                        isInvoice = it.isInvoiced?.toInt() ?: 0 == 1
                    }

                    // Invoiced orders, and setups that handle stock when items are added to the
                    // cart, ignore the stock result: the restock data is dropped and the payment
                    // goes ahead.
                    if (isInvoice || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                        MPPaymentManager.dictReStock = null
                        isValidationOK = true
                    }

                    // A failed check stops the payment. The stock error is shown on the items only
                    // when validateCartItems gave error data; otherwise the flow ends silently.
                    if (!isValidationOK) {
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
        // Builds the charge for the pay-screen flow. Amounts and surcharge are worked out first,
        // and the request object is filled. The tip and surcharge step is then started through
        // validateSurchargeAmount, with a callback kept in
        // MPPaymentManager.completionValidateSurch. When that callback confirms, the request goes
        // out either as a token sale, when newPayObject carries a token, or through the device
        // flow, and a successful answer becomes a transaction document.
        val ctx = payModel.ctx ?: return

        payReqObject.currentAction = payModel.currentAction
        payReqObject.tenderType = payModel.tenderType

        val totalAmount = MPPaymentManager.enteredAmount ?: 0.0
        var amountWithoutTax = totalAmount

        // When non-cash tenders are charged without tax, the surcharge is worked out on the
        // pre-tax amount. currentCheck must not be null at this point.
        if (MPCommonFunctions.isNonCashWithoutTax()) {
            amountWithoutTax = MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!,totalAmount)
        }

        var surChargeAmount = 0.0

        // Surcharge applies only to plain sales, and never to tender type 9; gift-card issue and
        // reload keep 0.0. For example, a SALE of 100.00 on another tender gets
        // getSurchargeAmount(100.00, gatewayID).
        if (payModel.currentAction == MPSaleScreenAction.SALE) {
            var totalAmountWithSurcharge = amountWithoutTax
            if (payModel.tenderType != 9) {
                surChargeAmount = MPCommonFunctions.getSurchargeAmount(totalAmountWithSurcharge, gatewayID = payReqObject.gateway?.gatewayID)
            }
        }

        payReqObject.applySurcharge = payModel.applySurcharge

        // A missing order or check gives an empty ID rather than stopping the flow.
        val orderId = MPAddOrderManager.currentOrder?.orderID ?: ""
        payReqObject.orderID = orderId

        val checkId = MPAddOrderManager.currentCheck?.checkID ?: ""
        payReqObject.checkID = checkId

        var cardDetail: CBCardDetail? = null
        // A stored card may arrive in customField under the key cardDetail as a HashMap; any other
        // value leaves cardDetail null.
        if (payModel.customField != null) {
            val cardObj = payModel.customField!!["cardDetail"] as? HashMap<String, Any>
            if (cardObj != null) {
                cardDetail = CBCardDetail().getObjectFromDictionary(cardObj)
            }
        }

        var pending = 0
        if (payModel.type == MPPaymentGateway.PAYROC && MPPaymentManager.creditCardEntryType == MPPaymentCreditEntryType.CREDIT_MANUAL) {
            pending = if (payModel.origTransID.isEmpty()) 1 else 0
        } else {
            pending = 0
        }

        var blockIDForOriginal: String? = null

        val originalTransDetail = CouchbaseDBHelper.getTransactionDetailForTransID(payModel.origTransID, MPLocationManager.locationID)
        originalTransDetail?.let {
            blockIDForOriginal = it.gatewayID
        }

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

        // This check must run before payType is set to credit card just below, because that line
        // overwrites the request's payType. After it, an EBT payment keeps its kind only through
        // entryType.
        if (payReqObject.payType == MPOrderPayType.EBT.rawValue || payModel.payType == MPOrderPayType.EBT) {
            payReqObject.entryType = MPPaymentCreditEntryType.EBT
        }

        payReqObject.payType = MPOrderPayType.CREDIT_CARD.rawValue
        // The tip base is the pre-tax amount, the same base used for the surcharge.
        payReqObject.totalAmountForTip = amountWithoutTax
        // The shared callback is cleared before a new one is set, and the callback clears it again
        // when it runs. The field therefore holds only this flow's callback, and only until that
        // callback first runs.
        MPPaymentManager.completionValidateSurch = null

        MPPaymentManager.completionValidateSurch = { newPayObject, isTip ->
            MPPaymentManager.completionValidateSurch = null
            if (isTip) {
                payModel.noTip = newPayObject.isNoTip
                payModel.tipAmount = newPayObject.preTipAmount ?: 0.0
                payModel.tipSurcharge = newPayObject.tipSurCharge ?: 0.0
                newPayObject.surChargeAmount = surChargeAmount
                // Total sent to the gateway. With 100.00 entered, a surcharge of 3.00, a tip of
                // 10.00 and a tip surcharge of 0.30, the total is 113.30. With reward pay on, both
                // surcharges are left out and the total is 110.00.
                if (MPCommonFunctions.isRewardPayEnabled()) {
                    newPayObject.amount = (totalAmount + payModel.tipAmount).roundTo2Decimal()
                } else {
                    newPayObject.amount = ((totalAmount + surChargeAmount + (newPayObject.preTipAmount ?: 0.0)) + (newPayObject.tipSurCharge ?: 0.0)).roundTo2Decimal()
                }
                // Nulls become 0.0, so createPaidYetTransactionDocument later copies numbers
                // rather than nulls from this request.
                newPayObject.preTipAmount = newPayObject.preTipAmount ?: 0.0
                newPayObject.tipSurCharge = newPayObject.tipSurCharge ?: 0.0

                QMessage.showLoader(message = localizedString(R.string.please_wait_while_paying))

                // Check it is quick charge true or not
                var isQuickCharge = MPAddOrderManager.addItemModel?.isQuickCharge ?: false
                if (isQuickCharge) {
                    MPAddOrderManager.orderNumberRefNumber
                }

                MPAddOrderManager.refreshAllCalculation()

                // transactionObj is used only by the gift-card branches below, which create the
                // payment document from it after the card is issued or reloaded; its parent is a
                // fresh empty object.
                val parentTransactionObj = MPTransactionObject()
                val transactionObj = MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()
                transactionObj.tenderedAmount = payReqObject.userTendered
                transactionObj.referenceNumber = newPayObject.refNumber
                transactionObj.parentObject = parentTransactionObj

                payModel.surcharge = surChargeAmount

                payModel.ctx = ctx

                newPayObject.locationID = MPLocationManager.locationID
                newPayObject.payType = MPOrderPayType.CREDIT_CARD.rawValue
                newPayObject.transType = payModel.currentAction.name.toLower()

                // A non-empty token sends the sale straight to the token endpoint. Otherwise the
                // device flow is used, which first asks the gateway whether this order's reference
                // was already charged.
                if (newPayObject.token.isNotEmpty()) {
                    QMessage.showLoader(message = localizedString(R.string.processing_transaction) + "...")

                    startPaidyetTokenSaleRequest(newPayObject) { resp, errorObj ->
                        run {
                            QMessage.hideLoader()
                            // A failure only hides the loader and shows the gateway message when
                            // there is one; the entered amount and restock data stay as they are.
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

                                    // Only SALE and the two gift-card actions produce a document;
                                    // for any other action the flow ends here and the gateway
                                    // answer is not used.
                                    when (payModel.currentAction) {
                                        MPSaleScreenAction.SALE -> {
                                            val respObj = HashMap<String, Any?>()
                                            respObj["apiResponse"] = resp
                                            respObj["requestModel"] = newPayObject
                                            createPaidYetTransactionDocument(respObj, newPayObject.originalTransID)
                                        }

                                        MPSaleScreenAction.SALE_GIFT_CARD_ISSUE -> {
                                            val currentAmount = transactionObj.currentAmount
                                            // The gift card is issued for the transaction's
                                            // currentAmount. The payment document is made only
                                            // when the issue result's status is not -1.
                                            MPGiftCardManager.issueGiftCard(ctx, MPAddItemModel().apply { amount = currentAmount }) { ask, _ ->

                                                if (ask.status != -1) {
                                                    val trnsObj = MPPaymentManager.createATransactionDocument(transactionObj)
                                                    MPPaymentManager.handleCallBackAfterPayment(ctx, trnsObj)
                                                }
                                            }
                                        }

                                        MPSaleScreenAction.SALE_GIFT_CARD_RELOAD -> {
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
                                    if (MPPaymentManager.dictReStock != null) {
                                    }
                                    // An answer with neither a response nor an error drops the
                                    // restock data without putting the quantities back, unlike the
                                    // error branch below.
                                    MPPaymentManager.dictReStock = null
                                }
                            } else {
                                // show message
                                MPPaymentManager.enteredAmount = 0.0
                                // On error the tendered amount is zeroed and refreshed, and the
                                // message appears in a dialog. Items held for this sale are then
                                // restocked before the data is dropped.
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

        // Nothing in the tip and surcharge callback runs until validateSurchargeAmount invokes it;
        // this method returns right after handing the callback over.
        MPPaymentManager.validateSurchargeAmount(payReqObject, MPPaymentManager.completionValidateSurch)
    }

    /**
     * Turns a successful gateway answer into a transaction document. resp must hold apiResponse
     * and requestModel. requestModel is an MPPaymentRequestObject for token and device sales, or
     * an MPTransactionObject for tab captures. The gateway ID and the pre-tip, surcharge and
     * no-tip values are taken from whichever kind it is.
     */
    private fun createPaidYetTransactionDocument(resp: HashMap<String, Any?>, originalTransID: String) {
        val apiResponse = resp["apiResponse"]
        var gatewayID: String? = (resp["requestModel"] as? MPPaymentRequestObject)?.gateway?.gatewayID
        (resp["requestModel"] as? MPTransactionObject)?.let { gatewayID = it.gtWayObject?.gatewayID }

        // createTransactionObject may give null; the run branch at the end handles that case by
        // restocking.
        val transaction = MPPaymentManager.createTransactionObject(originalTransID, gatewayID)
        transaction?.apply {
            (resp["requestModel"] as? MPPaymentRequestObject)?.let { payReq ->
                preTipAmount = payReq.preTipAmount
                preSurcharge = payReq.surChargeAmount
                preTipSurcharge = payReq.tipSurCharge
                isNoTip = payReq.isNoTip
            }
            (resp["requestModel"] as? MPTransactionObject)?.let { trans ->
                preTipAmount = trans.preTipAmount
                preSurcharge = trans.preSurcharge
                preTipSurcharge = trans.preTipSurcharge
                isNoTip = trans.isNoTip
            }
            paymentType = MPOrderPayType.CREDIT_CARD.rawValue
            gateway = MPPaymentGateway.PAIDYET
            tabAmount = 0.0
            // The raw answer is stored as responseObject; getTransactionDetailFromPaidYetResponse
            // reads that field as a map.
            responseObject = apiResponse
            currentAction = MPTransactionAction.PAYMENT
            originalTransDID = originalTransID
        }

        transaction?.let { trans ->
            val transactionDocument = MPPaymentManager.createATransactionDocument(trans)
            MPPaymentManager.paymentObject = transactionDocument.currentPayment

            // The top activity is preferred; the global context is used when no activity is on
            // top.
            val context = MPUtility.topActivity ?: MPGlobalCache.globalContext
            MPPaymentManager.handleCallBackAfterPayment(context, transactionDocument)

        } ?: run {
            MPPaymentManager.dictReStock?.let { dict ->
                MPAddOrderManager.markQuantityReStockWithItemID(dict)
            }
            MPPaymentManager.dictReStock = null
        }
        // The loader is hidden on both paths, after the document or the restock.
        QMessage.hideLoader()
    }

    /**
     * Manual card entry variant of the pay flow. Unlike onPaidYetCreditPayment, it needs a current
     * order and measures against payScreenTopBalanceAmount instead of the check balance. It goes
     * on only for CREDIT_MANUAL entry, and only when an online credit gateway of this kind is set
     * up. The charge itself is built by createPaidYetManualSaleRequest.
     */
    fun paidYetManualPaymentOptionClicked(ctx: Context, payReqObj: MPPaymentRequestObject) {
        if(MPAddOrderManager.currentOrder == null){
            QMessage.showToast(localizedString(R.string.amount_cannot_be_paid))
            return
        }
        // The same settling as the card flow: zero means the full balance, more than the balance
        // is capped, and zero or less stops here. With a balance of 25.00 and 0 entered, 25.00 is
        // used.
        MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopViewAmount
        if (MPPaymentManager.enteredAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopBalanceAmount
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPPaymentManager.payScreenTopBalanceAmount) {
            MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopBalanceAmount
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0.0) return
        MPPaymentManager.promptToUseAuthorizedCardForBarTab { success, msg ->
            if (success) {
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard()
            } else {
                MPPaymentManager.doRefundForBarTab(ctx) { isRefundDone ->
                    MPPaymentManager.dictReStock = null
                    // Here the third value replaces dictReStock even when it is null.
                    val (isCartOk, message, restocked) = MPCommonFunctions().validateCartItems()
                    MPPaymentManager.dictReStock = restocked
                    var cartOk = isCartOk
                    // isInvoiced is compared with 1 directly, so a missing order or a null value
                    // counts as not invoiced.
                    if (MPAddOrderManager.currentOrder?.isInvoiced == 1 || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                        MPPaymentManager.dictReStock = null
                        cartOk = true
                    }
                    if (cartOk) {
                        MPPaymentManager.barTabAdjustingAmount = 0.0
                        // Other entry types end here without a charge or a message.
                        if (MPPaymentManager.creditCardEntryType == MPPaymentCreditEntryType.CREDIT_MANUAL) {
                            // The online gateway lookup only gates this step; the request itself
                            // uses the gateway already on payReqObj.
                            MPPaymentGatewayManager.getCurrentOnlineGatewayByType(MPPaymentGatewayType.CREDIT, MPPaymentGateway.PAIDYET.rawValue)?.let {
                                createPaidYetManualSaleRequest(ctx, payReqObj)
                            } ?: run {
                                QMessage.showToast(localizedString(R.string.web_gateway_not_setup))
                            }
                        }
                    } else {
                        // The stock message is stored and the toast shown only when
                        // validateCartItems returned a message.
                        message?.let {
                            MPAddOrderManager.inventoryErrorMessageForItem = message
                            QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds and sends a manually keyed sale. After the tip and surcharge step, a transaction
     * request document is found or built to give the sale a reference. The card is then taken in a
     * web dialog, and its result is posted as a token sale. A resale that already carries a token
     * is posted at once without the dialog.
     */
    private fun createPaidYetManualSaleRequest(ctx: Context, payReqObj: MPPaymentRequestObject) {
        // With 50.00 entered and no tab adjustment, amount and originalAmount are both 50.00. Tax
        // is removed only from the local amt, which serves as the surcharge base.
        var amt = (MPPaymentManager.enteredAmount ?: 0.0) - MPPaymentManager.barTabAdjustingAmount
        payReqObj.apply {
            amount = amt
            originalAmount = amt
        }
        MPCommonFunctions.Companion.apply {
            if (isNonCashWithoutTax) {
                amt = getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!, amt)
            }
        }
        // A surcharge is added only for SALE and for tender types other than 9, and is computed on
        // amt, which may exclude tax.
        val surChargeAmount = if (payReqObj.currentAction == MPSaleScreenAction.SALE && payReqObj.tenderType != 9)
            MPCommonFunctions.Companion.getSurchargeAmount(amt, gatewayID = payReqObj.gateway?.gatewayID)
        else 0.0
        MPPaymentManager.completionValidateSurch = null // Clear any previous
        // Runs once the tip and surcharge step calls back; a false result sends nothing and leaves
        // the entered amount as it is.
        MPPaymentManager.completionValidateSurch = { newPayReq, result ->
            MPPaymentManager.completionValidateSurch = null
            if (result) {
                newPayReq.surChargeAmount = surChargeAmount
                newPayReq.preTipAmount = newPayReq.preTipAmount ?: 0.0
                newPayReq.tipSurCharge = newPayReq.tipSurCharge ?: 0.0
                // The sum takes the amount and the surcharge from payReqObj and the tip values
                // from newPayReq. With 50.00, a tip of 5.00, a tip surcharge of 0.15 and a
                // payReqObj surcharge of 1.50, the total is 56.65. This is the amount placed in
                // the dialog URL below.
                newPayReq.amount = payReqObj.amount + (newPayReq.preTipAmount ?: 0.0) + (newPayReq.tipSurCharge ?: 0.0) + (payReqObj.surChargeAmount ?: 0.0)
                var transRequest: CBTransactionRequest? = null
                val orderID = payReqObj.orderID
                val checkID = payReqObj.checkID
                val transType = payReqObj.transType

                // Looks for an existing request document for this order, check, gateway, pay type
                // and transaction type. Its transactionNumber becomes the reference carried as
                // refID.
                transRequest = CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(orderID, checkID, payReqObj.gateway?.gatewayID ?: "", 1, payReqObj.payType, transType)
                transRequest?.progressStatus
                payReqObj.refID = transRequest?.transactionNumber ?: ""
                // When none is found, a new request document is built in memory, but only when
                // transaction type, location, gateway name and pay type are all present. It gets a
                // random 10-character transaction number and progressStatus and status of 1.
                if (transRequest == null) {
                    if (transType.isNotEmpty() && payReqObj.locationID.isNotEmpty() && !payReqObj.gateway?.name.isNullOrEmpty() && payReqObj.payType.isNotEmpty()) {
                        transRequest = CBTransactionRequest()
                            .getObjectFromDictonary(hashMapOf())
                        transRequest?.apply {
                            docType = CBModelObjects.CB_DocType_TransactionRequest
                            locationID = payReqObj.locationID
                            dateCreated = MPUtility.currentMilliSecond
                            createdBy = MPEmployeeManager.getCurrentEmployeeID()
                            requestID = MPUtility.uniqueUuid
                            gateWay = payReqObj.gateway?.name ?: ""
                            payType = payReqObj.payType
                            transactionType = payReqObj.transType
                            this.orderID = payReqObj.orderID
                            this.checkID = payReqObj.checkID
                            appType = MPUtility.androidAppType
                            amount = payReqObj.amount
                            gatewayID = payReqObj.gateway?.gatewayID
                            terminalID = MPTerminalManager.terminalID
                            progressStatus = 1
                            transactionNumber = MPUtility.getRandomString(10)
                            status = 1
                            deviceID = MPDeviceSettingManager.getInstalltionID()
                        }
                    }
                }
                // Read again after a possible new document; empty when no document was found or
                // built.
                payReqObj.refID = transRequest?.transactionNumber ?: ""

                // Prepare connURL; a resale with a token is submitted directly instead
                var connURL = ""
                // The label lets a token resale leave the block early. connURL then stays empty,
                // so after the resale call the else branch at the end also zeroes the entered
                // amount.
                run buildURL@{
                    if (payReqObj.gateway?.appType == MPDocumentAppType.ONLINE.rawValue || payReqObj.gateway?.appType == MPDocumentAppType.CHARGE_WEB.rawValue) {
                        // The map passed on holds only the key payload.
                        // callPaidYetManualSaleRequest therefore finds no top-level token,
                        // cc_last4 or type, and keeps the token already on payReqObj.
                        if (!payReqObj.token.isNullOrEmpty() && payReqObj.isFromResale) {
                            val jsonData = HashMap<String, Any>().apply {
                                put("mobile-jwt", hashMapOf("jwt" to payReqObj.token))
                            }
                            callPaidYetManualSaleRequest(payReqObj, transRequest, hashMapOf("payload" to jsonData))
                            return@buildURL
                        }
                    }
                    // The dialog URL is built only when the gateway has both a comm channel and a
                    // location ID. The query string is Base64-encoded and then URL-encoded, and
                    // goes as the param value after the services URL plus webviewpaidyet. It
                    // carries comm channel, location, osType, the rounded total and the connection
                    // bucket. Base64.DEFAULT wraps long output with line breaks, which are removed
                    // before URL-encoding.
                    if (!payReqObj.gateway?.commChannel.isNullOrEmpty() && !payReqObj.gateway?.locationID.isNullOrEmpty()) {
                        val params = "commChannel=${payReqObj.gateway?.commChannel}&" +
                                "locationID=${payReqObj.gateway?.locationID}&" +
                                "osType=Android&amount=${newPayReq.amount.roundTo2Decimal()}&connID=${MPCommonFunctions.bucketNameForAPIConnection}"
                        val stringEncodedB = Base64.encodeToString(params.toByteArray(), Base64.DEFAULT)
                        val cleanStr = stringEncodedB.replace("\n", "")
                        connURL = "${MPCommonFunctions.appendBaseURLSlashIfNotExist(CBConstants.servicesURL)}webviewpaidyet?param=${URLEncoder.encode(cleanStr, "UTF-8")}"
                    }
                }

                if (connURL.isNotEmpty()) {
                    // Set while the payment dialog is open; both dialog callbacks clear it.
                    MPPaxHelperManager.inTransactionMode = true
                    // The first callback gets the dialog's result message. Its obj is copied into
                    // a HashMap on the main thread and posted as a token sale; a null message or
                    // obj sends nothing. inTransactionMode is cleared at once, before the posted
                    // block runs.
                    MPDialogManager.showPaidYetPaymentDialog(connURL, payReqObj, {
                        Handler(Looper.getMainLooper()).post {
                            @Suppress("UNCHECKED_CAST")
                            val jsonDic = it?.obj?.let { obj -> HashMap(obj as Map<String, Any>) }
                            if (jsonDic != null) {
                                callPaidYetManualSaleRequest(payReqObj, transRequest, jsonDic)
                            }
                        }
                        MPPaxHelperManager.inTransactionMode = false
                    }, {
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPPaxHelperManager.inTransactionMode = false
                    })
                } else {
                    // With no URL, either because the gateway lacks a comm channel or location or
                    // because of the token resale path above, the entered amount is zeroed and
                    // refreshed.
                    MPPaymentManager.enteredAmount = 0.0
                    MPPaymentManager.refreshPayScreenTenderedAmount()
                }
            }
        }
        // As in createPaidYetRequest, the code above runs only when the stored callback is
        // invoked.
        MPPaymentManager.validateSurchargeAmount(payReqObj, MPPaymentManager.completionValidateSurch)
    }

  /**
   * Posts a token sale for the manual flow and, on success, records it as a transaction document
   * with no original transaction. response is the dialog's map or the resale payload. mPayReqObj
   * refers to the same object as payReqObj, so the card fields set here also change the caller's
   * request.
   */
  private fun callPaidYetManualSaleRequest(payReqObj: MPPaymentRequestObject, transRequest: CBTransactionRequest?, response:HashMap<String, Any>) {
      var mPayReqObj = payReqObj
    // Card data is copied only when all three fields are Strings; otherwise the request keeps its
    // existing token, last4 and card type, and isTokenRequest is left unchanged.
    if (response["token"] is String && response["cc_last4"] is String && response["type"] is String)
    {
      mPayReqObj.token = response["token"]as String
      mPayReqObj.last4 = response["cc_last4"]as String
      // Longer values are cut to their last four characters, for example 123456 becomes 3456.
      if (mPayReqObj.last4.length > 4)
      {
        mPayReqObj.last4 = mPayReqObj.last4.takeLast(4)
      }
      mPayReqObj.cardType = response["type"]as String
      mPayReqObj.isTokenRequest = true
    }
    QMessage.showLoader("${localizedString(R.string.processing_transaction)}...")
    startPaidyetTokenSaleRequest(mPayReqObj){   responseObject, error ->
      QMessage.hideLoader()

      //GO Forward...
      if (error == null && responseObject != null)
      {
        val objDict = HashMap<String, Any?>()
        objDict["apiResponse"] = responseObject
        objDict["requestModel"] = mPayReqObj

        createPaidYetTransactionDocument(objDict, "")
      }
      else{
        // Only an error that carries a display message is shown; any other failure ends without a
        // message.
        val errorMsg = error?.displayMessage
        if (errorMsg != null) {
          QMessage.showToast(errorMsg)
        }
      }

    }
  }

  /**
   * Gets a token, then posts the token sale built by createPaidYetTokenSaleRequest on threadPool.
   * The token handed to this callback is not used here; the sale request reads the bearer token
   * from Prefs itself. completion receives (null, error) when the token step fails; otherwise it
   * is passed to paidyetTokenSaleRequestBlock.
   */
  private fun startPaidyetTokenSaleRequest(payReqObject: MPPaymentRequestObject, completion: (response: Any?, err: MPError?) -> Unit){
    getPaidYetAccessToken(payReqObject.gateway){   response, error ->
      if (error == null)
      {
        val request = createPaidYetTokenSaleRequest(payReqObject)
        val log = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request)
        val apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl, request.timeoutInterval, request.timeoutInterval)
        MPApiHelper.setApiService(apiService)

        CoroutineScope(threadPool).launch {
          paidyetTokenSaleRequestBlock(request, log, completion)
        }
        // Returning from the lambda keeps the error call below from running after a successful
        // launch.
        return@getPaidYetAccessToken
      }
      completion(null, error)
    }
  }

  /**
   * Gives the text to show for a failed request. An HttpException is turned into a map by
   * MPUtility.getHashMapFromError, and messages.error[0].message is returned when it is a
   * non-empty string. A non-empty error list whose first entry has no usable message gives No
   * Response Code. Other exceptions, or bodies without that shape, give the exception's message,
   * or an empty string when it has none.
   */
  internal fun parseExceptionMessage(result: Exception): String {

    var response : Map<String, Any?>? = null

    if (result is HttpException){
      response = MPUtility.getHashMapFromError(result)
    }
      if(response != null) {
        if (response["messages"] is Map<*,*>) {

          val err = (response["messages"] as Map<*, *>)["error"]

          if (err is ArrayList<*> && err.isNotEmpty()) {
            val msgError = (err as ArrayList<Map<String, Any?>>).firstOrNull()

            if(msgError != null){
              val msg = msgError["message"] as? String
              if(!msg.isNullOrEmpty()){
                MPError(msg)
                return msg
              }

            }
            return "No Response Code"
          }
        }
      }

      return  result.message ?: ""
}

  /**
   * Builds the token sale request. The base is gateWayURL, or apiURL for online and charge-web
   * gateways that have one, followed by v3/ with path transaction. The body carries the card
   * token, last four and type under credit_card, plus the amount, source api and send_receipt
   * false. With no gateway, an empty request is returned.
   */
  private fun createPaidYetTokenSaleRequest(payReq: MPPaymentRequestObject): MPServiceRequest {
    val serviceRequest = MPServiceRequest()
    val gateway = payReq.gateway
    gateway?.let {
      var baseURL = it.gateWayURL ?: ""
      val isWebApp = it.appType == MPDocumentAppType.ONLINE.rawValue || it.appType == MPDocumentAppType.CHARGE_WEB.rawValue
      // isWebApp alone decides whether the web token is tried below, even when apiURL is empty and
      // the base URL stays gateWayURL.
      val isOnlineTransaction = isWebApp && it.apiURL.isNotEmpty()

      if (isOnlineTransaction){
        baseURL = it.apiURL ?: ""
      }

      serviceRequest?.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURL) + "v3/"
      serviceRequest?.pathUrl = "transaction"
      val prefs = Prefs.getInstance(MPGlobalCache.getGlobalContext())
      val paidyetWebToken = prefs.getSomeHashMapValue("token_paidyet_web")
      val paidyetToken = prefs.getSomeHashMapValue("token_paidyet")

      // The amount goes into the body exactly as set on the request, with no rounding here.
      val amount = payReq.amount

      val headers = HashMap<String, Any>()
      // Web apps use the web token when it holds a value, otherwise the device token
      when {
        isWebApp && paidyetWebToken != null && !(paidyetWebToken["token"] as? String).isNullOrEmpty() ->
            headers["Authorization"] = "Bearer ${paidyetWebToken["token"]}"
        paidyetToken != null && !(paidyetToken["token"] as? String).isNullOrEmpty() ->
            headers["Authorization"] = "Bearer ${paidyetToken["token"]}"
      }
      headers["Accept"] = "application/json"

      serviceRequest.requestHeaders =  headers

      val params = HashMap<String, Any>()

      val cardInfo = HashMap<String, Any?>()
      cardInfo["token"] = payReq.token
      cardInfo["last4"] = payReq.last4
      cardInfo["type"] = payReq.cardType

      params["credit_card"] = cardInfo
      params["amount"] = amount
      params["source"] = "api"
      params["send_receipt"] = false

      serviceRequest.requestParams = params

    }
    return serviceRequest
  }

  private fun createPaidYetManualPaymentRequest(payReq: MPPaymentRequestObject, params: HashMap<String, Any?>): MPServiceRequest {
    val serviceRequest = MPServiceRequest()

    val requestParams = HashMap<String, Any>()
    val gateway = payReq.gateway
    gateway?.let {
      val apiKey = it.apiPublicKey
      var basePath = it.gateWayURL
      serviceRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(basePath) + "rest/v2/mobile/" + "transactions" + "/sale"
      val amount = payReq.amount

      var surCharge = 0.0
      var tip = 0.0

      var surHeaderCharge = 0.0

      if (MPCommonFunctions.getEnableCreditSurcharge() == 1 && it.surCharge != null)
      {
          surCharge = payReq.surChargeAmount ?: 0.0
          tip = payReq.tipSurCharge ?: 0.0
          surHeaderCharge = surCharge + tip
          if (surCharge > 0)
          {
            requestParams["service-fee"] = getAmountDoubleDigitDecimal(surHeaderCharge.roundTo2Decimal())
          }
      }
      else if (MPCommonFunctions.getEnableSurchargeOnProcessor() == 1 && it.rewardObject?.status == 1)
      {
          if (it.rewardObject?.valueType?.toUpper() == "AMT")
          {
            surCharge = (it.rewardObject?.value ?: 0.0).roundTo2Decimal()
          }
          else if (it.rewardObject?.valueType?.toUpper() == "PCT")
          {
            surCharge = ((it.rewardObject?.value ?: 0.0) * amount / 100).roundTo2Decimal()
            tip = ((payReq.preTipAmount ?: 0.0) * (it.rewardObject?.value ?: 0.0) / 100).roundTo2Decimal()
          }
          payReq.tipSurCharge = tip
          surHeaderCharge = surCharge + tip
          if (surHeaderCharge > 0)
          {
            requestParams["service-fee"] = getAmountDoubleDigitDecimal(surHeaderCharge.roundTo2Decimal())
          }
      }
      val tipAmnt = payReq.preTipAmount
      if (!tipAmnt.isNilOrZero()){
        requestParams["tip-amount"] = getAmountDoubleDigitDecimal((tipAmnt ?: 0.0).roundTo2Decimal())
      }
      requestParams["amount"] = getAmountDoubleDigitDecimal(amount.roundTo2Decimal())
      requestParams["type"] = "sale"

      serviceRequest.requestParams = requestParams
      val headers = HashMap<String, Any>()
      headers["Api-key"] = apiKey
      headers["Accept"] = "application/json"

      serviceRequest.requestHeaders =  hashMapOf<String, Any>("Api-key" to apiKey as Any)

      (params["jwt"] as? String)?.let { jwt ->
        val mJwt = jwt
        headers["Mobilejwt"] = mJwt
      }

      serviceRequest.requestHeaders =  headers
    }
    return serviceRequest
  }

  /**
   * Looks up an earlier transaction under the reference of the stored pay request document for
   * this order and check. When no such document with status 1 exists, completion also receives an
   * unknown-error MPError. The document's referenceNumber is copied to payReqObject.refID before
   * the lookup request is built.
   */
  private fun startLocalReportForpayment(payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit){
    // If any required field is empty, completion gets an error so the caller goes on to the
    // online request.
    if (payReqObject.orderID.length <= 0 || payReqObject.checkID.length <= 0 || payReqObject.transType.length <= 0 || payReqObject.locationID.length <= 0 || payReqObject.gateway?.name.isNullOrEmpty() || payReqObject.payType.length <= 0)
    {
      completion(null, MPError(localizedString(R.string.unknown_error)))
      return
    }
    val gName = payReqObject.gateway?.name ?: ""
    val transRequest = CouchbaseDBHelper.getTransactionRequest(payReqObject.orderID, payReqObject.checkID, "pay", gName, 1, payReqObject.payType, payReqObject.locationID)
    transRequest?.let {
      payReqObject.refID  = it?.referenceNumber ?: ""
      val request = createPaidYetLocalReport(payReqObject)
      val log = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request)
      val apiService = RetrofitUtil.createUnformattedApiService(request.serviceURl, request.timeoutInterval, request.timeoutInterval)
      MPApiHelper.setApiService(apiService)
      CoroutineScope(threadPool).launch {
        paidyetLocalReportForpaymentBlock(request, transRequest, completion)
      }
      return
    }
    completion(null , MPError(localizedString(R.string.unknown_error)))
  }

  /**
   * Token first, then startPaymentRequestResult carries on with the lookup and the charge.
   */
  private fun startPaymentRequest(payReqObject: MPPaymentRequestObject, completion: (response: Any?, error:MPError?) -> Unit) {
    getPaidYetAccessToken(payReqObject.gateway) { response: Any?, error: MPError? ->
      startPaymentRequestResult(payReqObject, completion, response, error)
    }

  }

    /**
     * Device charge after the token step. startLocalReportForpayment is asked first: a HashMap
     * answer means the charge already exists and is returned as the response, and error code 6 is
     * passed on as is. Any other result leads to a new charge. The earlier request document, if
     * any, gets a note and progressStatus 3. A new document with a random 6-character reference is
     * created, and the sale or auth is launched with that document wrapped in a Ref.
     */
    private fun startPaymentRequestResult(paymentRequest: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit,
                                            data: Any?, error: MPError?) {
        if (error == null) {
            startLocalReportForpayment(paymentRequest) { _data, _error ->
                //checking if order need to be charged
                if (_error == null && _data != null && _data is HashMap<*, *>) {
                    completion.invoke(_data, null)
                } else if (_error?.errorCode == "6") {
                    completion.invoke(null, _error)
                } else {
                    //not found in local report... send request to online payment system
                    val pRequest: CBTransactionRequest? = CouchbaseDBHelper.getTransactionRequest(
                        paymentRequest.orderID,
                        paymentRequest.checkID,
                        "pay",
                        paymentRequest.gateway?.name ?: "",
                        1,
                        paymentRequest.payType,
                        paymentRequest.locationID)
                    if (paymentRequest.gateway?.name != null && pRequest != null) {
                        if (paymentRequest.gateway != null) {
                            if (pRequest.respList == null) {
                                pRequest.respList = ArrayList()
                            }
                            pRequest.respList?.add("not foundd")
                            pRequest.progressStatus = 3
                            CouchbaseDBHelper.saveTransactionRequestDocument(pRequest)
                        }
                    }
                    var reqDoc: CBTransactionRequest? = null
                    // && binds tighter than ||, so a tab-initialising request builds the document
                    // even when fields are missing, for example with an empty checkID.
                    if (paymentRequest.orderID.isNotEmpty() && paymentRequest.checkID.isNotEmpty() &&
                            paymentRequest.locationID?.isNotEmpty() == true && paymentRequest.gateway?.name?.isNotEmpty() == true &&
                            paymentRequest.payType.isNotEmpty() && paymentRequest.transType.isNotEmpty() || paymentRequest.isTabInitializeRequest) {
                        val randomRefID = MPUtility.getRandomString(6)
                        //create transaction request document for PaidYet while creating paidyet charge request.. we send request to couch or else.
                        reqDoc = CBTransactionRequest().getObjectFromDictonary(HashMap()) ?: CBTransactionRequest()
                        reqDoc.locationID = paymentRequest.locationID
                        reqDoc.gateWay = paymentRequest.gateway?.name ?: ""
                        reqDoc.payType = paymentRequest.payType
                        reqDoc.transactionType = "pay"
                        reqDoc.orderID = paymentRequest.orderID
                        reqDoc.checkID = paymentRequest.checkID
                        reqDoc.referenceNumber = randomRefID
                        reqDoc.appType = MPUtility.androidAppType
                        reqDoc.amount = paymentRequest.amount
                        reqDoc.gatewayID = paymentRequest.gateway?.gatewayID
                        reqDoc.terminalID = MPTerminalManager.getTerminalObject()?.terminalID
                        reqDoc.deviceID = MPDeviceSettingManager.getInstalltionID()
                        // The random reference goes both into the document and into refID, which
                        // createPaidYetPaymentRequest sends as the invoice.
                        paymentRequest.refID = randomRefID
                        reqDoc.balanceAmount = paymentRequest.currentBalAmount
                    }
                    // transType is set after the field check above, so that check sees the
                    // incoming value. createPaidYetPaymentRequest reads the new value: auth with a
                    // lodging duration of 1 for tab initialisation, and sale otherwise.
                    if (paymentRequest.isTabInitializeRequest) {
                        paymentRequest.transType = "auth"
                    } else {
                        paymentRequest.transType = "sale"
                    }
                    if (reqDoc != null) {
                        MPPaymentManager.createTransactionRequestDocument(reqDoc)
                    }
                    val servicerequest: MPServiceRequest = createPaidYetPaymentRequest(paymentRequest)
                    val loginrequestParms: HashMap<String, Any> = MPDeviceLogManager.createTransactionRequestLoging(paymentRequest, servicerequest)
                    MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(servicerequest.serviceURl, servicerequest.timeoutInterval, servicerequest.timeoutInterval))
                    CoroutineScope(threadPool).launch {
                        runPaymentRequest(servicerequest, loginrequestParms, paymentRequest, Ref.ObjectRef<CBTransactionRequest?>().apply { element = reqDoc }, completion)
                    }
                }
            }
        } else {
            // A token failure ends the flow here, reports the error and hides the loader.
            completion.invoke(null, error)
            QMessage.hideLoader()
        }
    }

    /**
     * Builds the device charge. The base is gateWayURL, or apiURL for online and charge-web
     * gateways that have one, followed by v3/device/ and the serial number, with path transaction.
     * The body has type sale, or auth with lodging, the invoice from refID and the rounded amount.
     * custom_fields lists oID, cID and oRefNum as key/value maps, in that order.
     */
    private fun createPaidYetPaymentRequest(payReq: MPPaymentRequestObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val paRequest: HashMap<String, Any?> = HashMap()
        if (payReq.gateway != null) {
            var apiUrl = payReq.gateway?.gateWayURL ?: ""
            if ((payReq.gateway?.appType == MPDocumentAppType.ONLINE.rawValue || payReq.gateway?.appType == MPDocumentAppType.CHARGE_WEB.rawValue)) {
                if (payReq.gateway?.apiURL?.isNotEmpty() == true) {
                    apiUrl = payReq.gateway?.apiURL ?: ""
                }
            }
            apiUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiUrl)
            val completeURL = apiUrl + "v3/device/" + (payReq.gateway?.serialNumber
                    ?: "") + "/"
            serviceRequest.serviceURl = completeURL
            serviceRequest.pathUrl = "transaction"
            // A positive gateway timeout in seconds replaces TIMEOUT. toInt drops the fraction, so
            // 2.5 gives 2000 ms.
            if ((payReq.gateway?.requestTimeOut ?: 0) > 0) {
                TIMEOUT = ((payReq.gateway?.requestTimeOut ?: 0.0).toInt()) * 1000
            }
            val context = MPGlobalCache.globalContext
            val prefix = Prefs.getInstance(context)
            val tokenWebObj = prefix.getSomeHashMapValue("token_paidyet_web")
            val tokenObj = prefix.getSomeHashMapValue("token_paidyet")
            val header = HashMap<String, String>()
            // Online and charge-web gateways send the web token when a non-empty one is stored;
            // otherwise the device token is sent. When neither is stored, there is no
            // Authorization header.
            if ((payReq.gateway?.appType == MPDocumentAppType.ONLINE.rawValue ||
                            payReq.gateway?.appType == MPDocumentAppType.CHARGE_WEB.rawValue) &&
                    tokenWebObj != null && !(tokenWebObj.get("token") as? String).isNullOrEmpty()) {
                header["Authorization"] = "Bearer " + tokenWebObj.get("token")
            } else if (tokenObj != null && !(tokenObj.get("token") as? String).isNullOrEmpty()) {
                header["Authorization"] = "Bearer " + tokenObj.get("token")
            }
            header["Accept"] = "application/json"
            serviceRequest.requestHeaders = header as HashMap<String, Any>
            val amount = payReq.amount
            if (payReq.transType == "sale") {
                paRequest["type"] = "sale"
            } else {
                paRequest["type"] = "auth"
                paRequest["lodging"] = hashMapOf("duration" to 1)
            }
            val oRefNumDic = hashMapOf("key" to "oRefNum", "value" to payReq.refNumber)
            val oIDDic = hashMapOf("key" to "oID", "value" to payReq.orderID)
            val invoiceDic = hashMapOf("key" to "cID", "value" to payReq.checkID)
            val customfieldArr: ArrayList<Any?> = ArrayList()
            customfieldArr.add(oIDDic)
            customfieldArr.add(invoiceDic)
            customfieldArr.add(oRefNumDic)
            paRequest["invoice"] = payReq.refID
            paRequest["amount"] = amount.roundTo2Decimal()
            paRequest["custom_fields"] = customfieldArr
            serviceRequest.requestParams = paRequest as HashMap<String, Any>

        }
        return serviceRequest
    }

    /**
     * Builds the lookup of an earlier transaction: the base URL plus v3/device/, the serial number
     * and transaction/, with refID as the path. For serial S1 and reference AB12CD, that is
     * <base>/v3/device/S1/transaction/ with path AB12CD. No body params are set, and the
     * Authorization header follows the same web-or-device token rule as the charge.
     */
    private fun createPaidYetLocalReport(payReq: MPPaymentRequestObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        if (payReq.gateway != null) {
            var apiUrl = payReq.gateway?.gateWayURL ?: ""
            if (payReq.gateway?.appType == MPDocumentAppType.ONLINE.rawValue ||
                    payReq.gateway?.appType == MPDocumentAppType.CHARGE_WEB.rawValue) {
                if (payReq.gateway?.apiURL?.isNotEmpty() == true) {
                    apiUrl = payReq.gateway?.apiURL ?: ""
                }
            }
            apiUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiUrl)
            val completeURL = apiUrl + "v3/device/" + (payReq.gateway?.serialNumber
                    ?: "") + "/transaction/"
            serviceRequest.serviceURl = completeURL
            serviceRequest.pathUrl = payReq.refID
            val context = MPGlobalCache.globalContext
            val prefix = Prefs.getInstance(context)
            val tokenWebObj = prefix.getSomeHashMapValue("token_paidyet_web")
            val tokenObj = prefix.getSomeHashMapValue("token_paidyet")
            val header = HashMap<String, String>()
            if ((payReq.gateway?.appType == MPDocumentAppType.ONLINE.rawValue ||
                            payReq.gateway?.appType == MPDocumentAppType.CHARGE_WEB.rawValue) &&
                    tokenWebObj != null && !(tokenWebObj.get("token") as? String).isNullOrEmpty()) {
                header["Authorization"] = "Bearer " + tokenWebObj.get("token")
            } else if (tokenObj != null && !(tokenObj.get("token") as? String).isNullOrEmpty()) {
                header["Authorization"] = "Bearer " + tokenObj.get("token")
            }
            header["Accept"] = "application/json"
            serviceRequest.requestHeaders = header as HashMap<String, Any>
        }
        return serviceRequest
    }

    //region  PaidYet Token Request
    private fun getPaidYetAccessToken(paymentGatweway: CBPaymentGateway?, completion: (Any?, MPError?) -> Unit) {
        //first we check in local storage... if token exist in local we use this... if token does not exist in localstorage... we send request to get online token.
        val context = MPGlobalCache.globalContext
        // A cached token is reused only when it has not expired and was issued for the same
        // non-empty merchant ID as the gateway. exp is in seconds and is multiplied by 1000 before
        // the comparison with currentMilliSecond, so an exp of 2000 means 2,000,000 ms. The web
        // token is checked only for ONLINE gateways; the device token is checked for every other
        // non-null gateway, charge-web included.
        val prefix = Prefs.getInstance(context)
        val tokenWebObj = prefix.getSomeHashMapValue("token_paidyet_web")
        val tokenObj = prefix.getSomeHashMapValue("token_paidyet")
        if (paymentGatweway?.appType == MPDocumentAppType.ONLINE.rawValue && tokenWebObj != null && tokenWebObj.get("exp").fromAnyToDouble() != null) {
            //we check if token is expire or token for same merchant
            val tokenExp = (tokenWebObj.get("exp").fromAnyToDouble() ?: 0.0).toLong() * 1000
            if (tokenExp > MPUtility.currentMilliSecond && paymentGatweway.merchantID?.isNotEmpty() == true && paymentGatweway.merchantID == tokenWebObj["merchantID"] as? String) {
                completion.invoke(tokenWebObj, null)
                return
            }
        }
        // A missing exp counts as 0 here and fails the expiry test against a positive
        // currentMilliSecond, which leads to a fresh token request.
        if (paymentGatweway != null && paymentGatweway.appType != MPDocumentAppType.ONLINE.rawValue && tokenObj != null) {
            //we check if token is expire or token for same merchant
            val tokenExp = (tokenObj.get("exp").fromAnyToDouble() ?: 0.0).toLong() * 1000
            if (tokenExp > MPUtility.currentMilliSecond && paymentGatweway.merchantID?.isNotEmpty() == true && paymentGatweway.merchantID == tokenObj["merchantID"] as? String) {
                completion.invoke(tokenObj, null)
                return
            }
        }
        // token not exist.... send request to online server
        val reqToken = createPaidYetTokenRequest(paymentGatweway)
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(reqToken.serviceURl,
                reqToken.timeoutInterval, reqToken.timeoutInterval))
        CoroutineScope(threadPool).launch {
            fetchPaidYetAccessToken(reqToken, paymentGatweway, completion)
        }
    }

    /**
     * Builds the login request: the base URL plus v3/, with path login. The body key is
     * apiSecretKey; for online and charge-web gateways, apiURL replaces the base and apiKey
     * replaces the key when those are set. merchant_id is empty when the gateway has none, and a
     * null gateway gives an empty request.
     */
    private fun createPaidYetTokenRequest(gtWay: CBPaymentGateway?): MPServiceRequest {
        val request = MPServiceRequest()
        if (gtWay != null) {
            var apiUrl = gtWay.gateWayURL
            val loignUrl = "login"
            val paRequest: HashMap<String, Any?> = HashMap()
            //key
            paRequest["key"] = gtWay.apiSecretKey
            if (gtWay.appType == MPDocumentAppType.ONLINE.rawValue || gtWay.appType == MPDocumentAppType.CHARGE_WEB.rawValue) {
                if (gtWay.apiURL?.isNotEmpty() == true) {
                    apiUrl = gtWay.apiURL
                }
                if (gtWay.apiKey?.isNotEmpty() == true) {
                    paRequest["key"] = gtWay.apiKey!!
                }
            }
            apiUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiUrl)
            apiUrl += "v3/"
            request.pathUrl = loignUrl
            request.serviceURl = apiUrl
            paRequest["merchant_id"] = gtWay.merchantID ?: ""
            request.requestParams = paRequest as HashMap<String, Any>
            val header = HashMap<String, String>()
            header["Accept"] = "application/json"
            request.requestHeaders = header as HashMap<String, Any>
            return request
        }
        return request
    }

    //endregion
    /*:
 ## paidyet Fetch Request
 */

    internal fun startPaidYetFetchRequest(requestParms: HashMap<String, Any?>, completion: (Any?, MPError?) -> Unit) {
        // Fetches one transaction by reference. requestParms must carry paymentGateway as a
        // CBPaymentGateway and refID as a String; otherwise completion gets "Gateway is required."
        // with error code 3. After the token step, the whole map is passed on to
        // fetchPaidYetTransaction.
        val paymentgateway: CBPaymentGateway? = requestParms.get("paymentGateway") as? CBPaymentGateway
        val refID = requestParms.get("refID") as? String
        if(paymentgateway != null && refID != null) {
            getPaidYetAccessToken(paymentGatweway = paymentgateway, completion={ data, error ->
                startPaidYetFetchRequestCallback(paymentgateway, refID, completion,
                        requestParms, data, error)
            })
        } else {
            var mError = MPError("Gateway is required.")
            mError.errorCode = "3"
            completion.invoke(null, mError)
        }
    }

    /**
     * Token step result: on success the fetch request is built, logged and launched on threadPool;
     * a token error goes straight to completion.
     */
    private fun startPaidYetFetchRequestCallback(paymentgateway: CBPaymentGateway, refID: String, completion: (Any?, MPError?) -> Unit,
                                                 requestParms: HashMap<String, Any?>, data: Any?, error: MPError?) {
        if (error == null) {
            val servicerequest: MPServiceRequest = createPaidYetFetchTransaction(paymentgateway, refID)
            val loginrequestParms: HashMap<String, Any> = MPDeviceLogManager.createTransactionRequestLoging(paymentgateway, servicerequest)
            MPApiHelper.setApiService(RetrofitUtil.createUnformattedApiService(servicerequest.serviceURl,
                    servicerequest.timeoutInterval, servicerequest.timeoutInterval))
            CoroutineScope(threadPool).launch {
                fetchPaidYetTransaction(servicerequest, loginrequestParms, requestParms as HashMap<String, Any>, completion)
            }
        } else {
            completion.invoke(null, error)
        }
    }

    /**
     * Builds the single-transaction fetch. The base is gateWayURL, or apiURL for online and
     * charge-web gateways that have one, followed by v3/device/, the serial number and
     * transaction/, with the reference as the path. A null gateway gives an empty request.
     */
    private fun createPaidYetFetchTransaction(paymentGate: CBPaymentGateway?, refID: String): MPServiceRequest {
        val request = MPServiceRequest()

        if (null == paymentGate) {
            return request
        }

        var apiURL: String = paymentGate.gateWayURL ?: ""

        if ((paymentGate.appType == MPDocumentAppType.ONLINE.rawValue || paymentGate.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && !paymentGate.apiURL.isNullOrEmpty()) {
            apiURL = paymentGate.apiURL ?: ""
        }

        apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)

        request.serviceURl = apiURL + "v3/device/" + (paymentGate.serialNumber ?: "") + "/transaction/"
        request.pathUrl = refID

        val pref = Prefs.getInstance(MPGlobalCache.getGlobalContext() as Context)
        val tokenWebResp = pref?.getSomeHashMapValue("token_paidyet_web")
        val tokenResp = pref?.getSomeHashMapValue("token_paidyet")

        val requestHeaderParams = HashMap<String, String>()

        // The web token is used for online gateways; otherwise, or when it is empty, the device token is used
        val webToken = tokenWebResp?.get("token") as? String
        val token = tokenResp?.get("token") as? String
        if ((paymentGate.appType == MPDocumentAppType.ONLINE.rawValue || paymentGate.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && !webToken.isNullOrEmpty()) {
            requestHeaderParams["Authorization"] = "Bearer " + webToken
        } else if (!token.isNullOrEmpty()) {
            requestHeaderParams["Authorization"] = "Bearer " + token
        }

        requestHeaderParams["Accept"] = "application/json"
        request.requestHeaders = requestHeaderParams as HashMap<String, Any>

        return request
    }

    // create PaidYet already authorized request
    fun createPaidYetAlreadyAuthorizedRequest(model: MPTransactionObject, payModel: MPPayModel?) {

        // Charges more on an already authorized tab card. The request amount starts as the parent
        // transaction's paid amount. The surcharge base is the model's currentAmount taken as a
        // positive value, less tax when non-cash is charged without tax. Once the tip and
        // surcharge step confirms, the parent's paid amount is raised and the model gets the
        // pre-values. doCodeToCreateCaptureTransaction then sends the incremental request, and its
        // answer becomes a document tied to the model's original transaction.
        var surCharge = 0.0
        val paymentRequest = MPPaymentRequestObject()
        paymentRequest.modelObject = model
        paymentRequest.amount = model.parentObject?.transaction?.paidAmount ?: 0.0

        paymentRequest.gateway = model.gtWayObject
        paymentRequest.applySurcharge = payModel?.applySurcharge ?: true
        paymentRequest.originalTransID = model.originalTransDID
        paymentRequest.orderID = MPAddOrderManager.getCurrentOrder()?.orderID ?: ""
        paymentRequest.checkID = MPAddOrderManager.getCurrentCheck()?.checkID ?: ""

        // abs turns a negative currentAmount into its size, so -40.00 gives a base of 40.00.
        var currentAmount = abs(model.currentAmount)
        if (MPCommonFunctions.isNonCashWithoutTax()) {
            currentAmount = MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.getCurrentCheck()!! , abs(model.currentAmount))
        }

        // With no payModel the first test is false, so no surcharge is added.
        if (payModel?.currentAction == MPSaleScreenAction.SALE && payModel?.tenderType != 9) {
            surCharge = MPCommonFunctions.getSurchargeAmount(currentAmount, gatewayID = paymentRequest.gateway?.gatewayID)
        }

        MPPaymentManager.completionValidateSurch = null
        MPPaymentManager.completionValidateSurch = { newPayReqObject, confirmed ->

            MPPaymentManager.completionValidateSurch = null
            if (confirmed) {

                payModel?.isNoTip = newPayReqObject.isNoTip
                payModel?.tipAmount = newPayReqObject.preTipAmount ?: 0.0
                payModel?.tipSurcharge = newPayReqObject.tipSurCharge ?: 0.0

                // re-assigning surcharge so that the actual cost can get calculated.
                newPayReqObject.surChargeAmount = surCharge
                // Setting actual surcharge for saving.
                val tipSuchargeAm: Double = newPayReqObject.tipSurCharge  ?: 0.0
                val surAmt: Double = newPayReqObject.surChargeAmount ?: 0.0
                val totalSur = tipSuchargeAm + surAmt
                // New paid amount: with an amount of 40.00, a tip of 6.00, a tip surcharge of 0.18
                // and a surcharge of 1.20, it is 47.38. The request amount is that value rounded.
                model.parentObject?.transaction?.paidAmount = newPayReqObject.amount + (newPayReqObject.preTipAmount ?: 0.0) + totalSur

                paymentRequest.amount = roundTo2Decimal(model.parentObject?.transaction?.paidAmount ?: 0.0)

                //Show loader
                QMessage.showLoader(localizedString(R.string.please_wait_while_paying))

                // The pre-values go on the model because the model is the requestModel from which
                // createPaidYetTransactionDocument copies them.
                model.preSurcharge = newPayReqObject.surChargeAmount
                model.preTipSurcharge = newPayReqObject.tipSurCharge  ?: 0.0
                model.preTipAmount = newPayReqObject.preTipAmount ?: 0.0
                model.isNoTip = newPayReqObject.isNoTip
                model.referenceNumber = newPayReqObject.refNumber

                // The incremental request sends model.currentAmount, not the new paid amount
                // worked out above.
                doCodeToCreateCaptureTransaction(model) { response, err ->
                    if (err == null) {
                        // A null response without an error restocks the held items and drops the
                        // restock data, with no message shown.
                        if (response != null) {
                            val tempDict = HashMap<String, Any?>()
                            tempDict["apiResponse"] = response!!
                            tempDict["requestModel"] = model
                            createPaidYetTransactionDocument(tempDict, model.originalTransDID)

                        } else {
                            // Re-Stock items
                            if (MPPaymentManager.dictReStock != null) {
                                MPAddOrderManager.markQuantityReStockWithItemID(MPPaymentManager.dictReStock!!)
                            }
                            MPPaymentManager.dictReStock = null
                        }

                    } else {
                        // On error the entered amount is zeroed and refreshed, the message is
                        // shown in a dialog, and the held items are restocked.
                        MPPaymentManager.setEnteredAmount(0.0)
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPDialogManager.showSmallMessageDialog(message = err!!.displayMessage)
                        //Re-Stock items
                        if (MPPaymentManager.dictReStock != null) {
                            MPAddOrderManager.markQuantityReStockWithItemID(MPPaymentManager.dictReStock!!)
                        }
                        MPPaymentManager.dictReStock = null
                    }
                }

            }

        }
        MPPaymentManager.validateSurchargeAmount(paymentRequest, MPPaymentManager.completionValidateSurch)
    }

    // Do code to update tip of current auth transaction
    fun doCodeToCreateCaptureTransaction(tipObject: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {

        // A token is fetched first. If that fails, nothing is posted and completion gets the
        // error.
        this.getPaidYetAccessToken(tipObject.gtWayObject) { _, err ->

            if (null == err) {

                // The request is built inside the token callback and sent by sendCaptureRequest on
                // threadPool, which reports through completion.
                val serviceRequest = this.createPaidYetIncrementalRequest(tipObject)
                val loggingObject = MPDeviceLogManager.createTransactionRequestLoging(tipObject, serviceRequest)
                MPApiHelper.setApiService(RetrofitUtil.createUnformattedApiService(serviceRequest.serviceURl, serviceRequest.timeoutInterval, serviceRequest.timeoutInterval))

                CoroutineScope(threadPool).launch {
                    sendCaptureRequest(serviceRequest, loggingObject, completion)
                }

            } else {
                completion(null, err)
            }

        }

    }

    /**
     * Builds the incremental capture. The URL is the base (apiURL for online and charge-web
     * gateways that have one) plus v3/transaction/ and the parent transaction's reference, all in
     * serviceURl with no separate path. The body is the rounded currentAmount with type
     * incremental. For example, an amount of 12.5 and reference 1002 go to
     * <base>/v3/transaction/1002.
     */
    private fun createPaidYetIncrementalRequest(model: MPTransactionObject): MPServiceRequest {

        val request = MPServiceRequest()
        val params = HashMap<String, Any>()
        val gatewayObject = model.gtWayObject

        if (gatewayObject != null) {

            var apiURL: String = gatewayObject.gateWayURL ?: ""

            if ((gatewayObject.appType == MPDocumentAppType.ONLINE.rawValue || gatewayObject.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && !gatewayObject.apiURL.isNullOrEmpty()) {
                apiURL = gatewayObject.apiURL ?: ""
            }

            apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)
            val referenceID: String = model.parentObject?.transaction?.transactionRef ?: ""
            request.serviceURl = apiURL + "v3/transaction/" + referenceID

            val pref = Prefs.getInstance(MPGlobalCache.getGlobalContext() as Context)
            val tokenWebResp = pref?.getSomeHashMapValue("token_paidyet_web")
            val tokenResp = pref?.getSomeHashMapValue("token_paidyet")

            params["amount"] = roundTo2Decimal(model.currentAmount)
            params["type"] = "incremental"
            request.requestParams = params

            val requestHeaderParams = HashMap<String, String>()

            val webToken = tokenWebResp?.get("token") as? String
            val token = tokenResp?.get("token") as? String
            if ((gatewayObject.appType == MPDocumentAppType.ONLINE.rawValue || gatewayObject.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && !webToken.isNullOrEmpty()) {
                requestHeaderParams["Authorization"] = "Bearer " + webToken
            } else if (!token.isNullOrEmpty()) {
                requestHeaderParams["Authorization"] = "Bearer " + token
            }

            requestHeaderParams["Accept"] = "application/json"
            request.requestHeaders = requestHeaderParams as HashMap<String, Any>
        }

        return request
    }

    /**
     * Refunds part or all of a transaction. After the token step, the refund request is built and
     * run on threadPool by paidYetRefundRequest; a token error goes straight to completion.
     */
    @DelicateCoroutinesApi
    private fun startRefundRequest(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {

        this.getPaidYetAccessToken(model.gtWayObject) { _, err ->

            if (null == err) {
                val serviceRequest = this.createPaidYetRefundRequest(model)

                val loggingObject = MPDeviceLogManager.createTransactionRequestLoging(model, serviceRequest)
                MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(serviceRequest.serviceURl, serviceRequest.timeoutInterval, serviceRequest.timeoutInterval))

                CoroutineScope(threadPool).launch {
                    paidYetRefundRequest(serviceRequest, loggingObject, completion)
                }

            } else {
                completion(null, err)
            }
        }
    }

    /**
     * Builds the refund. serviceURl is the base (apiURL for online and charge-web gateways that
     * have one) plus v3/transaction/, and the parent's transaction reference is the path. For
     * example, reference 1002 and a currentAmount of 12.5 give path 1002 and a body of amount 12.5
     * with type refund. A null gateway gives an empty request.
     */
    private fun createPaidYetRefundRequest(model: MPTransactionObject): MPServiceRequest {

        val request = MPServiceRequest()
        val params = HashMap<String, Any>()
        val gatewayObject = model.gtWayObject

        if (gatewayObject != null) {

            var apiURL: String = gatewayObject.gateWayURL ?: ""

            if ((gatewayObject.appType == MPDocumentAppType.ONLINE.rawValue || gatewayObject.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && !gatewayObject.apiURL.isNullOrEmpty()) {
                apiURL = gatewayObject.apiURL ?: ""
            }

            apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)

            val referenceID: String = model.parentObject?.transaction?.transactionRef ?: ""
            request.serviceURl = apiURL + "v3/transaction/"
            request.pathUrl = referenceID

            val pref = Prefs.getInstance(MPGlobalCache.getGlobalContext() as Context)
            val tokenWebResp = pref?.getSomeHashMapValue("token_paidyet_web")
            val tokenResp = pref?.getSomeHashMapValue("token_paidyet")

            params["amount"] = roundTo2Decimal(model.currentAmount)
            params["type"] = "refund"
            request.requestParams = params

            val requestHeaderParams = HashMap<String, String>()

            val webToken = tokenWebResp?.get("token") as? String
            val token = tokenResp?.get("token") as? String
            if ((gatewayObject.appType == MPDocumentAppType.ONLINE.rawValue || gatewayObject.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && !webToken.isNullOrEmpty()) {
                requestHeaderParams["Authorization"] = "Bearer " + webToken
            } else if (!token.isNullOrEmpty()) {
                requestHeaderParams["Authorization"] = "Bearer " + token
            }

            requestHeaderParams["Accept"] = "application/json"
            request.requestHeaders = requestHeaderParams as HashMap<String, Any>
        }
        return request
    }

    /**
     * Public refund entry. A Map answer becomes the refund document through
     * createPaidYetRefundTransactionDocument, which passes completion on. An answer of any other
     * type calls completion with false and an empty message. An error shows its text first, and a
     * missing answer with no error shows Refund Failed. The loader is hidden only after completion
     * has been called.
     */
    fun createPaidYetRefundRequest(model: MPTransactionObject,
                                   completion: (isSuccess: Boolean,
                                                errorMessage: String,
                                                refundTransaction: MPTransactionObject) -> Unit) {

        QMessage.showLoader("${localizedString(R.string.processing_refund)}...")
        this.startRefundRequest(model) { response, error ->

            if (response != null) {
                if (response is Map<*, *>) {
                    createPaidYetRefundTransactionDocument(response as Map<String, Any>, model, completion)
                } else {
                    completion(false, "", model)
                }

            } else if (error != null) {
                QMessage.showErrorMessagePrompt(toCapsSentences(error.displayMessage))
                completion(false, "", model)
            } else {
                QMessage.showErrorMessagePrompt("Refund Failed.")
                completion(false, "", model)
            }
            QMessage.hideLoader()
        }
    }

    /**
     * Chooses between void and refund. A full refund of a transaction whose batch is still open is
     * voided as a sale. A closed batch, or any case where the open state cannot be read, is
     * refunded. Partial refunds, and models without a parent transaction, are refunded directly.
     */
    fun validatePaidYetRefundOrVoidTransaction(
        model: MPTransactionObject,
        completion: (success: Boolean, errorMessage: String, newModel: MPTransactionObject) -> Unit
    ) {
        if (model.currentAction == MPTransactionAction.FULLREFUND && model.parentObject?.transaction != null) {
            // The batch check calls back later; the void or refund is started from that callback.
            isBatchOpenForTransaction(model.parentObject?.transaction!!) { batchOpen ->

                if (batchOpen == true) {
                    createPaidYetVoidSaleRequest(model, completion)
                } else {
                    createPaidYetRefundRequest(model, completion)
                }
            }
        } else {
            createPaidYetRefundRequest(model, completion)
        }
    }

    /**
     * Asks for the batch status with the given params; completion receives the answer map, or
     * null, from the block on threadPool.
     */
    private fun getBatchStatusUsingAPI(
        gateway: CBPaymentGateway,
        params: HashMap<String, Any>,
        completion: (HashMap<String, Any?>?) -> Unit
    ) {
        // create paidYet batch status service request
        val serviceRequest: MPServiceRequest = getPaidYetBatchStatus(gateway, params)
        // Create API service for status
        MPApiHelper.setApiService(
            RetrofitUtil.createUnformattedApiService(
                serviceRequest.serviceURl,
                serviceRequest.timeoutInterval,
                serviceRequest.timeoutInterval
            )
        )
        // Execute api request to get batch status
        CoroutineScope(threadPool).launch {
            runBatchStatusUsingAPI(serviceRequest, completion)
        }
    }

    /**
     * Voids the parent sale transaction after the token step. The request is built by
     * createPaidYetVoidRequest and run by runStartVoidAuthRequest, the same pair that
     * startVoidAuthRequest uses.
     */
    private fun startVoidRequest(
        model: MPTransactionObject,
        completion: (response: Any?, error: MPError?) -> Unit
    ) {
        getPaidYetAccessToken(model.gtWayObject) { _, error ->
            if (error == null) {
                // Execute request on paidYet
                val serviceRequest: MPServiceRequest = createPaidYetVoidRequest(model)
                // create loging details
                val logRequestObject =
                    MPDeviceLogManager.createTransactionRequestLoging(model, serviceRequest)

                // Create API service for paidYet Sync call (Gson, as for the refund: Moshi takes no HashMap body)
                MPApiHelper.setApiService(
                    RetrofitUtil.createBaseApiServiceWithoutEndSlash(
                        serviceRequest.serviceURl,
                        serviceRequest.timeoutInterval,
                        serviceRequest.timeoutInterval
                    )
                )

                CoroutineScope(threadPool).launch {
                    runStartVoidAuthRequest(
                        serviceRequest,
                        logRequestObject,
                        completion
                    )

                }
            } else {
                completion(null, error)
            }
        }
    }

    /**
     * Public void of an authorization. It sends the same void request as startVoidRequest, on the
     * parent transaction's reference.
     */
    fun startVoidAuthRequest(
        model: MPTransactionObject,
        completion: (response: Any?, error: MPError?) -> Unit
    ) {
        getPaidYetAccessToken(model.gtWayObject) { _, error ->
            if (error == null) {
                // Execute request on paidYet
                val serviceRequest: MPServiceRequest = createPaidYetVoidRequest(model)
                // create loging details
                val logRequestObject =
                    MPDeviceLogManager.createTransactionRequestLoging(model, serviceRequest)

                // Create API service for paidYet Sync call (Gson, as for the sale void: Moshi takes no HashMap body)
                MPApiHelper.setApiService(
                    RetrofitUtil.createBaseApiServiceWithoutEndSlash(
                        serviceRequest.serviceURl,
                        serviceRequest.timeoutInterval,
                        serviceRequest.timeoutInterval
                    )
                )

                CoroutineScope(threadPool).launch {
                    runStartVoidAuthRequest(
                        serviceRequest,
                        logRequestObject,
                        completion
                    )

                }
            } else {
                completion(null, error)
            }
        }
    }

    /**
     * Builds the void. For online and charge-web gateways the base is apiURL, or gateWayURL when
     * apiURL is empty; other gateways use gateWayURL. serviceURl is the base plus v3/transaction/
     * and the parent's transaction reference, and the body is type void. A null gateway gives an
     * empty request, and a missing reference leaves the URL ending in v3/transaction/.
     */
    private fun createPaidYetVoidRequest(model: MPTransactionObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()

        val requestParams: HashMap<String, Any> = HashMap()

        var refundURl: String? = ""

        model.gtWayObject?.let { gWay ->
            refundURl = if (gWay.appType == MPDocumentAppType.ONLINE.rawValue || gWay.appType == MPDocumentAppType.CHARGE_WEB.rawValue) {
                if (gWay.apiURL.isEmpty()) gWay.gateWayURL else gWay.apiURL
            } else gWay.gateWayURL

            val baseURL: String? = MPCommonFunctions.appendBaseURLSlashIfNotExist(refundURl ?: "")
            val authId =
                model.parentObject?.transaction?.transactionRef

            serviceRequest.serviceURl = baseURL + "v3/transaction/" + (authId ?: "")

            val prefs = Prefs.getInstance(MPGlobalCache.globalContext)
            val webTokenMap =
                prefs.getSomeHashMapValue("token_paidyet_web")
            val appTokenMap =
                prefs.getSomeHashMapValue("token_paidyet")

            // "Authorization"	"Bearer <ACCESS TOKEN>"

            val headerParams: HashMap<String, Any> = HashMap()
            requestParams["type"] = "void"
            serviceRequest.requestParams = requestParams

            if ((gWay.appType == MPDocumentAppType.ONLINE.rawValue || gWay.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && webTokenMap != null &&
                (!(webTokenMap["token"] as? String).isNullOrEmpty())
            ) {
                headerParams["Authorization"] = "Bearer ${webTokenMap["token"]}"
            } else if (appTokenMap != null && (!(appTokenMap["token"] as? String).isNullOrEmpty())) {
                headerParams["Authorization"] = "Bearer ${appTokenMap["token"]}"
            }

            headerParams["Accept"] = "application/json"

            serviceRequest.requestHeaders = headerParams
        }

        return serviceRequest
    }

    /**
     * Voids one refund transaction. No token is fetched here; the request uses whichever tokens
     * are already stored in Prefs.
     */
    private fun startVoidRefundTransaction(
        model: CBTransaction,
        completion: (response: Any?, error: MPError?) -> Unit
    ) {

        val serviceRequest = createQuestVoidRefundTransactionRequest(model)

        val logRequestObject =
            MPDeviceLogManager.createTransactionRequestLoging(model, serviceRequest)

        // Gson, as for the sale void: Moshi takes no HashMap body
        MPApiHelper.setApiService(
            RetrofitUtil.createBaseApiServiceWithoutEndSlash(
                serviceRequest.serviceURl,
                serviceRequest.timeoutInterval,
                serviceRequest.timeoutInterval
            )
        )

        // get api service
        CoroutineScope(threadPool).launch {
            runStartVoidRefundTransaction(
                serviceRequest,
                logRequestObject,
                completion
            )

        }
    }

    /**
     * Used by validatePaidYetRefundOrVoidTransaction when the batch is open. A void answer that is
     * a map is recorded through createPaidYetRefundTransactionDocument; an error shows its message
     * and calls completion with false.
     */
    fun createPaidYetVoidSaleRequest(
        model: MPTransactionObject,
        completion: (success: Boolean, errorMessage: String, newModel: MPTransactionObject) -> Unit
    ) {

        // Void every refund and tip refund of the parent sale first, then void the sale itself

        if (model.currentPayment?.transactionList != null) {
            if (model.parentObject?.transaction != null) {
                //Voiding sale

                val aryAllRefund = ArrayList<CBTransaction>()
                // Direct refunds of the parent are collected as they are. For each tip added on
                // the parent, the first tip refund under that tip is collected instead. For
                // example, a sale with refund R1 and tip T refunded by TR gives [R1, TR] in list
                // order; a tip with no refund adds nothing.
                model.currentPayment?.transactionList?.filter {
                    it.parentTransactionID == model.parentObject?.transaction?.transactionID
                }?.forEach {
                    if (it.transactionType == MPTransactionType.REFUND.rawValue) {
                        aryAllRefund.add(it)
                    } else if (it.transactionType == MPTransactionType.TIPADD.rawValue) {

                        val subTip = model.currentPayment?.transactionList?.firstOrNull { item ->
                            (item.parentTransactionID == it.transactionID && item.transactionType == MPTransactionType.TIPREFUND.rawValue)
                        }
                        subTip?.let { item ->
                            aryAllRefund.add(item)
                        }
                    }

                }

                // The refunds are voided one at a time. The sale void starts only after the last
                // one has called back, whatever their results.
                voidPaidYetAllRefundedTransaction(aryAllRefund) {
                    QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
                    startVoidRequest(
                        model,
                    ) { response, error ->
                        QMessage.hideLoader()
                        if (error == null) {
                            val responseMap = response as? Map<String, Any>
                            if (responseMap != null) {
                                createPaidYetRefundTransactionDocument(
                                    responseMap,
                                    model,
                                    completion
                                )
                            } else {
                                completion(false, "", model)
                            }
                        } else {
                            QMessage.showErrorMessagePrompt(error.displayMessage.toCapsSentences())
                            completion(false, "", model)
                        }
                    }
                }
            }
        }
    }

    /**
     * Voids an authorization and records the answer as a refund document; an error shows the
     * gateway message and calls completion with false.
     */
    fun createPaidYetVoidAuthRequest(
        model: MPTransactionObject,
        completion: (success: Boolean, errorMessage: String, newModel: MPTransactionObject) -> Unit
    ) {

        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        startVoidAuthRequest(
            model,
        ) { response, error ->
            QMessage.hideLoader()
            if (error == null) {
                val responseMap = response as? Map<String, Any>
                if (responseMap != null) {
                    createPaidYetRefundTransactionDocument(
                        responseMap,
                        model,
                        completion
                    )
                } else {
                    completion(false, "", model)
                }
            } else {
                QMessage.showErrorMessagePrompt(error.displayMessage.toCapsSentences())
                completion(false, "", model)
            }
        }
    }

    /**
     * Marks the model as a credit-card transaction of this gateway with the answer attached. It
     * then passes the model and completion on to MPExecutionManager.performRefundDocumentCreation.
     */
    private fun createPaidYetRefundTransactionDocument(
        response: Map<String, Any>,
        transactionModel: MPTransactionObject,
        completion: (success: Boolean, errorMessage: String, newModel: MPTransactionObject) -> Unit
    ) {
        //Now start executing POS document about the refund, we have details from the response
        transactionModel.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        transactionModel.gateway = MPPaymentGateway.PAIDYET
        transactionModel.responseObject = response
        MPExecutionManager.performRefundDocumentCreation(transactionModel, completion)
    }

    /**
     * Voids the refunds in order by recursion: the first is voided and removed from the list once
     * its callback runs, then the rest follow. The result of each void is ignored, and
     * completion(true) is called when the list is empty, so an empty list completes at once. The
     * list passed in ends up empty.
     */
    private fun voidPaidYetAllRefundedTransaction(
        aryAllRefund: ArrayList<CBTransaction>,
        completion: (isVoid: Boolean) -> Unit
    ) {
        val transaction = aryAllRefund.firstOrNull()
        if (transaction != null) {
            voidPaidYetRefundedTransactions(transaction) { _, _ ->
                aryAllRefund.removeFirst()
                voidPaidYetAllRefundedTransaction(aryAllRefund, completion)
            }
        } else {
            completion(true)
        }
    }

    /**
     * Shows the loader and voids one refund. The result handler runs on the main dispatcher and
     * receives only the error; the response is dropped.
     */
    private fun voidPaidYetRefundedTransactions(
        trans: CBTransaction,
        completion: (success: Boolean, response: HashMap<String, Any>) -> Unit
    ) {
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        startVoidRefundTransaction(trans) { _, error ->
            CoroutineScope(Dispatchers.Main).launch {
                runVoidRefundedTransactionsResult(
                    error,
                    completion
                )
            }
        }
    }

    /**
     * Builds the void of a refund. The gateway is looked up from the transaction's gatewayID; with
     * none, the request stays empty. The reference used is responseTransRef when set, else
     * transactionRef. The key param is added for online and charge-web gateways that have an
     * apiURL and a non-empty apiKey.
     */
    private fun createQuestVoidRefundTransactionRequest(model: CBTransaction): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val gatewayObject =
            if (!model.gatewayID.isNullOrEmpty()) MPPaymentGatewayManager.getCurrentGatewayByID(
                model.gatewayID ?: ""
            ) else null

        gatewayObject?.let { gObject ->
            val requestParams = HashMap<String, Any>()

            val sKey = gObject.apiPublicKey
            val gatewayURL = gObject.gateWayURL

            val transUID = if (model.responseTransRef != null) {
                model.responseTransRef
            } else {
                model.transactionRef
            }

            var baseURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(gatewayURL ?: "")

            serviceRequest.serviceURl = if (model.entryMethod == "manual" || model.appType == MPDocumentAppType.ONLINE.rawValue || model.appType == MPDocumentAppType.CHARGE_WEB.rawValue) {
                "${baseURl}rest/v2/transactions/void"
            } else {
                "${baseURl}rest/v2/transactions/"
            }

            if ((gObject.appType == MPDocumentAppType.ONLINE.rawValue || gObject.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && gObject.apiURL.isNotEmpty()) {
                baseURl = gObject.apiURL ?: ""
                gObject.apiKey?.let { key ->
                    if (key.isNotEmpty()) {
                        requestParams["key"] = key
                    }
                }
            }

            // The refund is voided as the sale is: the chosen base plus "v3/transaction/", with the
            // refund's reference as path. For example, "<host>/" and "1002" give
            // "<host>/v3/transaction/1002".
            baseURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURl) + "v3/transaction/"

            serviceRequest.pathUrl = transUID ?: ""
            serviceRequest.serviceURl = baseURl
            requestParams["type"] = "void"
            serviceRequest.requestParams = requestParams
            // The web token is sent for online and charge-web gateways when one is stored, else the app token.
            val prefs = Prefs.getInstance(MPGlobalCache.globalContext)
            val webToken = prefs.getSomeHashMapValue("token_paidyet_web")?.get("token") as? String
            val token = if ((gObject.appType == MPDocumentAppType.ONLINE.rawValue || gObject.appType == MPDocumentAppType.CHARGE_WEB.rawValue) &&
                !webToken.isNullOrEmpty()) webToken else prefs.getSomeHashMapValue("token_paidyet")?.get("token") as? String
            serviceRequest.requestHeaders = hashMapOf("Accept" to "application/json")
            // The Authorization header is added only when a non-empty token was found; Accept is
            // always sent.
            if (!token.isNullOrEmpty()) serviceRequest.requestHeaders["Authorization"] = "Bearer $token"
        }

        return serviceRequest
    }

    /**
     * Device-flow entry used by createPaidYetRequest; it passes startPaymentRequest's result
     * through unchanged.
     */
    private fun startExecutingPaidYetTransactionPaymentRequest(
        req: MPPaymentRequestObject,
        completion: (success: Any?, error: MPError?) -> Unit
    ) {
        startPaymentRequest(req) { response, mpError ->
            completion(response, mpError)
        }
    }

    /**
     * Copies the gateway answer into detail. Only the first entry of payload.items is read. Its
     * top-level fields are set first, then overwritten by its transaction block when present, or
     * by its credit_card block when not. Keys that are absent or fail their cast leave the detail
     * field as it was. A missing payload or empty items list therefore changes detail only through
     * the parent and fallback data applied at the end.
     */
    fun parsePaidYetResponse(detail: CBTransactionDetail,response: Map<String,Any>?,transObject: MPTransactionObject): Pair<CBTransactionDetail, MPTransactionObject> {
        response?.let { res->
            val payload = res["payload"] as? Map<*, *>
            payload?.let{pl->
                val items = pl["items"] as? List<*>
                items?.let{it1->
                    val item = it1.firstOrNull() as? Map<*, *>
                    item?.let {item1->
                        (item1["response_code"] as? String)?.let {
                            detail.responseCode = it
                        }
                        (item1["key"] as? String)?.let {
                            detail.referenceNumber = it
                        }
                        (item1["device"] as? Map<*, *>)?.let {
                            (it["sn"] as? String)?.let { sn ->
                                detail.serialNumber = sn
                            }
                        }
                        (item1["status"] as? String)?.let {
                            detail.responseText = it
                        }
                        (item1["input_method"] as? String)?.let {
                            detail.entryMethod = it
                        }
                        fromAnyToDouble(item1["amount"])?.let{
                            detail.amount = it
                        }
                        (item1["type"] as? String)?.let {
                            // The top-level type is capitalised, so sale gives Sale. A type in the
                            // transaction block then replaces it as sent, without capitalising.
                            detail.responseTransType = it.capitalize()
                        }
                        (item1["batch"] as? Map<*, *>)?.let {
                            fromAnyToInt(it["id"])?.let { bid ->
                                detail.batchID = bid.toString()
                            }
                        }
                        val transaction = item1["transaction"] as? Map<*, *>
                        val creditCard = item1["credit_card"] as? Map<*, *>
                        // The transaction block wins; the card block is read only when it is absent
                        if (transaction != null) {
                            transaction.let {
                                (it["status"] as? String)?.let { st->
                                    detail.responseText = st
                                }
                                (it["input_method"] as? String)?.let { im->
                                    detail.entryMethod = im
                                }
                                fromAnyToDouble(it["amount"])?.let{ amt->
                                    detail.amount = amt
                                }
                                fromAnyToLong(it["id"])?.let {tid->
                                    detail.transactionRef = tid.toString()
                                }
                                (it["gateway_transactionId"] as? String)?.let {gti->
                                    detail.magTransID = gti
                                }
                                (it["type"] as? String)?.let { at->
                                    detail.responseTransType = at
                                }

                                (it["batch"] as? Map<*, *>)?.let {bt->
                                    fromAnyToInt(bt["id"])?.let { bid->
                                        detail.batchID = bid.toString()
                                    }
                                }
                                (it["credit_card"] as? Map<*, *>)?.let {ct->
                                    (ct["token"] as? String)?.let { cttt->
                                        detail.token = cttt
                                    }
                                    (ct["type"] as? String)?.let { cctyp->
                                        detail.cardType = cctyp.capitalize()
                                    }
                                    (ct["name"] as? String)?.let {
                                        detail.cardHolderName = it
                                    }
                                    (ct["exp"] as? String)?.let {
                                        detail.expDate = it
                                        detail.cardExpDate = it
                                    }
                                    fromAnyToInt(ct["bin"])?.let { bin->
                                        detail.cardBin = bin.toString()
                                    }
                                    (ct["last4"] as? String)?.let {s->
                                        if (s.length>3)
                                            detail.maskedCardNumber = s.takeLast(4)
                                    }
                                }
                            }
                        } else {
                            creditCard?.let {
                                (it["status"] as? String)?.let { st->
                                    detail.responseText = st
                                }
                                (it["input_method"] as? String)?.let { im->
                                    detail.entryMethod = im
                                }
                                fromAnyToDouble(it["amount"])?.let{ amt->
                                    detail.amount = amt
                                }
                                // In this branch the reference comes from the item's id, not from
                                // the card block.
                                fromAnyToLong(item1["id"])?.let {tid->
                                    detail.transactionRef = tid.toString()
                                }
                                (it["gateway_transactionId"] as? String)?.let {
                                    gti-> detail.magTransID = gti
                                }
                                (it["type"] as? String)?.let {
                                        at-> detail.responseTransType = at
                                }
                                (it["batch"] as? Map<*, *>)?.let {
                                        bt-> fromAnyToInt(bt["id"])?.let {
                                        bid-> detail.batchID = bid.toString() }
                                }
                                (it["token"] as? String)?.let {
                                    cttt-> detail.token = cttt
                                }
                                (it["type"] as? String)?.let {cctyp->
                                    detail.cardType = cctyp.capitalize() }
                                (it["name"] as? String)?.let {
                                    detail.cardHolderName = it
                                }
                                (it["exp"] as? String)?.let {
                                    detail.expDate = it
                                    detail.cardExpDate = it
                                }
                                fromAnyToInt(it["bin"])?.let {
                                    bin-> detail.cardBin = bin.toString()
                                }
                                (it["last4"] as? String)?.let {
                                        s-> if (s.length>3) detail.maskedCardNumber = s.takeLast(4)
                                }
                            }
                        }
                    }

                }
            }
        }
        // Example: a parent reference of 5001 and an answer reference of 5002 leave transactionRef
        // 5001 and responseTransRef 5002. When the parent has no reference, or the two match,
        // nothing moves.
        transObject.parentObject?.let{
            it.transaction?.let { qt->
                qt.transactionRef?.let { tr ->
                    if (tr.isNotEmpty() && tr != detail.transactionRef){
                        // The answer's own reference is kept as responseTransRef: a refund is voided by it.
                        detail.responseTransRef = detail.transactionRef
                        detail.transactionRef = tr
                    }
                }
            }
        }
        transObject.setRemainingDataFromParent(detail)
        return Pair(detail,transObject)
    }

    /**
     * Fills in card fields. Values from the parent's detail fill only an empty cardType, account
     * and holder name. Then, when originalTransDID points to a stored detail, account, holder,
     * card type, masked number, merchant ID, token and token expiry are copied from it
     * unconditionally. Otherwise the transaction's cardDetail, if any, overwrites holder, type,
     * masked number and token, using empty strings for missing values.
     */
    private fun MPTransactionObject.setRemainingDataFromParent(detail: CBTransactionDetail){
        parentObject?.let { pObj ->
            pObj.transactionDetail?.let { pt ->
                if (detail.cardType.isNullOrEmpty()) {
                    detail.cardType = pt.cardType
                }
                if (detail.account.isNullOrEmpty()) {
                    detail.account = pt.account
                }
                if (detail.cardHolderName.isNullOrEmpty()) {
                    detail.cardHolderName = pt.cardHolderName
                }
            }
        }
        var originalDetail: CBTransactionDetail? = null
        if (originalTransDID.isNotEmpty()){
            originalDetail = CouchbaseDBHelper.getTransactionDetailForTransID(originalTransDID, MPLocationManager.locationID)
        }

        if (originalDetail != null){
            detail.account  = originalDetail.account
            detail.cardHolderName = originalDetail.cardHolderName
            detail.cardType = originalDetail.cardType
            detail.maskedCardNumber = originalDetail.maskedCardNumber
            detail.merchantID = originalDetail.merchantID
            detail.token = originalDetail.token
            detail.tokenExpiry = originalDetail.tokenExpiry

        }else{
            cardDetail?.let { cd->
                detail.cardHolderName = cd.holderName?:""
                detail.cardType = cd.cardType
                detail.maskedCardNumber = cd.lastFour?:""
                detail.token = cd.token?:""
            }
        }

    }

    /**
     * Builds the transaction detail from the Paid-Yet response held by [transObj]. Amounts and
     * surcharges are adjusted by transaction type and action, and missing card data is taken
     * from the original or the parent transaction detail.
     */
    fun getTransactionDetailFromPaidYetResponse(
        transObj: MPTransactionObject,
        transDet: CBTransactionDetail
    ): Pair<MPTransactionObject, CBTransactionDetail> {
        // Parsing runs first, so the type and action rules below adjust amounts already read from
        // the answer.
        val (value, transObject) = parsePaidYetResponse(
            transDet,
            transObj.responseObject as? Map<String, Any>,
            transObj
        )

        // Process transaction type
        when (transObject.transactionType) {
            // A tip addition records only the tip: the amount is preTipAmount and the fee is the
            // tip surcharge. With processor surcharge on and a positive parsed fee, the fee
            // becomes 0.0 instead when the parent already has a paid amount above zero. With no
            // preTipAmount, the parsed amount and fee stay as they are.
            MPTransactionType.TIPADD -> {
                value.cashRewardCharge = transObject.tipCashCharge
                if (transObject.preTipAmount != null) {
                    value.amount = transObject.preTipAmount
                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1 &&
                        !isNilOrZero(value.surChargeFee) && value.surChargeFee!! > 0){
                        val T_Amount = transObject.parentObject?.transaction?.paidAmount ?: 0.0
                        if (T_Amount > 0){
                            value.surChargeFee = 0.0
                        }else{
                            value.surChargeFee = transObject.preTipSurcharge
                        }
                    }else{
                        value.surChargeFee = transObject.preTipSurcharge
                    }
                }
            }

            // Refund amounts leave out the surcharge. A partial refund takes the parsed amount
            // less preSurcharge, so 21.50 and 0.50 give 21.00. A full refund with a tip on the
            // parent takes currentAmount less the tip's paid amount and fee and less preSurcharge:
            // 60.00 - (10.00 + 0.30) - 1.50 = 48.20. A full refund without a tip gives 60.00 -
            // 1.50 = 58.50, or currentAmount when preSurcharge is null.
            MPTransactionType.REFUND -> {
                value.surChargeFee = transObject.preSurcharge
                if (transObject.currentAction == MPTransactionAction.PARTIALREFUND) {
                    value.surChargeFee = transObject.preSurcharge?.roundTo2Decimal()
                    value.amount = ((value.amount ?: 0.0) - (transObject.preSurcharge ?: 0.0)).roundTo2Decimal()
                } else if (transObject.currentAction == MPTransactionAction.FULLREFUND &&
                    transObject.parentObject?.transaction?.transactionID != null &&
                    MPPaymentManager.getTipTransactions(
                        transObject.currentPayment?.transactionList,
                        transObject.parentObject?.transaction?.transactionID!!
                    ) != null
                ) {
                    val tipTrs = MPPaymentManager.getTipTransactions(
                        transObject.currentPayment?.transactionList,
                        transObject.parentObject?.transaction?.transactionID!!
                    )
                    val tTamount = (tipTrs?.paidAmount ?: 0.0) +
                            (tipTrs?.surChargeFee ?: 0.0)
                    value.amount = transObject.currentAmount - tTamount - (transObject.preSurcharge
                        ?: 0.0)
                } else if (transObject.currentAction == MPTransactionAction.FULLREFUND &&
                    transObject.preSurcharge != null
                ) {
                    value.amount = transObject.currentAmount - transObject.preSurcharge!!
                } else {
                    value.amount = transObject.currentAmount
                }
            }

            // A full tip refund takes currentAmount; a partial one takes the parsed amount less
            // the tip surcharge, so 10.30 - 0.30 = 10.00. The fee is the tip surcharge, and the
            // cash reward charge comes from the parent.
            MPTransactionType.TIPREFUND -> {
                if (transObject.currentAction == MPTransactionAction.FULLREFUND) {
                    value.amount = transObject.currentAmount
                } else {
                    value.amount = (value.amount ?: 0.0) - (transObject.preTipSurcharge ?: 0.0)
                }
                value.surChargeFee = transObject.preTipSurcharge
                value.cashRewardCharge = transObject.parentObject?.transaction?.cashRewardCharge
            }

            // A balance void records currentAmount, with the rounded preSurcharge as the fee.
            MPTransactionType.VOID_BALANCE -> {
                value.surChargeFee = transObject.preSurcharge?.roundTo2Decimal()
                value.amount = transObject.currentAmount
            }

            MPTransactionType.VOID_BALANCE -> {
                if (transObject.currentAction == MPTransactionAction.VOID_BALANCE) {
                    value.amount = transObject.currentAmount
                }
            }

            else -> {
                // All other types, payments included, add tabAmount to the parsed amount.
                value.amount = (value.amount ?: 0.0) + transObject.tabAmount
            }
        }

        // Apply card-related data if not already set
        if (value.entryMethod.isNullOrEmpty())
            // The answer's entry method and bitmap win; the transaction's own values only fill
            // gaps. The manual-entry tests below therefore see the answer's value when it has one.
            value.entryMethod = transObject.entryMethod
        if (value.entryModeBitmap.isNullOrEmpty())
            value.entryModeBitmap = transObject.entryModeBitmap

        // Payment amounts are split into sale, tip and surcharges in four cases, checked in order.
        // First case: the answer has no fee but a surcharge was added before sending. Everything
        // added is taken off, so 113.30 - 3.00 - 0.30 - 10.00 = 100.00, and the fee becomes
        // preSurcharge. This case wins even when a tip is present.
        if (transObject.currentAction == MPTransactionAction.PAYMENT &&
            isNilOrZero(value.surChargeFee) &&
            (transObject.preSurcharge ?: 0.0) > 0
        ) {
            val nAmount = (value.amount ?: 0.0) - transObject.preSurcharge!! - (transObject.preTipSurcharge
                ?: 0.0)
            value.amount = transObject.preTipAmount?.let { nAmount - it } ?: nAmount
            value.surChargeFee = transObject.preSurcharge!!
        } else if (transObject.currentAction == MPTransactionAction.PAYMENT &&
            !isNilOrZero(transObject.preTipAmount)
        ) {

            // With processor surcharge on and a fee in the answer, only the tip is taken off the
            // amount. For manual, CAPTURE or resale transactions, the tip surcharge is also taken
            // off the fee, so an amount of 110.00 with a tip of 10.00, a fee of 3.30 and a tip
            // surcharge of 0.30 gives 100.00 and 3.00.
            if (MPCommonFunctions.enableSurchargeOnProcessor == 1){
                if (!isNilOrZero(value.surChargeFee)){
                    var tempCharge = value.surChargeFee ?: 0.0
                    val tempAmount = (value.amount ?: 0.00) - (transObject.preTipAmount ?: 0.00)

                    if (value.entryMethod == "manual" || value.responseTransType == "CAPTURE" ||
                        transObject.isFromResale){
                        tempCharge -= (transObject.preTipSurcharge ?: 0.0)
                    }
                    value.surChargeFee = tempCharge
                    value.amount = tempAmount
                }else{
                    // With no fee in the answer, preSurcharge, tip and tip surcharge are all taken
                    // off. Manual, CAPTURE and resale transactions are the exception: for them
                    // only the tip is taken off. The fee ends as preSurcharge, or 0.0 when that is
                    // null.
                    val tempCharge = transObject.preSurcharge ?: 0.0
                    var tempAmount = (value.amount ?: 0.0) - tempCharge
                    tempAmount -= (transObject.preTipAmount ?: 0.0)
                    tempAmount -= (transObject.preTipSurcharge ?: 0.0)
                    if ((value.surChargeFee ?: 0.0) > 0) value.surChargeFee = transObject.preSurcharge
                    if (value.entryMethod == "manual" || value.responseTransType == "CAPTURE" ||
                        transObject.isFromResale
                    ) {
                        tempAmount = (value.amount ?: 0.00) - (transObject.preTipAmount
                            ?: 0.00)
                    }
                    value.surChargeFee = tempCharge
                    value.amount = tempAmount
                }
            }else{
                // Processor surcharge off: 113.30 with a surcharge of 3.00, a tip of 10.00 and a
                // tip surcharge of 0.30 gives 100.00 and a fee of 3.00. Manual, CAPTURE and resale
                // transactions take off only the tip and keep 103.30.
                val tempCharge = transObject.preSurcharge ?: 0.0
                var tempAmount = (value.amount ?: 0.0) - tempCharge
                tempAmount -= (transObject.preTipAmount ?: 0.0)
                tempAmount -= (transObject.preTipSurcharge ?: 0.0)
                if ((value.surChargeFee ?: 0.0) > 0) value.surChargeFee = transObject.preSurcharge
                if (value.entryMethod == "manual" || value.responseTransType == "CAPTURE" ||
                    transObject.isFromResale
                ) {
                    tempAmount = (value.amount ?: 0.00) - (transObject.preTipAmount ?: 0.00)
                }
                value.surChargeFee = tempCharge
                value.amount = tempAmount
            }

        } else if (transObject.currentAction == MPTransactionAction.PAYMENT &&
            MPCommonFunctions.enableSurchargeOnProcessor == 1
        ) {
            // Processor surcharge on with no tip: the parsed amount and fee are kept, and a null
            // fee becomes 0.0.
            val tempCharge = value.surChargeFee ?: 0.00
            value.amount = value.amount
            value.surChargeFee = tempCharge

        } else if (transObject.currentAction == MPTransactionAction.PAYMENT) {

            // Any other payment: preSurcharge is taken off and becomes the fee, so 103.00 and 3.00
            // give 100.00. Manual, CAPTURE and resale transactions keep the parsed amount.
            val tempCharge = transObject.preSurcharge ?: 0.0
            var tempAmount = (value.amount ?: 0.0) - tempCharge
            if (value.entryMethod == "manual" || value.responseTransType == "CAPTURE" ||
                transObject.isFromResale) {
                tempAmount = (value.amount ?: 0.0)
            }
            value.amount = tempAmount
            value.surChargeFee = tempCharge
        }

        // Final processing based on the transaction type
        if (transObject.transactionType == MPTransactionType.RETURN) {
            // A return is recorded as currentAmount less preSurcharge, replacing whatever the
            // steps above set.
            value.surChargeFee = transObject.preSurcharge
            value.amount = transObject.currentAmount - (transObject.preSurcharge ?: 0.0)
        }

        // The final amount is written back to the transaction as both its current and its actually
        // paid amount; a null amount gives 0.0.
        transObject.currentAmount = value.amount ?: 0.00
        transObject.actualPaidAmount = value.amount ?: 0.00

        // Existing TransDetail of the original transaction if there is one, else the parent's
        var fallbackTransDetail: CBTransactionDetail? = null

        // currentOrder must not be null here. The lookup runs even for an empty originalTransDID,
        // but its result is used only when that ID is set; otherwise the parent's detail is the
        // fallback.
        val originalTransDetail = CouchbaseDBHelper.getTransactionDetailForTransID(
            transObject.originalTransDID, transObject.currentOrder!!.locationID
        )
        if (transObject.originalTransDID.isNotEmpty() && originalTransDetail != null) {
            fallbackTransDetail = originalTransDetail
        } else if (transObject.parentObject?.transactionDetail != null) {
            fallbackTransDetail = transObject.parentObject?.transactionDetail
        }

        // Populate with fallback data
        if (fallbackTransDetail != null) {
            // Fallback values fill only empty fields, or a zero gift balance. An empty card expiry
            // date is filled into both expiry fields.
            if (value.account.isNullOrEmpty()) value.account = fallbackTransDetail.account
            if (value.authCode.isNullOrEmpty()) value.authCode = fallbackTransDetail.authCode
            if (value.cardHolderName.isNullOrEmpty()) value.cardHolderName =
                fallbackTransDetail.cardHolderName
            if (value.cardType.isNullOrEmpty()) value.cardType = fallbackTransDetail.cardType
            if (value.maskedCardNumber.isNullOrEmpty()) value.maskedCardNumber =
                fallbackTransDetail.maskedCardNumber
            if (value.merchantID.isNullOrEmpty()) value.merchantID =
                fallbackTransDetail.merchantID
            if (value.token.isNullOrEmpty()) value.token = fallbackTransDetail.token
            if (value.tokenExpiry.isNullOrEmpty()) value.tokenExpiry =
                fallbackTransDetail.tokenExpiry
            if (value.entryMethod.isNullOrEmpty()) value.entryMethod =
                fallbackTransDetail.entryMethod
            if (value.entryModeBitmap.isNullOrEmpty()) value.entryModeBitmap =
                fallbackTransDetail.entryModeBitmap
            if (isNilOrZero(value.giftBalance)) value.giftBalance =
                fallbackTransDetail.giftBalance
            if (value.cardExpDate.isNullOrEmpty()) {
                value.cardExpDate = fallbackTransDetail.cardExpDate
                value.expDate = value.cardExpDate
            }
        }

        return Pair(transObject, value)
    }

    private fun getCurrentGateway(
        batchNum: String,
        transaction: CBTransaction?,
        completion: (CBPaymentGateway?) -> Unit
    ) {
        //FOR Batch No from CB use this
        var paymentGate: CBPaymentGateway? = null
        if (!transaction?.gatewayID.isNullOrEmpty()) {
            paymentGate = MPPaymentGatewayManager.getCurrentGatewayByID(transaction?.gatewayID ?: "")
        }
        completion(paymentGate)
    }

    /**
     * Reports whether the transaction's batch is still open. The gateway comes from the
     * transaction's gatewayID. completion gets true only when the answer's payload has type batch
     * and its first item's status is open. A missing gateway, a null answer, another payload type
     * or an empty items list all give false.
     */
    private fun isBatchOpenForTransaction(
        transaction: CBTransaction,
        completion: (Boolean?) -> Unit
    ) {
        val paymentGate = if (!transaction.gatewayID.isNullOrEmpty()) {
            MPPaymentGatewayManager.getCurrentGatewayByID(transaction.gatewayID ?: "")
        } else {
            null
        }
        if (paymentGate != null) {
            transaction.batchID
            val params = HashMap<String, Any>()
            // The batchID param is filled from the transaction's batchID.
            params["batchID"] = transaction.batchID ?: ""
            getBatchStatusUsingAPI(paymentGate, params) {
                if (it != null) {
                    val payload = it["payload"] as? Map<String, Any>
                    if (payload != null) {
                        val type = payload["type"] as? String
                        if (type == "batch") {
                            val paramsItems = payload["items"] as? ArrayList<Map<String, Any?>>
                            if (paramsItems?.firstOrNull() != null) {
                                val item = (payload["items"] as ArrayList<Map<String, Any?>>).first()
                                completion(item["status"] as? String == "open")
                            } else {
                                completion(false)
                            }
                        } else {
                            completion(false)
                        }
                    } else {
                        completion(false)
                    }
                } else {
                    completion(false)
                }
            }
        } else {
            completion(false)
        }
    }

    /**
     * Builds the batch status request: the base (apiURL for online and charge-web gateways that
     * have one) plus v3/batch/ and the batchID param. An ID of 77 gives <base>/v3/batch/77, and a
     * missing ID leaves the URL ending at v3/batch/. Online and charge-web gateways send the web
     * token when one is stored, falling back to the device token; other gateways send only the
     * device token.
     */
    private fun getPaidYetBatchStatus(
        paymentGate: CBPaymentGateway?,
        params: HashMap<String, Any>
    ):
            MPServiceRequest {
        val request = MPServiceRequest()
        if (paymentGate != null) {
            var gateWayURL: String
            var batchNum = ""
            gateWayURL = paymentGate.gateWayURL ?: ""
            if (paymentGate.appType == MPDocumentAppType.ONLINE.rawValue
                || paymentGate.appType == MPDocumentAppType.CHARGE_WEB.rawValue
            ) {
                if (paymentGate.apiURL.isNotEmpty()) {
                    gateWayURL = paymentGate.apiURL ?: ""
                }
            }
            gateWayURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateWayURL)
            batchNum = params["batchID"] as? String ?: ""
            request.serviceURl = "${gateWayURL}v3/batch/${batchNum}"
            val prefs = Prefs.getInstance(MPGlobalCache.globalContext)
            val webTokenMap = prefs.getSomeHashMapValue("token_paidyet_web")
            val tokenMap = prefs.getSomeHashMapValue("token_paidyet")
            val requestParams = HashMap<String, Any>()
            // Every request built here carries type "void" in its params.
            requestParams["type"] = "void"
            request.requestParams = requestParams
            val requestHeaders = HashMap<String, String>()
            if (paymentGate.appType == MPDocumentAppType.ONLINE.rawValue
                || paymentGate.appType == MPDocumentAppType.CHARGE_WEB.rawValue
            ) {
                if (webTokenMap != null && !(webTokenMap["token"] as? String).isNullOrEmpty()) {
                    requestHeaders["Authorization"] = "Bearer " + (webTokenMap["token"] as? String)
                } else {
                    if (tokenMap != null && !(tokenMap["token"] as? String).isNullOrEmpty()) {
                        requestHeaders["Authorization"] = "Bearer " + (tokenMap["token"] as? String)
                    }
                }
            } else {
                if (tokenMap != null && !(tokenMap["token"] as? String).isNullOrEmpty()) {
                    requestHeaders["Authorization"] = "Bearer " + (tokenMap["token"] as? String)
                }
            }
            requestHeaders["Accept"] = "application/json"
            request.requestHeaders = requestHeaders as HashMap<String, Any>
        }
        return request
    }

    /**
     * Reads a batch close answer. Only a code equal to the string 200 gives a report; a numeric
     * code, or any other value, gives null. With that code a report is returned even without a
     * batch map, with its fields left at their defaults. The batch id is read only when it is a
     * string.
     */
    fun parseBatchCloseOfPaidYet(
        data: Map<String, Any>
    ): MPBatchReportDM? {
        val batchReport = MPBatchReportDM()
        val code = data["code"] as? String
        if (code == "200") {
            val payLoad = data["payload"] as? Map<String, Any>
            val batch = payLoad?.get("batch") as? Map<String, Any>
            if (batch != null) {
                // Map the fields
                (batch["id"] as? String)?.let { batchReport.batchNum = it }
                fromAnyToInt(batch["refund-count"])?.let { batchReport.refundCount = it }
                fromAnyToDouble(batch["refund-total"])?.let { batchReport.refundTotal = it }
                fromAnyToInt(batch["sales-count"])?.let { batchReport.creditCount = it }
                fromAnyToDouble(batch["sales-total"])?.let { batchReport.creditAmount = it }
                fromAnyToDouble(batch["net-amount"])?.let { batchReport.totalAmount = it }
                fromAnyToInt(batch["total-count"])?.let { batchReport.creditCount = it }
                (batch["merchant-id"] as? String)?.let { batchReport.mid = it }

            }
            return batchReport
        } else {
            return null
        }
    }

    private fun createTransactionRequestLog(
        requsts: Map<String, Any?>,
        transRequest: CBTransactionRequest
    ) {
        if (transRequest.reqList == null) {
            transRequest.reqList = ArrayList()
        }
        transRequest.reqList?.add(requsts.toJsonString() ?: "")
    }

    /**
     * Appends one entry to the request document's response log, creating the list when it is
     * missing. The entry is the response as text from toJsonString, followed by ##customMessage =
     * and the message. A null response with message timeout gives ##customMessage = timeout; with
     * neither a response nor a message, an empty string is added.
     */
    fun createTransactionResponseLog(
        response: Map<String, Any?>?,
        transRequest: CBTransactionRequest,
        message: String? = null
    ) {
        var log = ""
        if (response != null) {
            response.toJsonString()?.let { log += it }
        }
        message?.let { log += "##customMessage = $message" }

        if (transRequest.respList == null) {
            transRequest.respList = ArrayList()
        }
        transRequest.respList?.add(log)
    }
}
