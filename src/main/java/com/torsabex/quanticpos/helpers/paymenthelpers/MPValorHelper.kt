package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.api.ValorSdkFactory
import com.torsabex.mirefen.valorsdk.model.SdkConfig
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.utils.mapper.convertToSdkGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.torsabex.mirefen.valorsdk.model.MPError as ValorMPError
import android.content.Context
import android.util.Base64
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPGiftCardManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.mirefen.valorsdk.api.ValorSdk
import com.torsabex.mirefen.valorsdk.model.PaymentRequestObject
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.utils.mapper.convertToSdkRequest
import kotlinx.coroutines.withContext
import kotlin.math.absoluteValue
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.helpers.getGreaterThanZero
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.jalvonor.valorsdk.Constants.Trancode
import com.jalvonor.valorsdk.Constants.Tranmode
import com.jalvonor.valorsdk.Vo.CardInfo
import com.jalvonor.valorsdk.Vo.FetchVO
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import java.util.ArrayList
import java.net.URLEncoder

/**
 * Helper for Valor SDK operations.
 */
object MPValorHelper {

    /**
     * Sends batch close request using Valor SDK
     *
     * @param gtW Payment gateway configuration
     * @param transDetail Transaction detail containing batch ID
     * @param completion Callback with batch output and error
     */
    fun sendBatchCloseRequest(
        gtW: CBPaymentGateway,
        transDetail: CBTransactionDetail,
        completion: (Any?, MPError?) -> Unit
    ) {
        // Runs on an IO coroutine and returns at once; the result reaches the caller only through
        // completion, and only on success. A new SDK instance is built for this one call from the
        // gateway's settings and is not kept afterwards.
        CoroutineScope(Dispatchers.IO).launch {
            // Both base URLs take gateWayURL. Read and write timeouts come from requestTimeOut, so
            // a gateway set to 45 gets 45 seconds and one with null gets 300, while the connect
            // timeout stays at 60 seconds.
            val sdk = ValorSdkFactory.create(
                true,
                SdkConfig(
                    cloudBaseUrl = gtW.gateWayURL,
                    localBaseUrl = gtW.gateWayURL,
                    connectTimeoutSec = 60,
                    readTimeoutSec = (gtW.requestTimeOut ?: 300).toLong(),
                    writeTimeoutSec = (gtW.requestTimeOut ?: 300).toLong()
                ),
                true
            )

            // The log map is built before the call so the response logger can pair the reply with
            // the batch number and gateway that were sent; a null batchID is both logged and sent
            // as an empty string.
            val logRequest = hashMapOf<String, Any?>(
                "batchNo" to (transDetail.batchID ?: ""),
                "gateway" to gtW.convertToSdkGateway()
            )

            // Every reply is logged first, success or not. Success needs both err null and result
            // non-null, so a call that returns neither an error nor a result takes the failure
            // path.
            sdk.batchClose(
                gateway = gtW.convertToSdkGateway(),
                batchNo = transDetail.batchID ?: "",
                completion = { result, err ->
                    MPDeviceLogManager.createTransactionResponseLoging(result, logRequest, error = err)
                    if (err == null && result != null) {
                        // The caller's completion is posted to the Main dispatcher. The
                        // in-transaction flag is cleared inside that block and again straight
                        // after posting it, so it drops without waiting for the Main thread to run
                        // the block.
                        CoroutineScope(Dispatchers.Main).launch {
                            MPPaxHelperManager.setInTransactionMode(false)
                            completion(result, null)
                        }
                        MPPaxHelperManager.setInTransactionMode(false)
                        QMessage.hideLoader()
                    } else {
                        // On failure the error's displayMessage is shown in a dialog when it has
                        // text, otherwise a plain Failed. toast appears; completion is not called
                        // on this path, so the caller hears nothing back and must not wait on it.
                        if (!err?.displayMessage.isNullOrEmpty()) {
                            MPDialogManager.showSmallMessageDialog(
                                message = err?.displayMessage ?: ""
                            )
                        } else {
                            QMessage.showToast("Failed.")
                        }
                        MPPaxHelperManager.setInTransactionMode(false)
                        QMessage.hideLoader()
                    }
                }
            )
        }
    }

    /**
     * Starts batch summary request using Valor SDK
     *
     * @param gtW Payment gateway configuration
     * @param completion Callback with response map and error
     */
    fun batchSummaryRequestBlock(
        gtW: CBPaymentGateway,
        completion: (Map<String, Any?>?, MPError?) -> Unit
    ) {
        // Same shape as sendBatchCloseRequest, but asks the SDK for the gateway's open batch
        // instead of closing one, so no batch number is needed; only successful replies reach
        // completion, on the Main dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            val sdk = ValorSdkFactory.create(
                true,
                SdkConfig(
                    cloudBaseUrl = gtW.gateWayURL,
                    localBaseUrl = gtW.gateWayURL,
                    connectTimeoutSec = 60,
                    readTimeoutSec = (gtW.requestTimeOut ?: 300).toLong(),
                    writeTimeoutSec = (gtW.requestTimeOut ?: 300).toLong()
                ),
                true
            )

            // Only the gateway is logged with the reply, since openBatch is called with the
            // gateway alone.
            val logRequest = hashMapOf<String, Any?>("gateway" to gtW.convertToSdkGateway())

            sdk.openBatch(
                gtW.convertToSdkGateway(),
                completion = { result, err ->
                    MPDeviceLogManager.createTransactionResponseLoging(result, logRequest, error = err)
                    if (err == null && result != null) {
                        CoroutineScope(Dispatchers.Main).launch {
                            MPPaxHelperManager.setInTransactionMode(false)
                            completion(result, null)
                        }
                        MPPaxHelperManager.setInTransactionMode(false)
                        QMessage.hideLoader()
                    } else {
                        // A failed summary shows the error's displayMessage in a dialog, or a
                        // Failed. toast when it is empty or the error is null, then clears the
                        // in-transaction flag and the loader without calling completion.
                        if (!err?.displayMessage.isNullOrEmpty()) {
                            MPDialogManager.showSmallMessageDialog(
                                message = err?.displayMessage ?: ""
                            )
                        } else {
                            QMessage.showToast("Failed.")
                        }
                        MPPaxHelperManager.setInTransactionMode(false)
                        QMessage.hideLoader()
                    }
                }
            )
        }
    }

    /**
     * Finds or creates the CBTransactionRequest document for this order, check and gateway, stamps
     * its transactionNumber onto the request as refID, logs and saves the SDK request into it,
     * then hands off to performSaleTransaction on an IO coroutine. It returns before any reply;
     * results arrive through completion from that coroutine.
     */
    fun doCodeToCreatePreAuth(
        payReqObject: MPPaymentRequestObject,
        completion: (response: Any?, error: MPError?) -> Unit
    ) {
        // Without a gateway the method returns at once: the in-transaction flag is not raised and
        // this method never calls completion.
        val paymentGateway = payReqObject.gateway ?: return
        MPPaxHelperManager.setInTransactionMode(true)
        // Timeouts follow the gateway's requestTimeOut, 300 seconds when it is null, with a fixed
        // 60-second connect timeout; the SDK is built here on the calling thread and then passed
        // to performSaleTransaction.
        val sdkConfig = SdkConfig(
            cloudBaseUrl = paymentGateway.gateWayURL,
            localBaseUrl = paymentGateway.gateWayURL,
            connectTimeoutSec = 60,
            writeTimeoutSec = (paymentGateway.requestTimeOut ?: 300).toLong(),
            readTimeoutSec = (paymentGateway.requestTimeOut ?: 300).toLong()
        )
        val valorSdk: ValorSdk = ValorSdkFactory.create(true, sdkConfig, true)

        var transRequest: CBTransactionRequest? = null
        var localAdjust = false
        // The lookup runs with the caller's transType, before that field is replaced below. A new
        // document is created with progressStatus 1 and performSaleTransaction writes 2 once a
        // reply is handled, so a found document still at 1 is one this code started but never
        // marked handled; that case sets localAdjust.
        transRequest = CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(
            payReqObject.orderID,
            payReqObject.checkID,
            paymentGateway.gatewayID ?: "",
            1,
            payReqObject.payType,
            payReqObject.transType
        )
        if (transRequest?.progressStatus == 1) {
            localAdjust = true
        }
        // With no matching document a new one is made, with fresh UUIDs for requestID and
        // transactionNumber and both progressStatus and status set to 1.
        if (transRequest == null) {
            transRequest = CBTransactionRequest().apply {
                docType = CBModelObjects.CB_DocType_TransactionRequest
                locationID = payReqObject.locationID
                dateCreated = MPUtility.getCurrentMilliSecond()
                createdBy = MPEmployeeManager.getCurrentEmployeeID()
                requestID = MPUtility.getUniqueUuid()
                gateWay = paymentGateway.name ?: ""
                payType = payReqObject.payType
                transactionType = payReqObject.transType
                orderID = payReqObject.orderID
                checkID = payReqObject.checkID
                appType = MPUtility.getAndroidAppType()
                amount = payReqObject.amount
                gatewayID = paymentGateway.gatewayID
                terminalID = MPTerminalManager.getTerminalID()
                progressStatus = 1
                // This transactionNumber becomes the refID sent to the SDK, so retrying with a
                // found document resends the same reference instead of a new one.
                transactionNumber = MPUtility.getUniqueUuid()
                status = 1
                deviceID = MPDeviceSettingManager.getInstalltionID()
            }
        }
        // The SDK transType is fixed here whatever the caller set: PreAuth for a tab-initialise
        // request, SALE for everything else. A gift-card issue that arrived carrying its
        // lower-case action name is still sent as SALE.
        payReqObject.transType = if (payReqObject.isTabInitializeRequest) "PreAuth" else "SALE"
        // A document whose transactionNumber is null sends an empty refID.
        payReqObject.refID = transRequest.transactionNumber ?: ""
        val request: PaymentRequestObject = payReqObject.convertToSdkRequest()
        val sdkObj: PaymentRequestObject? = if (localAdjust) request else null
        val logCopy = transRequest
        // The converted request is appended to the document's reqList and the document saved
        // before the SDK is contacted, so a request that never gets a reply still leaves a trace;
        // when conversion to a map yields null, nothing is written here.
        MPUtility.convertToHashMap(request)?.let {
            createTransactionRequestLog(it, logCopy)
            CouchbaseDBHelper.saveTransactionRequestDocument(logCopy)
        }

        // performSaleTransaction is a suspend function, so it is launched on an IO coroutine and
        // this method returns before any reply.
        CoroutineScope(Dispatchers.IO).launch {
            performSaleTransaction(payReqObject, valorSdk, completion, transRequest, sdkObj ?: request)
        }
    }

    /**
     * Works out the amount to charge from the tax-exclusive base, surcharge and tip, fills the
     * shared request object, runs surcharge validation and, when it passes, calls
     * doCodeToCreatePreAuth and routes the reply by sale action. A pay model without a context
     * does nothing at all.
     */
    private fun createValorAuthRequest(payModel: MPPayModel, payReqOb: MPPaymentRequestObject) {
        val ctx = payModel.ctx?:return
        payReqOb.currentAction = payModel.currentAction
        payReqOb.tenderType = payModel.tenderType
        // The amount typed on the pay screen is the starting point; a null entered amount counts
        // as 0.0.
        val enteredValue = MPPaymentManager.enteredAmount ?: 0.0
        var surcharge = 0.0
        payReqOb.gateway = MPPaymentGatewayManager.getCreditPaymentGateway()

        // When non-cash amounts are charged without tax, the surcharge base is recomputed from the
        // current check, which must be set here since it is dereferenced with !!; otherwise the
        // entered value itself is the base.
        val calculatedAmountWithoutTax = if (MPCommonFunctions.isNonCashWithoutTax()) {
            val currentCheck = MPAddOrderManager.currentCheck!!
            MPCommonFunctions.getCalculatedAmountWithoutTax(currentCheck, enteredValue)
        } else {
            enteredValue
        }
        // Only a plain SALE gets a surcharge, computed on the tax-exclusive base for the request's
        // gateway; gift-card issue and reload keep 0.0.
        if (payModel.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
            surcharge = MPCommonFunctions.getSurchargeAmount(calculatedAmountWithoutTax, gatewayID = payReqOb.gateway?.gatewayID)
        }
        payReqOb.applySurcharge = payModel.applySurcharge
        payReqOb.orderID = MPAddOrderManager.getCurrentOrder()?.orderID ?: ""
        payReqOb.checkID = (MPAddOrderManager.currentCheck?.checkID ?: "")

        var cardDetail: CBCardDetail? = null

        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        // A card saved in customField under cardDetail is read only when it is a HashMap; any
        // other shape leaves cardDetail null.
        payModel.customField?.also {
            cardDetail = (it["cardDetail"] as? HashMap<String, Any?>)?.let { map -> CBCardDetail().getObjectFromDictionary(map) }

        }
        var gatewayType: MPPaymentGateway? = null

        if (payModel.type == MPPaymentGateway.PAYROC && MPPaymentManager.getCreditCardEntryType() == MPPaymentCreditEntryType.CREDIT_MANUAL) {
            payModel.origTransID.length
        }

        val originalTransactionDetail = if (payModel.origTransID.isNullOrEmpty()) null else CouchbaseDBHelper.getTransactionDetailForTransID(payModel.origTransID, MPLocationManager.getLocationID())
        // Resolve the gateway type from the original transaction, or else from the stored card
        if (originalTransactionDetail?.gatewayID != null && MPPaymentGatewayManager.getCurrentGatewayByID(originalTransactionDetail.gatewayID!!) != null) {
            val currentGatewayByID = MPPaymentGatewayManager.getCurrentGatewayByID(originalTransactionDetail.gatewayID!!)!!
            // The gateway document's name is compared with each enum rawValue; a name that matches
            // none leaves gatewayType null.
            gatewayType = MPPaymentGateway.values().firstOrNull { it.rawValue == currentGatewayByID.name }
        } else if (cardDetail?.gatewayID != null) {
            val currentGatewayByID = MPPaymentGatewayManager.getCurrentGatewayByID(cardDetail?.gatewayID!!)
            gatewayType = currentGatewayByID?.let { gateway -> MPPaymentGateway.values().firstOrNull { it.rawValue == gateway.name } }
        }
        // A payment tied to an earlier transaction reuses that transaction's token and expiry
        // date, empty strings when no stored detail is found, and carries its ID as
        // originalTransID.
        if (payModel.origTransID.isNotEmpty()) {
            val transactionDetail = CouchbaseDBHelper.getTransactionDetailForTransID(payModel.origTransID, MPLocationManager.getLocationID())
            payReqOb.token = transactionDetail?.token ?: ""
            payReqOb.expDate = transactionDetail?.expDate ?: ""
            payReqOb.originalTransID = payModel.origTransID
        }

        // The EBT check reads payType before it is overwritten with the credit-card value just
        // below; swapping the two would lose an EBT payType carried on the request itself.
        if (payReqOb.payType == MPOrderPayType.EBT.rawValue || payModel.payType == MPOrderPayType.EBT) {
            payReqOb.entryType = MPPaymentCreditEntryType.EBT
        }

        payReqOb.payType = MPOrderPayType.CREDIT_CARD.rawValue
        payReqOb.totalAmountForTip = calculatedAmountWithoutTax

        // All further work happens inside the validation callback; when validation fails no
        // loader, message or SDK call comes from this method.
        MPPaymentManager.validateSurchargeAmount(payReqOb) { newPayReq, valid ->
            if (valid) {
                // EBT payments carry no surcharge: the model, the request and the local surcharge
                // are all zeroed so the total below excludes them.
                if (newPayReq.payTypeOrder == MPOrderPayType.EBT) {
                    payModel.tipSurcharge = 0.0
                    payModel.surcharge =  0.0
                    newPayReq.tipSurCharge = 0.0
                    newPayReq.surChargeAmount = 0.0
                    newPayReq.tipSurCharge =  0.0
                    newPayReq.surChargeAmount =  0.0
                    surcharge = 0.0
                }
                // Tip choices made during validation are copied back onto the pay model so the
                // later steps and documents see them.
                payModel.noTip = newPayReq.isNoTip
                payModel.tipAmount = newPayReq.preTipAmount ?: 0.0
                payModel.tipSurcharge = newPayReq.tipSurCharge ?: 0.0
                newPayReq.surChargeAmount = (surcharge)

                // The total charged is entered value plus surcharge, tip and tip surcharge; with
                // reward pay only the tip is added. For example 20.00 entered, 0.60 surcharge,
                // 3.00 tip and 0.09 tip surcharge gives 23.69, or 23.00 with reward pay; the sum
                // is then rounded to two decimals.
                var totalAmount = enteredValue + surcharge + payModel.tipAmount + (payModel.tipSurcharge)
                if (MPCommonFunctions.isRewardPayEnabled()) {
                    totalAmount = enteredValue + payModel.tipAmount
                }
                newPayReq.amount = totalAmount.roundTo2Decimal()
                // Null tip fields are replaced with 0.0 before the request is converted for the
                // SDK.
                newPayReq.preTipAmount = newPayReq.preTipAmount ?: 0.0
                newPayReq.tipSurCharge = newPayReq.tipSurCharge ?: 0.0
                // Only a payment that is not a resale gets a loader with AuthRequestLoaderListener.
                if (!newPayReq.isFromResale) {
                    QMessage.showLoader(localizedString(R.string.please_wait_while_paying), AuthRequestLoaderListener(payReqOb))
                } else {
                    QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
                }
                if (MPAddOrderManager.getAddItemModel()?.isQuickCharge == true) {
                    MPAddOrderManager.getOrderNumberRefNumber()
                }

                MPAddOrderManager.refreshAllCalculation()
                val parentTransaction = MPTransactionObject()
                // The transaction object gets the request's refNumber and an empty parent object;
                // the gift-card branches below read its currentAmount.
                val transaction = (MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()).apply {
                    referenceNumber = newPayReq.refNumber
                    this.parentObject = parentTransaction
                }

                payModel.surcharge = surcharge
                payModel.ctx = ctx
                newPayReq.locationID = MPLocationManager.getLocationID()
                newPayReq.payType = MPOrderPayType.CREDIT_CARD.rawValue
                // transType is set to the lower-case action name for the document lookup in
                // doCodeToCreatePreAuth, which then replaces it with SALE or PreAuth before the
                // SDK sees it.
                newPayReq.transType = payModel.currentAction.name.toLower()

                // A SALE reply becomes a transaction document together with the request; gift-card
                // issue and reload call MPGiftCardManager for the transaction's amount and write a
                // document only when the returned status is not -1; any other action ignores the
                // reply.
                doCodeToCreatePreAuth(newPayReq) { resp, error ->
                    if (error == null) {
                        if (resp != null) {
                            when (payModel.currentAction) {
                                MPSaleScreenAction.SALE -> {
                                    val hashMap =
                                            hashMapOf<String, Any?>("apiResponse" to resp, "requestModel" to newPayReq)
                                    createValorTransactionDocument(ctx, transaction, hashMap, newPayReq.originalTransID)
                                }
                                MPSaleScreenAction.SALE_GIFT_CARD_ISSUE -> {

                                    MPGiftCardManager.issueGiftCard(ctx,MPAddItemModel().apply { amount = transaction.currentAmount }){ print, _ ->
                                        if(print.status != -1) {
                                            val docObject = MPPaymentManager.createATransactionDocument(transaction)
                                            MPPaymentManager.handleCallBackAfterPayment(ctx, docObject)
                                        }
                                    }

                                }
                                MPSaleScreenAction.SALE_GIFT_CARD_RELOAD -> {
                                    MPGiftCardManager.reloadGiftCard(ctx,MPAddItemModel().apply { amount = transaction.currentAmount }){ print, _ ->
                                        if(print.status != -1) {
                                            val docObject = MPPaymentManager.createATransactionDocument(transaction)
                                            MPPaymentManager.handleCallBackAfterPayment(ctx, docObject)
                                        }
                                    }

                                }

                                else -> {/*Do nothing*/
                                }
                            }
                        } else {
                            MPPaymentManager.dictReStock
                            // A reply with neither error nor response clears dictReStock without
                            // restocking anything.
                            MPPaymentManager.dictReStock = null
                        }
                    } else {
                        // On error the entered amount is reset and the pay screen refreshed before
                        // the message shows, and the items held in dictReStock are put back before
                        // the map is cleared.
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPDialogManager.showSmallMessageDialog(message = error.displayMessage)
                        MPPaymentManager.dictReStock?.let { MPAddOrderManager.markQuantityReStockWithItemID(it) }
                        MPPaymentManager.dictReStock = null
                    }
                }
            }

        }

    }

    /**
     * Builds a transaction object for the original transaction on the request's gateway and passes
     * the reply, request and that object to createValorManualTransactionDocument, which records
     * them as a Valor payment.
     */
    private fun validateIfValorManualTipAdjustRequired(
        responseDict: Map<String, Any?>,
        rq: MPPaymentRequestObject,
        ctx: Context
    ) {
        val transModel = MPPaymentManager.createTransactionObject(rq.originalTransID, rq.gateway?.gatewayID)
        createValorManualTransactionDocument(ctx, transModel, hashMapOf(
            "apiResponse" to responseDict,
            "requestModel" to rq,
            "transModel" to transModel
        ), rq.originalTransID)

    }

    /**
     * Entry point for a Valor card payment from the pay screen. The entered amount is taken from
     * the screen and clamped to the check balance, card and resale data are copied from the model
     * onto the request, then the user is asked whether to use the card already authorised for the
     * bar tab before a new authorisation is started.
     */
    fun onValorCreditPayment(payModel: MPPayModel, payReqObject: MPPaymentRequestObject) {
        payModel.ctx?.let { ctx ->
            MPPaymentManager.apply {
                // A zero screen amount means pay the whole balance, and anything above the balance
                // is cut to it: with a balance of 42.50, 0 becomes 42.50 and 60.00 also becomes
                // 42.50, and the screen is updated each time.
                enteredAmount = payScreenTopViewAmount
                if (enteredAmount == 0.0) {
                    enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
                    updatePayScreenTenderedAmount()
                }
                if ((enteredAmount ?: 0.0) > MPAddOrderManager.getCurrentCheckBalance()) {
                    enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
                    updatePayScreenTenderedAmount()
                }
                // A non-positive amount after clamping, such as a zero balance, ends the flow
                // without any message.
                if ((enteredAmount ?: 0.0) > 0.0) {
                    // The stored detail is looked up even when origTransID is empty, but it is
                    // only used when origTransID is non-empty.
                    val detail =
                        CouchbaseDBHelper.getTransactionDetailForTransID(
                            payModel.origTransID,
                            MPLocationManager.getLocationID()
                        )
                    var cbCardDetail: CBCardDetail? = null
                    var isFromResale: Boolean? = null
                    payModel.customField?.get("cardDetail")?.let { rawCardDetail ->
                        cbCardDetail = (rawCardDetail as? HashMap<String, Any>)?.let {
                            CBCardDetail().getObjectFromDictionary(it)
                        }

                    }
                    // isFromResale is copied only when it is a real Boolean; otherwise the request
                    // keeps its own value. A true value later sends the sale through the token
                    // path in performSaleTransaction.
                    payModel.customField?.get("isFromResale")?.let { rawIsFromResale ->
                        isFromResale = rawIsFromResale as? Boolean
                    }
                    isFromResale?.let {
                        payReqObject.isFromResale = it
                    }
                    payReqObject.cbCardDetail = cbCardDetail
                    // Card data comes from the original transaction when there is one, otherwise
                    // from the saved card detail; missing fields become empty strings.
                    if (payModel.origTransID.isNotEmpty()) {
                        payReqObject.token = detail?.token ?: ""
                        payReqObject.expDate = detail?.expDate ?: ""
                        payReqObject.cardType = detail?.cardType ?: ""
                        payReqObject.originalTransID = payModel.origTransID
                    } else {
                        payReqObject.cbCardDetail?.let { cbCardDetail ->
                            payReqObject.token = cbCardDetail.token ?: ""
                            payReqObject.expDate = cbCardDetail.cardExpDate ?: ""
                            payReqObject.cardType = cbCardDetail.cardType ?: ""
                        }
                    }
                    // A yes reuses the card already authorised for the bar tab; a no first undoes
                    // the tab through doRefundForBarTab and then re-checks stock before a new
                    // authorisation.
                    promptToUseAuthorizedCardForBarTab { onSuccess: Boolean, _ ->
                        if (onSuccess) {
                            performTransactionByAlreadyAuthorizedTabCard(payModel)
                        } else {
                            doRefundForBarTab(ctx) { isReStock: Boolean ->
                                MPPaymentManager.dictReStock = null
                                val (isValid, message, jsonObject) = MPCommonFunctions().validateCartItems()

                                if (jsonObject != null) {
                                    MPPaymentManager.dictReStock = jsonObject
                                }

                                var isCartItemStockAvailable = isValid
                                var shouldReturn = false
                                // Invoiced orders, and handleInventoryOnAddToCart set to 1, skip
                                // the stock check and keep nothing to restock.
                                if (MPAddOrderManager.getCurrentOrder()?.isInvoiced == 1 || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                                    MPPaymentManager.dictReStock = null
                                    isCartItemStockAvailable = true
                                }
                                shouldReturn = !isCartItemStockAvailable
                                // When stock is short the payment stops: the item message and a
                                // toast appear only if validation returned a message, and the
                                // return leaves just this lambda.
                                if (shouldReturn) {
                                    message?.let { msg ->
                                        MPAddOrderManager.setInventoryErrorMessageForItem(
                                            msg
                                        )
                                        QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                                    }

                                    return@doRefundForBarTab
                                }

                                // The bar-tab adjustment is reset to 0.0 before the new
                                // authorisation is built.
                                MPPaymentManager.barTabAdjustingAmount = 0.0
                                createValorAuthRequest(payModel, payReqObject)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point for a manually keyed Valor sale. It needs a current order, clamps the entered
     * amount to the screen balance, offers the authorised bar-tab card, and on decline re-checks
     * stock and opens the hosted payment page through createValorManualSaleRequest, only when the
     * entry type is CREDIT_MANUAL and an online Valor credit gateway exists.
     */
    fun valorManualPaymentOptionClicked(
        ctx: Context,
        payReqObj: MPPaymentRequestObject
    ) {

        // This condition is true exactly when a current order exists.
        if (MPAddOrderManager.getCurrentOrder()?.let {
                true
            } ?: false) {

            MPPaymentManager.apply {
                enteredAmount = payScreenTopViewAmount

                // Adding to 0.00 leaves the balance unchanged: a zero screen amount takes the
                // whole screen balance, and a larger one is cut to it, for example 80.00 against
                // 55.00 becomes 55.00.
                if (enteredAmount == 0.0) {
                    enteredAmount = 0.00.plus(payScreenTopBalanceAmount)
                    updatePayScreenTenderedAmount()
                }

                if ((enteredAmount ?: 0.0) > payScreenTopBalanceAmount) {
                    enteredAmount = 0.00.plus(payScreenTopBalanceAmount)
                    updatePayScreenTenderedAmount()
                }

                if ((enteredAmount ?: 0.0) > 0.0) {
                    promptToUseAuthorizedCardForBarTab { onSuccess: Boolean, _ ->
                        if (onSuccess) {
                            performTransactionByAlreadyAuthorizedTabCard()
                        } else {
                            doRefundForBarTab(ctx) { z: Boolean ->
                                MPPaymentManager.dictReStock = null
                                val (isValid, message, jsonObject) = MPCommonFunctions().validateCartItems()

                                if (jsonObject != null) {
                                    MPPaymentManager.dictReStock = jsonObject
                                }

                                var isCartItemStockAvailable = isValid
                                var shouldReturn = false
                                if (MPAddOrderManager.getCurrentOrder()?.isInvoiced == 1 || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                                    MPPaymentManager.dictReStock = null
                                    isCartItemStockAvailable = true
                                }
                                shouldReturn = !isCartItemStockAvailable
                                if (shouldReturn) {
                                    message?.let { msg ->
                                        MPAddOrderManager.setInventoryErrorMessageForItem(
                                            msg
                                        )
                                        QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                                    }

                                    return@doRefundForBarTab
                                }

                                MPPaymentManager.barTabAdjustingAmount = 0.0

                                // Entry types other than CREDIT_MANUAL do nothing after the stock
                                // check.
                                if (MPPaymentManager.creditCardEntryType ==
                                    MPPaymentCreditEntryType.CREDIT_MANUAL
                                ) {
                                    if (MPPaymentGatewayManager.getCurrentOnlineGatewayByType(
                                            MPPaymentGatewayType.CREDIT,
                                            MPPaymentGateway.VALOR.rawValue
                                        ) != null
                                    ) {
                                        createValorManualSaleRequest(ctx, payReqObj)
                                    } else {
                                        QMessage.showToast(localizedString(R.string.web_gateway_not_setup))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            QMessage.showToast(localizedString(R.string.amount_cannot_be_paid))
        }
    }

    /**
     * Charges a keyed card through a web page: the net amount is validated for surcharge, the
     * total with tip and surcharges is split into amount and tip, encoded into a single param and
     * opened in a dialog whose result feeds callValorManualSaleRequest.
     */
    private fun createValorManualSaleRequest(
        ctx: Context,
        payReqObj: MPPaymentRequestObject
    ) {

        var enteredAmt = MPPaymentManager.enteredAmount ?: 0.0
        // The bar-tab adjustment is taken off what is charged: 50.00 entered with 10.00 already
        // adjusted charges 40.00, which also becomes originalAmount.
        enteredAmt -= MPPaymentManager.barTabAdjustingAmount
        payReqObj.amount = enteredAmt
        payReqObj.originalAmount = enteredAmt

        MPPaymentManager.validateSurchargeAmount(payReqObj) { payReq, success ->

            if (success) {
                // The sale total adds tip and both surcharges: 40.00 plus a 5.00 tip, 0.15 tip
                // surcharge and 1.20 surcharge gives 46.35.
                val surchargeAmt = (payReq.tipSurCharge ?: 0.0) + (payReq.surChargeAmount ?: 0.0)

                val totalSale = payReq.amount + ((payReq.preTipAmount ?: 0.0) + surchargeAmt)
                payReq.amount = totalSale

                if (payReqObj.gateway?.commChannel != null) {
                    if (payReqObj.gateway?.locationID != null) {
                        val commChannel = payReqObj.gateway?.commChannel
                        val locationID = payReqObj.gateway?.locationID

                        val deviceID = MPCommonFunctions.bucketNameForAPIConnection
                        // The page receives amount and tip separately: the amount keeps the
                        // surcharge but drops the tip and tip surcharge, so 46.35 becomes 41.20,
                        // and the tip sent is 5.00 plus 0.15, that is 5.15.
                        val tmpAmount = (payReq.amount - (payReq.preTipAmount ?: 0.0)) - (payReq.tipSurCharge ?: 0.0)

                        val tmpTipAmount = (payReq.preTipAmount ?: 0.0) + (payReq.tipSurCharge ?: 0.0)

                        // Amounts are rounded to two decimals and tipAmount is appended only when
                        // above zero, so a no-tip sale sends the amount alone; connID comes from
                        // bucketNameForAPIConnection.
                        var apiURL =
                            "commChannel=${commChannel}&locationID=${locationID}&osType=Android&connID=${deviceID}&amount=${roundTo2Decimal(tmpAmount)}"

                        if (tmpTipAmount > 0.0) {
                            apiURL += "&tipAmount=${roundTo2Decimal(tmpTipAmount)}"
                        }
                        // Android's Base64.DEFAULT wraps its output with newlines, which are
                        // stripped here; the result is then URL-encoded because Base64 text can
                        // contain plus, slash and equals signs that a query string would alter.
                        val base64Encoded = Base64.encodeToString(
                            apiURL.toByteArray(Charsets.UTF_8),
                            Base64.DEFAULT
                        )
                            .replace("\n", "")

                        // The encoded parameters go to the webviewvalor page of the services URL,
                        // with a slash added to the base when it lacks one.
                        apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(CBConstants.servicesURL)
                        apiURL = "${apiURL}webviewvalor?param=${URLEncoder.encode(base64Encoded, "UTF-8")}"

                        // The in-transaction flag stays up while the dialog is open and is lowered
                        // in both the result and the cancel callback.
                        MPPaxHelperManager.inTransactionMode = true

                        // A result carrying obj is copied into a HashMap and processed; a result
                        // without obj only lowers the flag. Cancelling resets the entered amount
                        // and refreshes the pay screen.
                        MPDialogManager.showValorPaymentDialog(apiURL, payReqObj, { message ->
                            message?.obj?.let { obj ->
                                callValorManualSaleRequest(payReqObj, HashMap<String, Any>(obj), ctx)
                            }
                            MPPaxHelperManager.inTransactionMode = false
                        }, {
                            MPPaymentManager.enteredAmount = 0.0
                            MPPaymentManager.refreshPayScreenTenderedAmount()
                            MPPaxHelperManager.inTransactionMode = false
                        })

                    } else {
                        // A gateway without commChannel or locationID, like a failed validation,
                        // resets the entered amount and refreshes the screen without any message.
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                    }
                } else {
                    MPPaymentManager.enteredAmount = 0.0
                    MPPaymentManager.refreshPayScreenTenderedAmount()
                }
            } else {
                MPPaymentManager.enteredAmount = 0.0
                MPPaymentManager.refreshPayScreenTenderedAmount()
                return@validateSurchargeAmount
            }
        }

    }

    /**
     * Completes a keyed sale after the web page returns: the returned token is put on the request,
     * which is flagged as resale, and doCodeToCreatePreAuth runs it; success is stored through
     * createValorManualTransactionDocument, and failure is shown as a toast when it has a message.
     */
    private fun callValorManualSaleRequest(
        payReqObj: MPPaymentRequestObject,
        responseDict: HashMap<String, Any>,
        ctx: Context
    ) {
        // A response with a "data" map sets isTokenRequest to true. That makes doCodeToCreatePreAuth
        // pass a blank CBCardDetail instead of the request's card, so the returned token is what
        // identifies the card.
        val cardData =
            (responseDict["data"] as? Map<String, Any?>)
        // A response without a data map is sent unchanged. isFromResale set here sends the request
        // down performValorTokenSale in performSaleTransaction rather than paymentPublish; a token
        // that is not a String becomes empty.
        cardData?.let {
            payReqObj.token = cardData["token"] as? String ?: ""
            payReqObj.isTokenRequest = true
            payReqObj.isFromResale = true
        }

        QMessage.showLoader(localizedString(R.string.processing_transaction) + "...")
        doCodeToCreatePreAuth(payReqObj) { authCode, error ->
            if (error == null && authCode != null) {
                // The reply and the request are packed under apiResponse and requestModel, the
                // keys createValorManualTransactionDocument reads.
                val toSend = hashMapOf<String, Any>().apply {
                    authCode.let { code ->
                        this["apiResponse"] = code
                        this["requestModel"] = payReqObj
                    }
                }
                val transactionModel = MPPaymentManager.createTransactionObject(
                    payReqObj.originalTransID,
                    payReqObj.gateway?.gatewayID
                )
                createValorManualTransactionDocument(
                    ctx,
                    transactionModel,
                    toSend
                )

            } else if (error?.displayMessage != null) {
                QMessage.showToast(error.displayMessage)
                return@doCodeToCreatePreAuth
            }
        }
    }

    /**
     * Turns a manual Valor reply into a payment document: pre-tip and surcharge values come from
     * the request model, the object is marked as a Valor payment with the reply attached, and
     * MPPaymentManager writes it and runs its after-payment callback directly on the calling
     * thread. Without a transaction object the held items are restocked instead; the loader is
     * hidden in both cases.
     */
    private fun createValorManualTransactionDocument(ctx: Context, transactionModel: MPTransactionObject?, resp: Map<String, Any?>, originalTransID: String? = null) {
        val apiResponse = resp["apiResponse"]
        if (transactionModel != null) {
            // The request model may be a payment request, which also supplies the saved card
            // detail, or a transaction object; whichever cast succeeds supplies the pre-values,
            // and a model of neither type leaves them as they are.
            val requestPayment = resp["requestModel"] as? MPPaymentRequestObject?
            if (requestPayment != null) {
                transactionModel.preTipAmount = requestPayment.preTipAmount
                transactionModel.preSurcharge = requestPayment.surChargeAmount
                transactionModel.preTipSurcharge = requestPayment.tipSurCharge
                transactionModel.isNoTip = requestPayment.isNoTip
                transactionModel.cardDetail = requestPayment.cbCardDetail
            }
            val requestTransaction = resp["requestModel"] as? MPTransactionObject?

            if (requestTransaction != null) {
                transactionModel.preTipAmount = requestTransaction.preTipAmount
                transactionModel.preSurcharge = requestTransaction.preSurcharge
                transactionModel.preTipSurcharge = requestTransaction.preTipSurcharge
                transactionModel.isNoTip = requestTransaction.isNoTip
            }
            // A payment type already set to something other than credit card is kept; an empty one
            // is set to the credit-card raw value.
            if (transactionModel.paymentType.count() > 0 && transactionModel.paymentType != MPOrderPayType.CREDIT_CARD.rawValue) {
                transactionModel.paymentType =transactionModel.paymentType
            } else {
                transactionModel.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
            }
            transactionModel.gateway = MPPaymentGateway.VALOR
            transactionModel.tabAmount = 0.0
            transactionModel.responseObject = apiResponse
            transactionModel.currentAction = MPTransactionAction.PAYMENT
            transactionModel.originalTransDID = originalTransID ?: ""

            val createdTransaction = MPPaymentManager.createATransactionDocument(transactionModel)
            // paymentObject is set to the new payment before the after-payment callback runs.
            MPPaymentManager.paymentObject = createdTransaction.currentPayment
            MPPaymentManager.handleCallBackAfterPayment(ctx, createdTransaction)
        }else {
            MPPaymentManager.dictReStock?.let {
                MPAddOrderManager.markQuantityReStockWithItemID(it)
            }
            MPPaymentManager.dictReStock = null
        }
        QMessage.hideLoader()
    }

    /**
     * Cancels a running Valor transaction. The SDK request is logged to the given request
     * document, or to one found by order, check, the pay label, gateway name and pay type; then
     * the SDK cancel call runs on IO and its reply marks that document with progressStatus 2,
     * whether or not the cancel succeeded.
     */
    fun callAbortTransactionAPI(payReq: MPPaymentRequestObject, transRequest: CBTransactionRequest?) {
        val sdkRequest: PaymentRequestObject = payReq.convertToSdkRequest()
        val requestLog = MPDeviceLogManager.createTransactionRequestLoging(payReq, sdkRequest)
        // A given request document is used as is; only a null one triggers the lookup.
        var abortRequest: CBTransactionRequest? = transRequest
        if (abortRequest == null) {
            abortRequest = CouchbaseDBHelper.getTransactionRequest(
                payReq.orderID,
                payReq.checkID,
                "pay",
                payReq.gateway?.name ?: "",
                1,
                payReq.payType,
                payReq.locationID
            )
        }
        // The request is logged to the document and saved before the cancel is sent; with no
        // document nothing is saved.
        abortRequest?.let { request ->
            MPUtility.convertToHashMap(sdkRequest)?.let {
                createTransactionRequestLog(it, request)
                CouchbaseDBHelper.saveTransactionRequestDocument(request)
            }
        }
        // Base URLs come from the converted SDK gateway while timeouts come from the request's own
        // gateway, defaulting to 300 seconds when it or its timeout is null.
        val sdkGateway = payReq.gateway.convertToSdkGateway()
        val sdkConfig = SdkConfig(
            cloudBaseUrl = sdkGateway.gateWayURL,
            localBaseUrl = sdkGateway.gateWayURL,
            connectTimeoutSec = 60,
            writeTimeoutSec = (payReq.gateway?.requestTimeOut ?: 300).toLong(),
            readTimeoutSec = (payReq.gateway?.requestTimeOut ?: 300).toLong()
        )
        val valorSdk: ValorSdk = ValorSdkFactory.create(true, sdkConfig, true)

        CoroutineScope(Dispatchers.IO).launch {
            // No completion is passed in, so the outcome is only visible in the device log and the
            // request document's progressStatus.
            valorSdk.cancelTransaction(sdkRequest) { response, error ->
                MPDeviceLogManager.createTransactionResponseLoging(response, requestLog, error = error)
                abortRequest?.let { request ->
                    request.progressStatus = 2
                    CouchbaseDBHelper.saveTransactionRequestDocument(request)
                }
            }
        }
    }

    /**
     * Turns an SDK payment reply into a credit-card Valor payment document: pre-tip, surcharge and
     * no-tip values come from whichever request model was passed, the document is written through
     * MPPaymentManager and completion handling is posted to the Main dispatcher. Without a
     * transaction object the held items are restocked; the loader is hidden in both cases.
     */
    private fun createValorTransactionDocument(
        ctx: Context,
        transactionModel: MPTransactionObject?,
        resp: Map<String, Any?>,
        originalTransID: String = ""
    ) {
        val apiResponse = resp["apiResponse"]
        if (transactionModel != null) {
            // The request model may be either a payment request or a transaction object
            (resp["requestModel"] as? MPPaymentRequestObject)?.let { requestModel ->
                transactionModel.preTipAmount = requestModel.preTipAmount
                transactionModel.preSurcharge = requestModel.surChargeAmount
                transactionModel.preTipSurcharge = requestModel.tipSurCharge
                transactionModel.isNoTip = requestModel.isNoTip
            }
            (resp["requestModel"] as? MPTransactionObject)?.let { requestModel ->
                transactionModel.preTipAmount = requestModel.preTipAmount
                transactionModel.preSurcharge = requestModel.preSurcharge
                transactionModel.preTipSurcharge = requestModel.preTipSurcharge
                transactionModel.isNoTip = requestModel.isNoTip
            }
            // Unlike the manual version, the payment type here is set to credit card
            // unconditionally and the saved card detail is not copied.
            transactionModel.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
            transactionModel.gateway = MPPaymentGateway.VALOR
            transactionModel.tabAmount = 0.0
            transactionModel.responseObject = apiResponse
            transactionModel.currentAction = MPTransactionAction.PAYMENT
            transactionModel.originalTransDID = originalTransID
            // The document is written on the calling thread; only handleTransactionCompleted is
            // posted to Main, so the hideLoader call below can run before it.
            val transactionObject = MPPaymentManager.createATransactionDocument(transactionModel)
            MPPaymentManager.paymentObject = transactionObject.currentPayment
            CoroutineScope(Dispatchers.Main).launch {
                MPPaymentManager.handleTransactionCompleted(ctx, transactionObject)
            }
        } else {
            MPPaymentManager.dictReStock?.let {
                MPAddOrderManager.markQuantityReStockWithItemID(it)
            }
            MPPaymentManager.dictReStock = null
        }
        QMessage.hideLoader()
    }

    /**
     * Sends a sale to the Valor SDK. Resale requests go to performValorTokenSale instead; others
     * use paymentPublish with dual pricing set from enableConsumerChoice. Each paymentPublish
     * reply is logged, and every reply except a cash one reaches completion on the Main
     * dispatcher.
     */
    suspend fun performSaleTransaction(
        payReqObject: MPPaymentRequestObject,
        valorSdk: ValorSdk,
        completion: (response: Any?, error: MPError?) -> Unit,
        transRequest: CBTransactionRequest?,
        request: PaymentRequestObject
    ) {
        MPPaxHelperManager.setInTransactionMode(true)
        if (payReqObject.isFromResale) {
            performValorTokenSale(payReqObject, transRequest, completion, valorSdk)
            return
        }

        valorSdk.paymentPublish(
            req = request,
            enableDualPricing = MPCommonFunctions.enableConsumerChoice,
            completion = { result, error ->
                val requestLog = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request.toJsonString())
                MPDeviceLogManager.createTransactionResponseLoging(result, requestLog, error = error)

                if (error == null) {
                    // A reply whose TRAN_TYPE is CASH, in any letter case, only hides the loader:
                    // completion is not called and the request document is left as it was. Non-map
                    // replies have no TRAN_TYPE and carry on.
                    val transType = (result as? Map<*, *>)?.get("TRAN_TYPE") as? String
                    if (transType.equals("CASH", ignoreCase = true)) {
                        CoroutineScope(Dispatchers.Main).launch {
                            QMessage.hideLoader()
                        }
                        return@paymentPublish
                    }
                    // A handled reply marks the request document with progressStatus 2, which
                    // keeps doCodeToCreatePreAuth from setting localAdjust on a later lookup of
                    // it, and logs the reply with its parsed message.
                    transRequest?.let { req ->
                        req.progressStatus = 2
                        val message = getParsedMessage(result)
                        createTransactionResponseLog(result, req, message)
                        CouchbaseDBHelper.saveTransactionRequestDocument(req)
                    }
                    CoroutineScope(Dispatchers.Main).launch {
                        completion(result, null)
                    }
                } else {
                    // On error the caller gets the raw result and an MPError wrapping the SDK's
                    // displayMessage; the request document is not updated on this path.
                    CoroutineScope(Dispatchers.Main).launch {
                        QMessage.hideLoader()
                        completion(result, MPError(error.displayMessage))
                    }
                }
            }
        )
    }

    /**
     * Adds or edits a tip on an existing Valor payment. It builds a parent object for the original
     * payment and a child tip object from the request, resolves the gateway object, sends the
     * adjustment through doCodeToCreateTipTransaction and stores a successful reply through
     * handleAdjustResponse.
     */
    fun tipAdjustTransaction(payRequestObject: MPPaymentRequestObject, tipListener: TipPromptListener) {
        QMessage.showLoader("Please wait while adding tip...")
        val paymentObj = MPTransactionObject()
        val tipObj = MPTransactionObject()
        tipObj.ccTerminalModel = payRequestObject.transDetail?.ccTerminalModel ?: ""
        tipObj.ccTerminalType = payRequestObject.transDetail?.ccTerminalType ?: ""
        // The action is TIPADD for a first tip and TIPEDIT when one exists, while the transaction
        // type is TIPADD in both cases.
        tipObj.currentAction = if (!payRequestObject.olderTipExists) {
            MPTransactionAction.TIPADD
        } else {
            MPTransactionAction.TIPEDIT
        }

        // The parent object stands for the original payment; its payment, order and no-tip flag
        // come straight from the request.
        paymentObj.currentPayment = payRequestObject.payment
        paymentObj.currentOrder = payRequestObject.order
        paymentObj.isNoTip = payRequestObject.isNoTip

        var gateway: MPPaymentGateway? = null
        // The gateway is matched by name ignoring case; no match, or no transaction or gateway
        // name, falls back to NONE.
        for (value in MPPaymentGateway.values()) {
            if (value.rawValue.toUpper() == payRequestObject.trans?.gateWay?.toUpper()) {
                gateway = value
                break
            }
        }
        paymentObj.gateway = gateway ?: MPPaymentGateway.NONE

        paymentObj.transaction = payRequestObject.trans
        paymentObj.transactionDetail = payRequestObject.transDetail
        // Parent amounts come from the stored detail and transaction: paid amount from the detail,
        // current amount from the transaction's actualPaidAmount, each 0.0 when missing.
        paymentObj.actualPaidAmount = payRequestObject.transDetail?.amount ?: 0.0
        paymentObj.paymentType = payRequestObject.trans?.paymentType ?: ""
        paymentObj.currentAmount = payRequestObject.trans?.actualPaidAmount ?: 0.0
        paymentObj.referenceNumber = payRequestObject.trans?.referenceNumber ?: ""

        tipObj.parentObject = paymentObj
        tipObj.paymentType = paymentObj.paymentType
        // The tip object's amounts are the requested tip, 0.0 when none is given, while
        // preTipAmount keeps the raw nullable value.
        tipObj.currentAmount = payRequestObject.preTipAmount ?: 0.0
        tipObj.actualPaidAmount = payRequestObject.preTipAmount ?: 0.0
        tipObj.transactionType = MPTransactionType.TIPADD
        tipObj.preTipAmount = payRequestObject.preTipAmount
        tipObj.preTipSurcharge = payRequestObject.tipSurCharge
        tipObj.gateway = paymentObj.gateway
        tipObj.checkID = payRequestObject.payment?.checkID ?: ""
        tipObj.isNoTip = paymentObj.isNoTip
        tipObj.currentOrder = paymentObj.currentOrder
        tipObj.currentPayment = paymentObj.currentPayment
        tipObj.referenceNumber = paymentObj.referenceNumber

        // One gateway object is shared by the tip object, its parent and the request, so the SDK
        // config in doCodeToCreateTipTransaction is built from the same gateway the transaction
        // objects carry.
        val gtWayObject = MPPaymentManager.getTransactionGatewayObjectFromModel(tipObj)
        tipObj.gtWayObject = gtWayObject
        tipObj.parentObject?.gtWayObject = gtWayObject
        tipObj.isTipAdjust = true
        // The context is the top activity when it is an MPBaseScreen, otherwise the global
        // context.
        val context: Context = MPUtility.getTopActivity() as? MPBaseScreen
            ?: MPGlobalCache.globalContext
        tipObj.gtWayObject = gtWayObject
        tipObj.gatewayID = gtWayObject?.gatewayID
        // The tip object is marked VALOR after its gateway was first copied from the parent, so
        // the parent keeps the name-matched value.
        tipObj.gateway = MPPaymentGateway.VALOR
        payRequestObject.gateway = gtWayObject
        // The loader is hidden before anything else in the reply. A reply is stored on the tip
        // object before it is written; a null reply restocks held items, and an error resets the
        // entered amount, shows the message and restocks.
        doCodeToCreateTipTransaction(tipObj, payRequestObject) { response, error ->
            QMessage.hideLoader()
            if (error == null) {
                if (response != null) {
                    tipObj.responseObject = response
                    handleAdjustResponse(
                        contx = context,
                        model = tipObj,
                        tipListener = tipListener
                    )
                } else {
                    MPPaymentManager.dictReStock?.let {
                        MPAddOrderManager.markQuantityReStockWithItemID(it)
                    }
                    MPPaymentManager.dictReStock = null
                }

            } else {
                MPPaymentManager.enteredAmount = 0.0
                MPPaymentManager.refreshPayScreenTenderedAmount()
                val alertMessage = error.displayMessage
                MPDialogManager.showSmallMessageDialog(message = alertMessage)
                MPPaymentManager.dictReStock?.let {
                    MPAddOrderManager.markQuantityReStockWithItemID(it)
                }
                MPPaymentManager.dictReStock = null
            }
        }
    }

    // handleAdjustResponse
    private fun handleAdjustResponse(contx: Context, model: MPTransactionObject, tipListener: TipPromptListener?) {
        // The tip object, with the reply already stored in responseObject, is written as a
        // transaction document and passed with the listener to the tip-add callback.
        val newModal = MPPaymentManager.createATransactionDocument(model)
        MPPaymentManager.handleCallbackAfterTipAddPayment(
            contx, newModal, tipListener
        )
    }

    // end handleAdjustResponse

    // doCodeToCreateTipTransaction
    private fun doCodeToCreateTipTransaction(
        transactionModel: MPTransactionObject,
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        // Sends a tip adjustment: the amount sent is the tip plus its surcharge, rounded, such as
        // 4.00 and 0.12 giving 4.12, referenced to the parent transaction's transactionRef, or
        // empty when there is none.
        MPPaxHelperManager.setInTransactionMode(true)
        payReqObject.amount = (transactionModel.preTipAmount ?: 0.0).plus(transactionModel.preTipSurcharge ?: 0.0).roundTo2Decimal()
        payReqObject.orgRefNum = transactionModel.parentObject?.transaction?.transactionRef ?: ""
        transactionModel.parentObject?.transaction?.transactionNumber

        val config = SdkConfig(
            cloudBaseUrl = payReqObject.gateway?.gateWayURL,
            localBaseUrl = payReqObject.gateway?.gateWayURL,
            connectTimeoutSec = 60L,
            readTimeoutSec = payReqObject.gateway?.requestTimeOut?.toLong() ?: 300L,
            writeTimeoutSec = payReqObject.gateway?.requestTimeOut?.toLong() ?: 300L
        )

        val sdk: ValorSdk = ValorSdkFactory.create(true, config, true)
        // The payload here is the converted gateway, not a payment request; it is logged as JSON
        // and passed to sendTipAdjust with the request object, whose error is rewrapped as an
        // MPError carrying displayMessage.
        val requestPayload = payReqObject.gateway.convertToSdkGateway()
        val jsonString = requestPayload

        var dicRequestParams = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, jsonString.toJsonString())

        CoroutineScope(Dispatchers.IO).launch {
            sendTipAdjust(sdk, requestPayload, payReqObject, dicRequestParams) { r, e -> completion(r, e?.let { MPError(it.displayMessage) }) }
        }
    }

    // end doCodeToCreateTipTransaction

    // createValorAlreadyAuthorizedRequest
    fun createValorAlreadyAuthorizedRequest(model: MPTransactionObject, payModel: MPPayModel?) {
        // Captures a payment already authorised on a bar tab. The request starts from the parent
        // transaction's paid amount and is validated for surcharge; then the paid amount is
        // rebuilt with tip and surcharges, the model gets the pre-values and
        // doCodeToCreateCaptureTransaction runs, and a reply is stored through
        // createValorTransactionDocument.
        val payReqObject = MPPaymentRequestObject()
        payReqObject.modelObject = model
        payReqObject.amount = model.parentObject?.transaction?.paidAmount ?: 0.0
        payReqObject.gateway = model.gtWayObject
        // The surcharge flag is true when there is no pay model.
        payReqObject.applySurcharge = payModel?.applySurcharge ?: true
        payReqObject.originalTransID = model.originalTransDID
        // Order and check IDs come from the current order and check, empty when none is open.
        payReqObject.orderID = MPAddOrderManager.currentOrder?.orderID ?: ""
        payReqObject.checkID = MPAddOrderManager.currentCheck?.checkID ?: ""
        var surcharge = 0.0

        // The surcharge base is the model's amount without its sign, made tax-exclusive when
        // configured; that path dereferences the current check with !!.
        var enteredAmount = model.currentAmount.absoluteValue
        if (MPCommonFunctions.isNonCashWithoutTax()) {
            enteredAmount = MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!, enteredAmount)
        }

        // Tender type 9 gets no surcharge
        if (payModel?.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
            surcharge = MPCommonFunctions.getSurchargeAmount(enteredAmount, gatewayID = payReqObject.gateway?.gatewayID)
        }

        // All work happens inside the validation callback; a failed validation does nothing and
        // leaves no loader.
        MPPaymentManager.validateSurchargeAmount(payReqObject) { newPayReqObject, result ->
            if (result) {
                payModel?.apply {
                    noTip = newPayReqObject.isNoTip
                    tipAmount = newPayReqObject.preTipAmount ?: 0.0
                    tipSurcharge = newPayReqObject.tipSurCharge ?: 0.0
                }

                newPayReqObject.surChargeAmount = surcharge

                // The parent's paid amount becomes amount plus tip, tip surcharge and surcharge:
                // 30.00 plus 4.00, 0.12 and 0.90 gives 35.02, which, rounded, is what the capture
                // request sends.
                model.parentObject?.transaction?.paidAmount = newPayReqObject.amount +
                        (newPayReqObject.preTipAmount ?: 0.0) + ((newPayReqObject.tipSurCharge ?: 0.0) + (newPayReqObject.surChargeAmount ?: 0.0))

                payReqObject.amount = (model.parentObject?.transaction?.paidAmount ?: 0.0).roundTo2Decimal()

                QMessage.showLoader(R.string.please_wait_while_paying.localizedString())

                // The model carries the surcharge, tip and tip surcharge so
                // getTransactionDetailValorResponse can later take them back out of the amount the
                // SDK returns.
                model.apply {
                    preSurcharge = newPayReqObject.surChargeAmount
                    preTipSurcharge = newPayReqObject.tipSurCharge ?: 0.0
                    preTipAmount = newPayReqObject.preTipAmount ?: 0.0
                    noTip = newPayReqObject.isNoTip
                    referenceNumber = newPayReqObject.refNumber
                }

                // Capture replies follow the payment pattern: a reply is recorded with the model
                // as request model, a null reply restocks held items, and an error resets the
                // entered amount, shows the message and restocks.
                doCodeToCreateCaptureTransaction(model, payReqObject) { result, error ->
                    if (error == null) {
                        if (result != null) {

                            // Build the response for the transaction document
                            val dictTransactionRequestToSave: HashMap<String, Any> = HashMap()
                            dictTransactionRequestToSave["requestModel"] = model
                            dictTransactionRequestToSave["apiResponse"] = result

                            // Without a pay model or its context the global context is used.
                            val ctx: Context = payModel?.ctx ?: MPGlobalCache.globalContext
                            createValorTransactionDocument(
                                ctx = ctx,
                                transactionModel = model,
                                resp = dictTransactionRequestToSave,
                                originalTransID = model.originalTransDID
                            )
                        } else {
                            // Restock the items
                            MPPaymentManager.dictReStock?.let { MPAddOrderManager.markQuantityReStockWithItemID(it) }
                            MPPaymentManager.dictReStock = null
                        }
                    } else {
                        // Handle error
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPDialogManager.showSmallMessageDialog(message = error.displayMessage)

                        // Restock the items
                        MPPaymentManager.dictReStock?.let { MPAddOrderManager.markQuantityReStockWithItemID(it) }
                        MPPaymentManager.dictReStock = null
                    }
                }
            }
        }
    }

    // end createValorAlreadyAuthorizedRequest

    // doCodeToCreateCaptureTransaction
    fun doCodeToCreateCaptureTransaction(
        tipModel: MPTransactionObject,
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        // Sends a capture for an authorised transaction: the gateway comes from the model, and the
        // parent's transactionNumber and transactionRef are passed with the converted request to
        // captureTransaction on an IO coroutine.
        MPPaxHelperManager.setInTransactionMode(true)
        payReqObject.gateway = tipModel.gtWayObject
        // An empty refID gets a fresh UUID; a non-empty one is kept, so repeating a capture with
        // the same model reuses it.
        payReqObject.refID = tipModel.refID.ifEmpty { MPUtility.getUniqueUuid() }

        val origTransID = tipModel.parentObject?.transaction?.transactionNumber ?: ""
        payReqObject.orgRefNum = tipModel.parentObject?.transaction?.transactionRef ?: ""

        val config = SdkConfig(
            cloudBaseUrl = payReqObject.gateway?.gateWayURL,
            localBaseUrl = payReqObject.gateway?.gateWayURL,
            connectTimeoutSec = 60L,
            readTimeoutSec = payReqObject.gateway?.requestTimeOut?.toLong() ?: 300L,
            writeTimeoutSec = payReqObject.gateway?.requestTimeOut?.toLong() ?: 300L
        )

        val sdk: ValorSdk = ValorSdkFactory.create(true, config, true)
        val requestPayload = payReqObject.convertToSdkRequest()

        val jsonString = requestPayload.toJsonString()
        // The request log is created from the converted request before the coroutine starts and
        // handed to captureTransaction along with the original transaction number.
        var dicRequestParams = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, jsonString)

        CoroutineScope(Dispatchers.IO).launch {
            captureTransaction(sdk, requestPayload, payReqObject, origTransID, dicRequestParams) { r, e -> completion(r, e?.let { MPError(it.displayMessage) }) }
        }
    }

    // end doCodeToCreateCaptureTransaction

    private suspend fun performValorTokenSale(
        payReqObject: MPPaymentRequestObject,
        transRequest: CBTransactionRequest?,
        completion: (model: Any?, error: MPError?) -> Unit,
        valorSdk: ValorSdk
    ) {
        // Charges a stored token for resale requests. It needs an online credit gateway, copies
        // its API key, secret and terminal serial onto the request's gateway, logs the request to
        // the request document, and calls tokenPaymentMerchantApi; a positive pre-tip with a
        // returned transaction ID starts a separate tip adjustment instead of completing at once.
        MPPaxHelperManager.setInTransactionMode(true)
        val gateway = MPPaymentGatewayManager.getCurrentOnlineGatewayByType(MPPaymentGatewayType.CREDIT)
        // With no online credit gateway the flag is lowered and completion gets a localised error
        // straight away, on the calling thread.
        if (gateway == null) {
            MPPaxHelperManager.setInTransactionMode(false)
            completion(null, MPError(localizedString(R.string.payment_gateway_is_not_assigned_with_this_terminal)))
            return
        }
        // When the request has no gateway these assignments do nothing, and the request is
        // converted without the keys.
        payReqObject.gateway?.apiSecretKey = gateway.apiSecretKey
        payReqObject.gateway?.apiKey = gateway.apiKey
        payReqObject.gateway?.ccTerminalSN = gateway.ccTerminalSN
        val request = payReqObject.convertToSdkRequest()

        transRequest?.let {
            val req: HashMap<String, Any?>? = MPUtility.convertToHashMap(request)
            if (req != null) {
                this.createTransactionRequestLog(req, it)
                CouchbaseDBHelper.saveTransactionRequestDocument(it)
            }
        }
        // The request log made here is reused to log the reply on both the success and the failure
        // path.
        val requestLoging = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request.toJsonString())
        val enableConsumerChoice = MPCommonFunctions.enableConsumerChoice
        valorSdk.tokenPaymentMerchantApi(request, MPCommonFunctions().country, enableConsumerChoice) { response, err ->
            if (err == null) {
                // On success the reply is logged and the request document marked progressStatus 2
                // with its parsed message before any tip follow-up starts.
                MPDeviceLogManager.createTransactionResponseLoging(response, requestLoging, error = err)
                transRequest?.let {
                    it.progressStatus = 2
                    this.createTransactionResponseLog(response, it, this.getParsedMessage(response))
                    CouchbaseDBHelper.saveTransactionRequestDocument(it)
                }
                // The follow-up tip adjustment runs only for resale requests with a tip above zero
                // and a reply carrying a TXN_ID or txnid string; otherwise the reply goes straight
                // to completion.
                if (payReqObject.isFromResale && ((payReqObject.preTipAmount ?: 0.0) > 0.0) && (response?.get("TXN_ID") as? String != null || response?.get("txnid") as? String != null)) {
                    val valorTipAmount = payReqObject.preTipAmount!!
                    val tipSurCharge = payReqObject.tipSurCharge ?: 0.0
                    // TXN_ID is preferred over txnid when both are present.
                    val transactionRef = response?.get("TXN_ID") as? String ?: response?.get("txnid") as? String

                    // Create MPTransactionObjectModel and CBTransaction objects
                    val model = MPTransactionObject()
                    val parentObject = MPTransactionObject()
                    // A bare CBTransaction built from an empty map carries the reply's transaction
                    // reference as its traceNumber for the adjustment.
                    val transaction = CBTransaction().getObjectFromDictonary(emptyMap())
                    transaction.traceNumber = transactionRef
                    parentObject.transaction = transaction
                    model.parentObject = parentObject
                    // The adjustment amount is tip plus tip surcharge, 5.00 and 0.15 giving 5.15,
                    // marked as a TIPADD action.
                    model.currentAmount = valorTipAmount + tipSurCharge
                    model.preTipSurcharge  = tipSurCharge
                    model.gtWayObject = payReqObject.gateway
                    model.currentAction = MPTransactionAction.TIPADD
                    // The tip adjustment logs the converted gateway, not a payment request, as its
                    // request.
                    val gatewayRequest1 = payReqObject.gateway.convertToSdkGateway()
                    val requestLoging1 = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, gatewayRequest1)
                    CoroutineScope(Dispatchers.IO).launch {
                        // TokenSaleTipAdjustment gets the SDK, gateway payload, reference, model,
                        // log, the sale reply and the amounts, plus the caller's completion, and
                        // runs on a new IO coroutine.
                        TokenSaleTipAdjustment(
                            valorSdk,
                            gatewayRequest1,
                            transactionRef,
                            model,
                            requestLoging1,
                            response,
                            valorTipAmount,
                            tipSurCharge,
                            completion
                        ).execute()
                    }
                } else {
                    // Without a follow-up the loader is hidden and completion is posted to Main
                    // with the reply and a null error.
                    QMessage.hideLoader()
                    CoroutineScope(Dispatchers.Main).launch {
                        completion(response, err)
                    }
                }
            } else {
                // On failure the reply is appended to the request document but progressStatus is
                // left unchanged, and instead of calling completion the error is shown through
                // TokenSaleErrorDialog on the Main dispatcher.
                QMessage.hideLoader()
                transRequest?.let {
                    this.createTransactionResponseLog(response, it, this.getParsedMessage(response))
                    CouchbaseDBHelper.saveTransactionRequestDocument(it)
                }
                MPDeviceLogManager.createTransactionResponseLoging(response, requestLoging, error = err)
                CoroutineScope(Dispatchers.Main).launch {
                    TokenSaleErrorDialog(err).execute()
                }
            }
        }
    }

    /**
     * Maps a reply to a short log message. Codes 00, 10, VH, VT and VI get fixed texts; any other
     * code falls back to respText when non-empty, then hostAuthRespTxt, then an empty string.
     * Non-map replies give an empty string, and a responseCode stored as anything but a matching
     * String falls through, since the comparison is by equality.
     */
    internal fun getParsedMessage(response: Any?): String {
        var message = ""
        if (response is Map<*, *>) {
            if (response["responseCode"] == "00") {
                message = "Success"
            } else if (response["responseCode"] == "10") {
                message = "Partial Approved Transaction"
            } else if (response["responseCode"] == "VH") {
                message = "hsm host failed"
            } else if (response["responseCode"] == "VT") {
                message = "hsm invalid data"
            } else if (response["responseCode"] == "VI") {
                message = "hsm invalid format"
            } else if (!(response["respText"] as? String).isNullOrEmpty()) {
                message = response["respText"] as? String ?: ""
            } else {
                message = response["hostAuthRespTxt"] as? String ?: ""
            }
        }
        return message
    }

    /**
     * Names a POS entry mode: 1 and 2 are the two manual modes, 3 swipe, 4 chip, 5 and 6 both tap;
     * any other value yields an empty name.
     */
    private fun getEntryMode(entryMode: Int): String {
        var entryModeName = ""
        when (entryMode) {
            1 -> {
                entryModeName = "MANUAL_CP"
            }

            2 -> {
                entryModeName = "MANUAL_CNP"
            }

            3 -> {
                entryModeName = "Swipe"
            }

            4 -> {
                entryModeName = "CHIP"
            }

            5,6 -> {
                entryModeName = "TAP"
            }

            else -> {
                entryModeName = "".replace("_", " ")
            }
        }
        return entryModeName
    }

    /**
     * The partial, tip and full refund entry points all show the same loader and share one path;
     * what kind of refund is sent depends on the model's currentAction and parent transaction, not
     * on which entry point was called.
     */
    fun performValorPartialRefundRequest(
        model: MPTransactionObject,
        completion: (success: Boolean, error: String, model: MPTransactionObject) -> Unit
    ) {
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        this.performValorAPIRefundRequest(model, completion)
    }

    fun performValorTipRefundRequest(
        model: MPTransactionObject,
        completion: (success: Boolean, error: String, model: MPTransactionObject) -> Unit
    ) {
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        this.performValorAPIRefundRequest(model, completion)
    }

    fun performValortFullRefundRequest(
        model: MPTransactionObject,
        completion: (success: Boolean, error: String, model: MPTransactionObject) -> Unit
    ) {
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        this.performValorAPIRefundRequest(model, completion)
    }

    /**
     * Runs the refund and routes its reply: a HashMap reply is recorded by MPExecutionManager,
     * which also reports to completion; a reply of another type reports failure with an empty
     * message, and an error is shown in a dialog before failure is reported.
     */
    private fun performValorAPIRefundRequest(model: MPTransactionObject, completion: (success: Boolean, error: String, model: MPTransactionObject) -> Unit) {
        this.doCodeToRefundAPITransaction(model) { response, err ->
            QMessage.hideLoader()
            if (err == null) {
                val responseMap = response as? HashMap<String, Any>
                if (responseMap != null) {
                    MPExecutionManager.createValorTransactionDocument(responseMap, model, completion)
                } else {
                    completion(false, "", model)
                }
            } else {
                // The error text is shown in caps words, empty when that conversion gives null.
                MPDialogManager.showSmallMessageDialog(message = err.displayMessage.toCapsWords() ?: "")
                completion(false, "", model)
            }
        }
    }

    /**
     * Builds the refund request from the model and runs refundTransactionApi on IO. The reference
     * is the parent's transactionRef, except for a tip refund, which uses the PAY transaction
     * whose ID is the parent's parentTransactionID; token, card type and expiry go along only when
     * batchStatus is set.
     */
    private fun doCodeToRefundAPITransaction(model: MPTransactionObject, completion: (model: Any?, error: MPError?) -> Unit) {
        MPPaxHelperManager.setInTransactionMode(true)
        val objectToProcess = MPPaymentRequestObject().apply {
            gateway = model.gtWayObject
            // A model without refID gets a new UUID for this request.
            refID = model.refID.takeIf { it.isNotEmpty() } ?: MPUtility.getUniqueUuid()
            amount = model.currentAmount
            orgRefNum = if (model.currentAction == MPTransactionAction.TIPREFUND) {
                val transaction = model.parentObject?.currentPayment?.transactionList?.firstOrNull { transaction ->
                    transaction.transactionType == MPTransactionType.PAY.rawValue && model.parentObject?.transaction?.parentTransactionID == transaction.transactionID
                }
                transaction?.transactionRef ?: ""
            } else {
                model.parentObject?.transaction?.transactionRef ?: ""
            }
            if (model.batchStatus) {
                token = model.parentObject?.transaction?.token ?: ""
                cardType = model.parentObject?.transaction?.cardType ?: ""
                expDate = model.parentObject?.transaction?.expDate ?: ""
            }
            authCode = model.parentObject?.transaction?.authCode ?: ""
        }
        // time holds the gateway URL and becomes the cloud base URL; the local base URL is the
        // same value.
        val time = objectToProcess.gateway?.gateWayURL
        // Configure SDK
        val config = SdkConfig(
            cloudBaseUrl = time,
            localBaseUrl = objectToProcess.gateway?.gateWayURL,
            connectTimeoutSec = 60,
            readTimeoutSec = (objectToProcess.gateway?.requestTimeOut?.toLong() ?: 300L),
            writeTimeoutSec = (objectToProcess.gateway?.requestTimeOut?.toLong() ?: 300L)
        )
        val valorSdk = ValorSdkFactory.create(true, config, true)
        val gatewayRequest = objectToProcess.gateway?.convertToSdkGateway()
        // The flag passed last is true when the order's adjustedAmount is null, zero or negative,
        // and false when it is above zero, for example 5.00.
        val fullRefund = (model.currentOrder?.adjustedAmount ?: 0.0) > 0.0
        CoroutineScope(Dispatchers.IO).launch {
            refundTransactionApi(gatewayRequest, valorSdk, objectToProcess, model, !fullRefund, completion)
        }
    }

    /**
     * Appends the request as JSON to the document's reqList, creating the list on first use;
     * entries keep call order and a null JSON result adds an empty string.
     */
    private fun createTransactionRequestLog(requsts: Map<String, Any?>, transRequest: CBTransactionRequest) {
        if (transRequest.reqList == null) {
            transRequest.reqList = arrayListOf()
        }
        transRequest.reqList?.add(requsts.toJsonString() ?: "")
    }

    /**
     * Turns a stored SDK reply into final amounts. parseValorResponse first copies the raw fields,
     * then the amount and surcharge fee are adjusted by transaction type and action, the
     * transaction object's amounts are set to the result, and missing card fields are filled from
     * an earlier detail or the saved card. The pair returned has the object first, the reverse of
     * parseValorResponse.
     */
    fun getTransactionDetailValorResponse(
        transObj: MPTransactionObject,
        transDet: CBTransactionDetail
    ): Pair<MPTransactionObject, CBTransactionDetail> {

        val paymentObjectCurrent = transObj.responseObject
        // Only a java.util.HashMap reply is parsed; anything else passes null, so the detail and
        // object come back from parsing unchanged.
        var isObject = paymentObjectCurrent is java.util.HashMap<*,*>

        val pairObjects = parseValorResponse(transDet, transObj, if (isObject) paymentObjectCurrent as java.util.HashMap<String, Any?> else null)

        var transactionDetail: CBTransactionDetail = pairObjects.first
        var currentTransactionObj: MPTransactionObject = pairObjects.second

        // For a tip, the detail amount is the requested tip. A tip adjustment records the tip
        // surcharge as the fee as it is; otherwise an existing fee is prorated when the tip was
        // not included, or split out of the amount when credit surcharge is on.
        if(currentTransactionObj.transactionType == MPTransactionType.TIPADD){

            transactionDetail.cashRewardCharge =  currentTransactionObj.tipCashCharge
            currentTransactionObj.preTipAmount?.let {
                var amount = it.toDouble()
                if(currentTransactionObj.isTipAdjust){
                    transactionDetail.amount = amount.roundTo2Decimal()
                    transactionDetail.surChargeFee = currentTransactionObj.preTipSurcharge
                } else {
                    transactionDetail.amount = amount.roundTo2Decimal()
                    if (transactionDetail.surChargeFee.getGreaterThanZero() && currentTransactionObj.isTipIncluded != 1){
                        // Prorate the surcharge over the parent's paid amount plus the tip
                        var surchargeProrated = false
                        if (MPCommonFunctions.enableCreditSurcharge ==  1) {
                            val ccSurchargeObject = currentTransactionObj.gtWayObject
                            var isCreditSurchargeEnable = ccSurchargeObject?.surCharge?.status
                            var enableCreditSurcharge = ((ccSurchargeObject != null) && (ccSurchargeObject.surCharge != null) && (isCreditSurchargeEnable != null) && (isCreditSurchargeEnable == 1))
                            if(enableCreditSurcharge){
                                var totalAmount: Double = 0.0
                                currentTransactionObj.parentObject?.transaction?.let {
                                    totalAmount += (it.paidAmount ?: 0.0)
                                }
                                totalAmount += amount

                                // The share is fee over parent paid amount plus tip, times the
                                // tip: a 1.50 fee with 45.00 paid and a 5.00 tip gives 1.50 /
                                // 50.00 x 5.00 = 0.15.
                                transactionDetail.surChargeFee = (((transactionDetail.surChargeFee ?: 0.0) / totalAmount) * amount).roundTo2Decimal().roundTo2Decimal()
                                surchargeProrated = true
                            }
                        }

                        // Reward pay uses the same proration when the credit-surcharge branch did
                        // not apply.
                        if (!surchargeProrated && MPCommonFunctions.isRewardPayEnabled(currentTransactionObj.gtWayObject)) {
                            var totalAmount: Double = 0.0
                            currentTransactionObj.parentObject?.transaction?.let {
                                totalAmount += (it.paidAmount ?: 0.0)
                            }
                            totalAmount += amount

                            transactionDetail.surChargeFee = (((transactionDetail.surChargeFee ?: 0.0) / totalAmount) * amount).roundTo2Decimal().roundTo2Decimal()
                        }
                    } else {
                        if (MPCommonFunctions.enableCreditSurcharge == 1) {
                            val ccSurchargeObject = currentTransactionObj.gtWayObject
                            var isCreditSurchargeEnable = ccSurchargeObject?.surCharge?.status
                            var enableCreditSurcharge = ((ccSurchargeObject != null) && (ccSurchargeObject.surCharge != null) && (isCreditSurchargeEnable != null) && (isCreditSurchargeEnable == 1))
                            // With credit surcharge on, the tip surcharge is taken out of the tip:
                            // 5.15 with a 0.15 tip surcharge leaves 5.00 as amount and 0.15 as
                            // fee.
                            if (enableCreditSurcharge){
                                transactionDetail.surChargeFee = (currentTransactionObj.preTipSurcharge ?: 0.0).roundTo2Decimal()

                                transactionDetail.amount = (amount - (currentTransactionObj.preTipSurcharge ?: 0.0)).roundTo2Decimal()
                            } else {
                                MPCommonFunctions.isRewardPayEnabled(currentTransactionObj.gtWayObject)
                            }
                        } else {
                            MPCommonFunctions.isRewardPayEnabled(currentTransactionObj.gtWayObject)
                        }
                    }
                }
            }
        }else if(currentTransactionObj.transactionType == MPTransactionType.REFUND){
            // A refund's fee is the pre-surcharge. A partial refund removes it from the returned
            // amount, 21.00 with 0.60 leaving 20.40; a full refund also removes the tip and its
            // surcharge when a tip exists, 36.05 minus 0.90 minus 5.15 leaving 30.00.
            transactionDetail.surChargeFee = currentTransactionObj.preSurcharge
            if (currentTransactionObj.currentAction == MPTransactionAction.PARTIALREFUND){
                transactionDetail.surChargeFee = currentTransactionObj.preSurcharge?.roundTo2Decimal()
                transactionDetail.amount = ( (transactionDetail.amount ?: 0.0) - (currentTransactionObj.preSurcharge ?: 0.0)).roundTo2Decimal()

            } else if (currentTransactionObj.currentAction == MPTransactionAction.FULLREFUND
                && currentTransactionObj.parentObject?.transaction?.transactionID != null
                && MPPaymentManager.getTipTransactions(currentTransactionObj.currentPayment?.transactionList, currentTransactionObj.parentObject?.transaction?.transactionID!!) != null) {
                val tipTransactionDetail = MPPaymentManager.getTipTransactions(currentTransactionObj.currentPayment?.transactionList, currentTransactionObj.parentObject?.transaction?.transactionID!!)
                var tipAmount = (tipTransactionDetail?.paidAmount ?: 0.0) + (tipTransactionDetail?.surChargeFee ?: 0.0)
                transactionDetail.amount = (currentTransactionObj.currentAmount - (currentTransactionObj.preSurcharge?.toDouble() ?: 0.0)) - tipAmount

            } else if (currentTransactionObj.currentAction == MPTransactionAction.FULLREFUND && (currentTransactionObj.preSurcharge != null)) {
                transactionDetail.amount = currentTransactionObj.currentAmount - currentTransactionObj.preSurcharge!!
            } else {
                transactionDetail.amount = currentTransactionObj.currentAmount
            }
        }else if(currentTransactionObj.transactionType == MPTransactionType.TIPREFUND){
            // A partial tip refund removes the tip surcharge from the returned amount and a full
            // one uses the requested amount; the fee becomes the tip surcharge and the cash-reward
            // charge is copied from the parent.
            if (currentTransactionObj.currentAction != MPTransactionAction.FULLREFUND) {

                transactionDetail.amount = (transactionDetail.amount ?: 0.0) - (currentTransactionObj.preTipSurcharge ?: 0.0)

            } else {
                transactionDetail.amount = currentTransactionObj.currentAmount
            }
            transactionDetail.surChargeFee = currentTransactionObj.preTipSurcharge
            transactionDetail.cashRewardCharge = currentTransactionObj.parentObject?.transaction?.cashRewardCharge

        }else if(currentTransactionObj.transactionType== MPTransactionType.VOID_BALANCE){

            transactionDetail.surChargeFee = currentTransactionObj.preSurcharge?.roundTo2Decimal()

            transactionDetail.amount = ( currentTransactionObj.currentAmount )

        }else if( currentTransactionObj.transactionType == MPTransactionType.VOID_BALANCE && currentTransactionObj.currentAction == MPTransactionAction.VOID_BALANCE ){
            transactionDetail.amount = currentTransactionObj.currentAmount
        }
        else {
            // Any other type adds the tab amount to what the reply reported.
            transactionDetail.amount = (transactionDetail.amount ?: 0.0) +  currentTransactionObj.tabAmount
        }

        // Entry method and bitmap fall back to the transaction object's values when the reply had
        // none.
        if (transactionDetail.entryMethod.isNullOrEmpty()) {
            transactionDetail.entryMethod = currentTransactionObj.entryMethod
        }
        if (transactionDetail.entryModeBitmap.isNullOrEmpty()) {
            transactionDetail.entryModeBitmap = currentTransactionObj.entryModeBitmap
        }

        // A payment whose reply carried no fee but which was sent with a surcharge: the amount is
        // reduced by surcharge and tip, so 25.75 with 0.60 surcharge and a 5.15 tip leaves 20.00,
        // and unless the entry was manual, a capture or a resale, the stored tip drops its
        // surcharge, 5.15 becoming 5.00 with a 0.15 tip surcharge.
        if (currentTransactionObj.currentAction == MPTransactionAction.PAYMENT && transactionDetail.surChargeFee.isNilOrZero() && (currentTransactionObj.preSurcharge ?: 0.0 > 0.0) ) {
            var netAmount = (transactionDetail.amount ?: 0.0) - currentTransactionObj.preSurcharge!!
            currentTransactionObj.preTipAmount?.let {
                var amount = it.toDouble()
                netAmount -= amount
                if (transactionDetail.entryMethod != "manual" && transactionDetail.responseTransType != "CAPTURE" && !currentTransactionObj.isFromResale) {
                    currentTransactionObj.preTipAmount = amount - (currentTransactionObj.preTipSurcharge ?: 0.0)
                }
            }
            transactionDetail.amount = netAmount
            transactionDetail.surChargeFee = currentTransactionObj.preSurcharge!!

        } else if (currentTransactionObj.currentAction == MPTransactionAction.PAYMENT && !currentTransactionObj.preTipAmount.isNilOrZero()) {
            // When the processor applies surcharge and reported a fee, only the tip is removed
            // from the amount, and for manual, capture or resale payments the tip surcharge is
            // removed from the fee.
            if (MPCommonFunctions.enableSurchargeOnProcessor == 1 && !transactionDetail.surChargeFee.isNilOrZero()) {
                var surCharge = transactionDetail.surChargeFee ?: 0.0
                var amount = transactionDetail.amount ?: 0.0
                currentTransactionObj.preTipAmount?.let {
                    amount = amount - it.toDouble()
                }
                if (transactionDetail.entryMethod == "manual" || transactionDetail.responseTransType == "CAPTURE" || currentTransactionObj.isFromResale) {
                    surCharge -= (currentTransactionObj.preTipSurcharge?.toDouble() ?: 0.0)
                }
                transactionDetail.surChargeFee = surCharge
                transactionDetail.amount = amount
            } else {
                // Otherwise surcharge, tip and tip surcharge all come out of the amount, 25.75
                // less 0.60, 5.00 and 0.15 leaving 20.00; manual, capture or resale payments
                // remove only the tip, leaving 20.75, and the fee is the pre-surcharge.
                var surcharge = currentTransactionObj.preSurcharge ?: 0.0
                var amount = (transactionDetail.amount ?: 0.0) - surcharge
                currentTransactionObj.preTipAmount?.let {
                    amount = amount - it.toDouble()
                    amount = amount - (currentTransactionObj.preTipSurcharge ?: 0.0)

                    if ((transactionDetail.surChargeFee ?: 0.0) > 0.0) {
                        transactionDetail.surChargeFee = currentTransactionObj.preSurcharge
                    }
                }
                if (transactionDetail.entryMethod == "manual" || transactionDetail.responseTransType == "CAPTURE" || currentTransactionObj.isFromResale) {
                    amount = transactionDetail.amount ?: 0.0
                    currentTransactionObj.preTipAmount?.let {
                        amount -= (it.toDouble())

                    }
                }
                transactionDetail.surChargeFee = surcharge
                transactionDetail.amount = amount
            }

        } else if (currentTransactionObj.currentAction == MPTransactionAction.PAYMENT && MPCommonFunctions.enableSurchargeOnProcessor == 1) {
            // With processor surcharge and no tip, the reply's amount and fee are kept as they
            // are.
            var surCharge = transactionDetail.surChargeFee ?: 0.0
            var amount = transactionDetail.amount

            transactionDetail.amount = amount
            transactionDetail.surChargeFee = surCharge
        } else if (currentTransactionObj.currentAction == MPTransactionAction.PAYMENT) {
            // A plain payment drops the pre-surcharge from the amount, 20.60 becoming 20.00,
            // except for manual, capture or resale payments whose amount stays as reported; the
            // fee is the pre-surcharge either way.
            var surcharge = currentTransactionObj.preSurcharge ?: 0.0
            var amount = (transactionDetail.amount ?: 0.0) - surcharge

            if (transactionDetail.entryMethod == "manual" || transactionDetail.responseTransType == "CAPTURE" || currentTransactionObj.isFromResale) {
                amount = transactionDetail.amount ?: 0.0
            }
            transactionDetail.amount = amount
            transactionDetail.surChargeFee = surcharge
        }

        // A return overrides whatever was set above: the amount is the requested amount less the
        // pre-surcharge, and the fee is the pre-surcharge.
        if (currentTransactionObj.transactionType == MPTransactionType.RETURN)
        {
            transactionDetail.surChargeFee = currentTransactionObj.preSurcharge
            transactionDetail.amount = currentTransactionObj.currentAmount - (currentTransactionObj.preSurcharge ?: 0.0)
        }

        // The object's current and paid amounts follow the final detail amount, 0.0 when it is
        // null.
        currentTransactionObj.currentAmount = transactionDetail.amount ?: 0.0
        currentTransactionObj.actualPaidAmount = transactionDetail.amount ?: 0.0
        showLogs("transDetaildd", transactionDetail.amount.toString())

        // A bar tab's authorisation comes before its order: the location's own ID serves then.
        val txnDetail = CouchbaseDBHelper.getTransactionDetailForTransID(currentTransactionObj.originalTransDID,
            currentTransactionObj.currentOrder?.locationID ?: MPLocationManager.getLocationID())
        var prevTransDetail: CBTransactionDetail? = null
        // The earlier detail is the stored original when originalTransDID is set and found,
        // otherwise the parent's detail, if any.
        if ((!currentTransactionObj.originalTransDID.isNullOrEmpty()) && (txnDetail != null)) {
            prevTransDetail = txnDetail
        } else {

            if (currentTransactionObj.parentObject?.transactionDetail != null) {
                prevTransDetail = currentTransactionObj.parentObject?.transactionDetail
            }
        }

        // Only missing values are filled from the earlier detail. Most fields count as missing
        // when null or empty, but merchantID, tokenExpiry and entryModeBitmap only when an empty
        // string, so a null there stays null; gift balance counts as missing when isNilOrZero
        // holds.
        if (prevTransDetail != null) {
            if (transactionDetail.account.isNullOrEmpty()) {
                transactionDetail.account = prevTransDetail.account
            }
            if (transactionDetail.authCode.isNullOrEmpty()) {
                transactionDetail.authCode = prevTransDetail.authCode
            }
            if (transactionDetail.cardHolderName.isNullOrEmpty()) {
                transactionDetail.cardHolderName = prevTransDetail.cardHolderName
            }
            if (transactionDetail.cardType.isNullOrEmpty()) {
                transactionDetail.cardType = prevTransDetail.cardType
            }
            if (transactionDetail.maskedCardNumber.isNullOrEmpty()) {
                transactionDetail.maskedCardNumber = prevTransDetail.maskedCardNumber
            }
            if (transactionDetail.merchantID?.isEmpty() == true) {
                transactionDetail.merchantID = prevTransDetail.merchantID
            }
            if (transactionDetail.token.isNullOrEmpty()) {
                transactionDetail.token = prevTransDetail.token
            }
            if (transactionDetail.tokenExpiry?.isEmpty() == true) {
                transactionDetail.tokenExpiry = prevTransDetail.tokenExpiry
            }
            if (transactionDetail.entryMethod.isNullOrEmpty()) {
                transactionDetail.entryMethod = prevTransDetail.entryMethod
            }
            if (transactionDetail.entryModeBitmap?.isEmpty() == true) {
                transactionDetail.entryModeBitmap = prevTransDetail.entryModeBitmap
            }

            if (transactionDetail.giftBalance.isNilOrZero()) {
                transactionDetail.giftBalance = prevTransDetail.giftBalance
            }
            // expDate is set along with cardExpDate, and only when cardExpDate was missing.
            if (transactionDetail.cardExpDate.isNullOrEmpty()) {
                transactionDetail.cardExpDate = prevTransDetail.cardExpDate
                transactionDetail.expDate = transactionDetail.cardExpDate
            }
        }else {
            // With no earlier detail, the saved card fills the gaps, its lastFour going into
            // maskedCardNumber.
            val cardDetailObject = currentTransactionObj.cardDetail
            if(cardDetailObject != null){
                if (transactionDetail.cardExpDate.isNullOrEmpty()) {
                    transactionDetail.cardExpDate = cardDetailObject.cardExpDate
                    transactionDetail.expDate = cardDetailObject.cardExpDate
                }
                if (transactionDetail.cardType.isNullOrEmpty()) {
                    transactionDetail.cardType = cardDetailObject.cardType
                }
                if (transactionDetail.token.isNullOrEmpty()) {
                    transactionDetail.token = cardDetailObject.token
                }
                if (transactionDetail.cardHolderName.isNullOrEmpty()) {
                    transactionDetail.cardHolderName = cardDetailObject.holderName
                }
                if (transactionDetail.maskedCardNumber.isNullOrEmpty()) {
                    transactionDetail.maskedCardNumber = cardDetailObject.lastFour
                }
            }
        }

        return Pair(currentTransactionObj, transactionDetail)
    }

    /**
     * Copies fields from a raw SDK reply into the detail and transaction object, which are changed
     * in place and returned. Replies with error_no are read by one set of keys and others by
     * another; within each, later keys overwrite earlier ones, so key order decides which value
     * wins.
     */
    fun parseValorResponse(
        detail: CBTransactionDetail,
        transObject: MPTransactionObject,
        dict: MutableMap<String, Any?>?
    ): Pair<CBTransactionDetail, MPTransactionObject> {

        val current = transObject

        // A null reply returns both inputs untouched.
        if (dict == null) return detail to current

        // take the card brand from the parent transaction
        if (!current.parentObject?.transaction?.cardType.isNullOrBlank()) {
            dict["card_brand"] = current.parentObject?.transaction?.cardType
        }

        if (dict["error_no"] != null) {
            // responses carrying error_no

            fromAnyToDouble(dict["amount"])?.let {
                // Amount keys are read in order and each one present replaces the last: amount as
                // given, AMOUNT divided by 100, 2575 giving 25.75. For a tip add or edit the
                // detail takes preTipAmount instead of the reply's figure.
                detail.amount =
                    if (current.currentAction == MPTransactionAction.PAYMENT && current.transactionType == MPTransactionType.PAY) {
                        it
                    } else if ((current.currentAction == MPTransactionAction.TIPADD || current.currentAction == MPTransactionAction.TIPEDIT) && current.transactionType == MPTransactionType.TIPADD) {
                        current.preTipAmount
                    } else {
                        it
                    }
            }

            fromAnyToDouble(dict["AMOUNT"])?.let {
                detail.amount =
                    if (current.currentAction == MPTransactionAction.PAYMENT && current.transactionType == MPTransactionType.PAY) {
                        it / 100
                    } else if ((current.currentAction == MPTransactionAction.TIPADD || current.currentAction == MPTransactionAction.TIPEDIT) && current.transactionType == MPTransactionType.TIPADD) {
                        current.preTipAmount
                    } else {
                        it / 100
                    }
            }

            // Without reward pay, netamt and then TOTAL_AMOUNT override the amount, so
            // TOTAL_AMOUNT wins when both are present.
            if (!MPCommonFunctions.isRewardPayEnabled) {
                fromAnyToDouble(dict["netamt"])?.let {
                    detail.amount =
                        if (current.currentAction == MPTransactionAction.PAYMENT && current.transactionType == MPTransactionType.PAY) {
                            it
                        } else if ((current.currentAction == MPTransactionAction.TIPADD || current.currentAction == MPTransactionAction.TIPEDIT) && current.transactionType == MPTransactionType.TIPADD) {
                            current.preTipAmount
                        } else {
                            it
                        }
                }

                fromAnyToDouble(dict["TOTAL_AMOUNT"])?.let {
                    detail.amount =
                        if (current.currentAction == MPTransactionAction.PAYMENT && current.transactionType == MPTransactionType.PAY) {
                            it / 100
                        } else if ((current.currentAction == MPTransactionAction.TIPADD || current.currentAction == MPTransactionAction.TIPEDIT) && current.transactionType == MPTransactionType.TIPADD) {
                            current.preTipAmount
                        } else {
                            it / 100
                        }
                }
            }

            fromAnyToDouble(dict["tipAmount"])?.let {
                // A positive tipAmount on a payment is divided by 100, set as the tip and added to
                // the amount: 500 gives a 5.00 tip and adds 5.00.
                if (current.currentAction == MPTransactionAction.PAYMENT && current.transactionType == MPTransactionType.PAY && it > 0) {
                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                        current.preTipAmount = it / 100
                    } else {
                        current.preTipAmount = it / 100
                    }
                    detail.amount = (detail.amount ?: 0.0) + it / 100
                }
            }

            fromAnyToDouble(dict["TIP_AMOUNT"])?.let {
                // A positive TIP_AMOUNT also marks the tip as included and records it as applied;
                // it is added to the amount only with reward pay.
                if (current.currentAction == MPTransactionAction.PAYMENT && current.transactionType == MPTransactionType.PAY && it > 0) {
                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                        current.preTipAmount = it / 100
                        current.tipIncluded = 1
                        current.tipAppliedAmount = it / 100
                    } else {
                        current.preTipAmount = it / 100
                        current.tipIncluded = 1
                        current.tipAppliedAmount = it / 100
                    }

                    if (MPCommonFunctions.isRewardPayEnabled) {
                        detail.amount = (detail.amount ?: 0.0) + it / 100
                    }
                }
            }

            (dict["error_code"] as? String)?.let {
                detail.responseCode = it
            }

            // A SURCHARGE_AMOUNT key sets the fee, divided by 100, and zeroes the tip surcharge.
            // Without it, when hideCashCardPrompt is 2, consumer choice is on and the gateway has
            // surcharge settings, the fee is what TOTAL_AMOUNT has beyond amount, tip and
            // cashback: 2636 minus 2000, 500 and 0 leaves 136, a fee of 1.36.
            if (dict.containsKey("SURCHARGE_AMOUNT")) {
                fromAnyToDouble(dict["SURCHARGE_AMOUNT"])?.let {
                    detail.surChargeFee = it / 100
                    current.preTipSurcharge = 0.0
                }
            } else {
                if (current.gtWayObject?.hideCashCardPrompt == 2 && MPCommonFunctions.enableConsumerChoice) {
                    if (current.gtWayObject?.surCharge != null) {
                        // These four are read only as Strings here; a numeric value counts as 0.
                        val amount =
                            (dict["AMOUNT"] as? String)?.toDoubleOrNull() ?: 0.0
                        val tipAmount =
                            (dict["TIP_AMOUNT"] as? String)?.toDoubleOrNull() ?: 0.0
                        val cashBackAmount =
                            (dict["CASHBACK_AMOUNT"] as? String)?.toDoubleOrNull() ?: 0.0
                        val totalAmount =
                            (dict["TOTAL_AMOUNT"] as? String)?.toDoubleOrNull() ?: 0.0
                        val remainingTotal = totalAmount - (amount + tipAmount + cashBackAmount)
                        if (remainingTotal > 0) {
                            detail.surChargeFee = remainingTotal / 100
                        }
                    }
                }
            }

            (dict["rrn"] as? String)?.let {
                detail.traceNumber = it
            }

            (dict["desc"] as? String)?.let {
                detail.responseText = it
            }
            (dict["TXN_ID"] as? String)?.let {
                detail.transactionRef = it
            }
            (dict["CODE"] as? String)?.let {
                detail.authCode = it
            }
            (dict["EXPIRY_DATE"] as? String)?.let {
                detail.expDate = it
            }
            (dict["MASKED_PAN"] as? String)?.let {
                // The last four characters of MASKED_PAN are kept when it has more than three.
                if (it.length > 3) {
                    detail.maskedCardNumber = it.takeLast(4)
                }
            }
            (dict["RRN"] as? String)?.let {
                // RRN is applied between two reads of rrn, so rrn wins when both are present.
                detail.traceNumber = it
            }
            (dict["rrn"] as? String)?.let {
                detail.traceNumber = it
            }

            (dict["CARDHOLDER_NAME"] as? String)?.let {
                detail.cardHolderName = it
            }
            (dict["AUTH_RSP_TEXT"] as? String)?.let {
                detail.responseText = it
            }

            // The batch number may arrive as String or Number; batch_no, read after BATCH_NO, wins
            // when both exist.
            dict["BATCH_NO"]?.let {
                val batchID = it as? String ?: (it as? Number)?.toString()
                if (batchID != null) {
                    detail.batchID = batchID
                }
            }

            dict["batch_no"]?.let {
                val batchID = it as? String ?: (it as? Number)?.toString()
                if (batchID != null) {
                    detail.batchID = batchID
                }
            }

            (dict["ISSUER"] as? String)?.let {
                detail.cardType = it
            }
            (dict["card_brand"] as? String)?.let {
                detail.cardType = it
            }

            (dict["pan"] as? String)?.let { pan ->
                val digitsOnly = pan.filter { it.isDigit() }
                // pan is stripped to digits and its last four kept, a masked value ending in 4242
                // giving 4242; with fewer than four digits the parent's card number is used when
                // present.
                if (digitsOnly.length >= 4) {
                    detail.maskedCardNumber = digitsOnly.takeLast(4)
                } else if (!current.parentObject?.transaction?.cardNumber.isNullOrBlank()) {
                    detail.maskedCardNumber = current.parentObject?.transaction?.cardNumber
                }
            }

            (dict["TOKEN"] as? String)?.let {
                detail.token = it
            }
            (dict["txnid"] as? String)?.let {
                // txnid is read after TXN_ID and wins for transactionRef.
                detail.transactionRef = it
            }
            (dict["TRAN_NO"] as? String)?.let {
                detail.transactionNumber = it
            }

        } else {
            // responses without error_no
            fromAnyToDouble(dict["tranAmount"])?.let {
                // Replies without error_no give tranAmount divided by 100, 2000 giving 20.00,
                // replaced by totalAmout when reward pay is off; a tip add or edit takes
                // preTipAmount instead.
                detail.amount =
                    if (current.currentAction == MPTransactionAction.PAYMENT && current.transactionType == MPTransactionType.PAY) {
                        it / 100
                    } else if ((current.currentAction == MPTransactionAction.TIPADD || current.currentAction == MPTransactionAction.TIPEDIT) && current.transactionType == MPTransactionType.TIPADD) {
                        current.preTipAmount
                    } else {
                        it / 100
                    }
            }

            if (!MPCommonFunctions.isRewardPayEnabled) {
                fromAnyToDouble(dict["totalAmout"])?.let {
                    detail.amount =
                        if (current.currentAction == MPTransactionAction.PAYMENT && current.transactionType == MPTransactionType.PAY) {
                            it / 100
                        } else if ((current.currentAction == MPTransactionAction.TIPADD || current.currentAction == MPTransactionAction.TIPEDIT) && current.transactionType == MPTransactionType.TIPADD) {
                            current.preTipAmount
                        } else {
                            it / 100
                        }
                }
            }

            if (dict["trancode"] != null) {
                // For a TICKET trancode the tip is set from tipAmout before the general tip
                // handling below, which sets it again and adds it to the amount.
                val tranCode = fromAnyToInt(dict["trancode"])
                val ticketCode = Trancode().TICKET

                if (tranCode != null && tranCode == ticketCode) {
                    fromAnyToDouble(dict["tipAmout"])?.let {
                        if (current.currentAction == MPTransactionAction.PAYMENT && current.transactionType == MPTransactionType.PAY && it > 0) {
                            if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                current.preTipAmount = it / 100
                            } else {
                                current.preTipAmount = it / 100
                            }
                        }
                    }
                }
            }

            fromAnyToDouble(dict["tipAmout"])?.let {
                if (current.currentAction == MPTransactionAction.PAYMENT && current.transactionType == MPTransactionType.PAY && it > 0) {
                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                        current.preTipAmount = it / 100
                    } else {
                        current.preTipAmount = it / 100
                    }
                    detail.amount = (detail.amount ?: 0.0) + it / 100
                }
            }

            (dict["hostAuthRespTxt"] as? String)?.let {
                detail.responseText = it
            }

            (dict["authcode"] as? String)?.let {
                detail.authCode = it
            }

            (dict["aid"] as? String)?.let {
                detail.aid = it
            }

            (dict["responseCode"] as? String)?.let {
                // responseCode fills both responseCode and approvalCode, and hostAuthRespTxt fills
                // both responseText and referenceNumber.
                detail.responseCode = it
            }

            (dict["responseCode"] as? String)?.let {
                detail.approvalCode = it
            }

            (dict["hostAuthRespTxt"] as? String)?.let {
                detail.referenceNumber = it
            }

            (dict["trancode"] as? String)?.let {
                // A string trancode is turned into a spaced label such as PRE AUTH by
                // parseTransCode.
                detail.responseTransType = parseTransCode(it)
            }

            (dict["batchNo"] as? String)?.let {
                // batchNo is read only as a String here; a numeric batch number is skipped.
                detail.batchID = it.toString()
            }
            (dict["txnId"] as? String)?.let {
                detail.transactionRef = it
            }
            (dict["TXN_ID"] as? String)?.let {
                // TXN_ID is read after txnId and wins; likewise TOKEN wins over token.
                detail.transactionRef = it
            }
            (dict["RRN"] as? String)?.let {
                detail.traceNumber = it
            }
            (dict["tranNumber"] as? String)?.let {
                detail.transactionNumber = it
            }
            (dict["token"] as? String)?.let {
                detail.token = it
            }
            (dict["TOKEN"] as? String)?.let {
                detail.token = it
            }
            // tranMode gives the tender type: credit, debit, ebt for both EBT modes, or giftcard;
            // other values leave it unchanged.
            fromAnyToInt(dict["tranMode"])?.let {
                when (it) {
                    Tranmode().CREDIT -> detail.tenderType = "credit"
                    Tranmode().DEBIT -> detail.tenderType = "debit"
                    Tranmode().EBT_CASH -> detail.tenderType = "ebt"
                    Tranmode().EBT_FOOD -> detail.tenderType = "ebt"
                    Tranmode().GIFT_CARD -> detail.tenderType = "giftcard"
                    else -> {}
                }
            }
            fromAnyToInt(dict["posEntryMode"])?.let {
                detail.entryMethod = getEntryMode(it)
            }
            // empTVR is set from tvr every time, so a reply without tvr clears it unless cardInfo
            // sets it again.
            detail.empTVR = dict["tvr"] as? String
            val isPartialApproved =
                fromAnyToInt(dict["isPartialApproved"])

            if ((dict["responseCode"] as? String) == "10") detail.responseText =
                "Partial Approved"

            // The non-cash charge inside amountTypeVOS, divided by 100, becomes the surcharge fee.
            val castedMap = dict["amountTypeVOS"] as? Map<*, *>
            if (castedMap != null) {
                fromAnyToDouble(castedMap["Non Cash charge"])?.let {
                    detail.surChargeFee = it / 100
                }
            }

            (dict["txnDateTime"] as? String)?.let {
                // txnDateTime is read as a 14-digit yyyyMMddHHmmss value in the device's default
                // time zone and stored as epoch milliseconds.
                try {
                    val dateTime =
                        SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(it)
                    dateTime?.let {
                        detail.transactionDateTime = it.time.toDouble()
                    }
                } catch (exp: ParseException) {
                    // an unparseable date leaves the transaction time unchanged
                }
            }

            (dict["cardInfo"] as? CardInfo)?.let { cardInfo ->
                cardInfo.cardHolderName?.let {
                    detail.cardHolderName = it
                }
                fromAnyToInt(cardInfo.tranCode)?.let {
                    detail.responseTransType = it.toString()
                }
                cardInfo.maskedPan?.let {
                    if (it.length > 3) {
                        detail.maskedCardNumber = it.takeLast(4)
                    }
                }
                cardInfo.maskedPan?.let {
                    if (it.length > 5) {
                        detail.cardBin = it.take(6)
                    }
                }
                fromAnyToDouble(cardInfo.cashBackAmount)?.let {

                }

                if (detail.entryMethod.isNullOrEmpty())
                    detail.entryMethod = getEntryMode(cardInfo.posEntryMode)
                detail.empTVR = cardInfo.tvr
                detail.cardType = cardInfo.issuerScheme
                val expiryDate = cardInfo.expiryDate
                detail.expDate = expiryDate
                detail.cardExpDate = expiryDate
                fromAnyToInt(cardInfo.tranMode)?.let {
                    when (it) {
                        Tranmode().CREDIT -> detail.tenderType = "credit"
                        Tranmode().DEBIT -> detail.tenderType = "debit"
                        Tranmode().EBT_CASH -> detail.tenderType = "ebt"
                        Tranmode().EBT_FOOD -> detail.tenderType = "ebt"
                        Tranmode().GIFT_CARD -> detail.tenderType = "giftcard"
                        else -> {}
                    }
                }
                if (detail.cardHolderName.isNullOrEmpty()) {
                    (dict["issuerScheme"] as? String)?.let {
                        detail.cardHolderName = it
                    }
                }
            }

            // Only the first fetched entry is used; a list that is not an ArrayList is skipped,
            // and the entry is cast to a map without a safe cast, so a non-map entry throws. A
            // missing tranCode or batch is written as the text null, since toString is applied to
            // a null value.
            if (dict["fetchVOList"] != null) {
                val fetchVOList = dict["fetchVOList"] as? ArrayList<*>
                (fetchVOList?.firstOrNull() as Map<*, *>?)?.let { fvo ->
                    (fvo["responseCode"] as? String)?.let {
                        detail.responseCode = it
                    }
                    (fvo["authCode"] as? String)?.let {
                        detail.authCode = it
                    }
                    (fvo["cardHolderName"] as? String)?.let {
                        detail.cardHolderName = it
                    }
                    detail.responseTransType = fromAnyToInt(fvo["tranCode"]).toString()
                    // fetched entries map CREDIT to "debit" and DEBIT to "credit"
                    when (fromAnyToInt(fvo["tranMode"])) {
                        Tranmode().CREDIT -> detail.tenderType = "debit"
                        Tranmode().DEBIT -> detail.tenderType = "credit"
                        Tranmode().EBT_CASH -> detail.tenderType = "ebt"
                        Tranmode().EBT_FOOD -> detail.tenderType = "ebt"
                        Tranmode().GIFT_CARD -> detail.tenderType = "giftcard"
                        else -> {}
                    }
                    fvo["mid"]?.let { detail.merchantID = it.toString() }
                    detail.batchID = fvo["batch"].toString()
                }
            }

            // A FetchVO supplies amounts only when isFromLocalReport equals the Int 1; its other
            // fields fill the detail only where nothing was set yet.
            val fetchInfo = dict["fetchInfo"] as? FetchVO

            if (fetchInfo != null) {
                if (dict["isFromLocalReport"] == 1) {
                    fetchInfo.tranAmount?.let {
                        fromAnyToDouble(it)?.let { dbAmount ->
                            detail.amount =
                                if (current.currentAction == MPTransactionAction.PAYMENT && current.transactionType == MPTransactionType.PAY) {
                                    dbAmount / 100
                                } else if ((current.currentAction == MPTransactionAction.TIPADD || current.currentAction == MPTransactionAction.TIPEDIT) && current.transactionType == MPTransactionType.TIPADD) {
                                    current.preTipAmount
                                } else {
                                    dbAmount / 100
                                }
                        }
                    }

                    // Fetched tips, divided by 100, are added to the amount for payments only.
                    fromAnyToDouble(fetchInfo.tipamount)?.let {
                        if (current.currentAction == MPTransactionAction.PAYMENT && current.transactionType == MPTransactionType.PAY && it > 0) {
                            if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                current.preTipAmount = it / 100
                            } else {
                                current.preTipAmount = it / 100
                            }
                            detail.amount = (detail.amount ?: 0.0) + it / 100
                        }
                    }
                }

                // The fields below fill only gaps, so values set from the reply's own keys above
                // win over the fetched ones.
                if (detail.responseText.isNullOrEmpty()) {
                    fetchInfo.sHostAuthRespTxt?.let { responseText ->
                        detail.responseText = responseText
                    }
                }
                if (detail.authCode.isNullOrEmpty()) {
                    fetchInfo.authCode?.let { authCode ->
                        detail.authCode = authCode
                    }
                }
                if (detail.aid.isNullOrEmpty()) {
                    fetchInfo.aid?.let { aid ->
                        detail.aid = aid
                    }
                }
                if (detail.responseCode.isNullOrEmpty()) {
                    if (fetchInfo.responseCode != null) detail.responseCode =
                        fetchInfo.responseCode ?: ""
                }
                if (detail.authCode.isNullOrEmpty()) {
                    if (fetchInfo.authCode != null) detail.authCode = fetchInfo.authCode ?: ""
                }
                if (detail.cardHolderName.isNullOrEmpty()) {
                    if (fetchInfo.cardHolderName != null) detail.cardHolderName =
                        fetchInfo.cardHolderName ?: ""
                }
                if (detail.responseTransType.isNullOrEmpty()) {
                    detail.responseTransType = fetchInfo.tranCode.toString()
                }
                if (detail.tenderType.isNullOrEmpty()) {
                    // fetched entries map CREDIT to "debit" and DEBIT to "credit"
                    when (fromAnyToInt(fetchInfo.tranMode)) {
                        Tranmode().CREDIT -> detail.tenderType = "debit"
                        Tranmode().DEBIT -> detail.tenderType = "credit"
                        Tranmode().EBT_CASH -> detail.tenderType = "ebt"
                        Tranmode().EBT_FOOD -> detail.tenderType = "ebt"
                        Tranmode().GIFT_CARD -> detail.tenderType = "giftcard"
                        else -> {}
                    }
                }
                // merchantID is filled only when it is an empty string; a null merchantID stays
                // null.
                if (detail.merchantID?.isEmpty() == true) {
                    if (!fetchInfo.mid.isNullOrEmpty()) detail.merchantID = fetchInfo.mid ?: ""
                }
                if (detail.batchID.isNullOrEmpty()) {
                    if (fetchInfo.batch != null) detail.batchID = fetchInfo.batch.toString()
                }
            }
        }

        return detail to current
    }

    /**
     * Turns a numeric tran code into a label with spaces for underscores, so the PRE_AUTH constant
     * gives PRE AUTH.
     */
    fun parseTransCode(trancode: String): String {
        val trancodes = Trancode()
        // Unknown or non-numeric codes fall back to WITHDRAWAL
        val op = when (trancode.toIntOrNull()) {
            trancodes.SALE -> "SALE"
            trancodes.RETURN -> "RETURN"
            trancodes.VOID -> "VOID"
            trancodes.PRE_AUTH -> "PRE_AUTH"
            trancodes.SETTLEMENT -> "SETTLEMENT"
            trancodes.SETTLEMENT_AFTER_BATCH -> "SETTLEMENT_AFTER_BATCH"
            trancodes.SETTLEMENT_BEFORE_BATCH -> "SETTLEMENT_BEFORE_BATCH"
            trancodes.TIP_ADJUSTMENT -> "TIP_ADJUSTMENT"
            trancodes.EBT_BALANCE -> "EBT_BALANCE"
            trancodes.EBT_VOUCHER_SALE -> "EBT_VOUCHER_SALE"
            trancodes.EBT_VOUCHER_RETURN -> "EBT_VOUCHER_RETURN"
            trancodes.FETCH_TXN -> "FETCH_TXN"
            trancodes.TICKET -> "TICKET"
            trancodes.WITHDRAWAL -> "WITHDRAWAL"
            else -> "WITHDRAWAL"
        }
        return op.replace("_" , " ")
    }

    /**
     * Sends a void for the transaction detail with this ID, built as a bar-tab full refund. The
     * stored detail supplies reference and trace number for a minimal CBTransaction, a refund
     * object for CBConstants.tabAmount is built around it, and createDejavooVoidAuthRequest sends
     * it; a missing detail shows a toast and reports failure with the ID as response.
     */
    fun valorRefundOptionClicked(transDetailID: String, completion: (isSuccessful: Boolean?, response: String, model: MPTransactionObject?) -> Unit) {
        val nobj = CouchbaseDBHelper.getTransactionDetailForTransID(transDetailID, MPLocationManager.locationID)

        if (nobj != null) {
            val valorDictionary = HashMap<String, Any>().apply {
                this[""] = ""
            }
            val model = CBTransaction().getObjectFromDictonary(valorDictionary)
            model.transactionRef = nobj.transactionRef ?: ""
            model.traceNumber = nobj.traceNumber ?: ""

            val svObj = (MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()).apply {
                parentObject = MPTransactionObject()
                transactionDetail = nobj
                transaction = model
                parentObject?.transaction = model
                parentObject?.transactionDetail = nobj
                // The amount refunded is CBConstants.tabAmount, set as both current and paid
                // amount.
                currentAmount = CBConstants.tabAmount
                actualPaidAmount = CBConstants.tabAmount
                transactionType = MPTransactionType.REFUND
                currentAction = MPTransactionAction.FULLREFUND
                forBarTab = true
                ccTerminalModel = nobj.ccTerminalModel ?: ""
                ccTerminalType = nobj.ccTerminalType ?: ""
                // The gateway object is looked up after the terminal model and type are set on the
                // object passed in, and the same gateway is shared with the parent.
                gtWayObject= MPPaymentManager.getTransactionGatewayObjectFromModel(this)

                parentObject?.gtWayObject = gtWayObject
            }
            val rObj = MPPaymentRequestObject()
            rObj.gateway = svObj.gtWayObject
            rObj.refID = svObj.refID
            rObj.amount = svObj.currentAmount
            rObj.orgRefNum = svObj.parentObject?.transactionDetail?.transactionRef ?: ""
            rObj.token = svObj.parentObject?.transactionDetail?.token ?: ""
            rObj.cardType = svObj.parentObject?.transactionDetail?.cardType ?: ""
            rObj.expDate = svObj.parentObject?.transactionDetail?.expDate ?: ""

            createDejavooVoidAuthRequest(svObj, completion)
        } else {
            QMessage.showToast(localizedString(R.string.refund_is_failed))
            completion(false, transDetailID, null)
        }
    }

    /**
     * Routes a void reply: a map reply is copied into a HashMap and recorded by
     * MPExecutionManager, which reports to completion; any other reply reports failure, and an
     * error is shown in an error prompt first.
     */
    private fun createDejavooVoidAuthRequest(model: MPTransactionObject, completion: (isSuccessful: Boolean?, response: String, model: MPTransactionObject?) -> Unit){
        this.doCodeToVoidAPITransaction(model){ txnResponse, errModel ->
            if (errModel == null){
                if (txnResponse is Map<*, *>){
                    MPExecutionManager.createValorTransactionDocument(HashMap(txnResponse),model, completion)
                }else{
                    completion(false,"", model)
                }
            }else{
                QMessage.showErrorMessagePrompt(errModel.displayMessage.toCapsWords())
                completion(false,"", model)
            }
        }
    }

    /**
     * Builds the void request from the model like the refund path, but keeps refID as it is with
     * no UUID fallback, and runs voidApiTransaction on IO, rewrapping its error as an MPError.
     */
    private fun doCodeToVoidAPITransaction(model: MPTransactionObject, completion: (txnResponse: Any?, errModel: MPError?) -> Unit){
        MPPaxHelperManager.isInTransactionMode = true

        val cartID = model.refID
        val grandTotal = model.currentAmount
        val serviceObj = MPPaymentRequestObject().apply {
            gateway = model.gtWayObject
            refID = cartID
            amount = grandTotal
            if (model.currentAction == MPTransactionAction.TIPREFUND) {
                // Tip refunds reference the original PAY transaction of the parent
                orgRefNum = model.parentObject?.currentPayment?.transactionList?.firstOrNull {
                    it.transactionType == MPTransactionType.PAY.rawValue && it.transactionID == model.parentObject?.transaction?.parentTransactionID
                }?.transactionRef ?: ""
            } else {
                orgRefNum = model.parentObject?.transaction?.transactionRef ?: ""
            }

            // Card token, type and expiry are sent only when batchStatus is set; authCode is sent
            // in every case.
            if (model.batchStatus) {
                token = model.parentObject?.transaction?.token ?: ""
                cardType = model.parentObject?.transaction?.cardType ?: ""
                expDate = model.parentObject?.transaction?.expDate ?: ""
            }

            authCode = model.parentObject?.transaction?.authCode ?: ""
        }
        CoroutineScope(Dispatchers.IO).launch {
            voidApiTransaction(serviceObj) { txnResponse, errModel ->
                completion(txnResponse, errModel?.let { MPError(it.displayMessage) })
            }
        }
    }

    /**
     * Closes the current batch for the credit gateway. The batch ID is the first non-empty one on
     * the payment of the last batched transaction detail for that gateway, or that detail's own;
     * with a gateway, a detail and an ID it is written onto the detail and sendBatchCloseRequest
     * runs, otherwise the flag and loader are cleared without calling completion.
     */
    fun sendBatchCloseRequestValor(completion: (txnResponse: Any?, errModel: MPError?) -> Unit) {
        MPPaxHelperManager.isInTransactionMode = true
        val defaultGateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // Without a credit gateway there is no detail or document, and the close is abandoned
        // below.
        val gateTrnx = defaultGateway?.let {
            CouchbaseDBHelper2.getLastTransactionDetailForBatchIDWithGatewayId(MPLocationManager.locationID, it.gatewayID)
        }
        // The payment document is found from the detail's order, location and check.
        val doc = gateTrnx?.let { CouchbaseDBHelper.getPaymentDocumentByOrderID(it.orderID, it.locationID, it.checkID) }
        var batchID = doc?.transactionList?.firstOrNull { it.batchID?.isNotEmpty() ?: false }?.batchID ?: ""

        if (batchID.isBlank()) {
            batchID = gateTrnx?.batchID ?: ""
        }
        if (defaultGateway != null && gateTrnx != null && batchID.isNotEmpty()) {
            // The chosen ID is written onto the detail, which sendBatchCloseRequest sends as the
            // batch number.
            gateTrnx.batchID = batchID
            CoroutineScope(Dispatchers.IO).launch {
                // sendBatchCloseRequest launches its own IO coroutine as well, so the SDK call
                // runs in a second coroutine.
                sendBatchCloseRequest(defaultGateway, gateTrnx, completion)
            }
        } else {
            MPPaxHelperManager.isInTransactionMode = false
            QMessage.hideLoader()
        }
    }

    /**
     * Turns a batch reply into a report through buildReportsFromApi; amounts are divided by 100,
     * so a totCreditAmt of 125000 gives 1250.00, the transaction count fills both credit counts,
     * and success is set whatever the payload was.
     */
    fun parseValorBatchResponse(resp: Map<String, Any?>): MPBatchReportDM {
        val bcm = MPBatchReportDM()
        // The close time is stamped when the reply is parsed, not taken from the reply.
        bcm.batchCloseTime = MPUtility.currentMilliSecond

        val transDM = MPBatchCloseManager.MPBatchEnqTransDM()
        val map = buildReportsFromApi(resp)
        // A key missing from the flattened map leaves that report field untouched.
        map["totCreditAmt"].fromAnyToDouble()?.let {
            val amount = it / 100
            transDM.transAmount = amount
            bcm.chargeTotal = amount
        }
        map["netAmount"].fromAnyToDouble()?.let { bcm.totalNetDeposit = it / 100 }
        (map["batch"] as? String)?.let { bcm.batchNum = it }
        map["transactionCount"].fromAnyToInt()?.let {
            bcm.creditCount = it
            bcm.creditPurchaseCount = it
        }
        map["refundAmt"].fromAnyToDouble()?.let { bcm.refundTotal = it / 100 }
        map["refundCount"].fromAnyToInt()?.let { bcm.refundCount = it }
        map["tipAmt"].fromAnyToDouble()?.let { bcm.totalTip = it / 100 }
        map["tipCount"].fromAnyToInt()?.let { bcm.tipCount = it }
        map["surchargeAmt"].fromAnyToDouble()?.let { bcm.totalSurcharge = it / 100 }
        bcm.success = true
        return bcm
    }

    /**
     * Flattens a batch reply into one map of totals and counts. Closed-batch keys take precedence
     * over open-batch keys; a payload with neither gets zeroes and status ERROR.
     */
    fun buildReportsFromApi(root: Map<String, Any?>): Map<String, Any?> {
        val hasClosed = root.containsKey("closedBatchDetails") || root.containsKey("closednewBatchDetails")
        val hasOpen   = root.containsKey("openBatchDetails") || root.containsKey("batchSummaryDetails")

        if (hasClosed) {
            return buildRespFromClosedBatch(root) + mapOf(
                "batchType" to "CLOSED",
                "status"    to (root["status"]?.toString() ?: "UNKNOWN"),
                "statusMsg" to (root["statusMsg"]?.toString() ?: "")
            )
        }

        if (hasOpen) {

            // All detail rows come from batchSummaryDetails and the summary from the first
            // openBatchDetails entry, an empty map when there is none, in which case every summary
            // value falls back to sums of the rows.
            val alldetails = asMaps(root["batchSummaryDetails"])
            val open = asMaps(root["openBatchDetails"]).firstOrNull() ?: emptyMap()

            // A row is OK when response_code is the String 00, and not voided when is_voided is a
            // number equal to 0, missing or not a number.
            fun isOk(v: Any?) = (v as? String) == "00"
            fun notVoided(v: Any?) = ((v as? Number)?.toInt() ?: 0) == 0

            // Sales include SALE, AUTH, CAPTURE and COMPLETE rows in any letter case; refunds are
            // not filtered on is_voided.
            val sales = alldetails.filter {
                val t = (it["txn_type"] as? String)?.uppercase()
                (t == "SALE" || (t == "AUTH") || (t == "CAPTURE") || (t == "COMPLETE")) && isOk(it["response_code"]) && notVoided(it["is_voided"])
            }
            val refunds = alldetails.filter { (it["txn_type"] as? String).equals("REFUND", true) && isOk(it["response_code"]) }

            // Sale and refund amounts are summed from the amount column as Longs.
            val saleAmt = sales.sumOf { n(it["amount"]) }
            val refundAmt = refunds.sumOf { n(it["amount"]) }

            // Totals from the open batch summary win over sums of the detail rows
            val totCreditAmt = open["base_amount_totals"]?.let { n(it) } ?: (saleAmt - refundAmt)
            val tipAmt       = open["total_tip_amount"]?.let { n(it) } ?: sales.sumOf { n(it["tip_amount"]) }

            // A tip count of zero or missing in the summary falls back to counting sales with a
            // positive tip_amount.
            val tipCount = (open["tip_counts"] as? Number)?.toInt()
                .takeIf { !it.isNilOrZero() } ?: sales.count { n(it["tip_amount"]) > 0 }

            val surchargePH  = sales.sumOf { n(it["surcharge_fee_amount"]) }
            val customFeePH  = open["custom_fee_totals"]?.let { n(it) } ?: sales.sumOf { n(it["custom_fee_amount"]) }

            // Surcharge is the sum of sale surcharge fees when positive, else the custom fee
            // total: sales with 0 surcharge and a 300 custom fee give 300.
            val surchargeAmt = if (surchargePH > 0) surchargePH else customFeePH
            // The fallback is sales txamount minus refunds txamount, since the elvis binds after
            // the subtraction: 5000 minus 1200 gives 3800.
            val netAmount = open["transaction_total_amount"]?.let { n(it) }
                ?: sales.sumOf { n(it["txamount"]) } - refunds.sumOf { n(it["txamount"]) }

            // The batch number is taken from the first detail row, empty when there are none.
            val batchCode = alldetails.firstOrNull()?.get("batch_no")?.toString() ?: ""

            // transactionCount is the summary's total_transactions, else the number of all detail
            // rows, sales or not.
            val respFields = mapOf(
                "batchType"        to "OPEN",
                "status"           to (root["status"]?.toString() ?: "UNKNOWN"),
                "statusMsg"        to (root["statusMsg"]?.toString() ?: ""),
                "totCreditAmt"     to totCreditAmt,
                "netAmount"        to netAmount,
                "batch"            to batchCode,
                "transactionCount" to ((open["total_transactions"] as? Number)?.toInt() ?: alldetails.size),
                "refundAmt"        to refundAmt,
                "refundCount"      to refunds.size,
                "tipAmt"           to tipAmt,
                "tipCount"         to tipCount,
                "surchargeAmt"     to surchargeAmt
            )
            return respFields
        }

        // This fallback keeps every key present, with zero amounts, so readers such as
        // parseValorBatchResponse still find numbers.
        return mapOf(
            "batchType"        to "UNKNOWN",
            "status"           to "ERROR",
            "statusMsg"        to "Unsupported payload: neither open nor closed batch keys present",
            "totCreditAmt"     to 0L,
            "netAmount"        to 0L,
            "batch"            to "",
            "transactionCount" to 0,
            "refundAmt"        to 0L,
            "refundCount"      to 0,
            "tipAmt"           to 0L,
            "tipCount"         to 0,
            "surchargeAmt"     to 0L
        )
    }

    /**
     * Closed batches count only SALE rows as sales, unlike the open path. Values from the totals
     * record replace sums of the rows, and transactionCount comes from the reply root or the
     * number of closed rows.
     */
    fun buildRespFromClosedBatch(root: Map<String, Any?>): Map<String, Any?> {
        val closed = asMaps(root["closedBatchDetails"])
        val totals = asMaps(root["closednewBatchDetails"]).firstOrNull()

        val sales = closed.filter {
            (it["txn_type"] as? String).equals("SALE", true) &&
                    (it["response_code"] as? String) == "00" &&
                    ((it["is_voided"] as? Number)?.toInt() ?: 0) == 0
        }

        val refunds = closed.filter {
            (it["txn_type"] as? String).equals("REFUND", true) &&
                    (it["response_code"] as? String) == "00"
        }

        val saleAmt = sales.sumOf { n(it["amount"]) }
        val refundAmt = refunds.sumOf { n(it["amount"]) }

        // When a totals record exists its values are used, even if a field is missing
        val totCreditAmt = if (totals != null) n(totals["base_amount_totals"])
            else (saleAmt - refundAmt)

        val tipAmt = if (totals != null) n(totals["total_tip_amount"])
            else sales.sumOf { n(it["tip_amount"]) }

        val surchargePH = sales.sumOf { n(it["surcharge_fee_amount"]) }

        val customFeePH = if (totals != null) n(totals["custom_fee_totals"])
            else sales.sumOf { n(it["custom_fee_amount"]) }

        // As in the open path, row surcharge fees are used when positive, else custom fees.
        val surchargeAmt = if (surchargePH > 0) surchargePH else customFeePH

        // The net amount is the totals record's transaction_total_amount, else sale txamount less
        // refund txamount.
        val netAmount = if (totals != null) n(totals["transaction_total_amount"])
            else (sales.sumOf { n(it["txamount"]) } - refunds.sumOf { n(it["txamount"]) })

        val sumTipCount = sales.count {
            n(it["tip_amount"]) > 0
        }
        // tip_counts from the totals record is used only when above zero; otherwise sales with a
        // positive tip are counted.
        val totalTipCount = (totals?.get("tip_counts") as? Number)?.toInt().takeIf { !it.isNilOrZero() }

        val tipCount = (totalTipCount ?: sumTipCount)

        val batchCode = closed.firstOrNull()?.get("batch_no")?.toString() ?: ""

        return mapOf(
            "totCreditAmt"     to totCreditAmt,
            "netAmount"        to netAmount,
            "batch"            to batchCode,
            "transactionCount" to ((root["transactionCount"] as? Number)?.toInt() ?: closed.size),
            "refundAmt"        to refundAmt,
            "refundCount"      to refunds.size,
            "tipAmt"           to tipAmt,
            "tipCount"         to tipCount,
            "surchargeAmt"     to surchargeAmt
        )
    }

    /**
     * Reads any value as a Double; unparseable strings and other types give 0.0.
     */
    private fun d(v: Any?): Double = when (v) {
        is Number -> v.toDouble()
        is String -> v.toDoubleOrNull() ?: 0.0
        else -> 0.0
    }

    /**
     * Builds a one-entry report list from a closed batch; amounts are copied as returned, without
     * the division by 100 applied in parseValorBatchResponse, creditCount is the number of good
     * sales and creditPurchaseCount the reported transaction count.
     */
    private fun parseClosedBatchToReport(root: Map<String, Any?>): ArrayList<MPBatchReportDM> {
        val list = ArrayList<MPBatchReportDM>()

        val flatFields = buildRespFromClosedBatch(root)
        // details for counts
        val details = asMaps(root["closedBatchDetails"])

        val sales = details.filter {
            (it["txn_type"] as? String).equals("SALE", true) &&
                    (it["response_code"] as? String) == "00" &&
                    ((it["is_voided"] as? Number)?.toInt() ?: 0) == 0
        }

        val refunds = details.filter {
            (it["txn_type"] as? String).equals("REFUND", true) &&
                    (it["response_code"] as? String) == "00"
        }

        val report = MPBatchReportDM().apply {
            this.success = true
            this.message = "Closed batch summary"
            this.creditPurchaseCount = (flatFields["transactionCount"] as? Number)?.toInt() ?: details.size
            this.batchNum = flatFields["batch"]?.toString() ?: ""
            this.chargeTotal = d(flatFields["totCreditAmt"])
            this.creditCount = sales.size
            this.totalTip = d(flatFields["tipAmt"])
            this.tipCount = (flatFields["tipCount"] as? Number)?.toInt() ?: 0
            this.refundTotal = d(flatFields["refundAmt"])
            this.refundCount = (flatFields["refundCount"] as? Number)?.toInt() ?: refunds.size

        }

        list.add(report)

        return list
    }

    /**
     * Non-list values give an empty list, and entries that are not maps are dropped.
     */
    private fun asMaps(list: Any?): List<Map<String, Any?>> =
        (list as? List<*>)?.mapNotNull { it as? Map<String, Any?> } ?: emptyList()

    /**
     * Reads any value as a Long: numbers are truncated, 12.9 giving 12, while a string with a
     * fraction such as 12.5 fails to parse and gives 0.
     */
    private fun n(v: Any?): Long = when (v) {
        is Number -> v.toLong()
        is String -> v.toLongOrNull() ?: 0L
        else -> 0L
    }

    /**
     * Requests the open batch summary for the current credit gateway after checking, as batch
     * close does, that the last batched transaction detail has a batch ID. The ID is only checked
     * for presence: batchSummaryRequestBlock is given just the credit gateway. Without it the flag
     * and loader are cleared and completion is not called.
     */
    fun startBatchSummaryRequest(
        gateway: CBPaymentGateway,
        completion: (Map<String, Any?>?, MPError?) -> Unit
    ) {
        // The flag is raised before the lookups, so it is already set if the request goes ahead.
        MPPaxHelperManager.isInTransactionMode = true
        val creditDevice = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val lastTransaction = creditDevice?.let {
            CouchbaseDBHelper2.getLastTransactionDetailForBatchIDWithGatewayId(MPLocationManager.getLocationID(), it.gatewayID)
        }
        val paymentRef = lastTransaction?.let {
           CouchbaseDBHelper.getPaymentDocumentByOrderID(it.orderID, it.locationID, it.checkID)
        }
        // Prefer the first batch ID found on the payment's transactions, else the transaction detail's own
        val orderId = if ((paymentRef != null && paymentRef.transactionList?.isNullOrEmpty() == false)) paymentRef.transactionList?.firstOrNull { !(it.batchID.isNullOrEmpty()) }?.batchID ?: "" else ""
        val batchID  = if (orderId.isBlank() == false) orderId else lastTransaction?.batchID ?: ""
        if (creditDevice != null && lastTransaction != null && batchID.isNullOrEmpty() == false) {
            CoroutineScope(Dispatchers.IO).launch {
                batchSummaryRequestBlock(creditDevice, completion)
            }
        }else{
            MPPaxHelperManager.isInTransactionMode = false
            QMessage.hideLoader()
        }
    }

    /**
     * Appends one entry per call to respList, creating the list when null: the reply as JSON
     * followed by ##customMessage = and the message, such as ##customMessage = Success; with
     * neither reply nor message the entry is an empty string.
     */
    internal fun createTransactionResponseLog(responseMap: Map<String, Any?>?, transaction: CBTransactionRequest, customMessage: String?) {
        var responseString = ""
        responseMap?.toJsonString()?.let {
            responseString += it
        }
        customMessage?.let {
            responseString += "##customMessage = $it"
        }
        if (transaction.respList == null) transaction.respList = ArrayList()
        transaction.respList?.add(responseString)
    }
}
