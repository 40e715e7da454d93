package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPExecutionManager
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
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil

import java.io.InputStream
import java.util.concurrent.Executors

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import com.torsabex.quanticpos.helpers.paymenthelpers.sendBatchCloseRequest as sendBatchCloseRequestTask

import retrofit2.Response

/**
 * As a Kotlin object, its fields and the dispatcher below exist once per process, so every caller
 * shares the same thread and the same mutable values.
 */
object MPPositiveWeblinkHelper {
    /**
     * Public default port; each request builder below falls back to the same value, written as the
     * string "8080", when the gateway's communicationPort is empty.
     */
    const val defaultPort = 8080

    /**
     * Every coroutine launched by this object runs on this one named thread, in the order it was
     * launched. Terminal calls therefore never run at the same time, and a long request holds up
     * the next one. This ordering also keeps the set-then-call pairs on MPApiHelper from
     * interleaving with each other.
     */
    private val threadPool: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "my-weblink_payment-thread")
    }.asCoroutineDispatcher()

    /**
     * Joined with the version into "<base>/POSitiveWebLink/1.0.0/rest" and its sub-paths; the base
     * URL first goes through appendBaseURLSlashIfNotExist so the endpoint is appended after a
     * slash.
     */
    private const val defaultEndPoint = "POSitiveWebLink"
    private const val defaultVersion = "1.0.0"
    internal var TIMEOUT = 1200000
    internal var currentTime: Long = 0

    internal var INTERVAL_TIME: Long = 1000 // each 1 second

    /**
     * Entry point for a credit sale. It fixes MPPaymentManager.enteredAmount from the pay screen,
     * stops on a non-positive amount, and lets the bar-tab prompt choose between charging an
     * already authorized tab card and starting a new authorization after a bar-tab refund and a
     * stock check.
     */
    fun onPositiveWeblinkCreditPayment(payModel: MPPayModel) {
        // Without a context nothing is charged and no message is shown.
        val ctx = payModel.ctx ?: return
        var amount: Double
        val payScreenTopViewAmount = MPPaymentManager.payScreenTopViewAmount
        MPPaymentManager.enteredAmount = payScreenTopViewAmount
        // An empty pay screen means paying the whole check: with a balance of 50.00 and a top view
        // amount of 0.0, enteredAmount becomes 50.00 and the tendered amount on screen is
        // refreshed.
        if (payScreenTopViewAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.currentCheckBalance
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        amount = MPPaymentManager.enteredAmount ?: 0.0
        // Overpayment is clamped to the balance: an entered 80.00 against a 50.00 balance becomes
        // 50.00, while an entered 20.00 stays as a partial payment.
        if (amount > MPAddOrderManager.currentCheckBalance) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.currentCheckBalance
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        amount = MPPaymentManager.enteredAmount ?: 0.0
        // A zero or negative result, for example when the check balance is already 0, ends the
        // flow before any prompt or request.
        if (amount <= 0) return

        // When isCardAdjustment is true, the authorized tab card is charged through
        // MPPaymentManager and this helper sends nothing; otherwise the tab is refunded first and
        // a new authorization follows.
        MPPaymentManager.promptToUseAuthorizedCardForBarTab { isCardAdjustment, errorString ->
            if (isCardAdjustment) {
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard(payModel)
            } else {
                MPPaymentManager.doRefundForBarTab(ctx) { voidResponseStatus ->
                    MPPaymentManager.dictReStock = null
                    val mMPCommonFunctions = MPCommonFunctions()
                    // Returns whether everything is in stock, the names of items that are not, and
                    // a map of quantities to put back if the payment fails.
                    val (inStock, outOfStockItemNames, inventoryDictForReStock) = mMPCommonFunctions.validateCartItems()
                    var shouldSell = inStock

                    // The saved map is what the error paths pass to markQuantityReStockWithItemID
                    // to undo the reservation when the charge fails.
                    if (inventoryDictForReStock != null) {
                        MPPaymentManager.dictReStock = inventoryDictForReStock
                    } else {
                        MPPaymentManager.dictReStock = null
                    }

                    // If order is invoiced or inventory at the time add to cart is disabled
                    if (MPAddOrderManager.currentOrder?.isInvoiced == 1 || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                        // With no restock map, a failed payment has nothing to put back. The sale
                        // proceeds even when validateCartItems reported a shortage.
                        MPPaymentManager.dictReStock = null
                        shouldSell = true
                    }

                    if (shouldSell) {
                        // Resets any bar-tab adjustment before a fresh authorization is created
                        // for the entered amount.
                        MPPaymentManager.barTabAdjustingAmount = 0.0
                        createPositiveWeblinkAuthRequest(payModel)
                    } else {
                        // No payment is started; the out-of-stock names are kept on
                        // MPAddOrderManager for the UI, and a toast is shown only when names were
                        // returned.
                        if (outOfStockItemNames != null) {
                            MPAddOrderManager.inventoryErrorMessageForItem = outOfStockItemNames
                            QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                        }
                    }
                }
            }
        }

    }



    /**
     * Builds the MPPaymentRequestObject for a new card charge and computes the surcharge. It then
     * registers completionValidateSurch on MPPaymentManager and starts the surcharge validation.
     * The callback must be stored before validateSurchargeAmount runs, because that call receives
     * the stored value, and the terminal request is only sent from inside the callback.
     */
    private fun createPositiveWeblinkAuthRequest(payModel: MPPayModel){
        val ctx = payModel.ctx ?: return
        val mPaymentRequestObject = MPPaymentRequestObject().apply {
            currentAction = payModel.currentAction
            tenderType = payModel.tenderType
        }
        // Reads the amount that onPositiveWeblinkCreditPayment has already clamped to the check
        // balance.
        val amount = MPPaymentManager.enteredAmount ?: 0.0
        mPaymentRequestObject.gateway = MPPaymentGatewayManager.creditPaymentGateway

        // Calculate without tax on nonCash
        val nonTaxableAmount = if (MPCommonFunctions.isNonCashWithoutTax)
            // The non-null assertion throws when no check is current while isNonCashWithoutTax is
            // on.
            MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!, amount)
        else amount

        var surcharge = 0.0
        // The surcharge applies only to a plain SALE whose tenderType is not 9; gift card issue
        // and reload actions keep a surcharge of 0.0.
        if (payModel.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
            surcharge = MPCommonFunctions.getSurchargeAmount(nonTaxableAmount,
                gatewayID = mPaymentRequestObject.gateway?.gatewayID)
        }
        mPaymentRequestObject.applySurcharge = payModel.applySurcharge
        mPaymentRequestObject.orderID = MPAddOrderManager.currentOrder?.orderID ?: ""
        mPaymentRequestObject.checkID = MPAddOrderManager.currentCheck?.checkID ?: ""

        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        // Card details are read only when customField holds a "cardDetail" entry that is a
        // HashMap; any other shape gives null.
        val cardDetail: CBCardDetail? = if (payModel.customField != null) {
            if (payModel.customField?.containsKey("cardDetail") == true) {
                val cardDetailDict = payModel.customField!!["cardDetail"]
                if (cardDetailDict is HashMap<*, *>) CBCardDetail().getObjectFromDictionary(cardDetailDict as Map<String, Any>) else null
            } else {
                null
            }
        } else {
            null
        }

        if (payModel.type == MPPaymentGateway.PAYROC && MPPaymentManager.creditCardEntryType ==
            MPPaymentCreditEntryType.CREDIT_MANUAL && payModel.origTransID?.isEmpty() == false) {
        }

        // The original transaction detail is looked up only when origTransID is non-empty;
        // otherwise orgTransactionDetail is null.
        val orgTransactionDetail = if (payModel.origTransID.isNullOrEmpty()) null
        else CouchbaseDBHelper.getTransactionDetailForTransID(payModel.origTransID, MPLocationManager.locationID)
        orgTransactionDetail?.gatewayID?.let { gID ->
            MPPaymentGatewayManager.getCurrentGatewayByID(gID)?.let { gateway ->
                for (everyObj in MPPaymentGateway.values()) {
                    if (everyObj.rawValue == gateway.name) {
                        break
                    }
                }
            }
        } ?: cardDetail?.gatewayID?.let { gID ->
            MPPaymentGatewayManager.getCurrentGatewayByID(gID)?.let { gateway ->
                MPPaymentGateway.values().forEach { everyObj ->
                    if (everyObj.rawValue == gateway.name) {
                        return@let
                    }
                }
            }
        }

        // For a charge tied to an earlier transaction, its token and expiry date are copied over.
        // A missing detail leaves both as empty strings, while originalTransID is still set.
        if ((payModel.origTransID?.length ?: 0) > 0) {
            val transactionDetail = CouchbaseDBHelper.getTransactionDetailForTransID(payModel.origTransID, MPLocationManager.locationID)
            mPaymentRequestObject.token = transactionDetail?.token ?: ""
            mPaymentRequestObject.expDate = transactionDetail?.expDate ?: ""
            mPaymentRequestObject.originalTransID = payModel.origTransID
        }

        // This check must come before the assignment below, which overwrites payType with
        // CREDIT_CARD and would hide an EBT pay type on the request object.
        if (mPaymentRequestObject.payType == MPOrderPayType.EBT.rawValue || payModel.payType == MPOrderPayType.EBT) {
            mPaymentRequestObject.entryType = MPPaymentCreditEntryType.EBT
        }
        mPaymentRequestObject.payType = MPOrderPayType.CREDIT_CARD.rawValue
        mPaymentRequestObject.totalAmountForTip = nonTaxableAmount // It will have amount without Tax if Non-Cash without tax as true


        // Cleared before being replaced. The callback also nulls the shared field as soon as it
        // runs, so no later flow can reach this closure through MPPaymentManager.
        MPPaymentManager.completionValidateSurch = null
        MPPaymentManager.completionValidateSurch = { newPayReqObject, isSurchAccepted ->
            var boolFlag = isSurchAccepted
            MPPaymentManager.completionValidateSurch = null
            if (boolFlag) {
                // The tip choices made during surcharge validation are copied back onto payModel,
                // which is what the total below reads.
                payModel.noTip = newPayReqObject.isNoTip
                payModel.tipAmount = newPayReqObject.preTipAmount ?: 0.0
                payModel.tipSurcharge = newPayReqObject.tipSurCharge ?: 0.0
                newPayReqObject.surChargeAmount = surcharge
                // With amount 50.00, surcharge 1.50, tip 5.00 and tip surcharge 0.15, the charge
                // is 56.65; with reward pay enabled, both surcharges are left out and it is 55.00.
                val finalAmount = if (MPCommonFunctions.isRewardPayEnabled) { amount + payModel.tipAmount } else { amount + surcharge + payModel.tipAmount + payModel.tipSurcharge }
                newPayReqObject.amount = finalAmount.roundTo2Decimal()
                newPayReqObject.preTipAmount = newPayReqObject.preTipAmount ?: 0.0
                newPayReqObject.tipSurCharge = newPayReqObject.tipSurCharge ?: 0.0
                // On the SALE path, createPositiveWeblinkTransactionDocument hides this loader
                // once the document has been handled.
                QMessage.showLoader(localizedString(R.string.please_wait_while_paying))

                // A quick charge has no order number yet, so one is fetched before the transaction
                // object is built.
                if (MPAddOrderManager.addItemModel?.isQuickCharge == true) { MPAddOrderManager.getOrderNumberRefNumber()} //Quick charge
                MPAddOrderManager.refreshAllCalculation()
                val mMPTransactionParam = MPTransactionObject()
                // When createTransactionObject returns null, a blank MPTransactionObject is used
                // so the completion below always has a model to fill.
                val transactionModel = MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()
                transactionModel.referenceNumber = newPayReqObject.refNumber
                // The parent is a fresh empty object, so code that reads parentObject.transaction
                // for this sale finds nothing there.
                transactionModel.parentObject = mMPTransactionParam
                payModel.surcharge = surcharge
                payModel.ctx = ctx
                newPayReqObject.locationID = MPLocationManager.locationID
                newPayReqObject.payType = MPOrderPayType.CREDIT_CARD.rawValue
                // Lowercased action name, for example "sale", which doCodeToCreatePreAuth uses to
                // find an existing request document before it replaces transType with the
                // terminal's "SALE" or "PreAuth".
                newPayReqObject.transType = payModel.currentAction.name.toLower()
                // The outcome depends on the callback: no error with a response finishes according
                // to currentAction; no error and no response drops the restock map; an error
                // clears the entered amount, shows the message and puts reserved stock back.
                doCodeToCreatePreAuth(newPayReqObject) { apiResponse, errorMessage ->
                    if (errorMessage == null) {
                        if (apiResponse != null) {
                            when(payModel.currentAction){
                                MPSaleScreenAction.SALE -> {
                                    // A card sale becomes a transaction document built from the
                                    // raw terminal response and the request that carried the tip
                                    // and surcharge values.
                                    createPositiveWeblinkTransactionDocument(
                                        ctx = ctx,
                                        transactionModel = transactionModel,
                                        resp = hashMapOf(
                                            "apiResponse" to apiResponse,
                                            "requestModel" to newPayReqObject
                                        ),
                                        originalTransID = newPayReqObject.originalTransID
                                    )
                                }
                                MPSaleScreenAction.SALE_GIFT_CARD_ISSUE -> {
                                    // For gift card issue and reload, the card is created or
                                    // topped up for the transaction amount. The payment document
                                    // is written only when the print data status is not -1, so a
                                    // failed card operation leaves the sale unrecorded.
                                    MPGiftCardManager.issueGiftCard(ctx, MPAddItemModel().apply {
                                        this.amount = transactionModel.currentAmount
                                    }){
                                            printData: MPGiftCardPrintObject, _: MPAddItemModel  ->
                                        if (printData.status != -1){
                                            val transactionDocument = MPPaymentManager.createATransactionDocument(transactionModel)
                                            MPPaymentManager.handleCallBackAfterPayment(ctx, transactionDocument)
                                        }
                                    }
                                }
                                MPSaleScreenAction.SALE_GIFT_CARD_RELOAD -> {
                                    MPGiftCardManager.reloadGiftCard(ctx, MPAddItemModel().apply {
                                        this.amount = transactionModel.currentAmount
                                    }){
                                            printData: MPGiftCardPrintObject, _: MPAddItemModel  ->
                                        if (printData.status != -1){
                                            val transactionDocument = MPPaymentManager.createATransactionDocument(transactionModel)
                                            MPPaymentManager.handleCallBackAfterPayment(ctx, transactionDocument)
                                        }
                                    }
                                }
                                else -> {}
                            }

                        }else {
                            // No response and no error: the restock map is discarded without
                            // putting the quantities back.
                            MPPaymentManager.dictReStock = null
                        }
                    } else {
                        // Clears the entered amount so the pay screen does not keep offering the
                        // failed amount.
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPDialogManager.showSmallMessageDialog(message = errorMessage.displayMessage)
                        MPPaymentManager.dictReStock?.let {
                            MPAddOrderManager.markQuantityReStockWithItemID(it)
                        }
                        MPPaymentManager.dictReStock = null
                    }
                }
            }
        }
        // Nothing is sent to the terminal until validateSurchargeAmount invokes this callback with
        // isSurchAccepted true; with false the flow just ends.
        MPPaymentManager.validateSurchargeAmount(mPaymentRequestObject, MPPaymentManager.completionValidateSurch)
    }

    /**
     * Turns a terminal response into a payment document and hands it to
     * MPPaymentManager.handleCallBackAfterPayment. resp must hold "apiResponse" and
     * "requestModel", and the latter is either an MPPaymentRequestObject from the sale path or an
     * MPTransactionObject from the capture path. When transactionModel is null, reserved stock is
     * put back instead. The loader is hidden in both cases.
     */
    private fun createPositiveWeblinkTransactionDocument(ctx: Context,
        transactionModel: MPTransactionObject?,
        resp : HashMap<String, Any>,
        originalTransID: String = ""){
        val apiResponse = resp["apiResponse"]
        if (transactionModel != null) {
            (resp["requestModel"] as? MPPaymentRequestObject)?.let {
                // Sale path: the request object names its surcharge surChargeAmount, which maps to
                // preSurcharge on the transaction.
                transactionModel.preTipAmount = it.preTipAmount
                transactionModel.preSurcharge = it.surChargeAmount
                transactionModel.preTipSurcharge = it.tipSurCharge
                transactionModel.isNoTip = it.isNoTip
            }
            (resp["requestModel"] as? MPTransactionObject)?.let {
                // Capture path: the model already carries the pre values set in
                // createPositiveWeblinkAlreadyAuthorizedRequest, so they are copied across
                // unchanged.
                transactionModel.preTipAmount = it.preTipAmount
                transactionModel.preSurcharge = it.preSurcharge
                transactionModel.preTipSurcharge = it.preTipSurcharge
                transactionModel.isNoTip = it.isNoTip
            }
            transactionModel.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
            transactionModel.gateway = MPPaymentGateway.POSITIVEWEBLINK
            // Zero here means the default branch of
            // getTransactionDetailFromPositiveWeblinkResponse, which adds tabAmount, leaves the
            // parsed amount unchanged.
            transactionModel.tabAmount = 0.0
            // The raw terminal map is stored as is;
            // getTransactionDetailFromPositiveWeblinkResponse later casts it to HashMap and reads
            // the card fields from it.
            transactionModel.responseObject = apiResponse
            transactionModel.currentAction = MPTransactionAction.PAYMENT

            transactionModel.originalTransDID = originalTransID
            val transactionDocument = MPPaymentManager.createATransactionDocument(transactionModel)
            // Kept on MPPaymentManager so later payment handling can reach the payment this
            // document created.
            MPPaymentManager.paymentObject = transactionDocument.currentPayment
            MPPaymentManager.handleCallBackAfterPayment(ctx, transactionDocument)
        } else {
            MPPaymentManager.dictReStock?.let { MPAddOrderManager.markQuantityReStockWithItemID(it) }
            MPPaymentManager.dictReStock = null
        }
        QMessage.hideLoader()
    }

    /**
     * Looks up or creates the CBTransactionRequest that tracks a charge, sets refID and transType
     * on the request, and checks that a terminal IP is configured. It then launches preAuthFlow on
     * the payment thread, which receives the completion. The new document is not saved here.
     */
    fun doCodeToCreatePreAuth(payReqObject: MPPaymentRequestObject,completion: (apiResponse: Any?, errorMessage: MPError?) -> Unit) {

        var payRequestObj = payReqObject
        // Looks up an existing request for the same order, check, gateway, pay type and transType,
        // with 1 as the fourth argument; a match supplies its transactionNumber as the refID.
        var objTransactionReq = CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(payReqObject.orderID,
            payReqObject.checkID,
            payReqObject.gateway?.gatewayID ?: "",
            1,
            payReqObject.payType,
            payReqObject.transType)

        // Reuse a previous request if one was found
        payRequestObj.refID = objTransactionReq?.transactionNumber ?: ""
        // A new document is created only when no match was found and transType, locationID,
        // gateway name and payType are all non-empty; otherwise objTransactionReq stays null and
        // refID ends up empty.
        if (objTransactionReq == null && payReqObject.transType.isNotEmpty() && payReqObject.locationID.isNotEmpty() &&
            payReqObject.gateway?.name?.isNotEmpty() == true && payReqObject.payType.isNotEmpty()) {

            // If the dictionary factory returns null, a default-constructed request is used.
            objTransactionReq = CBTransactionRequest().getObjectFromDictonary(HashMap()) ?: CBTransactionRequest()
            objTransactionReq.docType = CBModelObjects.CB_DocType_TransactionRequest
            objTransactionReq.locationID = payReqObject.locationID
            objTransactionReq.dateCreated = MPUtility.currentMilliSecond
            objTransactionReq.createdBy = MPEmployeeManager.currentEmployeeID
            // requestID and transactionNumber are two separate UUIDs; transactionNumber becomes
            // refID, which createPositveWeblinkPreAuthRequest sends to the terminal as
            // "reference".
            objTransactionReq.requestID = MPUtility.getUniqueUuid()
            objTransactionReq.gateWay = payReqObject.gateway?.name ?: ""
            objTransactionReq.payType = payReqObject.payType
            objTransactionReq.transactionType = payReqObject.transType
            objTransactionReq.orderID = payReqObject.orderID
            objTransactionReq.checkID = payReqObject.checkID
            objTransactionReq.appType = MPUtility.androidAppType
            objTransactionReq.amount = payReqObject.amount
            objTransactionReq.gatewayID = payReqObject.gateway?.gatewayID
            objTransactionReq.terminalID = MPTerminalManager.terminalID
            objTransactionReq.progressStatus = 1

            objTransactionReq.transactionNumber = MPUtility.getUniqueUuid()
            objTransactionReq.status = 1
            objTransactionReq.deviceID = MPDeviceSettingManager.installtionID
        }

        // The lookup above used the lowercased action name; the terminal receives "PreAuth" for a
        // tab initialization and "SALE" for everything else.
        payRequestObj.transType = if (payRequestObj.isTabInitializeRequest) "PreAuth" else "SALE"
        payRequestObj.refID = objTransactionReq?.transactionNumber ?: ""
        // Set before the IP check so that MPPaxHelperManager reports a transaction in progress.
        // The missing-IP branch resets it, since no coroutine is launched there.
        MPPaxHelperManager.inTransactionMode = true
        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.apply {
            // With an empty IP, the toast, the hidden loader and an error completion end the flow
            // on the calling thread. When no credit gateway exists at all, this check is skipped.
            if (this.ccTerminalIP.isEmpty()) {
                QMessage.showToast("IP Address not setup.")
                MPPaxHelperManager.inTransactionMode = false
                QMessage.hideLoader()
                completion(null, MPError("IP Address not setup."))
                return
            }
        }

        fun handleResp() {
            CoroutineScope(threadPool).launch {
                // The request document goes inside a Ref.ObjectRef, a mutable holder, so
                // preAuthFlow receives it by reference on the payment thread.
                preAuthFlow(payRequestObj, Ref.ObjectRef<CBTransactionRequest?>().apply { element = objTransactionReq }, completion)
            }
        }
        handleResp()
    }

    /**
     * Decides approval from a terminal result map and reports through completion. Approval needs
     * transApproved true and a responseCode of "00" or "000"; then previousRequest gets
     * progressStatus 2, a response log entry and a save, and completion receives a shallow copy of
     * the map. Any other result yields an MPError carrying the message and code from
     * getStatusFromResponse, or "Failed".
     */
    internal fun validateCommonResponse(resultMap: HashMap<String, Any>, completion: (result: Any?, errorMessage: MPError?) -> Unit, previousRequest :CBTransactionRequest?, isBatch: Boolean = false) {
        // A missing or non-Boolean transApproved counts as not approved.
        val isTransactionSuccessful = resultMap["transApproved"] as? Boolean == true
        val statusTupple: Pair<String?, String?> = getStatusFromResponse(resultMap)
        if(isTransactionSuccessful){
            if ((resultMap["responseCode"] as? String == "00" || resultMap["responseCode"] as? String == "000") ) {
                if(previousRequest != null){
                    previousRequest.progressStatus = 2
                    createTransactionResponseLog(resultMap, previousRequest, statusTupple.first)
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                }
                completion(HashMap(resultMap), null)
            } else {
                // Approved but with another response code: the error is reported, and
                // previousRequest is neither updated nor saved.
                completion(null, MPError(statusTupple.first ?: "Failed").apply { this.errorCode = statusTupple.second ?: "" })
            }
        }else{
            // Cancelled and declined results are recorded the same way: progressStatus 3, a
            // response log entry, a save, and an error to completion.
            val transactionCancelled = resultMap["transCancelled"] as? Boolean == true
            if (transactionCancelled) {
                if(previousRequest != null){
                    previousRequest.progressStatus = 3
                    createTransactionResponseLog(resultMap, previousRequest, statusTupple.first)
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                }
                completion(null, MPError(statusTupple.first ?: "Failed").apply { this.errorCode = statusTupple.second ?: "" })
            } else {
                if(previousRequest != null){
                    previousRequest.progressStatus = 3
                    createTransactionResponseLog(resultMap, previousRequest, statusTupple.first)
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                }
                completion(null, MPError(statusTupple.first ?: "Failed").apply { this.errorCode = statusTupple.second ?: "" })
            }
        }
    }


    /**
     * Applies the same approval rule as validateCommonResponse without touching any document. It
     * returns true with no error only for transApproved true with responseCode "00" or "000". An
     * approved flag with another code gives an MPError with an empty message and no code.
     */
    internal fun isTransactionApproved(resultMap: HashMap<String, Any>): Pair<Boolean, MPError?>{
        val isTransactionSuccessful = resultMap["transApproved"] as? Boolean == true
        val statusTupple: Pair<String?, String?> = getStatusFromResponse(resultMap)
        if(isTransactionSuccessful){
            if ((resultMap["responseCode"] as? String == "00" || resultMap["responseCode"] as? String == "000") ) {
                return Pair(true, null)
            } else {
                return Pair(false, MPError(""))
            }
        }else{
            val transactionCancelled = resultMap["transCancelled"] as? Boolean == true
            if (transactionCancelled) {
                return Pair(false, MPError(statusTupple.first ?: "Failed").apply { this.errorCode = statusTupple.second ?: "" })
            } else {
                return Pair(false, MPError(statusTupple.first ?: "Failed").apply { this.errorCode = statusTupple.second ?: "" })
            }
        }
    }

    /**
     * Statuses arrives as a string that MPUtility.stringToArrayHashMap turns into a list of maps;
     * the message and code come from the second-to-last entry. A missing or unparsable Statuses
     * gives (null, null), which callers replace with "Failed".
     */
    private fun getStatusFromResponse(resultMap: HashMap<String, Any>): Pair<String?, String?> {
        val statuses = resultMap["Statuses"] as? String
        var customMessage: String? = null
        var codeMessage: String? = null
        val mutableStatusArray = statuses?.let { MPUtility.stringToArrayHashMap(it) }
        if (mutableStatusArray != null) {
            val getResponseFromStatus = getResponseCodeFromStatus(mutableStatusArray)
            customMessage = getResponseFromStatus.first
            codeMessage = getResponseFromStatus.second
        }
        return Pair(customMessage, codeMessage)
    }

    /**
     * Same parsing as getStatusFromResponse, but it reads the last status entry; an empty list or
     * missing Statuses gives (null, null).
     */
    private fun getLastStatusFromResponse(resultMap: HashMap<String, Any>): Pair<String?, String?> {
        val statuses = resultMap["Statuses"] as? String
        var customMessage: String? = null
        var codeMessage: String? = null
        val mutableStatusArray = statuses?.let { MPUtility.stringToArrayHashMap(it) }
        val lastStatus = mutableStatusArray?.lastOrNull()
        if (mutableStatusArray != null && lastStatus != null) {
            customMessage = lastStatus["statusDescription"] as? String
            codeMessage = lastStatus["statusValue"].fromAnyToInt().toString()
        }
        return Pair(customMessage, codeMessage)
    }

    private fun getResponseCodeFromStatus(statusArray: ArrayList<HashMap<String, Any>>): Pair<String, String>{
        // The second to last status carries the response message and code
        for ( i in statusArray.indices) {
            val status = statusArray[i]
            // Only index size - 2 matches: with three statuses, entry 1 is used. A list shorter
            // than two entries falls through to ("Failed", ""), a missing description gives
            // "Failed", and a statusValue that does not convert to an Int gives "".
            if (i == statusArray.size - 2) {
                val customMessage = status["statusDescription"] as? String ?: "Failed"
                val statusCode = status["statusValue"].fromAnyToInt()?.toString()
                return Pair(customMessage, statusCode ?: "")
            }
        }
        return Pair("Failed", "")
    }

    /**
     * Appends one entry to respList, creating the list on first use: the response as JSON, then
     * "##customMessage = <message>" when a message is given. The document is not saved here, so
     * callers save it afterwards.
     */
    internal fun createTransactionResponseLog( response: Map<String, Any?>?, transRequest: CBTransactionRequest, message: String?){
        var responseLog = ""
        if (response != null) {
            val bTransactionDetailResponseString = response.toJsonString() ?: ""
            responseLog += bTransactionDetailResponseString
        }
        if (message != null) {
            responseLog += "##customMessage = $message"
        }
        if(transRequest.respList == null){
            transRequest.respList = arrayListOf()
        }
        transRequest.respList?.add(responseLog)
    }

    /**
     * Appends the request as JSON to reqList, creating the list on first use; a failed conversion
     * stores "". Saving is left to the caller.
     */
    internal fun createTransactionRequestLog(requests: Map<String, Any?>, transRequest: CBTransactionRequest) {
        if (transRequest.reqList == null) {
            transRequest.reqList = arrayListOf()
        }
        transRequest.reqList?.add(requests.toJsonString() ?: "")
    }

    /**
     * Copies the terminal's card fields onto detail and returns the same detail and transaction
     * objects, changed in place. A field is set only when its key holds a String, so absent keys
     * keep earlier values. A null dict returns both objects unchanged.
     */
    fun parsePositiveWeblinkCCResponse(detail: CBTransactionDetail,
                                       dict: HashMap<String, Any>?,
                                       transObject: MPTransactionObject): Pair<CBTransactionDetail, MPTransactionObject> {

        var detailCC = detail
        var resultObject = transObject
        if (dict != null) {
            ((dict["authorisationCode"]) as? String)?.let { detailCC.authCode = it }
            ((dict["cardPan"]) as? String)?.let { pan ->
                if (pan.length > 3) { // Keep only the last four digits
                    // A PAN of three characters or fewer leaves maskedCardNumber as it was.
                    detailCC.maskedCardNumber = pan.takeLast(4)
                }
            }
            ((dict["cardScheme"]) as? String)?.let { detailCC.cardType = it }
            ((dict["retrievalReferenceNumber"]) as? String)?.let { detailCC.transactionRef = it }
            ((dict["uti"]) as? String)?.let { detailCC.transactionNumber = it }
            ((dict["merchantTokenId"]) as? String)?.let { detailCC.token = it }
            ((dict["responseCode"]) as? String)?.let { detailCC.responseCode = it }
            ((dict["emvAid"]) as? String)?.let { detailCC.aid = it }
            ((dict["emvCardholderName"]) as? String)?.let { detailCC.cardHolderName = it }
            ((dict["cardType"]) as? String)?.let {detailCC.entryMethod = it }
            (dict["cardExpiryDate"] as? String)?.let{
                // The single expiry value fills both expDate and cardExpDate.
                detailCC.expDate = it
                detailCC.cardExpDate = it
            }
            ((dict["merchantId"]) as? String)?.let { detailCC.merchantID = it }
            // amountTrans is in minor units: 5665 becomes 56.65. When it does not convert to an
            // Int, detail.amount is left unchanged.
            val amountSent = dict["amountTrans"].fromAnyToInt()?.toDouble()?.div(100)
            amountSent?.let {
                // A tip add or edit records the pre-tip amount from the transaction object rather
                // than the terminal total; a payment, and every other case, takes the terminal
                // amount.
                detailCC.amount = when {
                    resultObject.currentAction == MPTransactionAction.PAYMENT && resultObject.transactionType == MPTransactionType.PAY -> it // Payment Case
                    (resultObject.currentAction == MPTransactionAction.TIPADD || resultObject.currentAction == MPTransactionAction.TIPEDIT) && resultObject.transactionType == MPTransactionType.TIPADD -> resultObject.preTipAmount
                    else -> it
                }
            }
            // respString takes the second-to-last status description, while responseText keeps the
            // raw Statuses string for reference.
            val statusTupple = getStatusFromResponse(dict)
            statusTupple.first?.let { detailCC.respString = it }
            val statusArray = dict["Statuses"] as? String
            statusArray?.let { detailCC.responseText = it }
        }
        return Pair(detailCC, resultObject)
    }

    /**
     * Parses the stored terminal response, then corrects amount and surchargeFee according to
     * transactionType and currentAction so the detail records the base amount apart from tip and
     * surcharge. It writes the result back to currentAmount and actualPaidAmount and fills empty
     * card fields from the original transaction. The returned objects are the same instances that
     * were passed in.
     */
    fun getTransactionDetailFromPositiveWeblinkResponse(
        transObj:  MPTransactionObject, transDet: CBTransactionDetail): Pair<MPTransactionObject, CBTransactionDetail> {

        val detail = parsePositiveWeblinkCCResponse(
            detail =  transDet,
                dict = (transObj.responseObject as? HashMap<String, Any>),
                transObject = transObj
        )
        val detailCC = detail.first
        val responseObject = detail.second
        // Tip add: the tip, not the terminal total, becomes the detail amount, and the surcharge
        // is split so that only the tip's share stays on this detail.
        if (responseObject.transactionType == MPTransactionType.TIPADD) {
            detailCC.cashRewardCharge = responseObject.tipCashCharge

            val preTipAmountToPassed = responseObject.preTipAmount

            if (preTipAmountToPassed != null) {
                detailCC.amount = preTipAmountToPassed

                if (MPCommonFunctions.enableSurchargeOnProcessor == 1) { // Surcharge applied by the processor: prorate it for the tip

                    if (!detailCC.surChargeFee.isNilOrZero() && detailCC.surChargeFee!! > 0) {

                        if (responseObject.parentObject?.transaction?.paidAmount ?: 0.0 > 0) {
                            val totalAmountWithSurcharge = (responseObject.parentObject?.transaction?.paidAmount ?: 0.0) + preTipAmountToPassed

                            val tmpSaleAmount = detailCC.surChargeFee

                            // Example: a surcharge fee of 3.00, a parent paid amount of 100.00 and
                            // a tip of 20.00 give 3.00 / 120.00 * 20.00 = 0.50 as the tip's
                            // surcharge.
                            detailCC.surChargeFee = (tmpSaleAmount!! / totalAmountWithSurcharge) * (responseObject.preTipAmount!!)

                            detailCC.surChargeFee = detailCC.surChargeFee!!.roundTo2Decimal()
                        }
                    }
                } else { // Surcharge not applied by the processor
                    detailCC.surChargeFee = responseObject.preTipSurcharge
                }
            } else {
                // Without a pre-tip amount, the tip is derived as terminal total minus the
                // parent's paid amount, for example 120.00 - 100.00 = 20.00. In the surcharge case
                // the parent and its transaction are asserted non-null and throw if missing.
                if (!detailCC.surChargeFee.isNilOrZero() && detailCC.surChargeFee!! > 0)
                    detailCC.amount = ((detailCC.amount ?: 0.0) - (responseObject.parentObject!!.transaction!!.paidAmount ?: 0.0)).roundTo2Decimal()
                else
                    detailCC.amount = (detailCC.amount ?: 0.0) - (responseObject.parentObject?.transaction?.paidAmount ?: 0.0)
            }
        } else if (responseObject.transactionType == MPTransactionType.REFUND) {
            // Refund: the surcharge recorded before the request becomes the detail's surcharge
            // fee.
            detailCC.surChargeFee = responseObject.preSurcharge
            if (responseObject.currentAction == MPTransactionAction.PARTIALREFUND) {
                detailCC.surChargeFee = responseObject.preSurcharge?.roundTo2Decimal()
                // Partial refund example: a terminal amount of 52.00 with a preSurcharge of 2.00
                // records 50.00.
                detailCC.amount = ((detailCC.amount ?: 0.0) - (responseObject.preSurcharge ?: 0.0)).roundTo2Decimal()
            } else if (responseObject.currentAction == MPTransactionAction.FULLREFUND) { // Full refund
                // Full refund when the parent has a tip transaction: the tip and its surcharge are
                // taken out too. For example, 60.00 - 1.50 - (8.00 + 0.20) = 50.30.
                if (responseObject.parentObject?.transaction?.transactionID != null && MPPaymentManager.getTipTransactions(responseObject.currentPayment?.transactionList, responseObject.parentObject?.transaction?.transactionID!!) != null) { // Tip Refund was done on some tip
                    val tip = MPPaymentManager.getTipTransactions(
                        responseObject.currentPayment?.transactionList,
                        responseObject.parentObject?.transaction?.transactionID!!)
                    detailCC.amount = responseObject.currentAmount - (responseObject.preSurcharge ?: 0.0) - ((tip?.paidAmount ?: 0.0) + (tip?.surChargeFee ?: 0.0))
                } else if (responseObject.currentAction == MPTransactionAction.FULLREFUND && responseObject.preSurcharge != null) {
                    detailCC.amount = responseObject.currentAmount - responseObject.preSurcharge!!
                } else {
                    detailCC.amount = responseObject.currentAmount
                }
            } else {
                detailCC.amount = responseObject.currentAmount
            }
        } else if (responseObject.transactionType == MPTransactionType.TIPREFUND) {

            // A tip refund other than a full refund removes the tip surcharge from the terminal
            // amount; a full refund takes currentAmount as is.
            if (responseObject.currentAction != MPTransactionAction.FULLREFUND) {
                detailCC.amount = (detailCC.amount ?: 0.0) - (responseObject.preTipSurcharge ?: 0.0)
            } else {
                detailCC.amount = responseObject.currentAmount
            }

            detailCC.surChargeFee = responseObject.preTipSurcharge
            detailCC.cashRewardCharge = responseObject.parentObject?.transaction?.cashRewardCharge
        } else if (responseObject.transactionType == MPTransactionType.VOID_BALANCE) {
            // Void balance: the amount is taken from the transaction object, and the surcharge fee
            // is the rounded preSurcharge.
            detailCC.surChargeFee = responseObject.preSurcharge?.roundTo2Decimal()
            detailCC.amount = responseObject.currentAmount
        } else if (responseObject.transactionType == MPTransactionType.VOID_BALANCE && responseObject.currentAction == MPTransactionAction.VOID_BALANCE) {
            detailCC.amount = responseObject.currentAmount
        } else {
            // All other types add tabAmount; createPositiveWeblinkTransactionDocument sets it to
            // 0.0, so a sale keeps the terminal amount here.
            detailCC.amount = (detailCC.amount ?: 0.0) + responseObject.tabAmount
        }

        // Entry method and bitmap come from the transaction object only when the terminal supplied
        // none.
        if (detailCC.entryMethod.isNullOrEmpty()) {
            detailCC.entryMethod = responseObject.entryMethod
        }
        if (detailCC.entryModeBitmap.isNullOrEmpty()) {
            detailCC.entryModeBitmap = responseObject.entryModeBitmap
        }

        when (responseObject.currentAction) {

            MPTransactionAction.PAYMENT -> { // Payment
                val tipWindowEnable: Boolean

                // With credit surcharge enabled, the tip-window branch is taken whatever the
                // gateway's enableTipWindow setting is.
                if (MPCommonFunctions.enableCreditSurcharge == 1) {
                    tipWindowEnable = true
                } else {
                    tipWindowEnable = responseObject.gtWayObject?.enableTipWindow == 1 || !responseObject.preTipAmount.isNilOrZero()
                }

                if (tipWindowEnable && (!responseObject.preTipAmount.isNilOrZero() || !responseObject.preSurcharge.isNilOrZero() || responseObject.isNoTip)) {
                    val preSurcharge = responseObject.preSurcharge ?: 0.0
                    val tipSurcharge = responseObject.preTipSurcharge ?: 0.0
                    val preTipAmountToPassed = responseObject.preTipAmount ?: 0.0
                    // Example: a terminal amount of 56.65 with preSurcharge 1.50, tip surcharge
                    // 0.15 and tip 5.00 records 50.00 and a surcharge fee of 1.50. With a null
                    // preTipAmount, only the surcharges are taken off.
                    detailCC.amount = if (responseObject.preTipAmount != null) (detailCC.amount ?: 0.0) - preSurcharge - tipSurcharge - preTipAmountToPassed else (detailCC.amount ?: 0.0) - preSurcharge - tipSurcharge
                    detailCC.surChargeFee = preSurcharge
                } else {

                    // Separate the surcharge from the paid amount, and the pre-tip if present
                    if ((responseObject.preSurcharge ?: 0.0) > 0) {
                        var paidAmount = detailCC.amount ?: 0.0 // amount = paid amount + pre-tip + surcharge

                        // Set preTipAmount if not null
                        responseObject.preTipAmount?.let { tipAmount ->
                            paidAmount -= tipAmount

                            // Prorate the surcharge for the tip
                            if ((detailCC.surChargeFee ?: 0.0) > 0) {
                                val totalSurchargeFee = detailCC.surChargeFee ?: 0.0
                                // Example: a surcharge fee of 1.50 on a terminal amount of 56.50
                                // with a 5.00 tip gives 1.50 / 56.50 * 5.00, rounded to 0.13.
                                val proportionalSurcharge = ((totalSurchargeFee / (detailCC.amount ?: 0.0)) * tipAmount).roundTo2Decimal()
                                detailCC.surChargeFee = ((detailCC.surChargeFee ?: 0.0) - proportionalSurcharge).roundTo2Decimal()
                            }
                        }

                        // Continuing the example: 56.50 - 5.00 = 51.50, less the 1.50
                        // preSurcharge, records 50.00. The fee is then set to preSurcharge.
                        detailCC.amount = (paidAmount - (responseObject.preSurcharge ?: 0.0)).roundTo2Decimal()
                        detailCC.surChargeFee = responseObject.preSurcharge
                    }
                }
            }

            else -> {}
        }
        // Applied after the action switch: a return records currentAmount less the surcharge,
        // replacing any value set above.
        if (responseObject.transactionType == MPTransactionType.RETURN) {
            detailCC.surChargeFee = responseObject.preSurcharge
            detailCC.amount = responseObject.currentAmount - (responseObject.preSurcharge ?: 0.0)
        }

        // The corrected amount is written back so the transaction document and the payment totals
        // use the base amount, not the terminal total.
        responseObject.currentAmount = detailCC.amount ?: 0.0

        responseObject.actualPaidAmount = detailCC.amount ?: 0.0

        // Fill missing card details from the original transaction
        val transactionDetailForTransID = CouchbaseDBHelper.getTransactionDetailForTransID(responseObject.originalTransDID, responseObject.currentOrder!!.locationID)
        val origTransactionDetail = if (responseObject.originalTransDID.isNotEmpty() && transactionDetailForTransID != null) {
            transactionDetailForTransID
        } else {
            if (responseObject.parentObject?.transactionDetail != null) {
                responseObject.parentObject?.transactionDetail
            } else {
                null
            }
        }
        // Each card field is filled only when the terminal left it empty, so values from this
        // response take precedence over the original transaction.
        if (origTransactionDetail != null) {
            if (detailCC.account.isNullOrEmpty()) {
                detailCC.account = origTransactionDetail.account
            }

            if (detailCC.authCode.isNullOrEmpty()) {
                detailCC.authCode = origTransactionDetail.authCode
            }

            if (detailCC.cardHolderName.isNullOrEmpty()) {
                detailCC.cardHolderName = origTransactionDetail.cardHolderName
            }

            if (detailCC.cardType.isNullOrEmpty()) {
                detailCC.cardType = origTransactionDetail.cardType
            }

            if (detailCC.maskedCardNumber.isNullOrEmpty()) {
                detailCC.maskedCardNumber = origTransactionDetail.maskedCardNumber
            }

            if (detailCC.merchantID.isNullOrEmpty()) {
                detailCC.merchantID = origTransactionDetail.merchantID
            }

            if (detailCC.token.isNullOrEmpty()) {
                detailCC.token = origTransactionDetail.token
            }

            if (detailCC.tokenExpiry.isNullOrEmpty()) {
                detailCC.tokenExpiry = origTransactionDetail.tokenExpiry
            }

            if (detailCC.entryMethod.isNullOrEmpty()) {
                detailCC.entryMethod = origTransactionDetail.entryMethod
            }

            if (detailCC.entryModeBitmap.isNullOrEmpty()) {
                detailCC.entryModeBitmap = origTransactionDetail.entryModeBitmap
            }

            // A null or zero gift balance counts as missing and is taken from the original
            // transaction.
            if (detailCC.giftBalance.isNilOrZero()) {
                detailCC.giftBalance = origTransactionDetail.giftBalance
            }


            // Both expiry fields are set from the original cardExpDate together, so they stay
            // equal.
            if (detailCC.cardExpDate.isNullOrEmpty()) {
                detailCC.cardExpDate = origTransactionDetail.cardExpDate
                detailCC.expDate = detailCC.cardExpDate
            }
        }
        return Pair(responseObject, detailCC)
    }

    // Capture - Preauth

    fun createPositiveWeblinkAlreadyAuthorizedRequest(
        model: MPTransactionObject,
        payModel: MPPayModel?
    ) {
        // Captures an earlier authorization for the final amount. The absolute currentAmount is
        // used only as the base for the surcharge, while the request starts from the parent's paid
        // amount. After surcharge validation accepts, the tip and surcharge values are stored on
        // model and the capture is sent through doCodeToCreateCaptureTransaction.
        var amount = abs(model.currentAmount)

        val mPaymentRequestObject = MPPaymentRequestObject().apply {
            modelObject = model
            this.amount = model.parentObject?.transaction?.paidAmount ?: 0.0
            gateway = model.gtWayObject
            applySurcharge = payModel?.applySurcharge ?: true
            originalTransID = model.originalTransDID
            orderID = MPAddOrderManager.currentOrder?.orderID ?: ""
            checkID = MPAddOrderManager.currentCheck?.checkID ?: ""
        }

        // Calculate without tax on nonCash
        val nonTaxableAmount = if (MPCommonFunctions.isNonCashWithoutTax)
            MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!, amount) else amount

        var surcharge = 0.0
        // A null payModel skips the surcharge, because the safe call makes the action comparison
        // false.
        if (payModel?.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
            surcharge = MPCommonFunctions.getSurchargeAmount(nonTaxableAmount,
                gatewayID = mPaymentRequestObject.gateway?.gatewayID)
        }
        // Same single-use pattern as the sale path: the callback nulls the shared field as soon as
        // it runs.
        MPPaymentManager.completionValidateSurch = null;
        MPPaymentManager.completionValidateSurch = { newPayReqObject, isSurchAccepted ->
            MPPaymentManager.completionValidateSurch = null
            var boolFlag = isSurchAccepted
            if (boolFlag) {
                payModel?.noTip = newPayReqObject.isNoTip
                payModel?.tipAmount = newPayReqObject.preTipAmount ?: 0.0
                payModel?.tipSurcharge = newPayReqObject.tipSurCharge ?: 0.0
                newPayReqObject.surChargeAmount = surcharge
                val surchargeAmountForTip = (newPayReqObject.tipSurCharge ?: 0.0) + (newPayReqObject.surChargeAmount ?: 0.0)
                // The parent's paid amount becomes the capture total. For example, 50.00 plus a
                // 5.00 tip plus 0.15 tip surcharge and 1.50 surcharge gives 56.65, which
                // createPositiveWeblinkCaptureRequest converts to "5665".
                model.parentObject?.transaction?.paidAmount = newPayReqObject.amount + (newPayReqObject.preTipAmount ?: 0.0) + surchargeAmountForTip
                mPaymentRequestObject.amount = (model.parentObject?.transaction?.paidAmount ?: 0.0).roundTo2Decimal()

                QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
                // The values are stored on model because the completion passes model as the
                // requestModel, and createPositiveWeblinkTransactionDocument copies them back from
                // there.
                model.preSurcharge = newPayReqObject.surChargeAmount
                model.preTipSurcharge = newPayReqObject.tipSurCharge ?: 0.0
                model.preTipAmount = newPayReqObject.preTipAmount ?: 0.0
                model.isNoTip = newPayReqObject.isNoTip
                model.referenceNumber = newPayReqObject.refNumber

                doCodeToCreateCaptureTransaction(model) { apiResponse, errorMessage ->
                    if (errorMessage == null) {
                        if (apiResponse != null) {
                            createPositiveWeblinkTransactionDocument(
                                ctx = payModel?.ctx ?: MPGlobalCache.globalContext,
                                transactionModel = model,
                                resp = hashMapOf(
                                    "apiResponse" to apiResponse,
                                    "requestModel" to model
                                ),
                                originalTransID = model.originalTransDID
                            )
                        } else {
                            // No response and no error: reserved stock is put back and the restock
                            // map is cleared.
                            MPPaymentManager.dictReStock?.let {
                                MPAddOrderManager.markQuantityReStockWithItemID(it)
                            }
                            MPPaymentManager.dictReStock = null
                        }
                    } else {
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPDialogManager.showSmallMessageDialog(message = errorMessage.displayMessage)
                        MPPaymentManager.dictReStock?.let {
                            MPAddOrderManager.markQuantityReStockWithItemID(it)
                        }
                        MPPaymentManager.dictReStock = null
                    }
                }
            }
        }
        // Nothing reaches the terminal until this validation calls back with isSurchAccepted true.
        MPPaymentManager.validateSurchargeAmount(mPaymentRequestObject, MPPaymentManager.completionValidateSurch)
    }

    /**
     * Only the gateway and refID are carried on the request object; runCaptureTransaction receives
     * the full model on the payment thread.
     */
    private fun doCodeToCreateCaptureTransaction(tipModel: MPTransactionObject, completion: (apiResponse: Any?, errorMessage: MPError?) -> Unit) {
        val payRequestObject = MPPaymentRequestObject()
        payRequestObject.gateway = tipModel.gtWayObject
        payRequestObject.refID = tipModel.refID

        fun handleResp() {
            CoroutineScope(threadPool).launch {
                runCaptureTransaction(tipModel, payRequestObject, completion)
            }
        }

        handleResp()
    }

    /**
     * Builds the "Completion" request that captures an authorization for the parent's paid amount,
     * referencing its retrievalReferenceNumber. When no credit gateway is configured, the request
     * is returned with none of these fields set.
     */
    internal fun createPositiveWeblinkCaptureRequest(request: MPTransactionObject): MPServiceRequest {
        val requestObject = MPServiceRequest()
        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.let { gateway ->
            val communicationPort: String = if (gateway.communicationPort.isEmpty()) "8080" else gateway.communicationPort
            var serviceURl: String = "https://" + gateway.ccTerminalIP + ":" + communicationPort
            serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(serviceURl)

            // Minor units with rounding: 56.65 becomes "5665".
            val amountStr = ((request.parentObject?.transaction?.paidAmount ?: 0.0) * 100).roundToInt().toString()
            val queryData = hashMapOf<String, Any?>(
                "transType" to "Completion",
                "amountTrans" to amountStr,
                "reference" to request.currentOrder?.refNumber,
                "retrievalReferenceNumber" to (request.parentObject?.transaction?.transactionRef ?: "")
            )
            val queryParams = hashMapOf<String, Any>(
                "tid" to gateway.serialNumber,
                "disablePrinting" to true
            )
            // tid and disablePrinting appear in pathUrl and again in paramsQueryMap.
            requestObject.pathUrl = "transaction?tid=" + gateway.serialNumber + "&disablePrinting=true"
            requestObject.serviceURl = serviceURl + defaultEndPoint + "/" + defaultVersion + "/rest"
            requestObject.requestParams = queryData as HashMap<String, Any>
            requestObject.paramsQueryMap = queryParams
            requestObject.amountStr = amountStr
            // Falls back to 60 when the gateway has no requestTimeOut.
            requestObject.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()
            // The reader token authorizes each terminal call except the pairing request.
            requestObject.requestHeaders = hashMapOf(
                "Content-Type" to "application/json",
                "Authorization" to "Bearer " + gateway.readerToken,
            )
        }
        return requestObject
    }

    /**
     * Queries the terminal about a transaction by refID on the payment thread. An empty refID
     * calls completion with three nulls. When the builder yields an empty serviceURl, it returns
     * without calling completion.
     */
    private fun callQueryTransaction(payReqObject: MPPaymentRequestObject, refID: String, completion: (result: HashMap<String, Any> ?, errorMessage: MPError?, errorDetail: HashMap<String, Any> ?) -> Unit) {

        fun handleQueryResp() {
            if (refID.isEmpty())
                completion(null, null,null)
            else {
                val request = createPositiveWeblinkQueryTransactionRequest(payReqObject, refID)
                if(request.serviceURl.isEmpty())
                    return

                CoroutineScope(threadPool).launch {
                    // The untyped results are cast to HashMap before being passed on.
                    queryTransactionBody(request) { r, e, l -> completion(r as HashMap<String, Any>?, e, l as HashMap<String, Any>?) }
                }
            }
        }
        handleQueryResp()
    }

    /**
     * Builds a "REVERSAL" request for the transaction whose uti is payRequestObject.refID, posted
     * to the same transaction path as sales.
     */
    private fun createPositiveWeblinkManualReversalTransactionRequest(payRequestObject: MPPaymentRequestObject):  MPServiceRequest {
        var request = MPServiceRequest()
        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.let { gateway ->
            var communicationPort: String = if(gateway.communicationPort.isEmpty()) "8080" else gateway.communicationPort
            var serviceURl: String = "https://" + gateway.ccTerminalIP + ":" + communicationPort
            serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(serviceURl)
            val queryData = hashMapOf<String, Any>(
                "transType" to "REVERSAL",
                "uti" to (payRequestObject.refID)
            )
            val queryParams = hashMapOf<String, Any>(
                "tid" to gateway.serialNumber,
                "disablePrinting" to true
            )
            request.pathUrl = "transaction?tid=" + gateway.serialNumber + "&disablePrinting=true"
            request.serviceURl = serviceURl + defaultEndPoint + "/" + defaultVersion + "/rest"
            request.requestParams = queryData
            request.paramsQueryMap = queryParams
            request.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()
            request.requestHeaders = hashMapOf(
                "Content-Type" to "application/json",
                "Authorization" to "Bearer " + gateway.readerToken,
            )
        }
        return request
    }

    internal fun callManualReversalTransaction(payReqObject: MPPaymentRequestObject) {
        // The reversal of the transaction payReqObject.refID names is sent and not waited on.
        val request = createPositiveWeblinkManualReversalTransactionRequest(payReqObject)
        // An empty serviceURl means no credit gateway was configured, so nothing is sent.
        if (request.serviceURl.isEmpty()) return
        CoroutineScope(threadPool).launch {
            // The shared API service on MPApiHelper is replaced before each call and used right
            // after; running both steps on the single payment thread keeps another launched call
            // from swapping it in between.
            MPApiHelper.setApiService(RetrofitUtil.createUnformattedApiServiceUnsafe(request.serviceURl, request.timeoutInterval, request.timeoutInterval))
            MPApiHelper.createPositiveWeblinkCommonPOSTRequest(request)
        }
    }

    /**
     * Builds its body the same way as the manual reversal, except that the uti comes from the
     * refID argument rather than the request object.
     */
    private fun createPositiveWeblinkQueryTransactionRequest(payReqObject: MPPaymentRequestObject, refID: String):  MPServiceRequest {
        var request = MPServiceRequest()
        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.let { gateway ->
            var communicationPort: String = if(gateway.communicationPort.isEmpty()) "8080" else gateway.communicationPort
            var serviceURl: String = "https://" + gateway.ccTerminalIP + ":" + communicationPort
            serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(serviceURl)
            val queryData = hashMapOf<String, Any>("transType" to "REVERSAL", "uti" to refID)
            val queryParams = hashMapOf<String, Any>(
                "tid" to gateway.serialNumber,
                "disablePrinting" to true
            )
            request.pathUrl = "transaction?tid=" + gateway.serialNumber + "&disablePrinting=true"
            request.serviceURl = serviceURl + defaultEndPoint + "/" + defaultVersion + "/rest"
            request.requestParams = queryData
            request.paramsQueryMap = queryParams
            request.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()
            request.requestHeaders = hashMapOf(
                "Content-Type" to "application/json",
                "Authorization" to "Bearer " + gateway.readerToken,
            )
        }

        return request
    }

    /**
     * The aliased import points to the package-level sendBatchCloseRequest; an unqualified call
     * here would resolve to this member and call itself again.
     */
    fun sendBatchCloseRequest(callback: (batchData: Map<String, Any>) -> Unit){
        fun sendBatchReq() {
            CoroutineScope(threadPool).launch {
                sendBatchCloseRequestTask(callback)
            }
        }
        sendBatchReq()
    }

    /**
     * Builds the batch close request for the reports path. tid, reportType "ZReport" and
     * disablePrinting, here the string "true", all go into requestParams, and no pathUrl is set.
     */
    internal fun getBatchCloseRequest():  MPServiceRequest {
        var request = MPServiceRequest()
        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.let { gateway ->
            var communicationPort: String = if(gateway.communicationPort.isEmpty()) "8080" else gateway.communicationPort
            var serviceURl: String = "https://" + gateway.ccTerminalIP + ":" + communicationPort
            serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(serviceURl)

            val queryParams = hashMapOf<String, Any>(
                "tid" to gateway.serialNumber,
                "reportType" to "ZReport",
                "disablePrinting" to "true"
            )
            request.serviceURl = serviceURl + defaultEndPoint +
                "/" + defaultVersion + "/rest/reports"
            request.requestParams = queryParams
            request.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()
            request.requestHeaders = hashMapOf(
                "Content-Type" to "application/json",
                "Authorization" to "Bearer " + gateway.readerToken,
            )
        }
        return request
    }

    /**
     * Maps a batch report response onto an MPBatchReportDM stamped with the current time. Each
     * amount key is divided by 100 and each count key is read as an Int. A key that is missing or
     * fails to convert leaves that field at its default.
     */
    fun parsePositiveWeblinkBatchResponse(resp: Map<String, Any>): MPBatchReportDM {
        val batchReport = MPBatchReportDM()
        batchReport.batchCloseTime = MPUtility.currentMilliSecond
        val enqTrans = MPBatchCloseManager.MPBatchEnqTransDM()
        // Amounts arrive in minor units
        resp["saleAmount"].fromAnyToDouble()?.let {
            // Example: a saleAmount of 12345 becomes 123.45, stored both as the report's
            // chargeTotal and on enqTrans.
            val saleAmount = it / 100
            enqTrans.transAmount = saleAmount
            batchReport.chargeTotal = saleAmount
        }
        resp["saleCount"].fromAnyToInt()?.let { batchReport.creditCount = it }
        resp["refundAmount"].fromAnyToDouble()?.let { batchReport.refundTotal = it / 100 }
        resp["refundCount"].fromAnyToInt()?.let { batchReport.refundCount = it }
        resp["penniesAmount"].fromAnyToDouble()?.let { batchReport.penniesAmount = it / 100 }
        resp["penniesCount"].fromAnyToInt()?.let { batchReport.penniesCount = it }
        resp["completionAmount"].fromAnyToDouble()?.let { batchReport.completionAmount = it / 100 }
        resp["completionCount"].fromAnyToInt()?.let { batchReport.completionCount = it }
        return batchReport
    }
    
    /**
     * Builds the result query for a previously sent request and records it in transRequest's
     * reqList, saving the document when one is given. It then polls through fetchTransactionResult
     * on the payment thread. A null result reaches completion as an empty HashMap, never as null.
     */
    internal fun getTransactionResult(transRequestObject: MPServiceRequest, transRequest: CBTransactionRequest? = null, completion: (resultMap: HashMap<String, Any> , errorObject: MPError?) -> Unit){
        val weblinkPOSTransactionQueryRequest: MPServiceRequest = createPositiveLinkTransactionResultRequest(transRequestObject)
        val objQueryTransactionResult = weblinkPOSTransactionQueryRequest

        if(transRequest != null){
            // When the request cannot be converted to a map, neither the log entry nor the save
            // happens.
            val queryRequestMap = MPUtility.convertToHashMap(weblinkPOSTransactionQueryRequest)
            if(queryRequestMap != null){
                createTransactionRequestLog(queryRequestMap, transRequest)
                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
            }
        }
        fun handleResp() {
            CoroutineScope(threadPool).launch {
                fetchTransactionResult(objQueryTransactionResult) { r, e -> completion(r ?: HashMap(), e) }
            }
        }
        handleResp()

    }

    /**
     * Builds a query on the /rest/transaction path for the uti held in the first request's
     * userDefinedData. It carries userDefinedData and amountStr forward so that
     * isTransactionResultValid can match the reply against the request.
     */
    private fun createPositiveLinkTransactionResultRequest(initalRequest:  MPServiceRequest): MPServiceRequest {
        var request = MPServiceRequest()
        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.let { gateway ->
            var communicationPort: String = if(gateway.communicationPort.isEmpty()) "8080" else gateway.communicationPort
            var serviceURl: String = "https://" + gateway.ccTerminalIP + ":" + communicationPort
            serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(serviceURl)

            val queryParams = hashMapOf<String, Any>(
                "tid" to gateway.serialNumber,
                "uti" to initalRequest.userDefinedData
            )

            request.userDefinedData = initalRequest.userDefinedData
            request.serviceURl = serviceURl + defaultEndPoint + "/" + defaultVersion + "/rest/transaction"
            request.requestParams = queryParams
            request.amountStr = initalRequest.amountStr
            request.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()
            request.requestHeaders = hashMapOf(
                "Content-Type" to "application/json",
                "Authorization" to "Bearer " + gateway.readerToken,
            )
        }
        return request
    }

    /**
     * Fetches once, then launches checkTransactionResult as a new coroutine on the same single
     * thread, where it queues behind the coroutine that is running.
     */
    internal suspend fun getTransactionResultInInterval(request: MPServiceRequest, completion: (resultMap: HashMap<String, Any>? ,errorObject: MPError?) -> Unit){
        getTransactionResultFromAPi(request){ result ->
            fun handleResp() {
                CoroutineScope(threadPool).launch {
                    checkTransactionResult(result as Pair<Map<String, Any>?, MPError?>, request, completion)
                }
            }
            handleResp()
        }

    }

    private suspend fun getTransactionResultFromAPi(request: MPServiceRequest, completion: (result: Pair<Any? , MPError?>) -> Unit) {
        // Replaces the shared MPApiHelper service with one built for this request's URL, using
        // timeoutInterval for all three timeouts.
        MPApiHelper.apiService = RetrofitUtil.createUnformattedApiServiceUnsafe(request.serviceURl, request.timeoutInterval, request.timeoutInterval, request.timeoutInterval)
        when (val parseResp = MPApiHelper.requestToPositiveWeblinkCommonGetRequest(
            request
        )) {
            is UseCaseResult.Success -> {
                val statusCode = (parseResp.data as Response<*>).code()
                // On 200, the body goes to completion with no error, but a null body means
                // completion is not called at all. A 206 passes the body with an MPError whose
                // errorCode is "206", and any other status passes the body with no error.
                if ((parseResp.data as Response<*>).isSuccessful && statusCode == 200) {
                    (parseResp.data as Response<*>).body()?.let { resp ->
                        completion(Pair(resp, null))
                    }
                } else if(statusCode == 206){
                    val errr = MPError("")
                    errr.errorCode = statusCode.toString()
                    completion(Pair((parseResp.data as Response<*>).body(), errr))
                }else{
                    completion(Pair((parseResp.data as Response<*>).body(), null))
                }
            }
            is UseCaseResult.Error -> {
                // A failed call reaches completion with a null result and the exception's
                // localized message, or an empty message when there is none.
                val errorString: String = (parseResp.exception).getLocalizedMessage() ?: ""
                val error = MPError(errorString)
                completion(Pair(null, error))
            }
            else -> {}
        }
    }


    /**
     * A result belongs to the request only when its uti matches the request's userDefinedData: a
     * reply with uti "A1" for a request made with "A1" is valid, and a missing or empty uti is
     * never valid.
     */
    internal fun isTransactionResultValid(request: MPServiceRequest, resultMap: Map<String, Any>): Boolean{
        val resId = resultMap["uti"] as? String
        return if (resId != null && resId.isNotEmpty())
            request.userDefinedData == resId
        else
            false
    }

    fun sendPairRequest(pairCode: String, callback: (requestMap: Map<String, Any>) -> Unit){
        fun sendPairReq() {
            CoroutineScope(threadPool).launch {
                // Fully qualified so that the call reaches the package-level sendPairRequest
                // rather than recursing into this member.
                com.torsabex.quanticpos.helpers.paymenthelpers.sendPairRequest(pairCode, callback)
            }
        }
        sendPairReq()
    }

    /**
     * The pairing request sends only a Content-Type header, with no Authorization, and puts tid
     * and pairingCode in requestParams on the /rest/pair path.
     */
    internal fun getPairRequest(pairCode: String):  MPServiceRequest {
        val request = MPServiceRequest()
        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.let { gateway ->
            val communicationPort: String = if(gateway.communicationPort.isEmpty()) "8080" else gateway.communicationPort
            var serviceURl: String = "https://" + gateway.ccTerminalIP + ":" + communicationPort

            serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(serviceURl)
            val queryParams = hashMapOf<String, Any>(
                "tid" to gateway.serialNumber,
                "pairingCode" to pairCode
            )

            request.serviceURl = serviceURl +  defaultEndPoint + "/" + defaultVersion + "/rest/pair"
            request.requestParams = queryParams
            request.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()
            request.requestHeaders = hashMapOf(
                "Content-Type" to "application/json",
            )
        }
        return request
    }

    /**
     * Shows a loader, runs the refund, and hides the loader when the result arrives. A HashMap
     * response is turned into a document by MPExecutionManager, which calls completion itself. A
     * response of any other type reports false, and an error shows a dialog before reporting
     * false.
     */
    fun performPositiveWeblinkRefundRequest(model: MPTransactionObject, completion: (result: Boolean, data: String, transaction: MPTransactionObject) -> Unit) {
        QMessage.showLoader(localizedString(R.string.processing_refund))
        doCodeToRefundATransaction(model) { apiResponse, errorMessage ->
            QMessage.hideLoader()
            if (errorMessage == null) {
                (apiResponse as? HashMap<String, Any>)?.let { response ->
                    MPExecutionManager.createPositiveWeblinkTransactionDocument(response, model, completion)
                } ?: run {
                    completion(false, "", model)
                }
            } else {
                MPDialogManager.showSmallMessageDialog(message = errorMessage.displayMessage.toCapsWords() ?: "")
                completion(false, "", model)
            }
        }
    }

    fun doCodeToRefundATransaction(model: MPTransactionObject, completion: (apiResponse: Any?, error: MPError?) -> Unit) {
        val payRequestObject = MPPaymentRequestObject().apply {
            gateway = model.gtWayObject
            refID = model.refID
        }

        fun handleResp() {
            CoroutineScope(threadPool).launch {
                // Calls the three-argument overload with the same name, chosen by its parameter
                // count, on the payment thread.
                doCodeToRefundATransaction(model, payRequestObject, completion)
            }
        }
        handleResp()

    }

    /**
     * Builds a "Refund" request for currentAmount against the parent's retrievalReferenceNumber.
     * The entries start as a list of pairs so the token and expiry can be added before the list
     * becomes the request map.
     */
    internal fun createPositiveWeblinkRefundRequest(request: MPTransactionObject):  MPServiceRequest{
        var requestObject = MPServiceRequest()
        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.let { gateway ->
            val communicationPort: String = if(gateway.communicationPort.isEmpty()) "8080" else gateway.communicationPort
            var serviceURl: String = "https://" + gateway.ccTerminalIP + ":" + communicationPort
            serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(serviceURl)

            // Example: a refund of 25.50 becomes "2550".
            val amountStr = (request.currentAmount * 100).roundToInt().toString()
            var token = ""
            var expDate = ""
            val queryData = arrayListOf<Pair<String, Any?>>(
                "transType" to "Refund",
                "retrievalReferenceNumber" to request.parentObject?.transactionDetail?.transactionRef,
                "amountTrans" to amountStr,
                "reference" to request.currentOrder?.refNumber
            )
            token = request.parentObject?.transactionDetail?.token ?: ""
            expDate = request.parentObject?.transactionDetail?.expDate ?: ""
            val queryParams = hashMapOf<String, Any>(
                "tid" to gateway.serialNumber,
                "disablePrinting" to true
            )

            // The token and expiry are sent only when the parent detail has a token; expiry may
            // still be empty when the token is present.
            if(token.isNotEmpty()) {
                queryData.add("merchantTokenId" to token)
                queryData.add("cardExpiryDate" to expDate)
            }
            requestObject.pathUrl = "transaction?tid=" + gateway.serialNumber + "&disablePrinting=true"

            requestObject.serviceURl = serviceURl + defaultEndPoint +"/" + defaultVersion + "/rest"
            // Spreads the pair list into a HashMap; a later duplicate key would replace an earlier
            // one.
            requestObject.requestParams = hashMapOf(*queryData.toTypedArray()) as HashMap<String, Any>
            requestObject.paramsQueryMap = queryParams
            requestObject.amountStr = amountStr

            requestObject.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()
            requestObject.requestHeaders = hashMapOf(
                "Content-Type" to "application/json",
                "Authorization" to "Bearer " + gateway.readerToken,
            )
        }
        return requestObject
    }

    /**
     * Builds the sale or pre-authorization request from an MPPaymentRequestObject that
     * doCodeToCreatePreAuth has already filled. Its transType is "SALE" or "PreAuth", and its
     * reference is the refID, taken from the request document's transactionNumber.
     */
    internal fun createPositveWeblinkPreAuthRequest(request: MPPaymentRequestObject): MPServiceRequest {
        var requestObject = MPServiceRequest()
        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.let { gateway ->
            val communicationPort: String = if (gateway.communicationPort.isEmpty()) "8080" else gateway.communicationPort
            var serviceURl: String = "https://" + gateway.ccTerminalIP + ":" + communicationPort
            serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(serviceURl)
            val amountToCharge = request.amount * 100
            // A product such as 5664.9999 is rounded to the nearest integer, 5665, so a
            // floating-point error below a whole cent cannot lower the amount sent.
            val amountStr = amountToCharge.roundToInt().toString()

            val queryData = hashMapOf<String, Any>(
                "transType" to request.transType,
                "amountTrans" to amountStr,
                "reference" to request.refID
            )
            val queryParams = hashMapOf<String, Any>(
                "tid" to gateway.serialNumber,
                "disablePrinting" to true
            )

            // In pathUrl, disablePrinting is true unless the gateway's readerPrinter is 1, while
            // paramsQueryMap carries true either way.
            requestObject.pathUrl = "transaction?tid=" + gateway.serialNumber + "&disablePrinting=" + (gateway.readerPrinter != 1)
            requestObject.serviceURl = serviceURl + defaultEndPoint + "/" + defaultVersion + "/rest"
            requestObject.requestParams = queryData
            requestObject.paramsQueryMap = queryParams
            requestObject.amountStr = amountStr
            requestObject.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()
            requestObject.requestHeaders = hashMapOf(
                "Content-Type" to "application/json",
                "Authorization" to "Bearer " + gateway.readerToken,
            )
        }

        return requestObject
    }


    /**
     * Reads the raw resource R.raw.test_response through the global context and returns it as one
     * string; use closes the reader even when reading throws.
     */
    fun getTestResponse(): String {
        val contents: InputStream = MPGlobalCache.globalContext.resources.openRawResource(R.raw.test_response)
        return contents.bufferedReader().use { it.readText() }
    }
}
