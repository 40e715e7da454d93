/*
 * Drives card sales and refunds through the Renbeza client SDK for the point-of-sale screens, and
 * turns the SDK's results into the app's transaction records. A sale starts in
 * onRenbezaCreditPayment, which clamps the tendered amount and fills in card data. It then goes
 * through createRenbezaAuthRequest for surcharge, tip and total, and reaches
 * doCodeToCreatePreAuth, which checks client readiness and either sends a new sale or looks up a
 * request already saved. Each outgoing request is mirrored in a CBTransactionRequest document
 * whose request log, response log and progressStatus are updated as the SDK answers. Results are
 * stored as nested maps with amounts in minor units, which getTransactionDetailRenbeZaResponse and
 * parseRenbeZaResponse later turn back into transaction details. State shared across calls lives
 * in this object: the client built by initClient, the weakly held order screen, and global flags
 * that finishRenbeZaReturn clears after the Renbeza app returns.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context

import com.torsabex.mirefen.valorsdk.api.ValorSdkFactory
import com.torsabex.mirefen.valorsdk.model.SdkConfig
import com.torsabex.mirefen.valorsdk.model.ValorResult
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPTipType
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getGreaterThanZero
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import com.torsabex.quanticpos.model.datamodels.MPPredefinedTipDM
import com.torsabex.quanticpos.utils.mapper.convertToSdkGateway
import com.torsabex.quanticpos.utils.mapper.convertToSdkRequest
import com.torsabex.quanticpos.views.MPOrderScreen

import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.Failure
import io.renbeza.client.Readiness
import io.renbeza.client.Request
import io.renbeza.client.Renbeza
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.readiness
import io.renbeza.client.toJson
import io.renbeza.client.domain.Acquirer
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.CardToken
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.IntegratorEnvironment
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.ReceiptToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.Tip
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.amountAdded
import io.renbeza.client.domain.amountSubtotal
import io.renbeza.client.domain.amountSurcharge
import io.renbeza.client.domain.amountTip
import io.renbeza.client.domain.amountWithoutSurcharge
import io.renbeza.client.domain.amountWithoutTip
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.Tipping
import io.renbeza.client.transaction.TippingVariants
import io.renbeza.client.transaction.posAppTippingOptionsOf

import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

import kotlin.math.roundToLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object MPRenbezaHelper {
    // region Variables
    var client: Client? = null
    var isInTransactionMode: Boolean = false
    /**
     * Set by doCodeToCreatePreAuth to the order screen on top, and read by finishRenbeZaReturn to
     * choose between the screen's own secondary-display reattach and the global one.
     */
    private var renbeZaHost: WeakReference<MPOrderScreen>? = null
    // endregion

    fun initClient(renbezaGateway: CBPaymentGateway?) {
        renbezaGateway ?: return

        MPUtility.getTopActivity()?.let { activity ->
            IntegratorEnvironment.KotlinEnvironment(buildNumber = "buildNumber")

            client = Renbeza.clientOrNew {
                ClientOptions(
                    activity,
                    integrator = Integrator(
                        renbezaGateway.apiPublicKey,
                        renbezaGateway.merchantID,
                        renbezaGateway.apiSecretKey.toCharArray(),
                        target = RenbezaTarget.PRODUCTION,
                    )
                )
            }

            val action = loginAction(renbezaGateway)
            MPRenbezaHelper.client?.configManager?.requestFor(action) { request ->
                // Request was created, initiate it also.
                request.process()
            }
        }
    }

    /**
     * Prepares a credit sale before anything reaches the SDK. The tendered amount is clamped to
     * the current check balance: a zero top-view amount means pay the whole balance, and a larger
     * amount is cut down to it. Example: with a balance of 40.00, a top-view amount of 55.00
     * becomes 40.00 and the tendered amount on the pay screen is refreshed. A balance of 0.00 ends
     * the method at the non-positive check. Card data then comes from the original transaction or
     * a stored card before the bar-tab prompt decides how to continue.
     */
    fun onRenbezaCreditPayment(payModel: MPPayModel, payReqObject: MPPaymentRequestObject) {
        val ctx = payModel.ctx ?: return
        val payScreenTopViewAmount = MPPaymentManager.payScreenTopViewAmount
        MPPaymentManager.enteredAmount = payScreenTopViewAmount
        if (payScreenTopViewAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPAddOrderManager.getCurrentCheckBalance()) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0.0) return

        // Looked up even when origTransID is null or empty; its values are used only in the
        // origTransID branch below.
        val transactionDetail =
            CouchbaseDBHelper.getTransactionDetailForTransID(
                payModel.origTransID,
                MPLocationManager.getLocationID()
            )

        var cardObj: CBCardDetail? = null
        var isFromResale: Boolean? = null

        // customField may carry a stored card as a map under "cardDetail" and a resale flag under
        // "isFromResale". Entries of other types are dropped by the safe casts, and the request's
        // resale flag keeps its current value when the flag is absent.
        if (payModel.customField != null) {
            cardObj = (payModel.customField!!["cardDetail"] as? HashMap<String, Any?>)?.let {
                CBCardDetail().getObjectFromDictionary(it)
            }
            isFromResale = payModel.customField!!["isFromResale"] as? Boolean
            if (isFromResale != null) {
                payReqObject.isFromResale = isFromResale
            }
        }
        payReqObject.cbCardDetail = cardObj

        // An original transaction ID takes precedence: token, expiry and card type then come from
        // its stored detail, as empty strings when that detail is missing. A stored card supplies
        // them only when there is no original ID.
        if ((payModel.origTransID?.length ?: 0) > 0) {
            payReqObject.token = transactionDetail?.token ?: ""
            payReqObject.expDate = transactionDetail?.expDate ?: ""
            payReqObject.cardType = transactionDetail?.cardType ?: ""
            payReqObject.originalTransID = payModel.origTransID ?: ""
        } else if (payReqObject.cbCardDetail != null) {
            payReqObject.token = payReqObject.cbCardDetail?.token ?: ""
            payReqObject.expDate = payReqObject.cbCardDetail?.cardExpDate ?: ""
            payReqObject.cardType = payReqObject.cbCardDetail?.cardType ?: ""
        }

        // Choosing the already authorized bar-tab card runs the payment on that card, and no new
        // Renbeza sale is made. Otherwise the tab is refunded first, and in the refund's
        // completion the cart is revalidated before a new auth request is built.
        MPPaymentManager.promptToUseAuthorizedCardForBarTab { status, cardDetail ->
            if (status) {
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard(payModel)
            } else {
                MPPaymentManager.doRefundForBarTab(ctx) {

                    MPPaymentManager.dictReStock = null
                    // validateCartItems returns a validity flag, an error message and a restock
                    // map. The map is kept so that a failed payment can put the quantities back
                    // through markQuantityReStockWithItemID.
                    val (validated, errorMessage, dictReStock) = MPCommonFunctions().validateCartItems()
                    var isAutoReceivingInvoice = validated

                    if (dictReStock != null) {
                        MPPaymentManager.dictReStock = dictReStock
                    } else {
                        MPPaymentManager.dictReStock = null
                    }

                    // An invoiced order, or a setup that handles inventory at add-to-cart time,
                    // proceeds even when validation failed, and then there is nothing to restock.
                    val isReceivingOr = MPAddOrderManager.getCurrentOrder()?.isInvoiced?.toInt() == 1
                    if (isReceivingOr ||
                        MPCommonFunctions.handleInventoryOnAddToCart == 1
                    ) {
                        MPPaymentManager.dictReStock = null
                        isAutoReceivingInvoice = true
                    }
                    // Proceeding clears the bar-tab adjusting amount. Otherwise the stock error is
                    // attached to the item and shown as a toast, and no payment is made.
                    if (isAutoReceivingInvoice) {
                        MPPaymentManager.barTabAdjustingAmount = 0.0
                        createRenbezaAuthRequest(payModel, payReqObject)
                    } else {
                        errorMessage?.let {
                            MPAddOrderManager.setInventoryErrorMessageForItem(it)
                            QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                        }
                    }
                }
            }
        }
    }

    /**
     * Works out the charge for the Renbeza sale and hands it to doCodeToCreatePreAuth. It starts
     * from MPPaymentManager.enteredAmount, can strip tax for the surcharge base, and picks the
     * gateway from the original transaction or the card. validateSurchargeAmount then confirms
     * surcharge and tip, after which the method shows the loader, builds the transaction objects
     * and routes the result. A successful SALE becomes a transaction document; an error resets the
     * pay screen, shows the message and restocks items.
     */
    private fun createRenbezaAuthRequest(
        payModel: MPPayModel,
        payReqOb: MPPaymentRequestObject
    ) {
        val ctx = payModel.ctx ?: return
        payReqOb.currentAction = payModel.currentAction
        payReqOb.tenderType = payModel.tenderType
        val enteredAmount = MPPaymentManager.enteredAmount ?: 0.0
        var calculatedAmount = enteredAmount
        payReqOb.gateway = MPPaymentGatewayManager.getCreditPaymentGateway()
        // With non-cash-without-tax on, the surcharge and the tip base use the amount less tax,
        // while the charged total below still starts from the full entered amount. A current check
        // is required here, since it is force-unwrapped.
        if (MPCommonFunctions.isNonCashWithoutTax) {
            calculatedAmount =
                MPCommonFunctions.getCalculatedAmountWithoutTax(
                    MPAddOrderManager.getCurrentCheck()!!,
                    calculatedAmount
                )
        }
        // Only SALE actions with a tender type other than 9 get a surcharge; every other action,
        // and that tender type, use 0.0.
        var surchargeAmount =
            if (payModel.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9
            ) MPCommonFunctions.getSurchargeAmount(
                calculatedAmount,
                gatewayId = payReqOb.gateway?.gatewayID
            ) else 0.0
        payReqOb.applySurcharge = payModel.applySurcharge
        payReqOb.orderID = MPAddOrderManager.getCurrentOrder()?.orderID ?: ""
        payReqOb.checkID = MPAddOrderManager.getCurrentCheck()?.checkID ?: ""

        var gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        var cardObj: CBCardDetail? = null
        var expDate: String? = null
        var token: String? = null

        var manualVisaCard = false

        if (payModel.customField != null) {
            cardObj = (payModel.customField!!["cardDetail"] as? HashMap<String, Any?>)?.let {
                CBCardDetail().getObjectFromDictionary(it)
            }
        }
        if (payModel.type == MPPaymentGateway.PAYROC && MPPaymentManager.getCreditCardEntryType() == MPPaymentCreditEntryType.CREDIT_MANUAL) {
            manualVisaCard = (payModel.origTransID?.length ?: 0) > 0
        }

        var gatewayType: MPPaymentGateway? = null
        // The detail is read only when origTransID has text, so the gateway choice below can fall
        // back to the stored card's gateway.
        var transactionDetail: CBTransactionDetail? = if (!payModel.origTransID.isNullOrEmpty()) {
            CouchbaseDBHelper.getTransactionDetailForTransID(
                payModel.origTransID,
                MPLocationManager.getLocationID()
            )
        } else {
            null
        }

        // The original transaction's gateway is preferred while it is still configured; otherwise
        // the card's gateway is used. gatewayType is the enum entry whose rawValue equals the
        // gateway name, or null when none matches.
        if (transactionDetail?.gatewayID != null && (MPPaymentGatewayManager.getCurrentGatewayByID(
                transactionDetail.gatewayID!!
            ) != null)
        ) {
            val selectedGateway = MPPaymentGatewayManager.getCurrentGatewayByID(transactionDetail.gatewayID!!)!!
            gateway = selectedGateway
            gatewayType = MPPaymentGateway.values().firstOrNull { it.rawValue == selectedGateway.name }
        } else if (cardObj?.gatewayID != null) {
            gateway = MPPaymentGatewayManager.getCurrentGatewayByID(cardObj.gatewayID!!)
            gateway?.let { selectedGateway ->
                gatewayType = MPPaymentGateway.values().firstOrNull { it.rawValue == selectedGateway.name }
            }
        }

        // Reads the original transaction again so the request carries its token and expiry; a
        // missing value becomes an empty string.
        if ((payModel.origTransID?.length ?: 0) > 0) {
            run {
                transactionDetail = CouchbaseDBHelper.getTransactionDetailForTransID(
                    payModel.origTransID,
                    MPLocationManager.getLocationID()
                )
                token = transactionDetail?.token
                expDate = transactionDetail?.expDate ?: ""
            }
            payReqOb.token = token ?: ""
            payReqOb.expDate = expDate ?: ""
            payReqOb.originalTransID = payModel.origTransID ?: ""
        }
        // EBT is detected from either the request or the model and recorded as the entry type,
        // because the next line overwrites payType with the credit-card value.
        if ((payReqOb.payType == MPOrderPayType.EBT.rawValue) || payModel.payType == MPOrderPayType.EBT) {
            payReqOb.entryType = MPPaymentCreditEntryType.EBT
        }
        payReqOb.payType = MPOrderPayType.CREDIT_CARD.rawValue
        payReqOb.totalAmountForTip = calculatedAmount
        // validateSurchargeAmount may hand back a different request object, so everything below
        // works on newPayReq. Nothing happens when shouldProceed is false.
        MPPaymentManager.validateSurchargeAmount(
            payReqOb
        ) { newPayReq, shouldProceed ->
            if (shouldProceed) {
                // EBT payments carry no surcharge of either kind. The model, the request and the
                // local surcharge are all zeroed so that the total below leaves them out.
                if (newPayReq.payTypeOrder == MPOrderPayType.EBT) {
                    payModel.tipSurcharge = 0.0
                    payModel.surcharge = 0.0
                    newPayReq.tipSurCharge = 0.0
                    newPayReq.surChargeAmount = 0.0
                    newPayReq.tipSurCharge = 0.0
                    newPayReq.surChargeAmount = 0.0
                    surchargeAmount = 0.0
                }
                payModel.isNoTip = newPayReq.isNoTip
                payModel.tipAmount = newPayReq.preTipAmount ?: 0.0
                payModel.tipSurcharge = newPayReq.tipSurCharge ?: 0.0

                // The surcharge computed above replaces whatever the validated request held.
                newPayReq.surChargeAmount = surchargeAmount
                // With reward pay the charge is the entered amount plus tip; otherwise surcharge
                // and tip surcharge are added too. Example: entered 50.00, surcharge 1.50, tip
                // 5.00 and tip surcharge 0.15 give 56.65, or 55.00 with reward pay.
                if (MPCommonFunctions.isRewardPayEnabled) {
                    newPayReq.amount = roundTo2Decimal(enteredAmount + payModel.tipAmount)
                } else {
                    newPayReq.amount = roundTo2Decimal(enteredAmount + surchargeAmount + payModel.tipAmount + payModel.tipSurcharge)
                }
                newPayReq.preTipAmount = newPayReq.preTipAmount ?: 0.0
                newPayReq.tipSurCharge = newPayReq.tipSurCharge ?: 0.0
                // Resale payments get a loader without the Renbeza auth listener.
                if (!newPayReq.isFromResale) {
                    QMessage.showLoader(
                        localizedString(R.string.please_wait_while_paying),
                        loaderListenerForRenbezaAuth()
                    )
                } else {
                    QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
                }
                if (MPAddOrderManager.getAddItemModel() != null && MPAddOrderManager.getAddItemModel()!!.isQuickCharge) {
                    MPAddOrderManager.getOrderNumberRefNumber()
                }
                MPAddOrderManager.refreshAllCalculation()
                val transactionObject =
                    MPTransactionObject()
                // The transaction object gets the POS reference number and an empty
                // MPTransactionObject as its parent; a null from createTransactionObject falls
                // back to a blank object.
                val transObject =
                    MPPaymentManager.createTransactionObject("")
                        ?: MPTransactionObject()
                transObject.referenceNumber = newPayReq.refNumber
                transObject.parentObject = transactionObject
                payModel.surcharge = surchargeAmount
                payModel.ctx = ctx
                newPayReq.locationID = MPLocationManager.getLocationID()
                newPayReq.payType = MPOrderPayType.CREDIT_CARD.rawValue
                // transType here is the action name in lower case. doCodeToCreatePreAuth uses it
                // to find a saved request before it replaces the value.
                newPayReq.transType = payModel.currentAction.name.toLower()

                // Only SALE successes produce a transaction document. On an error, the code after
                // this call resets the entered amount to 0.0, refreshes the pay screen, shows the
                // message and returns any reserved stock before clearing the restock map.
                doCodeToCreatePreAuth(
                    newPayReq
                ) { resp, error ->
                    if (error == null) {
                        // Success
                        if (resp != null) {
                            when (payModel.currentAction) {
                                MPSaleScreenAction.SALE -> createRenbezaTransactionDocument(
                                    ctx,
                                    transObject,
                                    hashMapOf(
                                        "apiResponse" to resp,
                                        "requestModel" to newPayReq
                                    ),
                                    newPayReq.originalTransID
                                )

                                else -> {}
                            }
                        } else {
                            if (MPPaymentManager.dictReStock != null) {
                            }
                            MPPaymentManager.dictReStock = null
                        }
                    } else {
                        QMessage.hideLoader()
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()

                        MPDialogManager.showSmallMessageDialog(
                            message = error.displayMessage
                        )
                        MPPaymentManager.dictReStock?.let {
                            MPAddOrderManager.markQuantityReStockWithItemID(it)
                        }
                        MPPaymentManager.dictReStock = null
                    }
                }
            }
        }
    }

    /**
     * Asks the Valor SDK to cancel the transaction described by payReq. The transaction request
     * document is used as given, or looked up as a "pay" request for the gateway name. The SDK
     * request is appended to its request log and saved before the call. The SDK is built per call
     * from the gateway URL, with a 60-second connect timeout and read and write timeouts from the
     * gateway's requestTimeOut, or 300 seconds. A server error marks the document 3, logs the
     * error, deletes the document and shows a toast; success only deletes the document.
     */
    private fun callAbortTransactionAPI(
        payReq: MPPaymentRequestObject,
        transRequest: CBTransactionRequest?
    ) {
        val authPayReq = payReq.convertToSdkRequest()

        // reqLogObject is used only in the error branch, as the base of the response log entry.
        val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(payReq, authPayReq)
        var transactionRequest: CBTransactionRequest? = transRequest
        if (transactionRequest == null) {
            transactionRequest = CouchbaseDBHelper.getTransactionRequest(
                payReq.orderID,
                payReq.checkID,
                "pay",
                payReq.gateway?.name ?: "",
                1,
                payReq.payType,
                payReq.locationID
            )
        }
        transactionRequest?.let { tRequest ->
            // Create request log
            val jsonObject = MPUtility.convertToHashMap(authPayReq)
            jsonObject?.let { lResult ->
                createTransactionRequestLog(lResult, tRequest)
                CouchbaseDBHelper.saveTransactionRequestDocument(tRequest)
            }
        }
        val gateWay = payReq.gateway.convertToSdkGateway()
        var valoSDK = ValorSdkFactory.create(true, SdkConfig(
                cloudBaseUrl = gateWay.gateWayURL,
                localBaseUrl = gateWay.gateWayURL,
                connectTimeoutSec = 60L,
                readTimeoutSec = payReq.gateway?.requestTimeOut?.toLong() ?: 300,
                writeTimeoutSec = payReq.gateway?.requestTimeOut?.toLong() ?: 300,
            ), true)

        // The cancel call runs on the IO dispatcher, and its outcome is handled on the main
        // dispatcher through child launches.
        CoroutineScope(Dispatchers.IO).launch {

            // Handle success and failure using a when expression
            // The SDK's cancel answers through its callback before it returns.
            var sdkResult: ValorResult<HashMap<String, Any?>?> = ValorResult.Success(null)
            valoSDK.cancelTransaction(authPayReq) { map, err ->
                sdkResult = if (err != null) ValorResult.ServerError(err) else ValorResult.Success(map)
            }
            when (
                val resultObj = sdkResult
            ) {
                is ValorResult.ServerError -> {
                    launch(Dispatchers.Main) {
                        transactionRequest?.let { tRequest ->
                            tRequest.progressStatus = 3
                            createTransactionResponseLog(
                                reqLogObject,
                                tRequest,
                                resultObj.error.toString()
                            )
                            CouchbaseDBHelper.deleteTransactionRequest(
                                tRequest.requestID
                            )
                        }
                        val msg = resultObj.error.toString()
                        QMessage.showToast(msg.toCapsWords() ?: "")
                    }
                }

                is ValorResult.Success<*> -> {
                    launch(Dispatchers.Main) {
                        transactionRequest?.let { tRequest ->
                            CouchbaseDBHelper.deleteTransactionRequest(
                                tRequest.requestID
                            )
                        }
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Turns a successful Renbeza sale into the app's payment record. A null transaction model
     * returns reserved stock, hides the loader and stops. Otherwise pre-tip, surcharge and
     * tip-surcharge values are copied from the request model, which may be either an
     * MPPaymentRequestObject or an MPTransactionObject, and the raw SDK map is attached.
     * createATransactionDocument then builds the saved document before the payment object is set
     * and the callback runs.
     */
    private fun createRenbezaTransactionDocument(
        ctx: Context?,
        transactionModel: MPTransactionObject?,
        response: HashMap<String, Any?>,
        originalTransID: String? = ""
    ) {
        val resp = response["apiResponse"]
        var transObject = transactionModel ?: run {
            MPPaymentManager.dictReStock?.let {
                MPAddOrderManager.markQuantityReStockWithItemID(it)
            }
            MPPaymentManager.dictReStock = null
            QMessage.hideLoader()
            return
        }
        (response["requestModel"] as? MPPaymentRequestObject)?.let {
            transObject.preTipAmount = it.preTipAmount
            transObject.preSurcharge = it.surChargeAmount
            transObject.preTipSurcharge = it.tipSurCharge
            transObject.isNoTip = it.isNoTip
        }
        (response["requestModel"] as? MPTransactionObject)?.let {
            transObject.preTipAmount = it.preTipAmount
            transObject.preSurcharge = it.preSurcharge
            transObject.preTipSurcharge = it.preTipSurcharge
            transObject.isNoTip = it.isNoTip
        }
        transObject.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        transObject.gateway = MPPaymentGateway.SOFT_PAY
        transObject.tabAmount = 0.0
        transObject.responseObject = resp
        transObject.currentAction = MPTransactionAction.PAYMENT
        transObject.originalTransDID = originalTransID ?: ""
        // createATransactionDocument returns the object to use from here on, so the local is
        // reassigned before currentPayment is read.
        transObject = MPPaymentManager.createATransactionDocument(transObject)
        MPPaymentManager.setPaymentObject(transObject.currentPayment)
        // handleRenbezaCallback is queued on the main dispatcher rather than run inline, and only
        // when a context was given.
        CoroutineScope(Dispatchers.Main).launch {
            ctx?.let { handleRenbezaCallback(it, transObject) }
        }
        QMessage.hideLoader()
    }

    /**
     * Undoes the state that doCodeToCreatePreAuth and processSaleTransactions set before control
     * passed to the Renbeza app: the transaction-mode flag, the active flag and, in the foreground
     * only, the return-pending flag. It then reattaches the secondary display.
     */
    fun finishRenbeZaReturn() {
        // Resets the inactivity timer, so time spent in the Renbeza app does not count as idle
        // time.
        Constants.screenInactivity = 0L
        // Clear transaction mode immediately
        MPPaxHelperManager.isInTransactionMode = false
        MPGlobalCache.setRenbeZaTransactionActive(false)
        if (MPGlobalCache.isAppInForeground) {
            MPGlobalCache.setRenbeZaReturnPending(false)
        }
        // Reattach the secondary display
        val host = renbeZaHost?.get()
        if (host == null || host.isFinishing || host.isDestroyed) {
            MPExecutionManager.reattachSecondaryDisplay()
        } else {
            host.reattachSecondaryDisplayIfDisconnectedRenbeZa()
        }
    }

    /**
     * Sends a sale, or re-queries a request already in progress, once the client reports ready.
     * The caller's screen is kept for finishRenbeZaReturn and the secondary display is removed
     * first. A readiness failure, a missing gateway, or an unauthenticated, unconfigured or
     * otherwise unready client each complete with an MPError on the main scope. A ready client
     * reuses the saved transaction request for this order, check, gateway, payType and transType,
     * or builds a new one. Whether that request is in progress decides between
     * processSaleTransactions and the look-up action.
     */
    fun doCodeToCreatePreAuth(
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        val topActivity = MPUtility.getTopActivity() as? MPOrderScreen
        // The screen is held weakly so this object never keeps a finished activity alive.
        // finishRenbeZaReturn falls back to the global reattach when the screen is gone.
        renbeZaHost = topActivity?.let { WeakReference(it) }

        // Marked active before readiness is checked. Only finishRenbeZaReturn clears it.
        MPGlobalCache.setRenbeZaTransactionActive(true)

        CoroutineScope(Dispatchers.Main).launch {
            // Display removal is launched on the main dispatcher without being awaited, so the
            // readiness query below may start first.
            removeSecondaryDisplayForPreAuth()
        }
        // Query current readiness
        client?.clientManager?.also {
            it.readiness { readiness, failure ->
                if (failure != null) {
                    // No Renbeza app found/Could not connect., throwing the error
                    MainScope().launch {
                        val errorMessage = MPError("No Renbeza app found/Could not connect.")
                        completion(null, errorMessage)
                    }
                } else if (readiness?.ready == true) {

                    val userErrorMessage = MPError("Gateway not configured")

                    val gateway = payReqObject.gateway ?: run {
                        MainScope().launch {
                            completion(null, userErrorMessage)
                        }
                        return@readiness
                    }
                    var isAlreadySaved = false
                    // A saved request with progressStatus 1 is treated as already sent and goes
                    // through the look-up action. A saved request with any other status, or a new
                    // one, leads to a fresh sale. A new document starts with progressStatus 1,
                    // status 1 and fresh UUIDs as requestID and transactionNumber.
                    val transRequest =
                        CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(
                            payReqObject.orderID,
                            payReqObject.checkID,
                            gateway.gatewayID ?: "",
                            1,
                            payReqObject.payType,
                            payReqObject.transType
                        )?.also { saved ->
                            isAlreadySaved = saved.progressStatus == 1
                        } ?: run {

                            // Create request object
                            CBTransactionRequest(
                            ).apply {
                                // This new document is not saved here; saveTransactionRequest
                                // stores it once the SDK has created a request.
                                docType = CBModelObjects.CB_DocType_TransactionRequest
                                locationID = payReqObject.locationID
                                dateCreated = MPUtility.getCurrentMilliSecond()
                                createdBy = MPEmployeeManager.getCurrentEmployeeID()
                                requestID = MPUtility.getUniqueUuid()
                                gateWay = gateway.name ?: ""
                                payType = payReqObject.payType
                                transactionType = payReqObject.transType
                                orderID = payReqObject.orderID
                                checkID = payReqObject.checkID
                                appType = MPUtility.getAndroidAppType()
                                amount = payReqObject.amount
                                gatewayID = gateway.gatewayID
                                terminalID = MPTerminalManager.getTerminalID()
                                progressStatus = 1
                                transactionNumber = MPUtility.getUniqueUuid()
                                status = 1
                                deviceID = MPDeviceSettingManager.getInstalltionID()
                            }
                        }
                    // The type is switched only after the look-up, which still used the lower-case
                    // action name. Tab-initialize requests become "PreAuth" and all others "SALE",
                    // and the transactionNumber becomes refID so request and document stay linked.
                    payReqObject.transType = if (payReqObject.isTabInitializeRequest == true) "PreAuth" else "SALE"
                    payReqObject.refID = transRequest.transactionNumber ?: ""

                    if (!isAlreadySaved) {
                        processSaleTransactions(payReqObject, transRequest, completion)
                        return@readiness
                    }
                    // The look-up action gets the saved requestID and a holder for the document;
                    // its SDK request then replaces requestID through saveTransactionRequest.
                    val action = preAuthAction(
                        transRequest.requestID,
                        completion, transRequest, payReqObject
                    )
                    client?.transactionManager?.requestFor(action) { request ->
                        saveTransactionRequest(transRequest, request)
                        // The pending-return flag is set before processing starts, so that coming
                        // back from the Renbeza app can be detected. finishRenbeZaReturn clears it
                        // only while the app is in the foreground.
                        MPGlobalCache.setRenbeZaReturnPending(true)
                        request.process()
                    }

                } else if (readiness?.authenticated == false) {
                    // not authenticated, a 'LoginRenbeza' action must be processed
                    MainScope().launch {
                        val errorMessage =
                            MPError("not authenticated, a 'LoginRenbeza' action must be processed")
                        completion(null, errorMessage)
                    }
                } else if (readiness?.configured == false) {
                    // not configured, a 'ConfigureRenbeza' action must be processed
                    MainScope().launch {
                        val errorMessage =
                            MPError("not configured, a 'ConfigureRenbeza' action must be processed")
                        completion(null, errorMessage)
                    }
                } else {
                    MainScope().launch {
                        completion(null, MPError("Renbeza is not ready"))
                    }
                }
            }
        }
    }

    /**
     * Builds the tipping setup and sends a new sale through the client's transaction manager.
     * Tipping is on only when the first predefined tip is a percentage, at least one positive
     * percentage exists and the gateway's tip window is enabled; the first three positive values
     * are then offered before tap. The amount goes out in minor units with the location currency,
     * or "USD" when the location has none. When the SDK creates the request, it is logged into
     * transRequest, the return-pending flag is set and processing starts.
     */
    fun processSaleTransactions(
        payReqObject: MPPaymentRequestObject,
        transRequest: CBTransactionRequest,
        completion: (Any?, MPError?) -> Unit
    ) {
        val predefinedTips = getPredefinedTips()
        val tippingRequest: Tipping = if (predefinedTips.isNotEmpty()) {
            // Only the first tip decides the type: a list that starts with a non-PCT tip turns
            // tipping off even if later entries are percentages.
            when (predefinedTips[0].tipApplyType) {
                MPTipType.PCT -> {
                    val list: ArrayList<Double> = predefinedTips.mapNotNull { it.value }
                        .filter { it > 0.0 }
                        .toCollection(arrayListOf())
                    if (list.isNotEmpty()) {
                        val finalTipList = list.take(3) as MutableList<Double>
                        if (payReqObject.gateway?.enableTipWindow == 1)
                            posAppTippingOptionsOf(
                                TippingVariants.TIP_BEFORE_TAP,
                                100.0,
                                finalTipList
                            )
                        else Tipping.off()
                    } else {
                        Tipping.off()
                    }
                }
                else -> Tipping.off()
            }
        } else {
            Tipping.off()
        }

        MPPaxHelperManager.isInTransactionMode = true

        // roundToLong absorbs floating error: 0.29 * 100 is 28.999999999999996, which becomes 29
        // minor units, where truncation would give 28.
        val amountMinor = (payReqObject.amount * 100).roundToLong()
        val currencyCode = MPLocationManager.getLocationObject()?.currencyCode ?: "USD"
        val action = salePayment(amountMinor, currencyCode, tippingRequest, completion, transRequest)
        client?.transactionManager
            ?.requestFor(action) { request ->
                saveTransactionRequest(transRequest, request)
                MPGlobalCache.setRenbeZaReturnPending(true)
                request.process()
            }
    }

    fun saveFailureResponse(
        transRequest: CBTransactionRequest,
        failure: Failure,
        request: Request?,
        error: MPError?
    ) {
        // The device log gets the failure when the request is known. The request document is only
        // marked 3 and saved when the failure JSON parses.
        val jsonObjectReq = request?.toJson()?.let { MPUtility.convertJsonStringToHashMap(it) }
        jsonObjectReq?.let { htObj ->
            MPDeviceLogManager.createTransactionResponseLoging(
                failure.toJson(),
                HashMap(htObj),
                error = error
            )
        }

        // Create response log
        val jsonObject = failure.toJson()?.let { MPUtility.convertJsonStringToHashMap(it) }
        jsonObject?.let { lResult ->
            transRequest.progressStatus = 3
            // failure.message is appended after the failure JSON as the custom message of the
            // response log entry.
            createTransactionResponseLog(HashMap(lResult), transRequest, failure.message)
            CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
        }
    }

    /**
     * Links transRequest to the SDK request by copying request.id into requestID, then appends the
     * request JSON to its request log and saves it. When the JSON does not parse, requestID still
     * changes in memory but nothing is saved.
     */
    private fun saveTransactionRequest(
        transRequest: CBTransactionRequest,
        request: Request
    ) {
        transRequest.requestID = request.id
        // Create request log
        val jsonObject = request.toJson()?.let { MPUtility.convertJsonStringToHashMap(it) }
        jsonObject?.let { lResult ->
            HashMap(lResult).let { hashMap ->
                createTransactionRequestLog(hashMap, transRequest)
            }
            CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
        }
    }

    /**
     * Copies the location's stored predefined tips into MPPredefinedTipDM objects in stored order.
     * No stored tips gives an empty list, which turns tipping off in processSaleTransactions.
     */
    private fun getPredefinedTips(): ArrayList<MPPredefinedTipDM> {
        val tips = ArrayList<MPPredefinedTipDM>()
        CouchbaseDBHelper.getPredefinedTipsForLocation(MPLocationManager.getLocationID())?.let { prettips ->
            for (item in prettips) {
                val tipItem = MPPredefinedTipDM()
                tipItem.custom = item.isCustom
                tipItem.setTipLabel(item.tipLabel)
                tipItem.setTipType(item.tipType)
                tipItem.value = item.value
                tips.add(tipItem)
            }
        }
        return tips
    }

    /**
     * These helpers flatten SDK objects into plain maps so the sale result can be stored and read
     * back as JSON, and a null input gives null rather than an empty map. amountToMap writes
     * "value", which parseRenbeZaResponse reads through "amount.value" and "tip.amount.value".
     */
    private fun amountToMap(amount: Amount): Map<String, Any?> = mapOf(
        "value" to amount.value,
        "currencyCode" to amount.currency
    )

    private fun schemeToMap(scheme: Scheme?): Map<String, Any?>? =
        scheme?.let {
            mapOf(
                "id" to it.id,
                "name" to it.name
            )
        }

    /**
     * The scheme is stored as it is, and parseRenbeZaResponse uses "aid.scheme" as the card type
     * only when it is a String.
     */
    private fun aidToMap(aid: Aid): Map<String, Any?> = mapOf(
        "aid" to aid.aid,
        "name" to aid.name,
        "scheme" to aid.scheme
    )

    private fun acquirerToMap(acquirer: Acquirer?): Map<String, Any?>? =
        acquirer?.let {
            mapOf(
                "id" to it.id,
                "name" to it.name,
                "acquirerStoreId" to it.acquirerStoreId,
                "processor" to it.processor?.name
            )
        }

    private fun tipToMap(tip: Tip?): Map<String, Any?>? =
        tip?.let {
            mapOf(
                "amount" to amountToMap(it.amount),
                "employeeReference" to it.employeeReference
            )
        }

    private fun loyaltyTokenToMap(token: LoyaltyToken?): Map<String, Any?>? =
        token?.let {
            mapOf(
                "token" to it.token,
                "scheme" to schemeToMap(it.scheme),
                "aid" to aidToMap(it.aid),
                "partialPan" to it.partialPan
            )
        }

    private fun receiptTokenToMap(token: ReceiptToken?): Map<String, Any?>? =
        token?.let {
            mapOf(
                "token" to it.token,
                "scheme" to schemeToMap(it.scheme)
            )
        }

    private fun cardTokenToMap(token: CardToken?): Map<String, Any?>? =
        token?.let {
            mapOf(
                "token" to it.token,
                "provider" to mapOf(
                    "id" to it.provider.id,
                    "name" to it.provider.name
                )
            )
        }

    private fun storeToMap(store: Store?): Map<String, Any?>? =
        store?.let { mapOf("id" to it.id, "name" to it.name) }

    private fun receiptToMap(receipt: Receipt?): Map<String, Any?>? =
        receipt?.let { mapOf("json" to it.toJson()) }

    /**
     * Runs for a completed SDK transaction. It flattens the SDK request and result into transMap,
     * sets transRequest's progressStatus to 2, appends transMap as a response log entry, saves the
     * document and completes with the map and no error, all on the calling thread.
     */
    fun processRenbeZaSuccessTransaction(
        request: Request,
        result: Transaction,
        completion: (Any?, MPError?) -> Unit,
        transRequest: CBTransactionRequest
    ) {
        val amountSurcharge = result.amountSurcharge
        val amountTip = result.amountTip
        val dcc = result.dcc
        // This map is stored as the payment's responseObject and read back by
        // parseRenbeZaResponse, so the keys "amount", "tip", "surchargeMinor", "requestId",
        // "posReferenceNumber", "auditNumber", "batchNumber", "aid", "partialPan" and "state" must
        // keep these names and nesting. Amounts stay in minor units here.
        val transMap: HashMap<String, Any?> = hashMapOf<String, Any?>(
            // Basic identity & routing
            "request" to mapOf(
                "id" to request.id,
                "transactionRequestId" to request.transactionRequestId,
                "state" to request.state.name,
                "code" to request.requestCode
            ),
            "entity" to result.entity.name,
            "origin" to result.origin.name,
            "requestId" to result.requestId,
            "batchNumber" to result.batchNumber,
            "batchType" to result.batchType,
            "auditNumber" to result.auditNumber,
            "terminalId" to result.terminalId,
            "storeId" to result.storeId,
            "store" to storeToMap(result.store),
            "acquirer" to acquirerToMap(result.acquirer),
            "processor" to result.processor?.name,
            "posReferenceNumber" to result.posReferenceNumber,
            // Card / transaction data
            "aid" to aidToMap(result.aid),
            "partialPan" to result.partialPan,
            "par" to result.par,
            // Amounts
            "amount" to amountToMap(result.amount),
            "surchargeMinor" to result.surcharge,
            "amountSurcharge" to amountSurcharge?.let { amountToMap(it) },
            "tip" to tipToMap(result.tip),
            "amountTip" to amountTip?.let { amountToMap(it) },
            "amountSubtotal" to amountToMap(result.amountSubtotal),
            "amountAdded" to amountToMap(result.amountAdded),
            "amountWithoutTip" to amountToMap(result.amountWithoutTip),
            "amountWithoutSurcharge" to amountToMap(result.amountWithoutSurcharge),
            // Enums as nested maps for labels
            "type" to mapOf(
                "name" to result.type.name,
                "unknown" to result.type.unknown
            ),
            "cvm" to mapOf(
                "name" to result.cvm.name,
                "unknown" to result.cvm.unknown
            ),
            "state" to mapOf(
                "name" to result.state.name,
                "unknown" to result.state.unknown,
                "final" to result.state.final
            ),
            // Tokens
            "scheme" to schemeToMap(result.scheme),
            "loyaltyToken" to loyaltyTokenToMap(result.loyaltyToken),
            "receiptToken" to receiptTokenToMap(result.receiptToken),
            "cardToken" to cardTokenToMap(result.cardToken),
            "cardStored" to result.cardStored,
            // Optional DCC
            "dcc" to dcc?.let { it.toJson() },
            // Receipt raw
            "receipt" to receiptToMap(result.receipt),
            // Raw transaction JSON
            "transactionJson" to result.toJson()
        )
        transRequest.progressStatus = 2
        createTransactionResponseLog(transMap, transRequest, null)
        CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
        completion(transMap, null)
    }

    /**
     * The partial, tip and full refund entry points behave the same way: each shows the refund
     * loader and delegates to performRenbezaAPIRefundRequest, where the model's currentAction and
     * amount shape the request.
     */
    fun performRenbezaPartialRefundRequest(
        model: MPTransactionObject,
        completion: (Boolean?, String?, MPTransactionObject?) -> Unit
    ) {
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        performRenbezaAPIRefundRequest(model, completion)
    }

    fun performRenbezaTipRefundRequest(
        model: MPTransactionObject,
        completion: (Boolean?, String?, MPTransactionObject?) -> Unit
    ) {
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        performRenbezaAPIRefundRequest(model, completion)
    }

    fun performRenbezaFullRefundRequest(
        model: MPTransactionObject,
        completion: (Boolean?, String?, MPTransactionObject?) -> Unit
    ) {
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        performRenbezaAPIRefundRequest(model, completion)
    }

    /**
     * Hides the loader on every outcome. A HashMap response is handed to
     * createValorTransactionDocument, which reports through completion. A non-map response or an
     * error completes with false and an empty message; the error case shows a dialog first.
     */
    private fun performRenbezaAPIRefundRequest(
        model: MPTransactionObject,
        completion: (Boolean?, String?, MPTransactionObject?) -> Unit
    ) {
        doCodeToRefundAPITransaction(model) { resp, error ->
            QMessage.hideLoader()
            if (error == null) {
                (resp as? HashMap<String, Any?>)?.let {
                    MPExecutionManager.createValorTransactionDocument(it, model, completion)
                } ?: run {
                    completion(false, "", model)
                }
            } else {
                MPDialogManager.showSmallMessageDialog(
                    message = error.displayMessage.toCapsWords() ?: ""
                )
                completion(false, "", model)
            }
        }
    }

    /**
     * Runs a refund through the client. The request is built from the model, its gateway must
     * convert for the SDK, and readiness is awaited. When the client is ready, the amount in minor
     * units and the POS reference number go into the refund transaction. A readiness failure and
     * each unready state reattach the secondary display removed at the start before completing
     * with an MPError.
     */
    private fun doCodeToRefundAPITransaction(
        model: MPTransactionObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            removeSecondaryDisplayForPreAuth()
        }
        var reqLogObject: HashMap<String, Any> = hashMapOf()
        // The gateway is checked before readiness, so an unusable gateway fails without contacting
        // Renbeza.
        val request = buildRefundPayRequest(model)

        // Preconditions
        request.gateway?.convertToSdkGateway() ?: run {
            completion(null, MPError("Invalid gateway / cannot convert to SDK gateway"))
            return
        }

        // With no client, readiness and failure are both null, which ends in the "Renbeza is not
        // ready" branch.
        awaitReadiness { (readiness, failure) ->
            if (failure != null) {
                // no renbeza app or cannot connect
                reattachSecondaryDisplay()
                completion(null, MPError("No Renbeza app found/Could not connect."))
                return@awaitReadiness
            }

            if (readiness?.ready == true) {
                MPPaxHelperManager.isInTransactionMode = true
                // Same rounding as for sales: 12.50 becomes 1250 minor units.
                val amountMinor = (request.amount * 100).roundToLong()
                val currencyCode = MPLocationManager.getLocationObject()?.currencyCode ?: "USD"

                // Build transaction + send
                val valorRefundTransaction = buildRefundTransaction(
                    amountMinor, currencyCode, request.refNumber, completion, reqLogObject
                )
                val transactionManager = client?.transactionManager
                if (client == null || transactionManager == null) {
                    reattachSecondaryDisplay()
                    completion(null, MPError("Renbeza transaction manager not available"))
                } else {
                    // When the SDK creates the refund request, its JSON is paired with the POS
                    // request in the device log, and then processing starts.
                    transactionManager.requestFor(valorRefundTransaction) { refundRequest ->
                        reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(
                            request, refundRequest.toJson()
                        )
                        refundRequest.process()
                    }
                }
            } else if (readiness?.authenticated == false) {
                reattachSecondaryDisplay()
                completion(null, MPError("not authenticated, a 'LoginRenbeza' action must be processed"))
            } else if (readiness?.configured == false) {
                reattachSecondaryDisplay()
                completion(null, MPError("not configured, a 'ConfigureRenbeza' action must be processed"))
            } else {
                reattachSecondaryDisplay()
                completion(null, MPError("Renbeza is not ready"))
            }
        }
    }

    /**
     * Posts reattachSecondaryDisplayCall to the main scope, so SDK callbacks on any thread can
     * call this.
     */
    fun reattachSecondaryDisplay() {
        // Ensure secondary display reattaches after RenbeZa
        MainScope().launch {
            reattachSecondaryDisplayCall()
        }
    }

    /**
     * Builds the POS-side refund request from a transaction object. refID keeps the model's value
     * or gets a new UUID, and amount is currentAmount. orgRefNum points at the sale being
     * refunded: for a tip refund it is the transactionRef of the PAY transaction whose ID equals
     * the parent's parentTransactionID, otherwise the parent's own transactionRef, and "" when
     * none is found. Token, card type and expiry are copied only when batchStatus is true.
     */
    private fun buildRefundPayRequest(model: MPTransactionObject): MPPaymentRequestObject {
        return MPPaymentRequestObject().apply {
            this.gateway = model.gtWayObject
            this.refID = if (model.refID.isEmpty()) MPUtility.getUniqueUuid() else model.refID
            this.amount = model.currentAmount
            this.orgRefNum =
                if (model.currentAction == MPTransactionAction.TIPREFUND) {
                    model.parentObject?.currentPayment?.transactionList?.firstOrNull { tran ->
                        tran.transactionType == MPTransactionType.PAY.rawValue &&
                                model.parentObject?.transaction?.parentTransactionID == tran.transactionID
                    }?.transactionRef
                } else {
                    model.parentObject?.transaction?.transactionRef
                } ?: ""

            if (model.batchStatus) {
                this.token = model.parentObject?.transaction?.token ?: ""
                this.cardType = model.parentObject?.transaction?.cardType ?: ""
                this.expDate = model.parentObject?.transaction?.expDate ?: ""
            }

            this.authCode = model.parentObject?.transaction?.authCode ?: ""
            this.refNumber = model.parentObject?.transaction?.referenceNumber ?: ""
        }
    }

    /**
     * Adapts the two-argument readiness callback into one Pair so callers can destructure it. The
     * callback runs wherever the SDK calls it, with no thread switch here.
     */
    private fun awaitReadiness(
        callback: (Pair<Readiness?, Failure?>) -> Unit
    ) {
        val clientManager = client?.clientManager ?: run {
            callback(null to null)
            return
        }
        clientManager.readiness { readiness, failure ->
            callback(readiness to failure)
        }
    }

    private fun buildRefundTransaction(
        amountMinor: Long,
        currency: String,
        posRefNumber: String?,
        completion: (Any?, MPError?) -> Unit,
        reqLogObject: HashMap<String, Any>
    ): RefundTransaction = refundTransactionFor(amountMinor, currency, posRefNumber, completion, reqLogObject)

    /**
     * Appends one request log entry to transRequest.reqList as JSON, creating the list on first
     * use; a map that does not serialize adds an empty string. The document is not saved here.
     */
    private fun createTransactionRequestLog(
        requsts: Map<String, Any?>,
        transRequest: CBTransactionRequest
    ) {
        // Create request log
        (if (transRequest.reqList == null) {
            transRequest.reqList = ArrayList()
            transRequest.reqList
        } else {
            transRequest.reqList
        })?.add(requsts.toJsonString().orEmpty())
    }

    /**
     * Turns a stored Renbeza response into the final transaction detail amounts. It parses the
     * response map, then splits surcharge, tip and tab out of the response amount by
     * transactionType and currentAction, and adjusts payment amounts by entry method. The result
     * is stored as currentAmount and actualPaidAmount, and missing card fields are filled from the
     * original or parent detail, or from the card detail. Returns object and detail in that order,
     * the reverse of parseRenbeZaResponse.
     */
    fun getTransactionDetailRenbeZaResponse(
        transObj: MPTransactionObject,
        transDet: CBTransactionDetail
    ): Pair<MPTransactionObject, CBTransactionDetail> {
        var transObject = transObj
        var transDetail = transDet

        // parseRenbeZaResponse only reads the response when responseObject is a HashMap. Otherwise
        // the detail is left as it is before the adjustments below.
        val dict = (transObject.responseObject as? HashMap<String, Any?>)
        val parsed = parseRenbeZaResponse(transDetail, transObject, dict)
        transDetail = parsed.first
        transObject = parsed.second

        // cashRewardCharge
        if (transObject.transactionType == MPTransactionType.TIPADD) {
            transDetail.cashRewardCharge = transObject.tipCashCharge
            transObject.preTipAmount?.let { tipAmount ->
                if (!transObject.isTipAdjust) {
                    if (transDetail.apiType == "transact") transDetail.responseTransType = "tipAdjust"
                    transDetail.amount = roundTo2Decimal(tipAmount)
                    // When the response carries a surcharge, it is scaled to the tip's share of
                    // the parent's paid amount plus the tip. Example: paid 90.00, tip 10.00 and
                    // fee 3.00 give 3.00 / 100.00 * 10.00 = 0.30.
                    if (transDetail.surChargeFee.getGreaterThanZero()) {
                        val gateway = transObject.gtWayObject
                        if (
                            MPCommonFunctions.getEnableCreditSurcharge() == 1 &&
                            gateway != null &&
                            gateway.surCharge != null &&
                            gateway.surCharge!!.status?.toInt() == 1
                        ) {
                            val earlierPaid = (transObject.parentObject?.transaction?.let { it.paidAmount ?: 0.0 } ?: 0.0) + tipAmount
                            transDetail.surChargeFee = roundTo2Decimal(
                                roundTo2Decimal(((transDetail.surChargeFee ?: 0.0) / earlierPaid) * tipAmount)
                            )
                        } else if (MPCommonFunctions.isRewardPayEnabled(transObject.gtWayObject)) {
                            val earlierPaid = (transObject.parentObject?.transaction?.let { it.paidAmount ?: 0.0 } ?: 0.0) + tipAmount
                            transDetail.surChargeFee = roundTo2Decimal(
                                roundTo2Decimal(((transDetail.surChargeFee ?: 0.0) / earlierPaid) * tipAmount)
                            )
                        }
                    } else {
                        // Without a response surcharge, and with gateway surcharge on, the tip
                        // surcharge comes out of the tip: a 10.30 tip with a 0.30 surcharge leaves
                        // 10.00 as the amount.
                        val gateway = transObject.gtWayObject
                        if (
                            MPCommonFunctions.getEnableCreditSurcharge() == 1 &&
                            gateway != null &&
                            gateway.surCharge != null && gateway.surCharge!!.status?.toInt() == 1
                        ) {
                            val surcharge = transObject.preTipSurcharge ?: 0.0
                            transDetail.surChargeFee = roundTo2Decimal(surcharge)
                            transDetail.amount = roundTo2Decimal(tipAmount - surcharge)
                        } else if (MPCommonFunctions.isRewardPayEnabled(transObject.gtWayObject)) {
                        }
                    }
                } else {
                    transDetail.amount = roundTo2Decimal(tipAmount)
                    transDetail.surChargeFee = transObject.preTipSurcharge
                }
            }
        } else if (transObject.transactionType == MPTransactionType.REFUND) {
            transDetail.surChargeFee = transObject.preSurcharge
            if (transObject.currentAction == MPTransactionAction.PARTIALREFUND) {
                transDetail.surChargeFee =
                    transObject.preSurcharge?.let { roundTo2Decimal(it) }
                transDetail.amount = ((transDetail.amount ?: 0.0) - (transObject.preSurcharge ?: 0.0))
                    .let { roundTo2Decimal(it) }
            } else if (transObject.currentAction == MPTransactionAction.FULLREFUND && (transObject.parentObject?.transaction?.transactionID != null && MPPaymentManager.getTipTransactions(
                    transObject.currentPayment?.transactionList,
                    transObject.parentObject?.transaction?.transactionID!!
                ) != null)
            ) {
                val tipObj = MPPaymentManager.getTipTransactions(
                    transObject.currentPayment?.transactionList,
                    transObject.parentObject?.transaction?.transactionID!!
                )
                val preTipAmount = (tipObj?.paidAmount ?: 0.0) + (tipObj?.surChargeFee ?: 0.0)
                val preTotalTip = transObject.preSurcharge ?: 0.0

                // Example: currentAmount 110.00, preSurcharge 3.00, and a 10.00 tip with a 0.30
                // fee give 96.7, not rounded here.
                val actualRefundAmount = transObject.currentAmount - preTotalTip - preTipAmount
                transDetail.amount = actualRefundAmount
            } else if (transObject.currentAction == MPTransactionAction.FULLREFUND && transObject.preSurcharge != null) {
                transDetail.amount = (transObject.currentAmount - (transObject.preSurcharge!!))
            } else {
                transDetail.amount = transObject.currentAmount
            }
        } else if (transObject.transactionType == MPTransactionType.TIPREFUND) {
            // Tip refunds other than full ones take the tip surcharge out of the response amount.
            // The tip surcharge and the parent's cash-reward charge are carried on the detail.
            if (transObject.currentAction != MPTransactionAction.FULLREFUND) {
                transDetail.amount =
                    ((transDetail.amount ?: 0.0) - (transObject.preTipSurcharge ?: 0.0))
            } else {
                transDetail.amount = transObject.currentAmount
            }
            transDetail.surChargeFee = transObject.preTipSurcharge
            transDetail.cashRewardCharge = transObject.parentObject?.transaction?.cashRewardCharge
        } else if (transObject.transactionType == MPTransactionType.VOID_BALANCE) {
            transDetail.surChargeFee =
                transObject.preSurcharge?.let { roundTo2Decimal(it) }
            transDetail.amount = transObject.currentAmount
        } else if (transObject.transactionType == MPTransactionType.VOID_BALANCE && transObject.currentAction == MPTransactionAction.VOID_BALANCE) {
            transDetail.amount = transObject.currentAmount
        } else {
            // Any other transaction type adds the tab amount to the response amount.
            // createRenbezaTransactionDocument sets tabAmount to 0.0.
            transDetail.amount = (transDetail.amount ?: 0.0) + transObject.tabAmount
        }

        // Entry method and bitmap are filled from the object before the payment branches, which
        // treat "manual" entries differently.
        if (transDetail.entryMethod.isNullOrEmpty()) transDetail.entryMethod = transObject.entryMethod
        if (transDetail.entryModeBitmap.isNullOrEmpty()) transDetail.entryModeBitmap = transObject.entryModeBitmap

        // Payment where the response has no surcharge but one was added on the POS: the surcharge
        // and the pre-tip come out of the response amount. The stored pre-tip also loses its tip
        // surcharge, except for manual, capture or resale payments. Example: 56.50 less a 1.50
        // surcharge and a 5.00 tip leaves 50.00.
        if (transObject.currentAction == MPTransactionAction.PAYMENT && transDetail.surChargeFee.isNilOrZero() && (transObject.preSurcharge ?: 0.0) > 0.0) {
            transDetail.amount = ((transDetail.amount ?: 0.0) - (transObject.preSurcharge!!))
            transObject.preTipAmount?.let { preTipAmount ->
                transDetail.amount = ((transDetail.amount ?: 0.0) - preTipAmount)
                // Pre auth tip txn als do the same
                if (transDetail.entryMethod != "manual" && transDetail.responseTransType != "CAPTURE" && !transObject.isFromResale) {
                    transObject.preTipAmount = (preTipAmount - (transObject.preTipSurcharge ?: 0.0))
                }
            }
            transDetail.surChargeFee = transObject.preSurcharge!!
        } else if (transObject.currentAction == MPTransactionAction.PAYMENT && !transObject.preTipAmount.isNilOrZero()) {
            if (MPCommonFunctions.getEnableSurchargeOnProcessor() == 1 && !transDetail.surChargeFee.isNilOrZero()) {
                var surcharge = transDetail.surChargeFee ?: 0.0
                var amount = transDetail.amount ?: 0.0
                transObject.preTipAmount?.let { amount -= it }
                if (transDetail.entryMethod == "manual" || transDetail.responseTransType == "CAPTURE" || transObject.isFromResale) {
                    surcharge -= transObject.preTipSurcharge ?: 0.0
                }
                transDetail.surChargeFee = surcharge
                transDetail.amount = amount
            } else {
                // Example: 56.65 less 1.50 surcharge, 5.00 tip and 0.15 tip surcharge leaves
                // 50.00.
                val preSurcharge = transObject.preSurcharge ?: 0.0
                var amount = (transDetail.amount ?: 0.0) - preSurcharge

                transObject.preTipAmount?.let { preTipAmount ->
                    amount = amount - preTipAmount - (transObject.preTipSurcharge ?: 0.0)
                    if ((transDetail.surChargeFee ?: 0.0) > 0.0) {
                        transDetail.surChargeFee = transObject.preSurcharge
                    }
                }
                if (transDetail.entryMethod == "manual" || transDetail.responseTransType == "CAPTURE" || transObject.isFromResale) {
                    // Manual, capture and resale payments only exclude the tip
                    amount = transDetail.amount ?: 0.0
                    transObject.preTipAmount?.let { amount -= it }
                }
                transDetail.surChargeFee = preSurcharge
                transDetail.amount = amount
            }
        } else if (transObject.currentAction == MPTransactionAction.PAYMENT && MPCommonFunctions.getEnableSurchargeOnProcessor() == 1) {
            transDetail.amount = transDetail.amount
            transDetail.surChargeFee = transDetail.surChargeFee ?: 0.0
        } else if (transObject.currentAction == MPTransactionAction.PAYMENT) {
            val preSurcharge = transObject.preSurcharge ?: 0.0
            var amount = (transDetail.amount ?: 0.0) - preSurcharge
            if (transDetail.entryMethod == "manual" || transDetail.responseTransType == "CAPTURE" || transObject.isFromResale) {
                // Manual, capture and resale payments keep the full amount
                amount = transDetail.amount ?: 0.0
            }
            transDetail.amount = amount
            transDetail.surChargeFee = preSurcharge
        }

        // Returns override every branch above: the amount is currentAmount less the pre-surcharge.
        if (transObject.transactionType == MPTransactionType.RETURN) {
            transDetail.surChargeFee = transObject.preSurcharge
            transDetail.amount = (transObject.currentAmount - (transObject.preSurcharge ?: 0.0))
        }

        transObject.currentAmount = transDetail.amount ?: 0.0
        transObject.actualPaidAmount = transDetail.amount ?: 0.0
        showLogs("transDetaildd", "${transDetail.amount}")

        // currentOrder must be set here, as it is force-unwrapped to get its locationID.
        val oldTransDetail = CouchbaseDBHelper.getTransactionDetailForTransID(
            transObject.originalTransDID,
            transObject.currentOrder!!.locationID
        )
        // The stored detail of originalTransDID is preferred when that ID has text and the detail
        // exists. Otherwise the parent's detail is used, and with neither, the card-detail branch
        // below applies.
        val detailToUse = if (transObject.originalTransDID.orEmpty().isNotEmpty() && oldTransDetail != null) oldTransDetail else if (transObject.parentObject?.transactionDetail != null) transObject.parentObject?.transactionDetail else null

        if (detailToUse != null) {
            if (transDetail.account.isNullOrEmpty()) transDetail.account = detailToUse.account
            if (transDetail.authCode.isNullOrEmpty()) transDetail.authCode = detailToUse.authCode
            if (transDetail.cardHolderName.isNullOrEmpty()) transDetail.cardHolderName = detailToUse.cardHolderName
            if (transDetail.cardType.isNullOrEmpty()) transDetail.cardType = detailToUse.cardType
            if (transDetail.maskedCardNumber.isNullOrEmpty()) transDetail.maskedCardNumber = detailToUse.maskedCardNumber
            // merchantID, tokenExpiry and entryModeBitmap are replaced only when they are empty
            // strings, not when null; the other fields are replaced when null or empty.
            if (transDetail.merchantID?.isEmpty() == true) transDetail.merchantID = detailToUse.merchantID
            if (transDetail.token.isNullOrEmpty()) transDetail.token = detailToUse.token
            if (transDetail.tokenExpiry?.isEmpty() == true) transDetail.tokenExpiry = detailToUse.tokenExpiry
            if (transDetail.entryMethod.isNullOrEmpty()) transDetail.entryMethod = detailToUse.entryMethod
            if (transDetail.entryModeBitmap?.isEmpty() == true) transDetail.entryModeBitmap = detailToUse.entryModeBitmap
            if (transDetail.giftBalance.isNilOrZero()) transDetail.giftBalance = detailToUse.giftBalance
            // expDate is set to the copied card expiry only when the expiry was missing.
            if (transDetail.cardExpDate.isNullOrEmpty()) {
                transDetail.cardExpDate = detailToUse.cardExpDate
                transDetail.expDate = transDetail.cardExpDate
            }
        } else if (transObject.cardDetail != null) {
            transObject.cardDetail?.let { card ->
                if (transDetail.cardExpDate.isNullOrEmpty()) {
                    transDetail.cardExpDate = card.cardExpDate
                    transDetail.expDate = card.cardExpDate
                }
                if (transDetail.cardType.isNullOrEmpty()) transDetail.cardType = card.cardType
                if (transDetail.token.isNullOrEmpty()) transDetail.token = card.token
                if (transDetail.cardHolderName.isNullOrEmpty()) transDetail.cardHolderName = card.holderName
                // maskedCardNumber takes the card's lastFour.
                if (transDetail.maskedCardNumber.isNullOrEmpty()) transDetail.maskedCardNumber = card.lastFour
            }
        }

        return transObject to transDetail
    }

    /**
     * Reads the flattened sale map into the detail and the object; a null map leaves both
     * unchanged. Amounts arrive in minor units and are divided by 100. Identifiers, batch, card
     * brand, last four and BIN digits, and state text are copied when present and of the expected
     * type. The map itself gains a "card_brand" entry, and since
     * getTransactionDetailRenbeZaResponse passes the object's responseObject, the stored map is
     * the one changed.
     */
    fun parseRenbeZaResponse(
        detail: CBTransactionDetail,
        transObject: MPTransactionObject,
        dict: MutableMap<String, Any?>?
    ): Pair<CBTransactionDetail, MPTransactionObject> {
        var transDetail = detail

        dict?.let {
            // "amount.value" is in minor units, as written by processRenbeZaSuccessTransaction, so
            // 1234 becomes 12.34 below.
            val cents = ((it["amount"] as? Map<*, *>)?.get("value") as? Number)?.toDouble()
            cents?.let { minor ->
                val value = (minor / 100.0)
                // Only a tip add or edit of type TIPADD uses preTipAmount; every other case,
                // including a PAY payment, takes the converted response amount.
                transDetail.amount = if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                    value
                } else if ((transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) && transObject.transactionType == MPTransactionType.TIPADD) {
                    transObject.preTipAmount
                } else {
                    value
                }
            }
            val tipCents = it.numAt("tip.amount.value")
            val tipValue = tipCents?.div(100.0)
            // A tip chosen on the Renbeza screen only fills preTipAmount when the POS had none. A
            // tip of 15.00 comes back as 1500 and becomes 15.0.
            if ((transObject.preTipAmount == null || transObject.preTipAmount == 0.0) && tipValue != null && tipValue > 0.0) {
                transObject.preTipAmount = tipValue
            }
            if (tipValue != null && tipValue > 0.0 && transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
            }
            (it["surchargeMinor"] as? Number)?.toDouble()?.let { minor ->
                transDetail.surChargeFee = minor / 100.0
            }
            (it["requestId"] as? String)?.let { tRaw -> transDetail.transactionRef = tRaw }
            (it["posReferenceNumber"] as? String)?.let { tRaw -> transDetail.referenceNumber = tRaw }
            (it["auditNumber"] as? String)?.let { tRaw -> transDetail.transactionNumber = tRaw }
            // batchNumber is kept as text whatever its type, so the number 12 becomes "12".
            it["batchNumber"]?.let { tRaw -> transDetail.batchID = tRaw.toString() }

            // "aid.scheme" is the nested path written through aidToMap.
            val cardBrand = it.stringAt("aid.scheme")
            if (cardBrand != null) {
                transDetail.cardType = cardBrand
                it["card_brand"] = cardBrand
            }
            (it["partialPan"] as? String)?.let { raw ->
                val digits = raw.filter { ch -> ch.isDigit() }

                // Only digits count: "123456******7890" keeps 1234567890, which gives 7890 as the
                // last four and 123456 as the BIN. Fewer than six digits skip the BIN, and fewer
                // than four skip both.
                if (digits.length >= 4) transDetail.maskedCardNumber = digits.takeLast(4)
                if (digits.length >= 6) transDetail.cardBin = digits.take(6)
            }
            // The nested "state.name" written by processRenbeZaSuccessTransaction is tried first,
            // then a plain string under "state".
            val state = it.stringAt("state.name") ?: (it["state"] as? String)
            state?.let { stateName ->
                if (stateName.isNotBlank()) {
                    // Raw Renbeza state names are mapped to display text. Unknown states are shown
                    // as they are.
                    transDetail.responseText = when (stateName) {
                        "COMPLETED" -> "Approved"
                        "DECLINED" -> "Declined"
                        "CANCELLED" -> "Cancelled"
                        "FAILED" -> "Failed"
                        "PROCESSING" -> "Processing"
                        else -> stateName
                    }
                    // "00" and "XX" are used only when the detail has no responseCode yet; other
                    // states keep whatever code is already there.
                    transDetail.responseCode = when (stateName) {
                        "COMPLETED" -> transDetail.responseCode ?: "00"
                        "DECLINED" -> transDetail.responseCode ?: "XX"
                        else -> transDetail.responseCode
                    }
                }
            }
        }

        return transDetail to transObject
    }

    /**
     * Walks a dot-separated path through nested maps. Any step that is missing or not a map gives
     * null, so "tip.amount.value" is null when there was no tip.
     */
    private fun Map<String, Any?>.getPath(path: String): Any? {
        var current: Any? = this
        for (key in path.split(".")) {
            current = (current as? Map<*, *>)?.get(key)
        }
        return current
    }

    private fun Map<String, Any?>.stringAt(path: String): String? = getPath(path) as? String

    /**
     * Accepts numbers or numeric strings: "15.5" gives 15.5, and anything else gives null.
     */
    private fun Map<String, Any?>.numAt(path: String): Double? =
        when (val v = getPath(path)) {
            is Number -> v.toDouble()
            is String -> v.toDoubleOrNull()
            else -> null
        }

    /**
     * Starts a batch summary using the current credit gateway from MPPaymentGatewayManager. It
     * needs that gateway's last transaction detail, the payment document for the same order and
     * check, and a transaction in it that has a batchID. If any of these is missing, the loader is
     * hidden and completion is not called. Otherwise startBatchSummaryCall runs on the IO
     * dispatcher with the completion.
     */
    fun startBatchSummaryRequest(
        gateway: CBPaymentGateway,
        completion: (Map<String, Any?>?, MPError?) -> Unit
    ) {
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        var transactionDetail: CBTransactionDetail? = gateway?.let {
            CouchbaseDBHelper2.getLastTransactionDetailForBatchIDWithGatewayId(
                MPLocationManager.getLocationID(),
                it.gatewayID
            )
        }

        var orderId = ""
        if (transactionDetail != null) {
            val paymentObject = CouchbaseDBHelper.getPaymentDocumentByOrderID(
                transactionDetail.orderID,
                transactionDetail.locationID,
                transactionDetail.checkID
            )
            if (paymentObject != null) {
                if (!paymentObject.transactionList.isNullOrEmpty()) {
                    val transaction =
                        paymentObject.transactionList?.firstOrNull { !it.batchID.isNullOrEmpty() }
                    // orderId receives the first non-empty batchID in the payment's transaction
                    // list.
                    orderId = transaction?.batchID ?: ""
                }
            }
        }

        if (gateway == null || transactionDetail == null ||
            orderId.isEmpty()
        ) {
            QMessage.hideLoader()
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            startBatchSummaryCall(
                gateway,
                completion
            )
        }
    }

    /**
     * Builds one response log entry: the response JSON, followed by "##customMessage = " and the
     * message when one is given; with both null the entry is an empty string. The list is created
     * on first use, and the document is not saved here.
     */
    fun createTransactionResponseLog(
        response: Map<String, Any?>?,
        transRequest: CBTransactionRequest,
        message: String?
    ) {
        var logStr = ""
        response?.let { lAPIResp -> lAPIResp.toJsonString()?.let { logStr += it } }

        // Add custom strings
        message?.let {
            logStr += ("##customMessage = $it")
        }

        // Create Array if not exist
        if (transRequest.respList == null) {
            transRequest.respList = ArrayList()
        }

        transRequest.respList?.add(logStr)
    }

    // The actions the client runs: login with the gateway's credentials, a look-up of a request
    // already sent, a purchase and a refund; each reports through its callback class.
    private fun loginAction(renbezaGateway: CBPaymentGateway) = RenbezaLoginCallback(renbezaGateway)

    /**
     * The saved document goes into a Ref.ObjectRef holder, so the look-up action receives it as a
     * mutable element.
     */
    private fun preAuthAction(
        requestId: String,
        completion: (Any?, MPError?) -> Unit,
        transRequest: CBTransactionRequest,
        payReqObject: MPPaymentRequestObject
    ) = PreAuthGetTransaction(requestId, completion, Ref.ObjectRef<CBTransactionRequest>().apply { element = transRequest }, payReqObject)

    private fun salePayment(
        amountMinor: Long,
        currencyCode: String,
        tipping: Tipping,
        completion: (Any?, MPError?) -> Unit,
        transRequest: CBTransactionRequest
    ) = SaleTransactionPayment(amountMinor, currencyCode, tipping, completion, transRequest)

    /**
     * A null POS reference number is passed on as an empty string.
     */
    @Suppress("UNCHECKED_CAST")
    private fun refundTransactionFor(
        amountMinor: Long,
        currency: String,
        posRefNumber: String?,
        completion: (Any?, MPError?) -> Unit,
        reqLogObject: HashMap<String, Any>
    ): RefundTransaction = RefundTransactionCallback(amountMinor, currency, posRefNumber ?: "", completion, reqLogObject)

    private fun loaderListenerForRenbezaAuth() = RenbezaAuthLoaderListener()
}
