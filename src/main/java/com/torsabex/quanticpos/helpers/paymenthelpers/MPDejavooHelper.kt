package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import com.bellera.app.invokeiposgo.interfaces.TerminalAddListener
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getGreaterThanZero
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.views.MPOrderScreen
import org.json.JSONObject
import android.util.Base64
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import kotlin.math.abs
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlin.math.roundToInt
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.helpers.removeAllSpaces
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.paymenthelpers.dejavoo.p17.MPP17PaymentHandler
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import java.util.Locale
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import com.bellera.app.invokeiposgo.interfaces.TransactionListener
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import kotlin.jvm.internal.Ref
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.isValidUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import com.torsabex.quanticpos.helpers.urlDecoded
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPConstants
import com.torsabex.quanticpos.helpers.getCurrentGMTTimeUTCFormat
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.managers.MPExecutionManager
import java.util.Date
import kotlinx.coroutines.CoroutineExceptionHandler
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException
import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import kotlin.text.split
import kotlin.text.trim
import java.text.ParseException
import java.text.SimpleDateFormat
import java.net.URLEncoder
import com.torsabex.quanticpos.helpers.greaterThanZero
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.errorMessage
import com.torsabex.quanticpos.helpers.join
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPPaymentHelper2
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.bellera.app.invokekozen.swipereader.common.MsrReader
import com.bellera.app.invokekozen.swipereader.listeners.SwipeResult
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.payment.AndroidTapAndPayFeatureProvider

object MPDejavooHelper {

    private val DVPAYLITE = "DVPAYLITE"

    private var currentJob: Job? = null
    internal val apiCallMutex = Mutex() // <-- synchronization lock for thread-safety

    // --------------------------------------------------------------------------------
    //* Dejavoo Code
    fun getTerminalState(): Boolean {
        return isTerminalAdded
    }

    fun setTerminalState(status: Boolean) {
        isTerminalAdded = status
    }

    fun onDejavooCreditPayment(payModel: MPPayModel, payReqObject: MPPaymentRequestObject) {
        // Without a context nothing is charged and nothing is shown.
        val ctx: Context = payModel.ctx ?: return

        // Take amount from pay Screen
        val payScreenTopViewAmount = MPPaymentManager.payScreenTopViewAmount
        // The top-view amount is taken as entered; 0.0 means nothing was typed, so the check
        // balance is used instead.
        MPPaymentManager.enteredAmount = payScreenTopViewAmount

        // if no amount is entered, use the check balance
        if (payScreenTopViewAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }

        // if entered amount is greater than bill balance.
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPAddOrderManager.getCurrentCheckBalance()) {
            // Cap the charge at the balance, e.g. entered 50.0 with balance 30.0 charges 30.0, and
            // the pay screen is refreshed to show it.
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }

        // amount validation
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0.0) {
            // Stop with no message when the balance is zero or negative.
            return
        }

        //* Original Transaction detail for Invoiced
        val strTransactionID: String = payReqObject.originalTransID

        // trannsaction Details for Invoiced
        val objTransactionDetail: CBTransactionDetail? =
            CouchbaseDBHelper.getTransactionDetailForTransID(strTransactionID, MPLocationManager.getLocationID())

        //* Fetch Saved card for resale
        var savedCardDetail: CBCardDetail? = null
        var isSavedCardResale: Boolean? = null

        if (payModel.customField != null) {
            // A cardDetail that is not a HashMap is ignored and no saved card is used.
            savedCardDetail = (payModel.customField!!["cardDetail"] as? HashMap<String, Any>)?.let { CBCardDetail().getObjectFromDictionary(it) }
            isSavedCardResale = payModel.customField!!["isFromResale"] as? Boolean
            if (isSavedCardResale != null) {
                // Only a real Boolean overrides fromResale; a missing or mistyped flag leaves it
                // as it was.
                payReqObject.isFromResale = isSavedCardResale
            }
        }

        // cardDetail set for IPAY else dejavoo will take care
        if (savedCardDetail != null) {
            // With no original transaction ID, the branch below copies this card's token, expiry
            // and type.
            payReqObject.cbCardDetail = savedCardDetail
        }

        //* check transaction id is not blank(resale or void case)
        if (payReqObject.originalTransID.isNotEmpty()) {
            // if resale and void then transaction detail created for cardDetail
            payReqObject.token = objTransactionDetail?.token ?: ""
            payReqObject.expDate = objTransactionDetail?.expDate ?: ""
            payReqObject.cardType = objTransactionDetail?.cardType ?: ""
            // An original transaction wins over a saved card and forces resale even if
            // isFromResale was false; a missing detail leaves empty strings.
            payReqObject.isFromResale = true
        } else if (payReqObject.cbCardDetail != null) {
            // otherwise take the details from the saved card
            payReqObject.token = payReqObject.cbCardDetail?.token ?: ""
            payReqObject.expDate = payReqObject.cbCardDetail?.cardExpDate ?: ""
            payReqObject.cardType = payReqObject.cbCardDetail?.cardType ?: ""
            payReqObject.isFromResale = true
        }

        // check if authorizedCard present for barTab
        MPPaymentManager.promptToUseAuthorizedCardForBarTab { status, _ ->
            if (status) {
                // batchtab
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard(payModel)
            } else {
                MPPaymentManager.doRefundForBarTab(ctx) { result ->
                    val strResult = result as Boolean

                    // Clear any restock data from an earlier attempt before validating again.
                    MPPaymentManager.dictReStock = null

                    //---------------- Inventory Validation----------------
                    var (isItemAvailable, availableMessage, dictReStock) = MPCommonFunctions().validateCartItems()

                    // keep the restock dictionary returned by the validation
                    if (dictReStock != null) {
                        MPPaymentManager.dictReStock = dictReStock
                    } else {
                        MPPaymentManager.dictReStock = null
                    }

                    // in hand system auto deduct on invoice or handleInventoryOnAddToCart=1
                    if ((MPAddOrderManager.getCurrentOrder()?.isInvoiced == 1) || MPCommonFunctions.getHandleInventoryOnAddToCart() == 1) {
                        // Stock was already deducted for invoiced orders or when inventory is
                        // handled on add to cart, so the stock check is skipped.
                        MPPaymentManager.dictReStock = null
                        isItemAvailable = true
                    }

                    if (isItemAvailable) {
                        // Reset the bar tab adjustment so an earlier value is not carried into
                        // this auth request.
                        MPPaymentManager.setBarTabAdjustingAmount(0.0)
                        createDejavooAuthRequest(payModel, payReqObject)
                    } else {
                        if (availableMessage != null) {
                            MPAddOrderManager.setInventoryErrorMessageForItem(availableMessage)
                            QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                        }
                    }
                }
            }
        }
    }

    // Global Variables
    private var terminalTPN = ""
    private var isTerminalAdded = false
    internal var countapi = 0

    private fun createDejavooAuthRequest(payModel: MPPayModel, payReqOb: MPPaymentRequestObject) {
        // With no context the request is dropped silently. A missing entered amount counts as 0.0.
        val context = payModel.ctx ?: return
        var amount = MPPaymentManager.enteredAmount ?: 0.0

        payReqOb.currentAction = payModel.currentAction
        payReqOb.tenderType = payModel.tenderType

        // amount is what gets charged; amountWithoutTax is the base for surcharge and tip
        var amountWithoutTax = amount
        if (MPCommonFunctions.isNonCashWithoutTax()) {
            amountWithoutTax = MPCommonFunctions.getCalculatedAmountWithoutTax(
                MPAddOrderManager.currentCheck!!,
                amount
            )
        }

        payReqOb.gateway = MPPaymentGatewayManager.creditPaymentGateway
        // With split-pay dual pricing and fewer than two split parts, the tendered figure already
        // includes surcharge, so it is divided back down to the base. For example, 104.00 with a
        // multiplier of 1.04 gives 100.00. The charged amount is then set to that base.
        if (payReqOb.userTendered.getGreaterThanZero() && MPConfigurationManager.enableSplitPayDualPricing && MPPaymentManager.payScreenSplitDevidentCount < 2) {

            amountWithoutTax = amountWithoutTax.div(
                MPCommonFunctions.getSurchargeMultiplier(
                    MPPaymentGatewayManager.creditPaymentGateway?.gatewayID
                )
            ).roundTo2Decimal()
            amount = amountWithoutTax

        }

        var surchargeAmount = 0.0
        // Surcharge is computed only for SALE with a tenderType other than 9. Otherwise it stays
        // 0.0 unless changed later.
        if (payModel.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
            MPCommonFunctions.getSurchargeAmount(
                amountWithoutTax,
                false,
                payReqOb.gateway?.gatewayID
            ).let {
                surchargeAmount = it
            }
        }

        payReqOb.applySurcharge = payModel.applySurcharge
        payReqOb.amount = amount

        // Charity round-up follows the same sale and tender rule, and is also excluded for resale
        // and for tapOnPhone and P18 terminals.
        payReqOb.allowCharityRoundUp = payModel.currentAction == MPSaleScreenAction.SALE &&
                payModel.tenderType != 9 && !payReqOb.isFromResale && payReqOb.gateway?.ccTerminalModel.equals(
            "tapOnPhone", ignoreCase = true
        ).not() && payReqOb.gateway?.ccTerminalModel.equals("P18", ignoreCase = true).not()
        payReqOb.orderID = MPAddOrderManager.currentOrder?.orderID ?: ""
        payReqOb.checkID = MPAddOrderManager.currentCheck?.checkID ?: ""
        var tempDCPG: Any? =
            MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        var cardDetail: CBCardDetail? = payModel.customField?.let {
            val dict = it["cardDetail"] as? HashMap<*, *>
            dict?.let { it1 -> CBCardDetail().getObjectFromDictionary(it1 as Map<String, Any?>) }
        }

        val type = payModel.type
        var transDetail: CBTransactionDetail? = null

        if (payModel.origTransID.isNullOrEmpty().not()) {
            transDetail = CouchbaseDBHelper.getTransactionDetailForTransID(
                payModel.origTransID,
                MPLocationManager.getLocationID()
            )
        }

        // A gateway found from the original transaction wins. The card detail's gateway is
        // consulted only when no original transaction detail was found.
        transDetail?.let { transDetailModel ->
            transDetailModel.gatewayID?.let { gatewayID ->
                MPPaymentGatewayManager.getCurrentGatewayByID(gatewayID)?.let { gatewayModel ->
                    tempDCPG =
                        MPPaymentGateway.values().find { it.rawValue == gatewayModel.name }
                }
            }
        } ?: run {
            cardDetail?.let { cardDetailModel ->
                cardDetailModel.gatewayID?.let { gatewayId ->
                    MPPaymentGatewayManager.getCurrentGatewayByID(gatewayId)?.let { gatewayModel ->
                        tempDCPG =
                            MPPaymentGateway.values().find { it.rawValue == gatewayModel.name }
                    }
                }
            }
        }

        // Token and expiry come from the stored original transaction and fall back to empty
        // strings when it is not found.
        if (payModel.origTransID.isNullOrEmpty().not()) {
            val originalTransDetail = CouchbaseDBHelper.getTransactionDetailForTransID(
                payModel.origTransID,
                MPLocationManager.getLocationID()
            )
            payReqOb.token = originalTransDetail?.token ?: ""
            payReqOb.expDate = originalTransDetail?.expDate ?: ""
            payReqOb.originalTransID = payModel.origTransID ?: ""
        }

        if (payReqOb.payType == MPOrderPayType.EBT.rawValue || payModel.payType == MPOrderPayType.EBT) {
            payReqOb.entryType = MPPaymentCreditEntryType.EBT
        }
        payReqOb.payType = MPOrderPayType.CREDIT_CARD.rawValue

        // The tip base excludes tax, and with split dual pricing it also excludes surcharge.
        payReqOb.totalAmountForTip = amountWithoutTax

        val transactionOB =
            MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()
        transactionOB.tenderedAmount = payReqOb.userTendered
        transactionOB.customFields = payReqOb.customFields as HashMap<String, Any>?
        MPPaymentManager.completionValidateSurch = null
        MPPaymentManager.completionValidateSurch = { newPayReq, validate ->
            MPPaymentManager.completionValidateSurch = null
            if (validate) {
                MPPaymentManager.checkForDebitPrompt(newPayReq) { isDebit ->
                    newPayReq.isDebitSelected = isDebit
                    if (isDebit) {
                        newPayReq.entryType = MPPaymentCreditEntryType.DEBIT
                    }
                    if ((isDebit && (MPPaymentGatewayManager.creditPaymentGateway?.enableSurchargeOnDebitCard != 1)) || newPayReq.payTypeOrder == MPOrderPayType.EBT) {
                        payModel.tipSurcharge = 0.0
                        payModel.surcharge = 0.0
                        newPayReq.tipSurCharge = 0.0
                        newPayReq.surChargeAmount = 0.0
                        newPayReq.tipSurCharge = 0.0
                        newPayReq.surChargeAmount = 0.0
                        surchargeAmount = 0.0
                    }

                    payModel.noTip = newPayReq.isNoTip
                    payModel.tipAmount = newPayReq.preTipAmount ?: 0.0
                    payModel.tipSurcharge = newPayReq.tipSurCharge ?: 0.0
                    // When a charity round-up is present, the surcharge recalculated on the
                    // request replaces the locally computed one.
                    if ((newPayReq.charityRoundUp ?: 0.0) > 0.0) {
                        surchargeAmount = newPayReq.surChargeAmount ?: surchargeAmount
                    }
                    newPayReq.surChargeAmount = surchargeAmount
                    // With reward pay, the surcharge and tip surcharge are left out of the total.
                    // For example, amount 50.00, surcharge 2.00, tip 5.00, tip surcharge 0.20 and
                    // round-up 0.80 give 58.00, or 55.80 with reward pay.
                    newPayReq.amount = if (MPCommonFunctions.isRewardPayEnabled()) {
                        (amount + payModel.tipAmount + ((newPayReq.charityRoundUp
                            ?: 0.0) + (newPayReq.charitySurcharge ?: 0.0)))
                    } else {
                        (amount + surchargeAmount + payModel.tipAmount + payModel.tipSurcharge + ((newPayReq.charityRoundUp
                            ?: 0.0) + (newPayReq.charitySurcharge ?: 0.0)))
                    }.roundTo2Decimal()

                    newPayReq.preTipAmount = newPayReq.preTipAmount ?: 0.0
                    newPayReq.tipSurCharge = newPayReq.tipSurCharge ?: 0.0
                    // A quick charge needs its order and reference number before totals are
                    // refreshed.
                    if (MPAddOrderManager.addItemModel?.isQuickCharge == true) {
                        MPAddOrderManager.getOrderNumberRefNumber()
                    }

                    MPAddOrderManager.refreshAllCalculation()
                    val parentTransaction = MPTransactionObject()
                    transactionOB.referenceNumber = newPayReq.refNumber
                    transactionOB.parentObject = parentTransaction
                    transactionOB.charityRoundUp = newPayReq.charityRoundUp
                    transactionOB.charitySurcharge = newPayReq.charitySurcharge
                    transactionOB.isCharityRoundUpAllowed = ((newPayReq.charityRoundUp ?: 0.0) > 0.0)
                    transactionOB.isFromResale = newPayReq.isFromResale
                    if (newPayReq.payTypeOrder == MPOrderPayType.EBT) {
                        transactionOB.paymentType = MPOrderPayType.EBT.rawValue
                    }

                    payModel.surcharge = surchargeAmount
                    payModel.ctx = context
                    newPayReq.locationID = MPLocationManager.getLocationID()
                    newPayReq.payType = payModel.payType.rawValue
                    newPayReq.transType = payModel.currentAction.name.toLower()

                    // On success a transaction document is written. On error the entered amount is
                    // reset and reserved item quantities are restocked before the restock data is
                    // cleared.
                    doCodeToCreatePreAuth(newPayReq) { response, error ->
                        if (error == null) {
                            response?.let { res ->
                                val responseData = hashMapOf<String, Any>(
                                    "apiResponse" to res,
                                    "requestModel" to newPayReq
                                )

                                createDejavooTransactionDocument(
                                    context,
                                    transactionOB,
                                    responseData,
                                    newPayReq.originalTransID
                                )
                            } ?: run {
                                MPPaymentManager.dictReStock
                                MPPaymentManager.dictReStock = null
                            }
                        } else {
                            MPPaymentManager.enteredAmount = 0.0
                            MPPaymentManager.refreshPayScreenTenderedAmount()
                            MPPaymentManager.dictReStock?.let { dict ->
                                MPAddOrderManager.markQuantityReStockWithItemID(
                                    dict
                                )
                            }
                            MPPaymentManager.dictReStock = null
                        }
                    }
                }
            }
        }

        // Everything inside completionValidateSurch runs only after this validation reports back.
        // If validation returns false, no charge is sent and nothing is restocked here.
        MPPaymentManager.validateSurchargeAmount(
            payReqOb,
            MPPaymentManager.completionValidateSurch
        )
    }

    /**
     * Only a P18 model with a non-empty serial number is registered, at most once while
     * isTerminalAdded stays true.
     */
    fun registerDejavooTerminal() {
        if (isTerminalAdded) return
        val creditPaymentGateway = MPPaymentGatewayManager.creditPaymentGateway
        if (creditPaymentGateway != null) {
            if (creditPaymentGateway.serialNumber.isNullOrEmpty()) return
            val dejavooModel = creditPaymentGateway.ccTerminalModel.toUpper()
            if (dejavooModel != "P18") return
            if (terminalTPN != "" && creditPaymentGateway.serialNumber == terminalTPN && isTerminalAdded) return
            terminalTPN = creditPaymentGateway.serialNumber
            // The flag is set before the asynchronous add completes, so repeat calls return early.
            // A failure resets it so a later call can retry.
            isTerminalAdded = true
            var terminalJson = JSONObject()
            terminalJson.put(
                "tpn",
                terminalTPN
            )
            terminalJson.put(
                "applicationType",
                "DVPAYLITE"
            )
            (MPUtility.getTopActivity() as? MPOrderScreen)?.intentApplication?.let {
                val dejavooResult = (MPUtility.getTopActivity() as? MPOrderScreen)?.dejavooResult
                it.setTerminalAddListener(object : TerminalAddListener {

                    override fun onTerminalAdded(terminalResult: JSONObject) {
                        isTerminalAdded = true
                    }

                    override fun onTerminalAddFailed(errorResult: JSONObject) {
                        isTerminalAdded = false
                    }

                    override fun onApplicationLaunched(addTerminal: JSONObject) {}

                    override fun onApplicationLaunchFailed(errorResult: JSONObject) {
                        isTerminalAdded = false
                    }
                })
                it.addTerminal(
                    terminalJson,
                    dejavooResult
                )
            }
        }
    }

    // Manual option clicked
    fun dejavooManualPaymentOptionClicked(ctx: Context, payReqObj: MPPaymentRequestObject) {
        if (MPAddOrderManager.currentOrder == null) {
            QMessage.showToast(localizedString(R.string.amount_cannot_be_paid))
            return
        }

        MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopViewAmount

        // A zero entry means the full balance is paid.
        if (MPPaymentManager.enteredAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopBalanceAmount
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // The payment is capped at the remaining balance.
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPPaymentManager.payScreenTopBalanceAmount) {
            MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopBalanceAmount
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // Nothing is charged when the balance, and so the amount, is zero or negative.
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0) return

        // need to check whether to use authorized card or transact again
        MPPaymentManager.promptToUseAuthorizedCardForBarTab { status, payModel ->
            if (status) {
                // if true, manager will handle everything
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard()
            }
            else {
                MPPaymentManager.doRefundForBarTab(ctx) { status ->
                    MPPaymentManager.dictReStock = null
                    var allowPay = false
                    val result = MPCommonFunctions().validateCartItems()
                    allowPay = result.first
                    val stockErrorMsg = result.second
                    val reStockDict = result.third

                    if (reStockDict != null) {
                        MPPaymentManager.dictReStock = reStockDict
                    }
                    else MPPaymentManager.dictReStock = null

                    // Skip the stock check for invoiced orders or when inventory is handled on add to cart
                    if ((MPAddOrderManager.currentOrder?.isInvoiced ?: 0) == 1 || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                        MPPaymentManager.dictReStock = null
                        allowPay = true
                    }

                    if (allowPay) {
                        // pay process starts
                        MPPaymentManager.barTabAdjustingAmount = 0.0
                        // Only manual credit entry goes on to the Dejavoo request. Other entry
                        // types do nothing here.
                        if (MPPaymentManager.creditCardEntryType == MPPaymentCreditEntryType.CREDIT_MANUAL) {
                            // The manual sale needs an online Dejavoo credit gateway. Otherwise
                            // the user only gets a toast.
                            if (MPPaymentGatewayManager.getCurrentOnlineGatewayByType(MPPaymentGatewayType.CREDIT, MPPaymentGateway.DEJAVOO.rawValue) != null) {
                                // Create Dejavoo manual sale request
                                createDejavooManualSaleRequest(ctx, payReqObj)
                            }
                            else {
                                QMessage.showToast(localizedString(R.string.web_gateway_not_setup))
                            }
                        }
                    }
                    else {
                        // When stock validation fails without a message, payment is silently
                        // refused.
                        if (stockErrorMsg != null) {
                            MPAddOrderManager.setInventoryErrorMessageForItem(stockErrorMsg)
                            QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                        }
                    }
                }
            }
        }
    }

    private fun createDejavooManualSaleRequest(ctx: Context, payReqObj: MPPaymentRequestObject) {
        // Set Original Amount for Manual
        val orderEnteredAmount = (MPPaymentManager.enteredAmount ?: 0.0) - MPPaymentManager.barTabAdjustingAmount
        // barTabAdjustingAmount is reset to 0.0 before this call, so on this path both amounts
        // equal the entered amount, rounded to 2 decimals.
        payReqObj.amount = roundTo2Decimal(orderEnteredAmount)
        payReqObj.originalAmount = roundTo2Decimal(orderEnteredAmount)

        MPPaymentManager.validateSurchargeAmount(payReqObj) { updatedPayReq, status ->
            if (status) {
                // here actual entered amount is surcharge inclusive amount plus tip amount
                updatedPayReq.amount = updatedPayReq.amount + ((updatedPayReq.preTipAmount ?: 0.0) + ((updatedPayReq.tipSurCharge ?: 0.0) + (updatedPayReq.surChargeAmount ?: 0.0)))

                // Without a comm channel or location ID no URL can be built, so the tendered
                // amount is cleared and the sale stops.
                if (payReqObj.gateway?.commChannel == null || payReqObj.gateway?.locationID == null) {
                    MPPaymentManager.enteredAmount = 0.0
                    MPPaymentManager.refreshPayScreenTenderedAmount()
                    return@validateSurchargeAmount
                }
                
                // now after getting surcharge amount and adjusting entered amount with it, we will show manual web option for entering card details for manual sale
                // <generate url>
                var requestParams = ""
                val deviceID = MPCommonFunctions.bucketNameForAPIConnection
                // The amount sent excludes the tip and its surcharge, which travel separately.
                // With amount 10.00, preTip 2.00, tipSurCharge 0.06 and surCharge 0.30, the
                // updated amount is 12.36, finalAmount is 10.30 and finalTipOnly is 2.06.
                val finalAmount = updatedPayReq.amount - (updatedPayReq.preTipAmount ?: 0.0) - (updatedPayReq.tipSurCharge ?: 0.0)
                val finalTipOnly = (updatedPayReq.preTipAmount ?: 0.0) + (updatedPayReq.tipSurCharge ?: 0.0)
                
                val tipAmountFormatted = roundTo2Decimal(finalTipOnly)
                val amountFormatted = roundTo2Decimal(finalAmount)

                requestParams = "commChannel=${payReqObj.gateway?.commChannel}&locationID=${payReqObj.gateway?.locationID}&osType=Android&connID=${deviceID}&amount=$amountFormatted"
                // The tipAmount parameter is added only when there is a positive tip, so a zero
                // tip leaves it out.
                if (finalTipOnly > 0) {
                    requestParams = "commChannel=${payReqObj.gateway?.commChannel}&locationID=${payReqObj.gateway?.locationID}&osType=Android&connID=${deviceID}&amount=$amountFormatted&tipAmount=$tipAmountFormatted"
                }

                val requestData = requestParams.toByteArray(Charsets.UTF_8)
                var base64Data = Base64.encodeToString(requestData, Base64.DEFAULT)
                // Base64.DEFAULT breaks its output into lines, so the newlines are removed to keep
                // the whole parameter on one line in the query string.
                base64Data = base64Data.replace("\n", "")

                val baseurl = MPCommonFunctions.appendBaseURLSlashIfNotExist(CBConstants.servicesURL)
                val dejavooUrl = "${baseurl}webviewdejavoo?param=${URLEncoder.encode(base64Data, "UTF-8")}"
                // </generate url>
                
                MPPaxHelperManager.inTransactionMode = true
                MPDialogManager.showDejavooPaymentDialog(dejavooUrl, payReqObj, { dialogManager ->
                    if (dialogManager?.obj != null) {
                        if (MPCommonFunctions().isMyDevice()) {
                            showLogs("manualresponse", dialogManager.obj?.toJsonString() ?: "")
                        }
                        // Record the transaction after the manual payment is processed
                        validateIfDejavooManualTipAdjustRequired(dialogManager.obj!!, updatedPayReq, ctx)
                    }
                    // Transaction mode is cleared whether or not the dialog returned a response.
                    MPPaxHelperManager.inTransactionMode = false
                }) {
                    // when request gets cancelled then set entered amount to 0
                    MPPaymentManager.enteredAmount = 0.0
                    MPPaymentManager.refreshPayScreenTenderedAmount()
                    // The cancel path must also clear transaction mode, or it would stay set after
                    // a cancelled sale.
                    MPPaxHelperManager.inTransactionMode = false
                }
            }
            else {
                // A failed surcharge validation resets the tendered amount, as a cancel does.
                MPPaymentManager.enteredAmount = 0.0
                MPPaymentManager.refreshPayScreenTenderedAmount()
            }
        }
    }

    private fun validateIfDejavooManualTipAdjustRequired(responseDict: Map<String, Any>, rq: MPPaymentRequestObject, ctx: Context) {
        // Build the transaction object and save the Dejavoo transaction document
        val transactionModel = MPPaymentManager.createTransactionObject(rq.originalTransID, rq.gateway?.gatewayID)
        // The raw API response, the request with its surcharge and tip and the new transaction
        // model are passed together to build the transaction document.
        val resp = hashMapOf<String, Any?>()
        resp["apiResponse"] = responseDict
        resp["requestModel"] = rq
        resp["transModel"] = transactionModel
        createDejavooTransactionDocument(ctx, transactionModel, resp, rq.originalTransID)
    }

    //MARK:- Payment Capture Already Authorized
    fun createDejavooAlreadyAuthorizedRequest(model: MPTransactionObject, payModel: MPPayModel?) {
        // The sign is dropped so that a negative current amount still yields a non-negative
        // surcharge base.
        var absAmount = abs(model.currentAmount)
        val payReqObject = MPPaymentRequestObject()
        payReqObject.modelObject = model
        payReqObject.amount = model.parentObject?.transaction?.paidAmount ?: 0.0
        payReqObject.gateway = model.gtWayObject
        payReqObject.applySurcharge = payModel?.applySurcharge ?: true
        payReqObject.originalTransID = model.originalTransDID
        payReqObject.orderID = MPAddOrderManager.currentOrder?.orderID ?: ""
        payReqObject.checkID = MPAddOrderManager.currentCheck?.checkID ?: ""
        // When the non-cash-without-tax rule applies, surcharge is based on the current check's
        // amount without tax. This requires a current check.
        if (MPCommonFunctions.isNonCashWithoutTax()) {
            absAmount =
                MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!, absAmount)
        }
        var surcharge = 0.0
        // Surcharge applies only to a SALE whose tender type is not 9. It is computed from the
        // possibly tax-excluded absolute amount, and it replaces whatever surcharge the validation
        // returns.
        surcharge = if (payModel?.currentAction == MPSaleScreenAction.SALE &&payModel.tenderType != 9) {
            MPCommonFunctions.getSurchargeAmount(
                amount = absAmount,gatewayID =  payReqObject.gateway?.gatewayID
            )
        } else {
            0.0
        }
        // Clears any handler still pending from an earlier request before installing this one.
        MPPaymentManager.completionValidateSurch = null
        // The handler sets itself to null before doing anything, so it runs at most once. It must
        // be assigned before validateSurchargeAmount below, which is handed this same handler.
        MPPaymentManager.completionValidateSurch = { newPayReqObject, isSuccess ->
            MPPaymentManager.completionValidateSurch = null
            if (isSuccess) {
                payModel?.noTip = newPayReqObject.isNoTip
                payModel?.tipAmount = newPayReqObject.preTipAmount ?: 0.0
                payModel?.tipSurcharge = newPayReqObject.tipSurCharge ?: 0.0
                newPayReqObject.surChargeAmount = surcharge
                val totalSurcharge = (newPayReqObject.tipSurCharge ?: 0.0) + (newPayReqObject.surChargeAmount
                    ?: 0.0)
                // The paid amount is the base plus pre-tip plus both surcharges. For example,
                // 20.00 + 3.00 + (0.09 + 0.60) = 23.69.
                model.parentObject?.transaction?.paidAmount =
                    newPayReqObject.amount + (newPayReqObject.preTipAmount ?: 0.0) + totalSurcharge
                // The request amount is taken from the paid amount just set, rounded to 2
                // decimals, and replaces the value set before validation.
                payReqObject.amount = (model.parentObject?.transaction?.paidAmount
                    ?: 0.0).roundTo2Decimal()
                QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
                model.preSurcharge = newPayReqObject.surChargeAmount
                model.preTipSurcharge = newPayReqObject.tipSurCharge ?: 0.0
                model.preTipAmount = newPayReqObject.preTipAmount ?: 0.0
                model.noTip = newPayReqObject.isNoTip
                model.referenceNumber = newPayReqObject.refNumber
                var finalAuthAmount = 0.0
                var capture = false
                var itemIDList = CouchbaseDBHelper9.getTransactionDetailListForOrderID(
                    model.parentObject?.transactionDetail?.orderID ?: "",
                    model.parentObject?.transactionDetail?.locationID ?: ""
                )
                itemIDList =
                    ArrayList(itemIDList.filter { it.isIncremental == 1 })
                // With no incremental rows, the whole current amount is sent as the incremental
                // authorization.
                if (itemIDList.isEmpty()) {
                    finalAuthAmount = model.currentAmount
                    capture = true
                } else {
                    val lastObj = itemIDList.lastOrNull()
                    // If the last incremental row has no positive total, capture stays false and
                    // finalAuthAmount stays 0. The flow then goes straight to capture with no
                    // extra authorization.
                    if (lastObj != null &&
                        lastObj.totalIncremental != null &&
                        getGreaterThanZero(lastObj.totalIncremental)
                    ) {
                        // A further authorization is needed only when the authorized running total
                        // is below the current amount. For example, a total of 50.00 against 62.50
                        // requests 12.50 more.
                        if ((itemIDList.last().totalIncremental ?: 0.0) < model.currentAmount) {
                            finalAuthAmount = model.currentAmount - itemIDList.last().totalIncremental!!
                            capture = true
                        } else {
                            capture = false
                        }
                    }
                }
                // Amex cards, and cases with nothing extra to authorize, skip the incremental step
                // and go straight to capture in the else branch.
                if (model.parentObject?.transactionDetail?.cardType?.toLower() != "amex" && capture && finalAuthAmount > 0.0) {
                    val authTransObj = MPTransactionObject()
                    authTransObj.gtWayObject = model.gtWayObject
                    authTransObj.currentOrder = model.currentOrder
                    authTransObj.checkID = model.checkID
                    authTransObj.currentAmount = finalAuthAmount
                    // A fresh parent is built that carries over only the original trace number.
                    authTransObj.parentObject = MPTransactionObject()
                    authTransObj.parentObject?.transaction = CBTransaction().getObjectFromDictonary(hashMapOf())
                    authTransObj.parentObject?.transaction?.traceNumber =
                        model.parentObject?.transaction?.traceNumber
                    MPDejavooHelper.startDejavooOnlyIncrementalAuthRequest(authTransObj)
                    { response, error ->
                        if (error == null) {
                            if (response is Map<*, *>) {
                                val lastObj2 = itemIDList.lastOrNull()
                                if (lastObj2 != null &&
                                    getGreaterThanZero(lastObj2.totalIncremental)
                                ) {
                                    // The new total is the previous incremental total plus this
                                    // increment. When there was no prior positive total, it is the
                                    // gateway's authAmount plus the increment, for example 40.00 +
                                    // 12.50 = 52.50.
                                    authTransObj.totalTransAmount =
                                        lastObj2.totalIncremental!! + finalAuthAmount
                                } else if (authTransObj.gtWayObject != null) {
                                    authTransObj.totalTransAmount =
                                        finalAuthAmount + (authTransObj.gtWayObject!!.authAmount
                                            ?: 0.0)
                                }
                                MPDejavooHelper.createDejavooIncrementalAuthTransactionDetail(
                                    model,
                                    response as Map<String, Any>
                                )
                                MPDejavooHelper.doCodeToCreateCaptureTransaction(
                                    model, payReqObject
                                ) { apiResponse, errRes ->
                                    if (errRes == null) {
                                        if (apiResponse != null) {
                                            val dict = hashMapOf<String, Any>(
                                                "apiResponse" to apiResponse,
                                                "requestModel" to model
                                            )
                                            // Falls back to the global context when the pay model
                                            // has none.
                                            val ctx = payModel?.ctx ?: MPGlobalCache.globalContext
                                            MPDejavooHelper.createDejavooTransactionDocument(
                                                ctx,
                                                model,
                                                dict,
                                                model.originalTransDID
                                            )
                                        } else {
                                            // A capture with no API response and no error restocks
                                            // the pending items. dictReStock is cleared afterwards
                                            // so the same restock is never applied twice.
                                            if (MPPaymentManager.dictReStock != null) {
                                                MPAddOrderManager.markQuantityReStockWithItemID(
                                                    MPPaymentManager.dictReStock!!
                                                )
                                            }
                                            MPPaymentManager.dictReStock = null
                                        }
                                    } else {
                                        // On capture failure, the entered amount is reset and the
                                        // pay screen refreshed before the error is shown. Pending
                                        // items are then restocked.
                                        MPPaymentManager.enteredAmount = 0.0
                                        MPPaymentManager.refreshPayScreenTenderedAmount()
                                        MPDialogManager.showSmallMessageDialog(
                                            message = errRes.displayMessage
                                        )
                                        if (MPPaymentManager.dictReStock != null) {
                                            MPAddOrderManager.markQuantityReStockWithItemID(
                                                MPPaymentManager.dictReStock!!
                                            )
                                        }
                                        MPPaymentManager.dictReStock = null
                                    }
                                    // The loader is hidden after every capture result, whether it
                                    // succeeded or failed.
                                    QMessage.hideLoader()
                                }
                            }
                        } else {
                            // If the incremental authorization fails, no capture is attempted. The
                            // loader is hidden and the error is shown.
                            QMessage.hideLoader()
                            QMessage.showErrorMessagePrompt(error.displayMessage.orEmpty())
                        }
                    }
                } else {
                    MPDejavooHelper.doCodeToCreateCaptureTransaction(
                        model, payReqObject
                    ) { apiResponse, errRes ->
                        if (errRes == null) {
                            if (apiResponse != null) {
                                val dict = hashMapOf<String, Any>(
                                    "apiResponse" to apiResponse,
                                    "requestModel" to model
                                )
                                val ctx = payModel?.ctx ?: MPGlobalCache.globalContext
                                MPDejavooHelper.createDejavooTransactionDocument(
                                    ctx,
                                    model,
                                    dict,
                                    model.originalTransDID
                                )
                            } else {
                                if (MPPaymentManager.dictReStock != null) {
                                    MPAddOrderManager.markQuantityReStockWithItemID(MPPaymentManager.dictReStock!!)
                                }
                                MPPaymentManager.dictReStock = null
                            }
                        } else {
                            MPPaymentManager.enteredAmount = 0.0
                            MPPaymentManager.refreshPayScreenTenderedAmount()
                            MPDialogManager.showSmallMessageDialog(
                                message = errRes.displayMessage
                            )
                            if (MPPaymentManager.dictReStock != null) {
                                MPAddOrderManager.markQuantityReStockWithItemID(MPPaymentManager.dictReStock!!)
                            }
                            MPPaymentManager.dictReStock = null
                        }
                        QMessage.hideLoader()
                    }
                }
            }
        }
        MPPaymentManager.validateSurchargeAmount(
            payReqObject,
            MPPaymentManager.completionValidateSurch
        )
    }

    // Creates a Capture Request
    private fun doCodeToCreateCaptureTransaction(
        tipModel: MPTransactionObject,
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        // The payment request takes its gateway and reference from the tip model before logging.
        // orgRefNum is empty when there is no parent transaction.
        payReqObject.gateway = tipModel.gtWayObject
        payReqObject.refID = tipModel.refID
        payReqObject.orgRefNum = tipModel?.parentObject?.transaction?.transactionRef ?: ""
        // Create Dejavoo Request

        var createRequest = this.createDejavooCaptureTransactRequest(tipModel, payReqObject)
        // The returned parameters pair the response log entry with this request log.
        val parameters = MPDeviceLogManager.createTransactionRequestLoging(
            payReqObject,
            createRequest.toJsonString()
        )

        commonAPIPOSTRequestwithCallback(createRequest) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response, parameters, null, error)

            if (error == null) {

                // Check Response Status
                if (response is Map<*, *>) {
                    val responseMap: Map<String, Any?> = response as Map<String, Any?>
                    val isTransactionApproved = this.isDejavooTransactionApproved(responseMap)
                    if (isTransactionApproved.first) {
                        // A tip adjust runs only when there is a positive pre-tip amount and the
                        // capture response carries an "rrn" string. In every other approved case
                        // the capture response is passed on unchanged, with no "TipAmount" key.
                        if (tipModel.preTipAmount.getGreaterThanZero()) {
                            if (responseMap["iposhpresponse"] is Map<*, *>) {
                                val responseObject =
                                    responseMap["iposhpresponse"] as Map<String, Any?>
                                if (responseObject["rrn"] is String) {

                                    // Create Transaction Object for tip Adjust Request
                                    val tipAmountRequestObject = MPTransactionObject()

                                    val parentObject = MPTransactionObject()
                                    val transObject =
                                        CBTransaction().getObjectFromDictonary(HashMap<String, Any>())
                                    // The tip adjust points at the captured transaction through
                                    // the rrn the capture response just returned, not the parent
                                    // transaction's own trace number.
                                    transObject.traceNumber =
                                        (responseMap["iposhpresponse"] as Map<String, Any?>)["rrn"] as String

                                    parentObject.transaction = transObject

                                    tipAmountRequestObject.parentObject = parentObject
                                    // Tip adjust amount is the pre-tip amount plus its surcharge
                                    val preTipSurcharge = tipModel.preTipSurcharge ?: 0.0
                                    // The adjust amount is the tip plus its surcharge. For
                                    // example, 5.00 + 0.20 gives 5.20. A missing surcharge counts
                                    // as 0.
                                    tipAmountRequestObject.currentAmount = tipModel.preTipAmount!! + preTipSurcharge
                                    tipAmountRequestObject.preTipSurcharge = preTipSurcharge

                                    // Transaction object Action
                                    tipAmountRequestObject.gtWayObject = tipModel.gtWayObject
                                    tipAmountRequestObject.currentAction = MPTransactionAction.TIPADD
                                    val tipAmountRequest =
                                        this.createDejavooTransactTipAdjustRequest(
                                            tipAmountRequestObject
                                        )

                                    // The tip adjust is logged against the tip model, not the
                                    // payment request.
                                    val adjustParameters = MPDeviceLogManager
                                        .createTransactionRequestLoging(
                                            tipModel,
                                            tipAmountRequest
                                        )

                                    // Now Send Tip Request And Check response
                                    commonAPIPOSTRequestwithCallback(
                                        tipAmountRequest
                                    ) { tipResponse, tipError ->
                                        MPDeviceLogManager.createTransactionResponseLoging(
                                            tipResponse,
                                            adjustParameters,
                                            null,
                                            tipError
                                        )
                                        if (tipError == null && tipResponse is Map<*, *>) {
                                            // Now get Tip Amount here
                                            if (isDejavooTransactionApproved(
                                                    tipResponse as Map<String, Any?>
                                                ).first
                                            ) {
                                                // The capture has already succeeded at this point,
                                                // so every tip branch still reports success. A copy
                                                // of the capture response is returned with a
                                                // "TipAmount" field added. HashMap copies only the
                                                // top level, so the nested map is copied with
                                                // toMutableMap before it is changed, and the
                                                // caller's response is left untouched.
                                                val originalResponse = HashMap(
                                                    response
                                                ).apply {
                                                    val iposhpresponse =
                                                        (this["iposhpresponse"] as? Map<String, Any?>)?.toMutableMap()
                                                    if (iposhpresponse != null) {
                                                        iposhpresponse["TipAmount"] =
                                                            tipModel.preTipAmount!! + preTipSurcharge
                                                        this["iposhpresponse"] = iposhpresponse
                                                    }
                                                }

                                                completion(
                                                    originalResponse,
                                                    null
                                                )
                                            } else {
                                                // The gateway declined the tip adjust, so
                                                // "TipAmount" is 0 while the capture itself stays
                                                // approved.
                                                val originalResponse = HashMap(
                                                    response
                                                ).apply {
                                                    val iposhpresponse =
                                                        (this["iposhpresponse"] as? Map<String, Any?>)?.toMutableMap()
                                                    if (iposhpresponse != null) {
                                                        iposhpresponse["TipAmount"] = 0
                                                        this["iposhpresponse"] = iposhpresponse
                                                    }
                                                }
                                                completion(
                                                    originalResponse,
                                                    null
                                                )
                                            }
                                        } else {
                                            // A transport error or a non-map tip response is
                                            // treated the same as a declined tip: 0 tip, capture
                                            // still reported.
                                            val originalResponse = HashMap(
                                                response
                                            ).apply {
                                                val iposhpresponse =
                                                    (this["iposhpresponse"] as? Map<String, Any?>)?.toMutableMap()
                                                if (iposhpresponse != null) {
                                                    iposhpresponse["TipAmount"] = 0
                                                    this["iposhpresponse"] = iposhpresponse
                                                }
                                            }
                                            completion(
                                                originalResponse,
                                                null
                                            )
                                        }
                                    }

                                } else {
                                    completion(response, null)
                                }
                            } else {
                                completion(response, null)
                            }
                        } else {
                            completion(response, null)
                        }
                    } else {
                        // The second value of the approval pair carries the gateway's own error. A
                        // generic error is used only when none was parsed.
                        if (isTransactionApproved.second != null)
                            completion(null, isTransactionApproved.second)
                        else
                            completion(null, MPError("Parsed Error Response"))
                    }
                } else
                    completion(null, MPError("Api Response Error."))

            } else {
                completion(null, error)
            }
        }
    }

    // Start Incremental Auth only for dejavoo
    fun startDejavooOnlyIncrementalAuthRequest(
        tipObject: MPTransactionObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        var transactionRequest = this.createDejavooIncrementalAuthTransactRequest(tipObject)
        val parameters =
            MPDeviceLogManager.createTransactionRequestLoging(tipObject, transactionRequest)

        // object for storing transaction request for incremental auth
        val requestObject = CBTransactionRequest().apply {
            docType = CBModelObjects.CB_DocType_TransactionRequest
            locationID = tipObject?.gtWayObject?.locationID ?: ""

            dateCreated = MPUtility.getCurrentMilliSecond()
            createdBy = MPEmployeeManager.getCurrentEmployeeID()
            requestID = MPUtility.getUniqueUuid()

            gateWay = tipObject.gateway.name
            payType = "incrementalAuth"
            transactionType = "incrementalAuth"

            orderID = tipObject?.currentOrder?.orderID ?: ""
            checkID = "incremental"

            appType = MPUtility.getAndroidAppType()
            amount = tipObject.currentAmount
            terminalID = MPTerminalManager.getTerminalID()
            progressStatus = 1
            // This gives a 14-character reference: "DL" followed by 12 random digits.
            referenceNumber = "DL".plus(MPUtility.generateRandomNumberWithDigits(12))
            this.status = 1
            deviceID = MPDeviceSettingManager.getInstalltionID()
            gatewayID = tipObject?.gtWayObject?.gatewayID ?: null

            // adding balance amount in order for incremental auth
            tipObject?.currentOrder?.checkList?.firstOrNull { it.checkID == tipObject.checkID }?.balanceAmount?.let {
                // balanceAmount is set only when the order has a check whose checkID matches.
                // Otherwise it keeps its default.
                balanceAmount = it
            }

            progressStatus = 1
        }

        // converting service request to hashmap for the request log
        MPUtility.convertToHashMap(transactionRequest)?.let { requestDictionary ->
            // saving transaction request logs and document
            createTransactionRequestLog(requestDictionary, requestObject)
            // The request document is saved before the network call, with progress status 1. It is
            // written only when the service request converts to a map.
            CouchbaseDBHelper.saveTransactionRequestDocument(requestObject)
        }

        commonAPIPOSTRequestwithCallback(transactionRequest) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response, parameters, null, error)

            if (error == null) {

                // Check Response Status
                if (response is Map<*, *>) {

                    val responseMap: Map<String, Any?> = response as Map<String, Any?>
                    val isTransactionApproved = this.isDejavooTransactionApproved(responseMap)
                    // Approved incremental auth responses are passed through unchanged.
                    if (isTransactionApproved.first)
                        completion(response, null)
                    else {
                        if (isTransactionApproved.second != null)
                            completion(null, isTransactionApproved.second)
                        else
                            completion(null, MPError("Parsed Error Response"))
                    }

                } else
                    completion(null, MPError("Api Response Error."))

            } else
                completion(null, error)
        }
    }

    // Creates a Dejavoo Request for capture the transaction
    private fun createDejavooCaptureTransactRequest(
        model: MPTransactionObject,
        payReq: MPPaymentRequestObject
    ): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val requestParamters: MutableMap<String, Any?> = HashMap()
        val gatewayObject = model.gtWayObject

        // A null gateway, or an empty apiURL below, returns a request with no URL, parameters or
        // headers.
        if (gatewayObject != null) {
            var apiURL = gatewayObject.apiURL ?: ""
            if (apiURL.isEmpty()) {
                return serviceRequest
            }

            // Append Slash and Create url
            apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)
            val serialNumber = gatewayObject.serialNumber ?: ""
            // The base URL gets "api/v2" after its trailing slash, and "iposTransact" is the path.
            serviceRequest.serviceURl = apiURL + "api/v2"
            serviceRequest.pathUrl = "iposTransact"

            // The capture amount is the paid amount without the pre-tip and its surcharge, which
            // go in a separate tip adjust. For example, 54.00 paid minus a 5.00 tip minus 0.20 tip
            // surcharge gives 48.80. With hideCashCardPrompt 2 and credit surcharge on, a 1.50
            // surcharge also comes off, giving 47.30.
            var currentAmount =
                model.parentObject?.transaction?.paidAmount ?: 0.0
            currentAmount -= model.preTipAmount ?: 0.0
            currentAmount -= model.preTipSurcharge ?: 0.0

            if (gatewayObject.hideCashCardPrompt == 2 && MPCommonFunctions.enableCreditSurcharge == 1) {
                currentAmount -= payReq.surChargeAmount ?: 0.0
            }

            // A new 20-character reference id is generated for every request built.
            val merchantAuthentication = mapOf(
                "merchantId" to serialNumber,
                "transactionReferenceId" to MPUtility.getRandomString(20)
            )
            requestParamters["merchantAuthentication"] = merchantAuthentication

            val transactionRequest = mapOf(
                "transactionType" to 6,// 6 for capture transaction
                "amount" to (currentAmount.roundTo2Decimal() * 100).roundToInt(),
                "rrn" to (model.parentObject?.transaction?.traceNumber ?: ""),
                "applySteamSettingTipFeeTax" to (if (model?.currentOrder != null) {
                    val checkInfo =
                        MPAddOrderManager.getCheckFromOrder(model.currentOrder, model.checkID)

                    // This is "false" only when the check is found and has removeSurcharge 1. It
                    // is "true" when there is no order or no matching check.
                    if (checkInfo?.removeSurcharge == 1) "false" else "true"

                } else
                    "true")
            )
            requestParamters["transactionRequest"] = transactionRequest

            serviceRequest.requestParams = requestParamters as HashMap<String, Any>

            val tk = gatewayObject.apiSecretKey ?: ""
            // The timeout falls back to 60 when the gateway sets none.
            serviceRequest.timeoutInterval = (gatewayObject.requestTimeOut ?: 60).toLong()

            val headers: MutableMap<String, String> = HashMap()
            headers["token"] = tk
            headers["Accept"] = "application/json"

            serviceRequest.requestHeaders = headers as HashMap<String, Any>
        }

        return serviceRequest
    }

    // Use this method for Incremental Authorization Only
    private fun createDejavooIncrementalAuthTransactRequest(model: MPTransactionObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val requestParamters: MutableMap<String, Any?> = HashMap()
        val gatewayObject = model.gtWayObject

        if (gatewayObject != null) {
            var apiURL = gatewayObject.apiURL ?: ""
            if (apiURL.isEmpty()) {
                return serviceRequest
            }

            // Append Slash and Create url
            apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)
            val serialNumber = gatewayObject.serialNumber ?: ""
            serviceRequest.serviceURl = apiURL + "api/v2"
            serviceRequest.pathUrl = "iposTransact"

            // The incremental amount starts from currentAmount rather than the parent's paid
            // amount, and it removes preSurcharge instead of the payment request surcharge. For
            // example, 60.00 - 5.00 - 0.20 - 1.50 = 53.30, sent as 5330.
            var currentAmount = model.currentAmount - (model.preTipAmount ?: 0.0)
            currentAmount -= model.preTipSurcharge ?: 0.0

            if (gatewayObject.hideCashCardPrompt == 2 && MPCommonFunctions.enableCreditSurcharge == 1) {
                currentAmount -= model.preSurcharge ?: 0.0
            }

            val merchantAuthentication = mapOf(
                "merchantId" to serialNumber,
                "transactionReferenceId" to MPUtility.getRandomString(20)
            )
            requestParamters["merchantAuthentication"] = merchantAuthentication

            val transactionRequest = mapOf(
                "transactionType" to 8,// 8 for incremental authorization
                "amount" to (currentAmount.roundTo2Decimal() * 100).roundToInt(),
                "rrn" to (model.parentObject?.transaction?.traceNumber ?: ""),
                "applySteamSettingTipFeeTax" to (if (model?.currentOrder != null) {
                    val checkInfo =
                        MPAddOrderManager.getCheckFromOrder(model.currentOrder, model.checkID)

                    if (checkInfo?.removeSurcharge == 1) "false" else "true"

                } else
                    "true")
            )
            requestParamters["transactionRequest"] = transactionRequest

            serviceRequest.requestParams = requestParamters as HashMap<String, Any>

            // Unlike the capture request, a missing secret key leaves the token header null
            // instead of empty, which is why the header map allows nulls.
            val tk = gatewayObject.apiSecretKey
            serviceRequest.timeoutInterval = (gatewayObject.requestTimeOut ?: 60).toLong()

            val headers: MutableMap<String, String?> = HashMap()
            headers["token"] = tk
            headers["Accept"] = "application/json"

            serviceRequest.requestHeaders = headers as HashMap<String, Any>
        }

        return serviceRequest
    }

    private fun createDejavooTransactionDocument(
        ctx: Context,
        transactionModel: MPTransactionObject?,
        resp: Map<String, Any?>,
        originalTransID: String?
    ) {
        val apiResponse = resp["apiResponse"]

        if (transactionModel != null) {
            var transactionObject: MPTransactionObject? = null
            val paymentRequestObj = resp["requestModel"] as? MPPaymentRequestObject
            if (paymentRequestObj != null) {
                transactionModel.preTipAmount = paymentRequestObj.preTipAmount
                transactionModel.preSurcharge = paymentRequestObj.surChargeAmount
                transactionModel.preTipSurcharge = paymentRequestObj.tipSurCharge
                transactionModel.charityRoundUp = paymentRequestObj.charityRoundUp
                transactionModel.charitySurcharge = paymentRequestObj.charitySurcharge
                // Round-up counts as allowed only when strictly positive. A null round-up is
                // treated as 0.0, so 0.0 and null both give false.
                transactionModel.isCharityRoundUpAllowed =
                    (paymentRequestObj.charityRoundUp ?: 0.0) > 0.0
                transactionModel.isNoTip = paymentRequestObj.isNoTip
                transactionModel.cardDetail = paymentRequestObj.cbCardDetail
                // Take over the request's gateway when it differs from the transaction's
                if (paymentRequestObj.gateway?.gatewayID != transactionModel.gtWayObject?.gatewayID && paymentRequestObj.gateway != null) {
                    transactionModel.gtWayObject = paymentRequestObj.gateway
                    // The parent carries the same gateway, keeping parent and child in step.
                    transactionModel.parentObject?.gtWayObject = paymentRequestObj.gateway
                }
            }

            // requestModel holds a single value, so at most one of the two copy blocks runs:
            // either the payment-request fields or the transaction-object fields.
            if (resp["requestModel"] is MPTransactionObject) {
                transactionObject = resp["requestModel"] as? MPTransactionObject
            }

            if (transactionObject != null) {
                transactionModel.preTipAmount = transactionObject.preTipAmount
                transactionModel.preSurcharge = transactionObject.preSurcharge
                transactionModel.preTipSurcharge = transactionObject.preTipSurcharge
                transactionModel.isNoTip = transactionObject.isNoTip
            }
            // An empty payment type defaults to credit card. Any other non-empty type, such as
            // cash, is kept unchanged.
            transactionModel.paymentType =
                if (transactionModel.paymentType.isEmpty() || transactionModel.paymentType == MPOrderPayType.CREDIT_CARD.rawValue) {
                    MPOrderPayType.CREDIT_CARD.rawValue
                } else {
                    transactionModel.paymentType
                }

            transactionModel.gateway = MPPaymentGateway.DEJAVOO
            transactionModel.tabAmount = 0.0
            transactionModel.responseObject = apiResponse
            transactionModel.currentAction = MPTransactionAction.PAYMENT
            transactionModel.originalTransDID = originalTransID ?: ""
            // Every field above must be set before the document is built from this model.
            val document = MPPaymentManager.createATransactionDocument(transactionModel)
            MPPaymentManager.setPaymentObject(document.currentPayment)
            MPPaymentManager.handleCallBackAfterPayment(ctx, document)
        } else {
            // With no transaction model, the held restock items are released, and the map is
            // cleared so a later call cannot restock them twice.
            val dictReStock = MPPaymentManager.dictReStock
            if (dictReStock != null) {
                MPAddOrderManager.markQuantityReStockWithItemID(dictReStock)
            }
            MPPaymentManager.dictReStock = null
        }
        // Runs on both branches, so the loader always closes.
        QMessage.hideLoader()
    }

    /**
     * Performs a Dejavoo sale or pre-auth. Tap on phone, P18 and P17 USB readers use their own flows;
     * the others go through the local report and the Dejavoo API, with retry prompts, partial
     * reversals and timeout checks.
     */
    fun doCodeToCreatePreAuth(
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        // A missing gateway or model compares as false, so such requests go on to the model checks
        // below.
        val isTapOnPhone = payReqObject.gateway?.ccTerminalModel.equals("tapOnPhone", ignoreCase = true)

        if (isTapOnPhone && !payReqObject.isFromResale) {
            // Tap & Pay on Phone
            val tapOnPhoneFeature = tapAndPayFeature()
            tapOnPhoneFeature.performTransaction(payReqObject, completion)
        } else {
            val modal = payReqObject.gateway?.ccTerminalModel?.toUpper()

            // P18 SDK Flow
            if (modal == "P18" && !payReqObject.isFromResale) {
                doCodeToCreateSDKPreAuth(payReqObject, completion)
            // P17 USB Flow
            } else if (payReqObject.gateway?.ccTerminalModel.equals("P17", ignoreCase = true) &&
                payReqObject.gateway?.networkType.equals("USB", ignoreCase = true) &&
                !payReqObject.isFromResale) {
                // The P17 handler is given the local report step to run with its own request and
                // callback.
                MPP17PaymentHandler.start(payReqObject, completion) { request, callback ->
                    this.startLocalReportForpayment(request, callback)
                }
            } else {
                // Local report first, then the Dejavoo API request
                startLocalReportForpayment(payReqObject) { responseObj, error ->
                    if (responseObj != null && error == null && responseObj is Map<*, *>) {
                        completion(responseObj, null)
                        QMessage.hideLoader()
                        MPCDSManager.hideInternalCDSLoader()
                    } else if (!error?.errorCode.isNullOrEmpty() && error?.errorCode != "2009" && error?.errorCode != "1001") {
                        QMessage.hideLoader()
                        MPCDSManager.showInternalCDSLoader(message = error?.displayMessage ?: "")
                        showRetryPrompt(error?.displayMessage ?: "") { isRetry ->
                            if (isRetry) {
                                // Each retry reruns the whole flow with the same payReqObject and
                                // completion, including the local report and a new request
                                // document.
                                doCodeToCreatePreAuth(payReqObject, completion)
                            } else {
                                MPCDSManager.hideInternalCDSLoader()
                                completion(null, error)
                            }
                        }
                    } else {
                        // Valid transaction initiation
                        var currentTransactionRequest: CBTransactionRequest? = null

                        // The transaction request document is built only when every identifier is
                        // present or the request initializes a tab. Otherwise
                        // currentTransactionRequest stays null, and every later log, status change
                        // and save in this method is skipped.
                        if ((payReqObject.orderID.isNotEmpty() && payReqObject.checkID.isNotEmpty() &&
                                payReqObject.transType.isNotEmpty() && payReqObject.locationID.isNotEmpty() &&
                                !payReqObject.gateway?.name.isNullOrEmpty() && payReqObject.payType.isNotEmpty()) ||
                            payReqObject.isTabInitializeRequest) {

                            val refNumber = MPUtility.getUniqueUuid()
                            currentTransactionRequest = CBTransactionRequest().getObjectFromDictonary(emptyMap())?.apply {

                                locationID = payReqObject.locationID
                                gateWay = payReqObject.gateway?.name ?: ""
                                payType = payReqObject.payType
                                orderID = payReqObject.orderID
                                checkID = payReqObject.checkID
                                referenceNumber = refNumber
                                appType = MPUtility.androidAppType
                                // The gateway request records only the base charge. Charity
                                // round-up and surcharge are subtracted from the full amount and
                                // kept in their own fields. For example, 25.00 with a 0.40
                                // round-up and a 0.60 surcharge gives 24.00. A missing charity
                                // value counts as zero.
                                amount = ((payReqObject.amount - (payReqObject.charityRoundUp ?: 0.0)) - (payReqObject.charitySurcharge ?: 0.0)).roundTo2Decimal()
                                charityRoundUp = payReqObject.charityRoundUp
                                charitySurcharge = payReqObject.charitySurcharge
                                gatewayID = payReqObject.gateway?.gatewayID
                                terminalID = MPTerminalManager.getTerminalObject()?.terminalID
                                deviceID = MPDeviceSettingManager.getInstalltionID()
                                // This writes the new reference back onto the request object, so
                                // each retry replaces refID with a fresh value alongside a fresh
                                // request document.
                                payReqObject.refID = refNumber
                                balanceAmount = this@MPDejavooHelper.getCheckBalance(payReqObject.order, payReqObject.checkID)
                                docType = CBModelObjects.CB_DocType_TransactionRequest
                                dateCreated = MPUtility.getCurrentMilliSecond()
                                createdBy = MPEmployeeManager.getCurrentEmployeeID()
                                requestID = MPUtility.getUniqueUuid()
                                progressStatus = 1
                                status = 1
                                // The stored transactionType uses "pay" for a sale, while
                                // transType below uses "sale".
                                transactionType = if (payReqObject.isTabInitializeRequest) "auth" else "pay"
                            }
                        }

                        // transType is overwritten only after the check above, so the first
                        // attempt is judged on the caller's value. Retries of the same
                        // payReqObject always see "auth" or "sale" here.
                        payReqObject.transType = if (payReqObject.isTabInitializeRequest) "auth" else "sale"
                        currentTransactionRequest?.let { MPPaymentManager.createTransactionRequestDocument(it) }

                        // Generate Dejavoo request
                        var params = createDejavooPaymentRequest(payReqObject)

                        // Resale replaces the sale request with a transact request before it is
                        // logged and sent.
                        if (payReqObject.isFromResale) {
                            // Use the transact request for resale
                            params = createDejavooTransactPaymentRequest(payReqObject)
                        }

                        // Log the request
                        if (currentTransactionRequest != null) {
                            // The request log and the save happen only if params convert to a
                            // HashMap.
                            MPUtility.convertToHashMap(params)?.let { requestObj ->
                                createTransactionRequestLog(requestObj, currentTransactionRequest)
                                CouchbaseDBHelper.saveTransactionRequestDocument(currentTransactionRequest)
                            }
                        }

                        // Device logging
                        val deviceLogs = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, params)

                        // Show loader and call Dejavoo API
                        if (!payReqObject.isFromResale) {
                            QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
                        } else {
                            QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
                        }

                        MPCDSManager.showInternalCDSLoader("Please follow instructions on the reader")

                        commonAPIPOSTRequestwithCallback(params) { responseObj, error ->
                            MPDeviceLogManager.createTransactionResponseLoging(responseObj, deviceLogs, error = error)

                            if (error == null) {
                                if (responseObj is Map<*, *>) {
                                    val hasCharityRoundUp = (payReqObject.charityRoundUp ?: 0.0) > 0.0
                                    // A positive charity round-up is passed to the approval check
                                    // as isAnyTipSurcharge.
                                    val (status, errorObj) = isDejavooTransactionApproved(responseObj, forceFullApproval = hasCharityRoundUp)

                                    if (status) {
                                        // Successful transaction
                                        currentTransactionRequest?.let { transRequest ->
                                            transRequest.progressStatus = 2
                                            // The response is copied into a HashMap for the log,
                                            // and progressStatus 2 is set before the save.
                                            this.createTransactionResponseLog(HashMap(responseObj), transRequest, getParsedMessage(responseObj))
                                            CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                        }

                                        // Handle resale tip adjustment
                                        if (payReqObject.isFromResale && (payReqObject.preTipAmount ?: 0.0) > 0.0) {
                                            val refID = (responseObj["iposhpresponse"] as? Map<*, *>)?.get("rrn") as? String
                                            if (refID != null) {
                                                val currentAmount = payReqObject.preTipAmount!!
                                                // refID is non-null only when iposhpresponse is a
                                                // map holding a String rrn, so these casts match
                                                // what the check above found.
                                                val refNumber = (responseObj["iposhpresponse"] as Map<*, *>)["rrn"] as String
                                                val requestObj = MPTransactionObject().also { transRequest ->
                                                    val transObj = MPTransactionObject().also { temp ->
                                                        temp.transaction = CBTransaction().getObjectFromDictonary(emptyMap()).apply {
                                                            this.traceNumber = refNumber
                                                        }
                                                    }
                                                    transRequest.parentObject = transObj
                                                    // The tip adjust sends the pre-tip plus the tip
                                                    // surcharge. For example, 5.00 and 0.15 send 5.15,
                                                    // and the same total is written as TipAmount on
                                                    // approval.
                                                    transRequest.currentAmount = currentAmount + (payReqObject.tipSurCharge ?: 0.0)
                                                    transRequest.preTipSurcharge = payReqObject.tipSurCharge ?: 0.0
                                                    transRequest.gtWayObject = payReqObject.gateway
                                                    transRequest.currentAction = MPTransactionAction.TIPADD
                                                }
                                                val finalParams = createDejavooTransactTipAdjustRequest(requestObj)
                                                val tipAdjustLogs = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, finalParams)
                                                commonAPIPOSTRequestwithCallback(finalParams) { tipAdjustResponse, tipAdjustError ->
                                                    MPDeviceLogManager.createTransactionResponseLoging(tipAdjustResponse, tipAdjustLogs, error = tipAdjustError)
                                                    // A failed or declined tip adjust still completes
                                                    // with the approved sale and no error; only
                                                    // TipAmount drops to 0.
                                                    if (tipAdjustError == null && tipAdjustResponse != null && tipAdjustResponse is Map<*, *> && isDejavooTransactionApproved(tipAdjustResponse).first) {
                                                        val transObj = HashMap(responseObj)
                                                        var response = (transObj["iposhpresponse"] as? Map<*, *>)?.toMutableMap()
                                                        response?.set("TipAmount", currentAmount + (payReqObject.tipSurCharge ?: 0.0))
                                                        if (response != null) {
                                                            transObj["iposhpresponse"] = response
                                                        }
                                                        completion(transObj, null)
                                                    } else {
                                                        val transObj = HashMap(responseObj)
                                                        var response = (transObj["iposhpresponse"] as? Map<*, *>)?.toMutableMap()
                                                        response?.set("TipAmount", 0)
                                                        if (response != null) {
                                                            transObj["iposhpresponse"] = response
                                                        }
                                                        completion(transObj, null)
                                                    }
                                                    QMessage.hideLoader()
                                                }
                                                // Returning here keeps the resale branch below from
                                                // calling completion a second time for the same
                                                // sale.
                                                return@commonAPIPOSTRequestwithCallback
                                            }
                                        }

                                        // A resale with a pre-tip reaches this point only when no
                                        // rrn came back, so the tip could not be adjusted.
                                        if (payReqObject.isFromResale) {
                                            if ((payReqObject.preTipAmount ?: 0.0) > 0.0) {
                                                // No reference number for the tip adjustment: tip reported as zero
                                                val transObj = responseObj.toMutableMap()
                                                var response = (transObj["iposhpresponse"] as? Map<*, *>)?.toMutableMap()
                                                response?.set("TipAmount", 0)
                                                if (response != null) {
                                                    transObj["iposhpresponse"] = response
                                                }
                                                completion(transObj, null)
                                                MPCDSManager.hideInternalCDSLoader()
                                                QMessage.hideLoader()
                                            } else {
                                                completion(responseObj, null)
                                                MPCDSManager.hideInternalCDSLoader()
                                                QMessage.hideLoader()
                                            }
                                        } else {
                                            completion(responseObj, null)
                                            MPCDSManager.hideInternalCDSLoader()
                                            QMessage.hideLoader()
                                        }
                                    } else if (errorObj?.errorCode == "1110") {
                                        // Partial reversal needed
                                        currentTransactionRequest?.let { transRequest ->
                                            this.createTransactionResponseLog(responseObj, transRequest, getParsedMessage(responseObj))
                                            // The partial response is logged and saved with
                                            // progressStatus 2 before the reversal starts, so the
                                            // document holds it even if the reversal fails.
                                            transRequest.progressStatus = 2
                                            CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                        }

                                        // This map is built only for the reversal call. amount
                                        // stays unset when neither ApprovedAmnt nor totalAmount
                                        // can be read as a number.
                                        val requestObj = HashMap<String, Any>()
                                        payReqObject.gateway?.let { requestObj["gateway"] = CBPaymentGateway().getHashMapFromObject(it) }
                                        requestObj["orderID"] = payReqObject.orderID
                                        requestObj["checkID"] = payReqObject.checkID
                                        requestObj["partialResponse"] = responseObj

                                        (responseObj["ExtendedDataByApplication"] as? Map<*, *>)?.values?.firstOrNull()?.let { applicationData ->
                                            (applicationData as? Map<*, *>)?.get("ApprovedAmnt")?.let { approvedAmount ->
                                                if (approvedAmount is String) {
                                                    approvedAmount.toDoubleOrNull()?.let { requestObj["amount"] = it }
                                                }
                                            }
                                        }

                                        val iposhResponse = responseObj["iposhpresponse"] as? Map<*, *>
                                        if (iposhResponse != null) {
                                            // The rrn key is looked up as rrn, then RRN, then Rrn.
                                            // The top-level RRN is read only when iposhpresponse
                                            // is missing.
                                            if (iposhResponse["rrn"] is String) {
                                                requestObj["rrn"] = iposhResponse["rrn"] as String
                                            } else if (iposhResponse["RRN"] is String) {
                                                requestObj["rrn"] = iposhResponse["RRN"] as String
                                            } else if (iposhResponse["Rrn"] is String) {
                                                requestObj["rrn"] = iposhResponse["Rrn"] as String
                                            }
                                            // totalAmount is in cents and, when present, replaces
                                            // any ApprovedAmnt value set above: 1250 becomes 12.5.
                                            iposhResponse["totalAmount"].fromAnyToDouble()?.let { totalAmount ->
                                                requestObj["amount"] = totalAmount / 100
                                            }
                                        } else {
                                            if (responseObj["RRN"] is String) {
                                                requestObj["rrn"] = responseObj["RRN"] as String
                                            }
                                        }

                                        requestObj["displayMessage"] = errorObj?.displayMessage ?: "Declined."

                                        // Whatever the reversal returns, the flow ends in a retry
                                        // prompt. A null error becomes a generic MPError, so the
                                        // partially approved sale is never passed to completion as
                                        // a success.
                                        startReverseOrVoidRequest(requestObj) { response, error ->
                                            val errorObj = error ?: MPError("Parsed Error Response")
                                            QMessage.hideLoader()
                                            MPCDSManager.showInternalCDSLoader(message = errorObj.displayMessage ?: "Failed")
                                            showRetryPrompt(errorObj.displayMessage ?: "Failed") { isRetry ->
                                                if (isRetry) {
                                                    doCodeToCreatePreAuth(payReqObject, completion)
                                                } else {
                                                    // Timeouts and pending responses are not reported back
                                                    val isTimeout = errorObj.errorCode == "1012" &&
                                                        errorObj.displayMessage?.lowercase(Locale.ROOT)?.contains("timeout") == true
                                                    if (!isTimeout && errorObj.errorCode != "waitresponse") {
                                                        currentTransactionRequest?.let { transRequest ->
                                                            this.createTransactionResponseLog(HashMap(responseObj), transRequest, getParsedMessage(responseObj))
                                                            CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                                        }
                                                        completion(null, errorObj)
                                                    }
                                                    MPCDSManager.hideInternalCDSLoader()
                                                }
                                            }
                                        }
                                    } else {
                                        val errorObj = errorObj ?: MPError("Parsed Error Response")
                                        // These decline and duplicate cases mark the request with
                                        // progressStatus 3; other failures keep the initial value
                                        // of 1. Spaces are removed from the message only for the
                                        // decline match.
                                        if (errorObj.errorCode == "1015" || (errorObj.errorCode == "1012" &&
                                                (errorObj.displayMessage?.removeAllSpaces()?.toLower()?.contains("DECLINE".toLower(), ignoreCase = true) == true ||
                                                    errorObj.displayMessage?.toLower()?.contains("duplicate transaction".toLower(), ignoreCase = true) == true))) {
                                            currentTransactionRequest?.let { transRequest ->
                                                transRequest.progressStatus = 3
                                                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                            }
                                        }

                                        // The request is saved again so the response log is stored
                                        // for every failure, not only the ones marked above.
                                        currentTransactionRequest?.let { transRequest ->
                                            this.createTransactionResponseLog(HashMap(responseObj), transRequest, getParsedMessage(responseObj))
                                            CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                        }
                                        QMessage.hideLoader()
                                        MPCDSManager.showInternalCDSLoader(message = errorObj.displayMessage ?: "")
                                        showRetryPrompt(msg = errorObj.displayMessage ?: "") { isRetry ->
                                            if (isRetry) {
                                                doCodeToCreatePreAuth(payReqObject, completion)
                                            } else {
                                                // Timeouts and pending responses are not reported back
                                                val isTimeout = errorObj.errorCode == "1012" &&
                                                    errorObj.displayMessage?.lowercase(Locale.ROOT)?.contains("timeout") == true
                                                if (!isTimeout && errorObj.errorCode != "waitresponse") {
                                                    completion(null, errorObj)
                                                }
                                                MPCDSManager.hideInternalCDSLoader()
                                            }
                                        }
                                    }
                                } else {
                                    // An error-free response that is not a map is treated as a
                                    // failure with status 3, and no retry prompt is offered.
                                    currentTransactionRequest?.let { transRequest ->
                                        transRequest.progressStatus = 3
                                        this.createTransactionResponseLog(null, transRequest, "Api Response Error.")
                                        CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                    }
                                    completion(null, MPError("Api Response Error."))
                                    MPCDSManager.hideInternalCDSLoader()
                                    QMessage.hideLoader()
                                }
                            } else {
                                // Request error
                                MPCDSManager.hideInternalCDSLoader()
                                QMessage.hideLoader()

                                // An API timeout does not settle the outcome, so the stored
                                // request is used to check the transaction status before anything
                                // is reported.
                                if (error.errorCode == "1012" && error.errorType == "apitimeout") {
                                    // Check transaction status on timeout
                                    currentTransactionRequest?.let { transRequest ->
                                        checkTransactionStatusWhenTimeout(payReqObject, transRequest) { isTransactionDeclinedSuccess, responseObj ->
                                            // Timeout Error Flow Actions
                                            if (payReqObject.payType == "cc") {
                                                // For cc payments the transaction is aborted and
                                                // retry is offered whatever the status check found.
                                                QMessage.hideLoader()
                                                callAbortTransactionAPI(payReqObject) {
                                                    MPCDSManager.showInternalCDSLoader(message = error.displayMessage)
                                                    showRetryPrompt(error.displayMessage ?: "") { isRetry ->
                                                        if (isRetry) {
                                                            doCodeToCreatePreAuth(payReqObject, completion)
                                                        }
                                                        else {
                                                            completion(responseObj, error)
                                                            MPCDSManager.hideInternalCDSLoader()
                                                        }
                                                    }
                                                }
                                            }
                                            else {
                                                if (isTransactionDeclinedSuccess != null) {
                                                    QMessage.hideLoader()
                                                    // With no response but a reference number on the
                                                    // error, a forced message is shown on the main
                                                    // thread and completion gets only the error. The
                                                    // request document is left unchanged.
                                                    if (responseObj == null && error?.referenceNumber != null) {
                                                        MPUtility.runInMainThread {
                                                            MPCDSManager.showInternalForceMessage {
                                                                completion(null, error)
                                                            }
                                                        }
                                                        return@checkTransactionStatusWhenTimeout
                                                    }

                                                    currentTransactionRequest?.let { transRequest ->
                                                        responseObj?.let { obj ->
                                                            this.createTransactionResponseLog(obj, transRequest, getParsedMessage(responseObj))
                                                        }
                                                        transRequest.progressStatus = 2
                                                        CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                                    }

                                                    // completion receives both the looked-up response
                                                    // and the timeout error.
                                                    completion(responseObj, error)
                                                }
                                                else {
                                                    QMessage.hideLoader()
                                                    MPCDSManager.showInternalCDSLoader(message = error.displayMessage)
                                                    showRetryPrompt(error.displayMessage ?: "") { isRetry ->
                                                        if (isRetry) {
                                                            doCodeToCreatePreAuth(payReqObject, completion)
                                                        }
                                                        else {
                                                            completion(responseObj, error)
                                                            MPCDSManager.hideInternalCDSLoader()
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } ?: run {
                                        // Without a request document there is nothing to look up,
                                        // so the transaction is aborted and retry is offered at
                                        // once.
                                        QMessage.hideLoader()
                                        callAbortTransactionAPI(payReqObject) {
                                            MPCDSManager.showInternalCDSLoader(message = error.displayMessage)
                                            showRetryPrompt(error.displayMessage ?: "") { isRetry ->
                                                if (isRetry) {
                                                    doCodeToCreatePreAuth(payReqObject, completion)
                                                }
                                                else {
                                                    completion(responseObj, error)
                                                    MPCDSManager.hideInternalCDSLoader()
                                                }
                                            }
                                        }
                                    }
                                }
                                else if (error.errorCode == "1015" || (error.errorCode == "1012" &&
                                        (error.displayMessage?.removeAllSpaces()?.toLower()?.contains("DECLINE".toLower(), ignoreCase = true) == true ||
                                            error.displayMessage?.toLower()?.contains("duplicate transaction".toLower(), ignoreCase = true) == true))) {
                                    // Unlike the branch below, these declines save status 3
                                    // without a response log.
                                    currentTransactionRequest?.let { transRequest ->
                                        transRequest.progressStatus = 3
                                        CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                    }
                                    MPCDSManager.showInternalCDSLoader(message = error.displayMessage)
                                    showRetryPrompt(error.displayMessage ?: "") { isRetry ->
                                        if (isRetry) {
                                            doCodeToCreatePreAuth(payReqObject, completion)
                                        }
                                        else {
                                            completion(responseObj, error)
                                            MPCDSManager.hideInternalCDSLoader()
                                        }
                                    }
                                }
                                else {
                                    currentTransactionRequest?.let { transRequest ->
                                        this.createTransactionResponseLog(responseObj, transRequest, error?.displayMessage ?: "")
                                        CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                                    }
                                    MPCDSManager.showInternalCDSLoader(message = error?.displayMessage)
                                    showRetryPrompt(error?.displayMessage ?: "") { isRetry ->
                                        if (isRetry) {
                                            doCodeToCreatePreAuth(payReqObject, completion)
                                        } else {
                                            completion(responseObj, error)
                                            MPCDSManager.hideInternalCDSLoader()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Handles the result of a pre-auth attempt: saves it on success, otherwise aborts the
    // transaction and offers a retry.
    private fun doCodeToCreatePreAuthLambda68(transRequest: CBTransactionRequest?, function: (Any?, MPError?) -> Unit, payReq: MPPaymentRequestObject, error: MPError, response: Any?, result: Any?, abortError: MPError?) {
        if (result != null) {
            // transRequest must be non-null on both paths; a successful result moves it to
            // progressStatus 2 before the caller is told.
            transRequest!!.progressStatus = 2
            CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
            function(result, null)
            MPCDSManager.hideInternalCDSLoader()
            QMessage.hideLoader()
        } else {
            callAbortTransactionAPI(payReq){ isDone ->
                QMessage.hideLoader()
                MPCDSManager.showInternalCDSLoader(error.displayMessage)
                showRetryPrompt(error.displayMessage){ isRetry ->
                    if (isRetry) {
                        // A retry restarts the whole pre-auth with the same request and callback,
                        // so the callback is called once, by the last attempt.
                        doCodeToCreatePreAuth(payReq, function)
                    } else {
                        // Error code 1012 leaves progressStatus as it was; any other declined
                        // outcome sets it to 3 before saving.
                        if (error.errorCode != "1012") {
                            transRequest!!.progressStatus = 3
                        }
                        CouchbaseDBHelper.saveTransactionRequestDocument(transRequest!!)
                        function(response, error)
                        MPCDSManager.hideInternalCDSLoader()
                    }
                }
            }
        }
    }

    fun getCheckBalance(order: CBOrder?, checkID: String) : Double? {
        // Returns 0.00 when the order, its check list, the matching check or its balance is
        // missing, so the result is never null.
        return order?.checkList?.firstOrNull { it.checkID == checkID }?.balanceAmount ?: 0.00
    }

    private fun doCodeToCreateSDKPreAuth(
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        var transRequest: CBTransactionRequest?
        transRequest = CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(
            payReqObject.orderID,
            payReqObject.checkID,
            payReqObject.gateway?.gatewayID ?: "",
            1,
            payReqObject.payType,
            payReqObject.transType
        )
        // True only for an earlier request still at progressStatus 1 with a reference number. Such
        // a request goes to the local report first instead of straight to a new sale.
        val findResult = transRequest?.progressStatus == 1 && transRequest.referenceNumber?.isNotEmpty() == true
        payReqObject.refID = transRequest?.referenceNumber ?: ""

        // If no Transaction Request exists and TransType, LocationID, gateway name and PayType are valid, create a new Transaction Request Object
        if (transRequest == null) {
            // If any of these fields is empty, transRequest stays null and the sale still runs,
            // but every save below is skipped.
            if (payReqObject.transType.isNotEmpty() && payReqObject.locationID.isNotEmpty() && (payReqObject.gateway?.name?.isNotEmpty() == true) && payReqObject.payType.isNotEmpty()) {
                transRequest = CBTransactionRequest().getObjectFromDictonary(HashMap()) as CBTransactionRequest
                transRequest.docType = CBModelObjects.CB_DocType_TransactionRequest
                transRequest.locationID = payReqObject.locationID
                transRequest.dateCreated = MPUtility.getCurrentMilliSecond()
                transRequest.createdBy = MPEmployeeManager.getCurrentEmployeeID()
                transRequest.requestID = MPUtility.getUniqueUuid()
                transRequest.gateWay = payReqObject.gateway?.name ?: ""
                transRequest.payType = payReqObject.payType
                transRequest.transactionType = payReqObject.transType
                transRequest.orderID = payReqObject.orderID
                transRequest.checkID = payReqObject.checkID
                transRequest.appType = MPUtility.getAndroidAppType()
                // The stored amount excludes both charity parts, e.g. amount 25.50 with round-up
                // 0.50 and surcharge 1.00 gives 24.00.
                transRequest.amount =
                    roundTo2Decimal((payReqObject.amount - (payReqObject.charityRoundUp ?: 0.00)) - (payReqObject.charitySurcharge
                        ?: 0.00))
                transRequest.charityRoundUp = payReqObject.charityRoundUp
                transRequest.charitySurcharge = payReqObject.charitySurcharge
                transRequest.gatewayID = payReqObject.gateway?.gatewayID
                transRequest.terminalID = MPTerminalManager.getTerminalID()
                transRequest.progressStatus = 1
                // The reference number is "DL" followed by 12 random digits, 14 characters in all.
                transRequest.referenceNumber = "DL" + MPUtility.generateRandomNumberWithDigits(12)
                transRequest.status = 1
                transRequest.deviceID = MPDeviceSettingManager.getInstalltionID()
            }
        }

        // The document lookup above used the caller's transType, and a new document keeps it; only
        // the request sent to the reader is switched to PreAuth or SALE.
        if (payReqObject.isTabInitializeRequest) {
            payReqObject.transType = "PreAuth"
        } else {
            payReqObject.transType = "SALE"
        }

        // Set again because transRequest may have just been created with a new reference number;
        // the sale request built next carries it.
        payReqObject.refID = transRequest?.referenceNumber ?: ""
        showLogs("getLastTransactionDetail", "1")
        val saleRequest = getDejavooSDKSaleRequest(payReqObject)
        val saleReqLog = MPDeviceLogManager.createTransactionRequestLoging(
            payReqObject,
            saleRequest.toJsonString()
        )
        // The sale request is logged and the document saved before the reader is called, so an
        // interrupted sale can later be found at progressStatus 1 with its reference number.
        if (transRequest != null) {
            MPUtility.convertToHashMap(saleRequest)?.let {
                createTransactionRequestLog(
                    it,
                    transRequest
                )
                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
            }
        }
        val localReportRequest = getDejavooSDKLocalReportRequest(payReqObject)
        if (findResult) {
            transRequest?.progressStatus = 1
            // When a request is resumed, the local report request is appended to reqList, which is
            // created on first use.
            if (transRequest?.reqList == null) transRequest?.reqList = arrayListOf()
            transRequest?.reqList?.add(localReportRequest.toJsonString() ?: "")
            if (transRequest != null)
                CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
        }
        QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
        MPCDSManager.showInternalCDSLoader("Please follow instructions on the reader")

        performSDKLocalReport(
            findResult,
            localReportRequest
        ) { localReportResponse, localReportError ->
            if (findResult) {
                val reportReqLog = MPDeviceLogManager.createTransactionRequestLoging(
                    payReqObject,
                    localReportRequest.toJsonString()
                )
                MPDeviceLogManager.createTransactionResponseLoging(
                    localReportError,
                    reportReqLog,
                    error = null
                )
                // A report error leaves the request at progressStatus 1 and records the error in
                // respList.
                if (localReportError != null) {
                    if (transRequest?.respList == null) transRequest?.respList = arrayListOf()
                    transRequest?.progressStatus = 1
                    transRequest?.respList?.add(localReportError.toJsonString() ?: "")
                    if (transRequest != null)
                        CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
                } else if (localReportResponse != null) {
                    validateSDKCommonResponse(
                        payReqObject,
                        localReportResponse
                    ) { error, err ->
                        if (err == null) {
                            MPDeviceLogManager.createTransactionResponseLoging(
                                error,
                                reportReqLog,
                                error = null
                            )
                            MPPaxHelperManager.setInTransactionMode(false)
                            //success response
                            if (transRequest != null) {
                                transRequest.progressStatus = 2

                                val reportStatus = getParsedSDKMessage(localReportResponse).first
                                createTransactionResponseLog(error, transRequest, reportStatus)
                                CouchbaseDBHelper.saveTransactionRequestDocument(
                                    transRequest
                                )
                            }
                            completion(localReportResponse, err)
                        } else {
                            // This branch and the next save the same state; only this one shows
                            // the error message in a dialog.
                            if (err.displayMessage.isNotEmpty() == true) {
                                if (transRequest != null) {
                                    transRequest.progressStatus = 1

                                    val reportStatus = getParsedSDKMessage(localReportResponse).first
                                    createTransactionResponseLog(
                                        error,
                                        transRequest,
                                        reportStatus
                                    )
                                    CouchbaseDBHelper.saveTransactionRequestDocument(
                                        transRequest
                                    )
                                }

                                MPDeviceLogManager.createTransactionResponseLoging(
                                    localReportResponse,
                                    reportReqLog,
                                    error = err
                                )
                                MPDialogManager.showSmallMessageDialog(
                                    message = err.displayMessage ?: ""
                                )
                            } else {
                                if (transRequest != null) {
                                    transRequest.progressStatus = 1

                                    val reportStatus = getParsedSDKMessage(localReportResponse).first
                                    createTransactionResponseLog(
                                        error,
                                        transRequest,
                                        reportStatus
                                    )
                                    CouchbaseDBHelper.saveTransactionRequestDocument(
                                        transRequest
                                    )
                                }
                                MPDeviceLogManager.createTransactionResponseLoging(
                                    error,
                                    reportReqLog,
                                    error = err
                                )
                            }

                        }
                        MPCDSManager.hideInternalCDSLoader()
                        QMessage.hideLoader()
                    }
                    // Returning here skips the sale only when the local report produced a
                    // response; a report error or an empty report falls through to a new sale
                    // below.
                    return@performSDKLocalReport
                }
            }
            // Run the sale on the reader
            performSaleTransaction(saleRequest) { error, err ->
                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                    // In these callbacks `error` holds the reader response and `err` the MPError;
                    // a response counts only when no MPError came back.
                    if (err == null && error != null){
                        validateSDKCommonResponse(
                            payReqObject,
                            error
                        ) { subError, subErr ->
                            doCodeToCreateSDKPreAuthLambda91(
                                saleReqLog,
                                transRequest,
                                payReqObject,
                                completion,
                                error,
                                subError,
                                subErr
                            )
                        }

                    } else {
                        if (err != null && err.displayMessage.isNotEmpty() == true) {
                            if (transRequest != null) {
                                // Error code 21 marks the request failed only when its message
                                // contains "Cancelled" (any case); otherwise progressStatus stays
                                // 1, so the next attempt finds it and checks the local report
                                // before selling again.
                                if (err.errorCode == "21") {
                                    if (err.displayMessage.orEmpty()
                                            .contains("Cancelled", true)
                                    ) {
                                        transRequest.progressStatus = 3
                                    }
                                } else {
                                    transRequest.progressStatus = 3
                                }
                                // The new status is saved only when a response exists and converts
                                // to a map; otherwise the change stays in memory only.
                                if (error != null) {
                                    MPUtility.convertToHashMap(error)?.let {
                                        createTransactionResponseLog(
                                            HashMap(it),
                                            transRequest!!,
                                            getParsedSDKMessage(error).first
                                        )
                                        CouchbaseDBHelper.saveTransactionRequestDocument(
                                            transRequest
                                        )
                                    }
                                }

                            }
                            MPDeviceLogManager.createTransactionResponseLoging(
                                error,
                                saleReqLog,
                                error = err
                            )
                            MPDialogManager.showSmallMessageDialog(
                                message = err.displayMessage ?: ""
                            )
                        } else {
                            // Reached with a missing response and no MPError, or an MPError with
                            // an empty message; only a generic "Failed." toast is shown.
                            if (transRequest != null) {
                                if (err?.errorCode == "21") {
                                    if (err?.displayMessage.orEmpty()
                                            .contains("Cancelled", true)
                                    ) {
                                        transRequest.progressStatus = 3
                                    }
                                } else {
                                    transRequest.progressStatus = 3
                                }
                                if (error != null) {
                                    MPUtility.convertToHashMap(error)?.let {
                                        createTransactionResponseLog(
                                            HashMap(it),
                                            transRequest!!,
                                            getParsedSDKMessage(error).first
                                        )
                                        CouchbaseDBHelper.saveTransactionRequestDocument(
                                            transRequest!!
                                        )
                                    }
                                }
                            }
                            MPDeviceLogManager.createTransactionResponseLoging(
                                error,
                                saleReqLog,
                                error = MPError("Failed.")
                            )
                            QMessage.showToast("Failed.")
                        }
                        MPCDSManager.hideInternalCDSLoader()
                        QMessage.hideLoader()
                    }
                }, 1500)
            }
        }
    }

    // Handles the SDK pre-auth result; a resale with a pre-tip amount is followed by a tip adjust request.
    private fun handleSDKPreAuthResponse(response: HashMap<String, Any?>?,
                                     transDoc : Ref.ObjectRef<CBTransactionRequest?>,
                                     payReq: MPPaymentRequestObject,
                                     completion: (paymentResponse: Any?, err: MPError?) -> Unit,
                                     objResponse : Any?,
                                     responseLog : HashMap<String, Any?>?,
                                     error : MPError?){
        if(error == null){
            if (responseLog != null) {

                MPDeviceLogManager.createTransactionResponseLoging(responseLog, response, null, null)
                transDoc.element?.apply {
                    // A successful response marks the request document with status 2 before it is
                    // saved. Failures below use 3.
                    progressStatus = 2
                    this@MPDejavooHelper.createTransactionResponseLog(responseLog,transDoc.element!!,getParsedSDKMessage(objResponse).first)
                    CouchbaseDBHelper.saveTransactionRequestDocument(this)
                }
                // Non-resale responses, and resales without a positive pre-tip, are passed on as
                // the raw SDK object.
                if (payReq.isFromResale) {
                    if ((payReq.preTipAmount ?: 0.0) > 0.0) {
                        val amount: Double = payReq.preTipAmount ?: 0.0
                        // The tip adjust runs only when iposhpresponse holds a string rrn. The rrn
                        // becomes the traceNumber of a stub parent transaction, so the adjust
                        // targets the sale that was just approved.
                        if(((responseLog["iposhpresponse"] as? Map<*,*>)?.get("rrn") as? String) != null ) {
                            val rrn: String = ((responseLog["iposhpresponse"] as? Map<*, *>)?.get("rrn") as? String).orEmpty()
                            val mModel = MPTransactionObject().apply {
                                parentObject = MPTransactionObject().apply {
                                    transaction = CBTransaction().getObjectFromDictonary(emptyMap()).apply {
                                        traceNumber = rrn
                                    }
                                }
                                // The adjusted amount is the pre-tip plus the tip surcharge. For
                                // example, 5.00 + 0.25 gives 5.25, and the same sum is reported as
                                // TipAmount on approval.
                                currentAmount = amount+(payReq.tipSurCharge ?: 0.0)
                                preTipSurcharge = payReq.tipSurCharge ?: 0.0
                                gtWayObject = payReq.gateway
                                currentAction = MPTransactionAction.TIPADD
                            }
                            val request = createDejavooTransactTipAdjustRequest(mModel)
                            val rqstDic = MPDeviceLogManager.createTransactionRequestLoging(payReq, request)
                            commonAPIPOSTRequestwithCallback(request) { tipRes, tipError ->
                                MPDeviceLogManager.createTransactionResponseLoging(tipRes, rqstDic, null, tipError)
                                // Approval needs no error, a map response and
                                // isDejavooTransactionApproved returning true. Any other outcome
                                // still completes without an error, because the sale itself
                                // succeeded, but TipAmount is reported as 0.
                                if (tipError == null && (tipRes as? Map<String, Any?>) != null && isDejavooTransactionApproved(tipRes as Map<String, Any?>).first as Boolean) {
                                    // A new HashMap is built so responseLog keeps its original
                                    // iposhpresponse. The inner map is copied to a mutable map
                                    // before TipAmount is written.
                                    completion(HashMap(responseLog).apply {
                                        val dictData = (get("iposhpresponse") as? Map<String, Any?>)?.toMutableMap()
                                        dictData?.set("TipAmount", amount+(payReq.tipSurCharge ?: 0.0))
                                        dictData?.let { map -> set("iposhpresponse", map) }
                                    }, null)
                                } else {
                                    completion(HashMap(responseLog).apply {
                                        val dictData = (get("iposhpresponse") as? Map<String, Any?>)?.toMutableMap()
                                        dictData?.set("TipAmount", 0)
                                        dictData?.let { map -> set("iposhpresponse", map) }
                                    }, null)
                                }
                                // The loaders are hidden only after the tip adjust callback, so
                                // they stay visible for the whole extra request.
                                MPCDSManager.hideInternalCDSLoader()
                                QMessage.hideLoader()
                            }
                        }
                        else{
                            if (payReq.isFromResale) {
                                if ((payReq.preTipAmount ?: 0.0) > 0.0) {
                                    completion(HashMap(responseLog).apply {
                                        val dictData = (get("iposhpresponse") as? Map<String, Any?>)?.toMutableMap()
                                        dictData?.set("TipAmount", 0)
                                        dictData?.let { map -> set("iposhpresponse", map) }
                                    }, null)
                                    MPCDSManager.hideInternalCDSLoader()
                                    QMessage.hideLoader()
                                } else {
                                    completion(objResponse, null)
                                    MPCDSManager.hideInternalCDSLoader()
                                    QMessage.hideLoader()
                                }
                            } else {
                                completion(objResponse, null)
                                MPCDSManager.hideInternalCDSLoader()
                                QMessage.hideLoader()
                            }
                        }
                    }
                    else{
                        if (payReq.isFromResale) {
                            if ((payReq.preTipAmount ?: 0.0) > 0.0) {
                                completion(HashMap(responseLog).apply {
                                    val dictData = (get("iposhpresponse") as? Map<String, Any?>)?.toMutableMap()
                                    dictData?.set("TipAmount",  0)
                                    dictData?.let { map -> set("iposhpresponse", map) }
                                }, null)
                                MPCDSManager.hideInternalCDSLoader()
                                QMessage.hideLoader()
                            } else {
                                completion(objResponse, null)
                                MPCDSManager.hideInternalCDSLoader()
                                QMessage.hideLoader()
                            }
                        } else {
                            completion(objResponse, null)
                            MPCDSManager.hideInternalCDSLoader()
                            QMessage.hideLoader()
                        }
                    }

                }
                else{
                    completion(objResponse, null)
                    MPCDSManager.hideInternalCDSLoader()
                    QMessage.hideLoader()
                }
            }
        }
        else{
            // This branch shows the message dialog but does not hide the CDS loader or QMessage
            // loader, unlike the empty-message branch below.
            if (error.displayMessage.isNotEmpty()) {
                transDoc.element?.apply {
                    // For error code 21, the status becomes 3 only when the message contains
                    // "Cancelled" (any case). Otherwise the document is saved with its status
                    // unchanged.
                    if(error.errorCode == "21"){
                        if((error.displayMessage ?: "").contains("Cancelled",true)){
                            progressStatus = 3
                        }
                    }
                    else{
                        progressStatus = 3
                    }
                    createTransactionResponseLog(responseLog,transDoc.element!!,getParsedSDKMessage(objResponse).first)
                    CouchbaseDBHelper.saveTransactionRequestDocument(this)
                }
                MPDeviceLogManager.createTransactionResponseLoging(objResponse, response, null, error)
                MPDialogManager.showSmallMessageDialog(
                    null,
                    null,
                    error.displayMessage ?: "",
                    null,
                    null
                )
            }
            else {
                transDoc.element?.apply {
                    if(error.errorCode == "21"){
                        if((error.displayMessage ?: "").contains("Cancelled",true)){
                            progressStatus = 3
                        }
                    }
                    else{
                        progressStatus = 3
                    }
                    createTransactionResponseLog(responseLog,transDoc.element!!,getParsedSDKMessage(objResponse).first)
                    CouchbaseDBHelper.saveTransactionRequestDocument(this)
                }
                MPDeviceLogManager.createTransactionResponseLoging(responseLog, response, null, error)

                MPDialogManager.showSmallMessageDialog(
                    null,
                    null,
                    error.displayMessage ?: "",
                    null,
                    null
                )
                MPCDSManager.hideInternalCDSLoader()
                QMessage.hideLoader()
            }
        }
    }

    /**
     * Resale responses are judged by isDejavooTransactionApproved. Other responses are read from
     * the nameValuePairs map, and a non-map response or missing map yields "Failed".
     */
    // The reader's sale answer once validated, as the local report branch handles it: the device
    // log and the request document record it (progressStatus 2 approved, 3 failed), the loaders go,
    // and completion gets the reader response; a failure shows its message instead.
    private fun doCodeToCreateSDKPreAuthLambda91(
        saleReqLog: HashMap<String, Any>,
        transRequest: CBTransactionRequest?,
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit,
        response: Any?,
        paymentResponse: HashMap<String, Any?>?,
        err: MPError?
    ) {
        MPDeviceLogManager.createTransactionResponseLoging(paymentResponse ?: response, saleReqLog, error = err)
        MPPaxHelperManager.setInTransactionMode(false)
        if (transRequest != null) {
            transRequest.progressStatus = if (err == null) 2 else 3
            createTransactionResponseLog(paymentResponse ?: response, transRequest, getParsedSDKMessage(response).first)
            CouchbaseDBHelper.saveTransactionRequestDocument(transRequest)
        }
        MPCDSManager.hideInternalCDSLoader()
        QMessage.hideLoader()
        if (err == null) {
            completion(response, null)
        } else {
            MPDialogManager.showSmallMessageDialog(message = err.displayMessage)
        }
    }

    private fun validateSDKCommonResponse(payReq: MPPaymentRequestObject, response: Any?, completion: (paymentResponse: HashMap<String, Any?>?, err: MPError?) -> Unit) {
        val responseDict = response as? Map<String,Any?>
        if(responseDict != null){
            if(payReq.isFromResale){
                val pair = isDejavooTransactionApproved(responseDict)
                if((pair.first as Boolean)){
                    completion(HashMap(responseDict), null)
                }
                else{
                    completion(null, (pair.second as MPError?))
                }
            }
            else{
                val nameValuePairs = responseDict["nameValuePairs"] as? Map<String,Any?>
                if (nameValuePairs != null) {
                    val tranType = fromAnyToInt(nameValuePairs["transaction_type"])
                    // A transaction_type of 4 is returned as an error whose text is the
                    // pay-by-cash label plus the paid amount. If amount_paid cannot be read, the
                    // text ends in "null".
                    if (tranType == 4) {
                        val paidAmount = fromAnyToDouble(nameValuePairs["amount_paid"])
                        val msgFormatString : String = (localizedString(R.string.pay_by_cash)) + ": " + (if (paidAmount != null) getAmountWithCurrency(paidAmount) else null)
                        completion(null, MPError(msgFormatString))
                        return
                    }
                    // Only these response codes count as success, and the whole response is
                    // converted to a HashMap. For any other code the message comes from respMsg,
                    // then status, then "Failed".
                    when (nameValuePairs["respCode"] as? String) {
                        "00", "08", "10", "11", "85" -> {
                            completion(MPUtility.convertToHashMap(response), null)
                        }
                        "000", "002", "003", "703", "708", "785" -> {
                            completion(MPUtility.convertToHashMap(response), null)
                        }
                        "76" -> {
                            completion(MPUtility.convertToHashMap(response), null)
                        }
                        else -> {
                            when(val respVal = nameValuePairs["respMsg"]){
                                is String -> {
                                    completion(null, MPError(respVal))
                                }
                                else -> {
                                    when(val respValStatus = nameValuePairs["status"]){
                                        is String -> {
                                            completion(null, MPError(respValStatus))
                                        }
                                        else -> {
                                            completion(null, MPError("Failed"))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else{
                    completion(null, MPError("Failed"))
                }
            }
        }
        else{
            completion(null, MPError("Failed"))
        }
    }

    /**
     * This builds a STATUS query for DVPAYLITE keyed by the payment refId. IsvId is sent only when
     * the gateway has a non-empty isvNumber.
     */
    private fun getDejavooSDKLocalReportRequest(payReq: MPPaymentRequestObject): JSONObject {
        val request = JSONObject()
        request.put("type", "STATUS")
        request.put("applicationType", "DVPAYLITE")
        request.put("refId",payReq.refID )
        if(!payReq.gateway?.isvNumber.isNullOrEmpty()){
            request.put("IsvId",payReq.gateway?.isvNumber.orEmpty())
        }
        return request
    }

    /**
     * When callLastTransaction is false, completion gets neither a response nor an error, and
     * callers must treat that pair as "not queried".
     */
    private fun performSDKLocalReport(callLastTransaction: Boolean,request:JSONObject,  completion: (paymentResponse: Any?, err: MPError?) -> Unit) {
        if(!callLastTransaction){
            completion(null, null)
            return
        }
        performSDKLocalReportTrans(request) { response, error ->
            if (error == null && response!= null) {
                completion(response, null)
            } else {
                // A null response with no error, or an error with an empty message, is reported as
                // "No found".
                if (error != null && error.displayMessage.isNotEmpty()) {
                    completion(null, error)
                } else {
                    completion(null, MPError("No found"))
                }
            }
        }
    }

    private fun performSDKLocalReportTrans(request:JSONObject,
        callback: (paymentResponse: Any?, err: MPError?) -> Unit
    ){
        // Transaction mode is set before launching and cleared only by the listener. If the top
        // activity is not an MPOrderScreen or has no intentApplication, nothing is launched, the
        // callback never fires, and the mode stays on.
        MPPaxHelperManager.setInTransactionMode(true)
        var activityResult : ActivityResultLauncher<Intent>? = null
        (MPUtility.topActivity as? MPOrderScreen)?.intentApplication?.apply {
            activityResult = (MPUtility.topActivity as? MPOrderScreen)?.dejavooResult
            // The payment app's answer reaches the callback as a map (LocalReportTransactionListener).
            setTransactionListener(LocalReportTransactionListener(callback))
            performTipAdjust(request,activityResult)
        }
    }

    private fun performSaleTransaction(request:JSONObject,
                                           callback: (paymentResponse: Any?, err: MPError?) -> Unit
    ){
        // Transaction mode is set before launching and cleared only when the listener fires.
        // Without an MPOrderScreen with an intentApplication, the callback never runs.
        MPPaxHelperManager.setInTransactionMode(true)
        var activityResult  : ActivityResultLauncher<Intent>? = null
        (MPUtility.topActivity as? MPOrderScreen)?.intentApplication?.apply {
            activityResult = (MPUtility.topActivity as? MPOrderScreen)?.dejavooResult
            // The payment app's answer reaches the callback as a map (SaleTransactionListener).
            setTransactionListener(SaleTransactionListener(callback))
            performTransaction(request,activityResult)
        }
    }

    private fun performCommonSDKTransaction(request:JSONObject, callback: (paymentResponse: Any?, err: MPError?) -> Unit){
        // Transaction mode is set before launching and cleared only when the listener fires.
        // Without an MPOrderScreen with an intentApplication, the callback never runs.
        MPPaxHelperManager.setInTransactionMode(true)
        var activityResult  : ActivityResultLauncher<Intent>? = null
        (MPUtility.topActivity as? MPOrderScreen)?.intentApplication?.apply {
            activityResult = (MPUtility.topActivity as? MPOrderScreen)?.dejavooResult
            // The payment app's answer reaches the callback as a map (CommonSDKTransactionListener).
            setTransactionListener(CommonSDKTransactionListener(callback))
            performTransaction(request,activityResult)
        }
    }

    fun disableTransactionModel(){
        // Transaction mode is cleared on the main looper 1000 ms later, not immediately.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                MPPaxHelperManager.setInTransactionMode(false)
            }, 1000)
    }

    /**
     * Unlike disableTransactionModel, this sets the mode at once and can also turn it on.
     */
    fun changeransactionStatusApi(status: Boolean){
        MPPaxHelperManager.setInTransactionMode(status)
    }

    private const val DEJAVOO_APPLICATION_TYPE = "DVPAYLITE"

    private fun getDejavooSDKSaleRequest(payReq: MPPaymentRequestObject): JSONObject {
        val dejavooRequest = JSONObject()
        // Only the exact string "PreAuth" produces PRE_AUTH. Any other transType is sent as SALE.
        if (payReq.transType == "PreAuth") {
            dejavooRequest.put("type", "PRE_AUTH")
        } else {
            dejavooRequest.put("type", "SALE")
        }

        // A debit selection takes precedence over EBT.
        if (payReq.isDebitSelected) {
            dejavooRequest.put("paymentType", "DEBIT")
        } else if (payReq.payTypeOrder == MPOrderPayType.EBT) {
            if (payReq.customFields?.get("ebtType") == "ebtfood") {
                dejavooRequest.put("paymentType", "EBT_FOOD")
            } else if (payReq.customFields?.get("ebtType") == "ebtcash") {
                dejavooRequest.put("paymentType", "EBT_CASH")
            } else {
                // EBT with a missing or unrecognized ebtType is sent as EBT_FOOD.
                dejavooRequest.put("paymentType", "EBT_FOOD")
            }
        } else {
            dejavooRequest.put("paymentType", "CREDIT")
        }
        var tipAmount = payReq.tipSurCharge ?: 0.0
        // The base amount excludes both the pre-authorized tip and the tip surcharge, which travel
        // in "tip". For example, 25.00 - 3.00 - 2.00 = 20.00.
        var amount = payReq.amount - (payReq.preTipAmount ?: 0.0) - tipAmount
        // With consumer choice and hideCashCardPrompt == 2, surcharge and charity also come out of
        // the amount. Zeroing tipAmount keeps the tip out of the "tip" field as well, because it
        // was already taken from the amount above.
        if (MPCommonFunctions.enableConsumerChoice && payReq.gateway?.hideCashCardPrompt == 2) {
            amount -= (payReq.surChargeAmount ?: 0.0)

            amount -= (payReq.charitySurcharge ?: 0.0)
            tipAmount = 0.0
        }

        dejavooRequest.put(
            "amount",
            amount.roundTo2Decimal().toString()
        )
        dejavooRequest.put("applicationType", DEJAVOO_APPLICATION_TYPE)
        dejavooRequest.put("refId", payReq.refID)
        dejavooRequest.put("isTxnStatusScreenRequired", "No")
        dejavooRequest.put("receiptType", "")
        // Card token fields are included only when a token is present.
        if (payReq.token.isNotEmpty()) {
            dejavooRequest.put("IPosToken", payReq.token)
            dejavooRequest.put("card_type", payReq.cardType)
            dejavooRequest.put("expDate", payReq.expDate)
        }

        val tipAmountPreAuthorized = payReq.preTipAmount ?: 0.0
        // "tip" is sent only when a tip was pre-authorized, and then it includes the tip
        // surcharge. For example, 3.00 + 2.00 = 5.00.
        if (tipAmountPreAuthorized > 0.0) {
            dejavooRequest.put(
                "tip",
                (tipAmountPreAuthorized + tipAmount).roundTo2Decimal()
            )
        } else {
            // An explicit zero tip and tipLine is sent only when there is no pre-authorized tip
            // and the request is marked no-tip.
            if (payReq.isNoTip) {
                dejavooRequest.put("tip", 0)
                dejavooRequest.put("tipLine", 0)
            }
        }

        if (!payReq.gateway?.isvNumber.isNullOrEmpty()) {
            dejavooRequest.put("IsvId", payReq.gateway?.isvNumber ?: "")
        }

        return dejavooRequest
    }

    /**
     * The callback receives true for retry and false for cancel. Tapping outside the dialog or
     * choosing the alternative option never invokes it.
     */
    fun showRetryPrompt(msg: String, callback: (isRetry: Boolean) -> Unit) {
        val message = msg
        val title = localizedString(R.string.Error)
        val btnTextPositive = localizedString(R.string.retry)
        val btnTextNegative = localizedString(R.string.cancel)
        MPDialogManager.showSmallConfirmationDialog(
            btnTextPositive,
            btnTextNegative, message, title, object : CommonListeners {
                override fun onPositive() {
                    callback(true)
                }

                override fun onNegative() {
                    callback(false)
                }

                fun onDialogClickedAnywhere(didTapOutsideListener: Boolean) {
                }

                fun onOptionAlternativeClicked() {
                }
            }
        )
    }

    /**
     *  Create Pay Payment Request
     */

    private fun createDejavooPaymentRequest(payReq: MPPaymentRequestObject): MPServiceRequest {
        val paymentRequest = MPServiceRequest()
        val requestDict = HashMap<String, Any?>()
        // With no gateway, an empty request with no URL is returned.
        payReq.gateway?.let { gateway ->
            val baseUrl =
                MPCommonFunctions.appendBaseURLSlashIfNotExist(
                    gateway.gateWayURL
                )
            val tpnNumber = gateway.serialNumber
            var amount = payReq.amount
            val preTipAmount = payReq.preTipAmount ?: 0.0
            var tipAmount: Double = payReq.tipSurCharge ?: 0.0
            val surChargeAmount = payReq.surChargeAmount ?: 0.0
            paymentRequest.serviceURl = "${baseUrl}spin/v2/Payment"
            // Only the exact lowercase "sale" maps to Sale. Every other transType is sent as Auth.
            paymentRequest.pathUrl = if (payReq.transType == "sale") "Sale" else "Auth"
            val dejavooAuthKey = gateway.gatewayPassword ?: ""
            // A missing gateway password is sent as an empty Authkey.
            requestDict["Authkey"] = dejavooAuthKey

            val customFields = HashMap<String, Any?>()
            customFields["oID"] = payReq.orderID
            customFields["cID"] = payReq.checkID
            customFields["oRefNum"] = payReq.refNumber
            if (payReq.removeSurcharge == 1) {
                customFields["FeeRemoved"] = true
            }
            requestDict["CustomFields"] = customFields
            requestDict["Tpn"] = tpnNumber
            // Unlike the SDK request, this subtracts surcharge, charity and tip from the full
            // amount but keeps the pre-authorized tip. For example, 25.00 - 1.00 - 0.50 - 2.00 =
            // 21.50. Tip is then zeroed so it is not added back into TipAmount.
            if ((gateway.hideCashCardPrompt == 2 && MPCommonFunctions.enableConsumerChoice) || (gateway.hideCashCardPrompt == 2 && MPCommonFunctions.enableCreditSurcharge == 1)) {
                amount = amount - surChargeAmount - (payReq.charitySurcharge ?: 0.0) - tipAmount
                tipAmount = 0.0
            }

            requestDict["Amount"] = amount.roundTo2Decimal()
            // TipAmount is sent only when a tip was pre-authorized.
            if (preTipAmount > 0.0) {
                requestDict["TipAmount"] = (preTipAmount + tipAmount).roundTo2Decimal()
            }

            var entryType =
                if (payReq.entryType == MPPaymentCreditEntryType.NONE) MPPaymentCreditEntryType.CREDIT else payReq.entryType
            // Credit is the default, and it remains in place for entry types other than CREDIT and
            // DEBIT.
            requestDict["PaymentType"] = "Credit"

            if (entryType == MPPaymentCreditEntryType.CREDIT) {
                requestDict["PaymentType"] = "Credit"
            } else if (entryType == MPPaymentCreditEntryType.DEBIT) {
                requestDict["PaymentType"] = "Debit"
            }
            val ebtType = payReq.customFields?.get("ebtType") as? String
            // EBT overrides the debit or credit choice. It falls back to EBT_Food when ebtType is
            // missing or unrecognized.
            if (payReq.payType == MPOrderPayType.EBT.rawValue) {
                requestDict["PaymentType"] = "EBT_Food"
                if (ebtType == "ebtfood") {
                    requestDict["PaymentType"] = "EBT_Food"
                } else if (ebtType == "ebtcash") {
                    requestDict["PaymentType"] = "EBT_Cash"
                }
            }

            requestDict["ReferenceId"] = payReq.refID
            requestDict["PrintReceipt"] = "No"
            requestDict["GetReceipt"] = "No"
            // readerPrinter == 1 switches receipt printing from "No" to "Both".
            if (gateway.readerPrinter == 1) {
                requestDict["PrintReceipt"] = "Both"
            }
            requestDict["CaptureSignature"] = false
            requestDict["GetExtendedData"] = true
            if (!gateway.isvNumber.isNullOrEmpty()) {
                requestDict["IsvId"] = gateway.isvNumber
            }

            paymentRequest.requestParams = requestDict as HashMap<String, Any>
            // The timeout defaults to 60 when the gateway has none set.
            paymentRequest.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()

            paymentRequest.requestHeaders = hashMapOf("Accept" to "application/json")
        }
        return paymentRequest
    }

    /**
     *  Start Dejavoo gateway v2 api Payment Request local resource
     */

    private fun startLocalReportForpayment(
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        // Incomplete requests and resale requests are rejected before anything is saved or sent.
        if (payReqObject.orderID.isEmpty() || payReqObject.checkID.isEmpty() || payReqObject.transType.isEmpty() ||
            payReqObject.locationID.isEmpty() || payReqObject.gateway?.name.isNullOrEmpty() || payReqObject.payType.isEmpty() || payReqObject.isFromResale
        ) {
            completion(null, MPError(localizedString(R.string.unknown_error)))
            return
        }
        // Tab initialization requests are looked up under "auth", and all others under "pay".
        val transactionRequestTag = if (payReqObject.isTabInitializeRequest) "auth" else "pay"
        val request = CouchbaseDBHelper.getTransactionRequest(
            payReqObject.orderID,
            payReqObject.checkID,
            transactionRequestTag,
            payReqObject.gateway?.name ?: "",
            1,
            payReqObject.payType,
            payReqObject.locationID
        )
        if (request == null || payReqObject.gateway == null) {
            completion(null, MPError(localizedString(R.string.unknown_error)))
            return
        }
        // The stored reference number replaces refID so the request matches the transaction
        // already saved locally.
        payReqObject.refID = request.referenceNumber
        var serviceRequest = createDejavooPaymentLocalRequest(payReqObject)
        // If the stored request went through a different gateway that still exists, the status
        // request is built for that gateway instead of the current one.
        if (request.gatewayID != null && request.gatewayID != payReqObject.gateway?.gatewayID) {
            val gateway = MPPaymentGatewayManager.getCurrentGatewayByID(request.gatewayID!!)
            if (gateway != null) {
                serviceRequest = createTransactStatusRequest(payReqObject, gateway)
            }
        }

        val logRequest = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, serviceRequest)
        // An invalid URL aborts the request before any loader is shown.
        if (!serviceRequest.serviceURl.isValidUrl()) {
            completion(null, MPError("Gateway not setup"))
            return
        } else {
            // The request log and the request document are saved only when the service request
            // converts to a map.
            val requestHashMap = MPUtility.convertToHashMap(serviceRequest)
            if (requestHashMap != null) {
                createTransactionRequestLog(requestHashMap, request)
                CouchbaseDBHelper.saveTransactionRequestDocument(request)
            }
        }
        if (!payReqObject.isFromResale) {
            QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
        } else {
            QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
        }
        MPCDSManager.showInternalCDSLoader("Please follow instructions on the reader")
        // currentJob always holds the most recent payment job. Any earlier reference is
        // overwritten without being cancelled here.
        currentJob = CoroutineScope(MPUtility.threadPaymentPool).launch {
            commonAPIPOSTRequestwithCallback(serviceRequest) { result, error ->
                MPDeviceLogManager.createTransactionResponseLoging(
                    result,
                    logRequest,
                    null,
                    error
                )
                // Check if payment is completed
                if (result != null && result is Map<*, *>) {
                    val isApproved = isDejavooTransactionApproved(result)
                    if (isApproved.first) {
                        completion(result, null)
                    } else {
                        if (isApproved.second != null) {
                            // Timeout errors are passed through even when they carry no display
                            // message.
                            if (isApproved.second?.isTimeOutResponse == true) {
                                completion(result, isApproved.second)
                            } else if (isApproved.second?.displayMessage.isNullOrEmpty().not()) {
                                completion(result, isApproved.second)
                            } else {
                                completion(result, MPError("Parsed Error Response"))
                            }
                        } else {
                            completion(result, MPError("Api Response Error."))
                        }
                    }
                } else {
                    completion(result, MPError(error?.displayMessage ?: "Api Response Error."))
                }
                // Loaders are hidden after completion runs, for every outcome.
                QMessage.hideLoader()
                MPCDSManager.hideInternalCDSLoader()
            }
        }

    }

    private fun checkTransactionStatusWhenTimeout(
        payReqObject: MPPaymentRequestObject,
        previousRequest: CBTransactionRequest?,
        completion: (Any?, MPError?) -> Unit
    ) {
        // A status check needs the request saved by the original payment attempt.
        if (previousRequest == null) {
            completion(null, MPError("No local report id saved"))
            return
        }
        if (payReqObject.orderID.isEmpty() || payReqObject.checkID.isEmpty() || payReqObject.transType.isEmpty() ||
            payReqObject.locationID.isEmpty() || payReqObject.gateway?.name.isNullOrEmpty() || payReqObject.payType.isEmpty() || payReqObject.isFromResale) {
            completion(null, MPError(localizedString(R.string.unknown_error)))
            return
        }

        if (payReqObject.gateway == null) {
            completion(null, MPError(localizedString(R.string.unknown_error)))
            return
        }
        // Reusing the earlier reference number points the status lookup at the same transaction.
        payReqObject.refID = previousRequest.referenceNumber
        val serviceRequest = createDejavooPaymentLocalRequest(payReqObject)

        val logRequest = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, serviceRequest)

        if (!serviceRequest.serviceURl.isValidUrl()) {
            completion(null, MPError("Gateway not setup"))
            return
        }

        QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
        MPCDSManager.showInternalCDSLoader("Please follow instructions on the reader")
        currentJob = CoroutineScope(MPUtility.threadPaymentPool).launch {
            commonAPIPOSTRequestwithCallback(serviceRequest) { result, error ->
                MPDeviceLogManager.createTransactionResponseLoging(result, logRequest, payReqObject, error
                )
                var isTimeOutError = false
                if (result != null && result is Map<*, *>) {
                    val isApproved = isDejavooTransactionApproved(result, byPassVoidReversal = true)
                    if (isApproved.second?.isTimeOutResponse == true) {
                        isTimeOutError = true
                    }
                    // When the transaction is approved, the error passed here is expected to be
                    // null, so a result with no error means success.
                    completion(result, isApproved.second)

                } else {

                    // With no map result, an isTimeOutError flag, an apiMResponse of "-1" or an
                    // errorCode of "500" are all treated as a timeout.
                    isTimeOutError =
                        (error?.isTimeOutError == true || error?.apiMResponse == "-1" || error?.errorCode == "500")

                    completion(
                        result,
                        MPError(
                            error?.displayMessage ?: localizedString(R.string.unknown_error),
                            isTimeoutError = isTimeOutError
                        )
                    )
                }
                QMessage.hideLoader()
                MPCDSManager.hideInternalCDSLoader()
            }
        }
    }

    internal fun startReverseOrVoidRequest(paramRequest: Map<String, Any?>, completion: (Any?, MPError?) -> Unit) {
        val serviceRequest = createDejavooTransactReverseOrVoidRequest(paramRequest)
        val request = MPDeviceLogManager.createTransactionRequestLoging(paramRequest, serviceRequest)
        // This method shows no loader, but it still hides the shared loaders once the response is
        // handled.
        commonAPIPOSTRequestwithCallback(serviceRequest) { result, error ->
            MPDeviceLogManager.createTransactionResponseLoging(result, request, null, error)
            if (result != null && result is Map<*, *>) {
                val isApproved = isDejavooTransactionApproved(result)
                if (isApproved.first) {
                    // Even when the void or reverse is approved, a non-empty caller-supplied
                    // displayMessage is reported as an error with a null result.
                    if (paramRequest["displayMessage"] as? String != null && (paramRequest["displayMessage"] as? String)?.isNotEmpty() == true) {
                        completion(null, MPError(paramRequest["displayMessage"] as String))
                    } else {
                        completion(result, null)
                    }
                } else {
                    if (isApproved.second?.displayMessage.isNullOrEmpty().not()) {
                        completion(result, isApproved.second)
                    } else {
                        completion(result, MPError("Parsed Error Response"))
                    }
                }
            } else {
                if (error?.displayMessage.isNullOrEmpty().not(
                    )
                ) {
                    completion(result, error)
                } else {
                    completion(result, MPError("Api Response Error."))
                }
            }
            QMessage.hideLoader()
            MPCDSManager.hideInternalCDSLoader()
        }
    }

    /**
     * The callback always reports true, whatever the response, so the payment cycle completes.
     */
    private fun callAbortTransactionAPI(
        payReq: MPPaymentRequestObject,
        callback: ((Boolean) -> Unit)? = null
    ) {
        val request = createDejavooAbortRequest(payReq)

        // The log entry returned here is passed to the response log so the response is recorded
        // against this request.
        val card = MPDeviceLogManager.createTransactionRequestLoging(payReq, request)

        commonAPIPOSTRequestwithCallback(request) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(
                response,
                card,
                error = error
            )

            // The approval check only ends the callback early; both branches report the same
            // result.
            if (response is Map<*, *>) {
                val transactResponse = isDejavooTransactionApproved(
                    response as Map<String, Any?>
                )
                if (transactResponse.first) {
                    callback?.invoke(true)
                    return@commonAPIPOSTRequestwithCallback
                }
            }
            callback?.invoke(true)
        }
    }

    private fun createDejavooAbortRequest(payReq: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()

        val params = HashMap<String, Any?>()
        val gateway = payReq.gateway

        // With no gateway, the request goes out empty, with no URL, parameters or headers.
        gateway?.let {
            request.serviceURl =
                MPCommonFunctions.appendBaseURLSlashIfNotExist(gateway.gateWayURL) + "spin/v2/Payment"
            request.pathUrl = "AbortTransaction"

            params["Authkey"] = gateway.gatewayPassword ?: ""

            val customField = java.util.HashMap<String, Any?>()
            customField["oID"] = payReq.orderID
            customField["cID"] = payReq.checkID
            customField["oRefNum"] = payReq.refNumber

            params["CustomFields"] = customField

            params["Tpn"] = gateway.serialNumber
            // A new UUID is generated for each abort, so it never reuses the payment's reference
            // ID.
            params["ReferenceId"] = MPUtility.getUniqueUuid()

            // IsvId is sent only when the gateway has one; otherwise the key is left out.
            if (!gateway.isvNumber.isNullOrEmpty())
                params["IsvId"] = gateway.isvNumber

            request.requestParams = params as HashMap<String, Any>

            request.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()

            request.requestHeaders =
                hashMapOf(
                    "Accept" to "application/json"
                )
        }
        return request
    }

    internal fun createDejavooTransactTipAdjustRequest(model: MPTransactionObject): MPServiceRequest {

        val req = MPServiceRequest()
        val reqDict = HashMap<String, Any?>()
        model.gtWayObject?.let {
            val url = it.apiURL ?: ""
            // An empty API URL returns a request with nothing set.
            if (url.isEmpty()) return req

            val apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(url)
            val serialNo = it.serialNumber ?: ""
            val amount = model.currentAmount

            req.serviceURl = "${apiURL}api/v2"
            req.pathUrl = "iposTransact"

            val merchantAuth = linkedMapOf<String, Any?>()
            merchantAuth["merchantId"] = serialNo
            // Each tip adjust gets a new random 20-character reference ID.
            merchantAuth["transactionReferenceId"] = MPUtility.getRandomString(20)

            reqDict["merchantAuthentication"] = merchantAuth

            // Gift payments identify the card by its stored token, and other payments by the trace
            // number as rrn.
            if (model.parentObject?.transaction?.paymentType == MPOrderPayType.GIFT.rawValue) {
                val tRequest = LinkedHashMap<String, Any?>()
                tRequest["transactionType"] = 12
                // The amount is sent as an integer in hundredths. roundToInt avoids float
                // truncation: 0.29 * 100 is 28.999…, which rounds to 29, not 28.
                tRequest["amount"] = (amount.roundTo2Decimal() * 100).roundToInt()

                val cardToken = model.parentObject?.transaction?.token
                tRequest["cardToken"] = cardToken
                reqDict["transactionRequest"] = tRequest

            } else {
                val tRequest = LinkedHashMap<String, Any?>()
                tRequest["transactionType"] = 7
                tRequest["amount"] = (amount.roundTo2Decimal() * 100).roundToInt()

                val paymentResponse =
                    model.parentObject?.transaction?.traceNumber ?: ""
                tRequest["rrn"] = paymentResponse
                reqDict["transactionRequest"] = tRequest

            }

            req.requestParams = reqDict as HashMap<String, Any>

            val apiKey = it.apiSecretKey ?: ""

            req.timeoutInterval = (it.requestTimeOut ?: 60).toLong()

            req.requestHeaders =
                hashMapOf(
                    "token" to apiKey,
                    "Accept" to "application/json"
                )

        }
        return req
    }

    /**
     * create reverse or void request params
     */
    private fun createDejavooTransactReverseOrVoidRequest(paramRequest: Map<String, Any?>): MPServiceRequest {

        val req = MPServiceRequest()

        val reqDict = HashMap<String, Any?>()
        (paramRequest["gateway"] as? Map<*, *>)?.let {
            // If "gateway" is missing or is not a map, the returned request has nothing set.
            CBPaymentGateway().getObjectFromDictonary(it as Map<String, Any?>)
        }?.let {
            val timeOut = it.requestTimeOut ?: 60
            req.timeoutInterval = timeOut.toLong()

            val baseURL = it.apiURL
            // The timeout is already set by this point, so an empty URL returns a request carrying
            // only the timeout.
            if (baseURL.isEmpty()) return req

            val apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURL)
            val tpn = it.serialNumber

            req.serviceURl = "${apiURL}api/v2"
            req.pathUrl = "iposTransact"

            val merchantAuth = linkedMapOf<String, Any?>()
            merchantAuth["merchantId"] = tpn
            merchantAuth["transactionReferenceId"] = MPUtility.getRandomString(20)

            reqDict["merchantAuthentication"] = merchantAuth

            // A missing rrn is sent as an empty string, and a missing or unparsable amount is sent
            // as 0.
            val refNum = paramRequest["rrn"] as? String ?: ""
            val amount = paramRequest["amount"].fromAnyToDouble() ?: 0.0

            reqDict["merchantAuthentication"] = merchantAuth

            val transactionRequest = HashMap<String, Any?>()
            transactionRequest["transactionType"] = 2
            transactionRequest["amount"] = (amount.roundTo2Decimal() * 100).roundToInt()
            transactionRequest["rrn"] = refNum

            reqDict["transactionRequest"] = transactionRequest

            req.requestParams = reqDict as HashMap<String, Any>

            req.requestHeaders =
                hashMapOf(
                    "token" to (it.apiSecretKey ?: ""),
                    "Accept" to "application/json"
                )

        }
        return req
    }

    /**
     * overrideGateway, when given, replaces model.gateway. The status lookup uses the payment's
     * own refID, so it finds the same transaction. With neither gateway, the request is returned
     * empty.
     */
    private fun createTransactStatusRequest(model: MPPaymentRequestObject, overrideGateway: CBPaymentGateway? = null): MPServiceRequest {
        val req = MPServiceRequest()

        val reqDict = HashMap<String, Any?>()
        val gateWay = model.gateway
        // The block returns Unit, never null, so the fallback runs only when overrideGateway is
        // null.
        overrideGateway?.let {
            val gtway =  overrideGateway
            gtway.let {

                val baseURL = gtway.apiURL ?: ""
                val apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURL)
                val tpn = gtway.serialNumber ?: ""

                req.serviceURl = "${apiURL}api/v1"
                req.pathUrl = "iposTransactStatus"

                val merchantAuth = HashMap<String, Any?>()
                merchantAuth["merchantId"] = tpn
                merchantAuth["transactionReferenceId"] = model.refID

                reqDict["merchantAuthentication"] = merchantAuth

                req.requestParams = reqDict as HashMap<String, Any>

                req.timeoutInterval = (gtway.requestTimeOut ?: 60).toLong()

                req.requestHeaders =
                    hashMapOf(
                        "token" to gtway.apiSecretKey,
                        "Accept" to "application/json"
                    )
            }
        }?: run {
            gateWay?.let {
                val baseURL = gateWay.apiURL ?: ""
                val apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURL)
                val tpn = gateWay.serialNumber ?: ""

                req.serviceURl = "${apiURL}api/v1"
                req.pathUrl = "iposTransactStatus"

                val merchantAuth = HashMap<String, Any?>()
                merchantAuth["merchantId"] = tpn
                merchantAuth["transactionReferenceId"] = model.refID

                reqDict["merchantAuthentication"] = merchantAuth

                req.requestParams = reqDict as HashMap<String, Any>

                req.timeoutInterval = (gateWay.requestTimeOut ?: 60).toLong()

                req.requestHeaders =
                    hashMapOf(
                        "token" to gateWay.apiSecretKey,
                        "Accept" to "application/json"
                    )
            }

        }

        return req
    }

    /**
     * This posts to the SPIN "Status" path with the payment's refID. It reads that payment's state
     * rather than starting a new one.
     */
    private fun createDejavooPaymentLocalRequest(payReq: MPPaymentRequestObject): MPServiceRequest {

        val request = MPServiceRequest()

        val params = HashMap<String, Any?>()

        payReq.gateway?.let {
            val tpn = it.serialNumber ?: ""
            val baseURL =  it.gateWayURL ?: ""
            var apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURL)
            val refID = payReq.refID

            request.serviceURl = "${apiURL}spin/v2/Payment"

            params["Authkey"] = it.gatewayPassword ?: ""
            params["Tpn"] = tpn
            params["ReferenceId"] = refID

            request.pathUrl = "Status"

            // An entry type of NONE falls back to Credit. Any type other than CREDIT or DEBIT also
            // stays "Credit".
            var entryType = MPPaymentCreditEntryType.CREDIT
            params["PaymentType"] = "Credit"
            if (payReq.entryType != MPPaymentCreditEntryType.NONE) {
                entryType = payReq.entryType
            }

            if (entryType == MPPaymentCreditEntryType.CREDIT) {
                params["PaymentType"] = "Credit"
            } else if (entryType == MPPaymentCreditEntryType.DEBIT) {
                params["PaymentType"] = "Debit"
            }

            val ebtType = payReq.customFields?.get("ebtType") as? String

            // For EBT, the payment type overrides the card type. A missing or unrecognised ebtType
            // defaults to EBT_Food.
            if (payReq.payType == MPOrderPayType.EBT.rawValue) {
                params["PaymentType"] = "EBT_Food"
                if (ebtType == "ebtfood") {
                    params["PaymentType"] = "EBT_Food"
                } else if (ebtType == "ebtcash") {
                    params["PaymentType"] = "EBT_Cash"
                }
            }

            if (!it.isvNumber.isNullOrEmpty())
                params["IsvId"] = it.isvNumber

            request.timeoutInterval = (it.requestTimeOut ?: 60).toLong()

            request.requestParams = params as HashMap<String, Any>

            request.requestHeaders =
                hashMapOf(
                    "Accept" to "application/json"
                )
        }
        return request
    }

    // Reads a Dejavoo response and decides whether the transaction is approved,
    // and which error to report when it is not.
    fun isDejavooTransactionApproved(
        response: Map<*, *>,
        byPassVoidReversal: Boolean = false,
        forceFullApproval: Boolean = false
    ): Pair<Boolean, MPError?> {
        val defaultValue = Pair(false, MPError("Parsing Failed."))
        val discoveryDictCoreResponse = response["GeneralResponse"]
        return if (discoveryDictCoreResponse !is Map<*, *>) {
            val errorsArr = response["errors"]
            if (errorsArr is List<*> && errorsArr.isNotEmpty()) {
                val errorDict = (response["errors"] as List<Map<String, Any>>)[0]
                val error = errorDict["message"] as? String
                val field = errorDict["field"] as? String

                if (error?.contains(
                        "No Transaction Registered with This TransactionRefId",
                        ignoreCase = true
                    ) == true
                ) {
                    return Pair(false, MPError(error).apply { errorCode = "1001" })
                } else if (error?.contains(
                        "Transaction Failed",
                        ignoreCase = true
                    ) == true
                ) {
                    return Pair(false, MPError(error).apply { errorCode = "1001" })
                }
                return Pair(
                    false,
                    MPError(error ?: field ?: "").apply { errorCode = field ?: "" }
                )
            } else {
                val iposhpResponse = response["iposhpresponse"]
                if (iposhpResponse is Map<*, *>) {
                    val responseCode = iposhpResponse["responseCode"] as? String
                    if (responseCode == "200") {
                        Pair(true, null)
                    } else {
                        val innerResponse = iposhpResponse["Response"]
                        if (innerResponse is Map<*, *> &&
                            (innerResponse["RespCode"] as? String == "00" || innerResponse["RespCode"] as? String == "000")
                        ) {
                            Pair(true, null)
                        } else {
                            val innerResponseVoid = iposhpResponse["Response"]
                            if (innerResponseVoid is Map<*, *>
                                && (innerResponseVoid["RespCode"] as? String == "10" || innerResponseVoid["RespCode"] as? String == "002")
                            ) {
                                if ((MPCommonFunctions.reversePartialPayment == 1 || forceFullApproval) && !byPassVoidReversal) {
                                    Pair(
                                        false,
                                        MPError("Insufficient fund. Payment Declined.").apply { errorCode = "1110" }
                                    )
                                } else {
                                    Pair(true, null)
                                }
                            } else {
                                if (iposhpResponse["hostResponseCode"] as? String == "51") {
                                    val message = "Insufficient funds"
                                    return Pair(
                                        false,
                                        MPError(message).apply {
                                            errorCode = iposhpResponse["hostResponseCode"] as String
                                        }
                                    )
                                }
                                var responseMessage = iposhpResponse["responseMessage"] as? String
                                val errorMessage = iposhpResponse["errResponseMessage"] as? String
                                if (errorMessage != null) {
                                    if (responseMessage.isNullOrEmpty()) {
                                        responseMessage = errorMessage
                                    } else {
                                        responseMessage += "\n${errorMessage.trim()}"
                                    }
                                }
                                Pair(false, MPError(responseMessage ?: ""))
                            }
                        }
                    }
                } else {
                    defaultValue
                }
            }
        } else {
            val hostResponseCode = discoveryDictCoreResponse["HostResponseCode"] as? String
            val resultCode = discoveryDictCoreResponse["ResultCode"] as? String
            var statusCode = discoveryDictCoreResponse["StatusCode"] as? String
            var hostResponseMessage = discoveryDictCoreResponse["HostResponseMessage"] as? String
            var detailedMessage = discoveryDictCoreResponse["DetailedMessage"] as? String
            var respMSG = discoveryDictCoreResponse["RespMSG"] as? String

            when (resultCode) {
                "0" -> { // Success
                    // Check if partial payment is disabled and apply void reversal logic
                    if (statusCode == "0001" && (MPCommonFunctions.reversePartialPayment == 1 || forceFullApproval) && !byPassVoidReversal) {
                        val message = "Insufficient fund. Payment Declined."
                        return Pair(false, MPError(message).apply { errorCode = "1110" })
                    } else {
                        when {
                        // Check valid host response codes
                            listOf("00", "08", "10", "11", "85").contains(hostResponseCode) -> {
                                Pair(true, null)
                            }
                            listOf("000", "002", "003", "703", "708", "785").contains(hostResponseCode) -> {
                                Pair(true, null)
                            }
                            listOf("00", "10", "85","76").contains(hostResponseCode) -> {
                                Pair(true, null)
                            }
                            statusCode == "0000" && !detailedMessage.isNullOrEmpty() && detailedMessage.contains(
                                "Wait for response",
                                ignoreCase = true
                            ) -> {
                                Pair(false, MPError(detailedMessage).apply { errorCode = "waitresponse" })
                            }
                            statusCode == "0000" -> {
                                Pair(true, null)
                            }
                            else -> {
                                // Handle unknown host response codes
                                Pair(false, MPError(if(detailedMessage.isNullOrEmpty()) hostResponseMessage ?: "" else detailedMessage))
                            }
                        }
                    }
                }
                "1" -> {
                    if (hostResponseCode == "41" && (statusCode == "1012" || statusCode == "1000") && (detailedMessage?.toLower()
                            ?.contains("hold-call", ignoreCase = true) == true ||
                                hostResponseMessage?.toLower()
                                    ?.contains("hold-call", ignoreCase = true) == true)
                    ) {
                        // Decline due to hold-call
                        val errorMessage = detailedMessage ?: ""
                        return Pair(false, MPError(errorMessage).apply {
                            errorCode = if (MPConfigurationManager.getConfigurationIntValueForKey("markFraudAlertTransactionDeclined",0) == 1) "422" else statusCode
                        })
                    } else if (hostResponseMessage?.toLower()
                            ?.contains("hold-call") == true ||
                        hostResponseMessage?.toLower()?.contains("fraud") == true
                    ) {
                        // Decline due to hold-call or fraud
                        val errorMessage = hostResponseMessage ?: ""
                        return Pair(false, MPError(errorMessage).apply {
                            errorCode = if (MPConfigurationManager.getConfigurationIntValueForKey("markFraudAlertTransactionDeclined",0) == 1) "422" else statusCode ?: "0"
                        })
                    } else if (detailedMessage?.toLower()
                            ?.contains("hold-call") == true ||
                        detailedMessage?.toLower()?.contains("fraud") == true
                    ) {
                        // Decline due to hold-call or fraud
                        val errorMessage = detailedMessage ?: ""
                        return Pair(false, MPError(errorMessage).apply {
                            errorCode = if (MPConfigurationManager.getConfigurationIntValueForKey("markFraudAlertTransactionDeclined",0) == 1) "422" else statusCode ?: "0"
                        })
                    } else if(statusCode == "1012" && detailedMessage?.toLower()?.contains("REPRINT PREV".toLower()) == true) {
                        return  Pair(false, MPError("This appears to be a duplicate transaction. Please wait one minute before attempting the transaction again, or use a different card.").apply { errorCode = statusCode }) //Mark it declined.
                    } else if(statusCode == "1012" && detailedMessage?.toLower()?.contains("WRONG PIN".toLower()) == true) {
                        return  Pair(false, MPError(detailedMessage).apply { errorCode = "1001" })
                    } else if(statusCode == "1012" && detailedMessage?.toLower()?.contains("INVALID CAM CVV".toLower()) == true) {
                        return  Pair(false, MPError(detailedMessage).apply { errorCode = "1001" })
                    } else if(statusCode == "1012" && detailedMessage?.toLower()?.contains("RESTRICTED CARD".toLower()) == true) {
                        return  Pair(false, MPError(detailedMessage).apply { errorCode = "1001" })
                    } else {
                        // Handle error message and statusCode
                        var errorMessage = detailedMessage ?: ""
                        if(errorMessage.isEmpty() && !respMSG.isNullOrEmpty()) {
                            errorMessage = respMSG.urlDecoded()
                        }
                        if (errorMessage.isEmpty()) {
                            when (statusCode) {
                                "1000" -> errorMessage = "Terminal is busy."
                                "1001" -> errorMessage = "Not Found."
                                "1002" -> errorMessage = "Unsupported Service."
                                "1003" -> errorMessage = "Not Supported."
                                "1004" -> errorMessage = "Not Allowed."
                                "1005" -> errorMessage = "Low Battery."
                                "1006" -> errorMessage = "Internal Error."
                                "1007" -> errorMessage = "Format Error."
                                "1008" -> errorMessage = "Wrong Payment or Transaction Type."
                                "1009" -> errorMessage = "Authentication Failed."
                                "1010" -> errorMessage = "Missing Reference ID."
                                "1011" -> errorMessage = "Duplicate Reference ID."
                                "1012" -> errorMessage = "Cancelled."
                                "1013" -> errorMessage = "Bad Request."
                                "1014" -> errorMessage = "Communication Error."
                                "1015" -> errorMessage = "Declined."
                                "1016" -> errorMessage = "Payment Type Mismatch."
                                "1017" -> errorMessage = "Incorrect Merchant ID."
                                "1018" -> errorMessage = "PINpad Communication Error."
                                "1019" -> errorMessage = "No Debit Keys Loaded."
                                "1020" -> errorMessage = "No Open batch."
                                "1021" -> errorMessage = "Pending SnF Transaction."
                                "1022" -> errorMessage = "Untipped Transactions Remaining."
                                "1023" -> errorMessage = "Open Tab."
                                else -> errorMessage = ""
                            }
                        }
                        Pair(false, MPError(errorMessage).apply {
                            errorCode = statusCode ?: ""
                        })
                    }
                }
                "2" -> {
                    var errorMessage = detailedMessage ?: ""
                    if(errorMessage.isEmpty()) {
                        errorMessage = when(statusCode) {
                            "2003" -> "Register not found."
                            "2009" -> "Transaction not found."
                            "2007" -> "The Operation has timed out."
                            "2010" -> "Communication error."
                            "2011" -> "Terminal is not available."
                            "2008" -> "Terminal in use."
                            else -> "Spin Error"
                        }
                    }
                    Pair(false, MPError(errorMessage).apply { errorCode = statusCode ?: "" })
                }
                else -> {
                    // Handle other result codes
                    defaultValue
                }
            }
        }
    }

    /*
     Dejavoo Tip Adjust
    */

    fun tipAdjustDejavooTransaction(payRequestObject: MPPaymentRequestObject, tipListener: TipPromptListener) {

        QMessage.showLoader("Please wait while adding tip...")

        val transactionObject = MPTransactionObject()
        val tipObject = MPTransactionObject()

        tipObject.ccTerminalModel = payRequestObject.transDetail?.ccTerminalModel ?: ""
        tipObject.ccTerminalType = payRequestObject.transDetail?.ccTerminalType ?: ""
        // The action is TIPEDIT only when a tip was already recorded. The transaction type below
        // stays TIPADD in both cases.
        if (!payRequestObject.olderTipExists) {
            tipObject.currentAction = MPTransactionAction.TIPADD
        } else {
            tipObject.currentAction = MPTransactionAction.TIPEDIT
        }
        transactionObject.currentPayment = payRequestObject.payment
        transactionObject.currentOrder = payRequestObject.order
        transactionObject.noTip = payRequestObject.isNoTip
        val transGateway = payRequestObject.trans?.gateWay?.toUpper()
        // Matches the stored gateway name case-insensitively. A null or unknown name falls back to
        // NONE.
        transactionObject.gateway = MPPaymentGateway.values().firstOrNull { it.rawValue.toUpper() == transGateway } ?: MPPaymentGateway.NONE
        transactionObject.transaction = payRequestObject.trans
        transactionObject.transactionDetail = payRequestObject.transDetail
        transactionObject.actualPaidAmount = payRequestObject.transDetail?.amount ?: 0.00
        transactionObject.paymentType = payRequestObject.trans?.paymentType ?: ""
        transactionObject.currentAmount = payRequestObject.trans?.actualPaidAmount ?: 0.00
        transactionObject.referenceNumber = payRequestObject.trans?.referenceNumber ?: ""

        tipObject.parentObject = transactionObject
        tipObject.paymentType = transactionObject.paymentType
        // On the tip object, both amounts are the tip itself, not the sale total. They are zero
        // when no tip was given.
        tipObject.currentAmount = payRequestObject.preTipAmount ?: 0.00
        tipObject.actualPaidAmount = payRequestObject.preTipAmount ?: 0.00
        tipObject.transactionType = MPTransactionType.TIPADD
        tipObject.preTipAmount = payRequestObject.preTipAmount
        tipObject.preTipSurcharge = payRequestObject.tipSurCharge
        tipObject.gateway = transactionObject.gateway
        tipObject.checkID = payRequestObject.payment?.checkID ?: ""
        tipObject.noTip = transactionObject.noTip
        tipObject.currentOrder = transactionObject.currentOrder
        tipObject.currentPayment = transactionObject.currentPayment
        tipObject.referenceNumber = transactionObject.referenceNumber

        // Looks up the gateway config from the tip object's terminal fields. It is then shared
        // with the parent and the request so every layer uses the same config and gatewayID.
        val gtObject = MPPaymentManager.getTransactionGatewayObjectFromModel(tipObject)
        tipObject.gtWayObject = gtObject
        tipObject.parentObject?.gtWayObject = gtObject
        tipObject.isTipAdjust = true
        // The context is taken before the request starts because the top activity may change by
        // the time the callback runs.
        val context = MPUtility.topActivity ?: MPGlobalCache.globalContext
        tipObject.gtWayObject = gtObject
        tipObject.gatewayID = gtObject?.gatewayID
        // The tip object is always sent as DEJAVOO, whatever gateway the parent resolved to above.
        tipObject.gateway = MPPaymentGateway.DEJAVOO
        payRequestObject.gateway = gtObject
        doCodeToCreateTipTransaction(tipObject) { status, message ->
            QMessage.hideLoader()
            // When there is neither a response nor an error, the caller's pending restock entries
            // are restored and cleared, just as on failure.
            if (message == null) {
                if (status != null) {
                    tipObject.responseObject = status
                    handleAdjustResponse(context, tipObject, tipListener)
                } else {
                    MPPaymentManager.dictReStock?.let {
                        MPAddOrderManager.markQuantityReStockWithItemID(it)
                    }
                    MPPaymentManager.dictReStock = null
                }
            } else {
                // On failure, the tendered amount is reset and the pay screen refreshed before the
                // error is shown.
                MPPaymentManager.enteredAmount = 0.00
                MPPaymentManager.refreshPayScreenTenderedAmount()
                MPDialogManager.showSmallMessageDialog(message = message.displayMessage)
                MPPaymentManager.dictReStock?.let {
                    MPAddOrderManager.markQuantityReStockWithItemID(it)
                }
                MPPaymentManager.dictReStock = null
            }
        }
    }

    private fun doCodeToCreateTipTransaction(tipModel: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        val rqst = createTransactTipAdjustRequest(tipModel)
        val dictTransaction = MPDeviceLogManager.createTransactionRequestLoging(tipModel, rqst)
        // The request log entry is created before this check, so a bad gateway URL is still
        // logged. It then fails with "Gateway not setup" and no network call is made.
        if (!rqst.serviceURl.isValidUrl()) {
            completion(null, MPError("Gateway not setup"))
            return
        }
        commonAPIPOSTRequestwithCallback(rqst) { status, message ->
            MPDeviceLogManager.createTransactionResponseLoging(status, dictTransaction, error = message)
            if (message == null) {
                // An approved result passes the raw response map on. A decline is reported only
                // when it carries a display message.
                if (status != null && status is Map<*, *>) {
                    val transactionResult = isDejavooTransactionApproved(status)
                    if (transactionResult.first) {
                        completion(status, null)
                    } else if (transactionResult.second?.displayMessage != null) {
                        completion(null, transactionResult.second)
                    }
                } else {
                    completion(null, MPError("Failed."))
                    QMessage.hideLoader()
                }
            } else if (message.displayMessage.isEmpty()) {
                completion(null, MPError("Failed."))
                QMessage.hideLoader()
            } else {
                completion(null, message)
                QMessage.hideLoader()
            }
        }
    }

    private fun createTransactTipAdjustRequest(model: MPTransactionObject): MPServiceRequest {
        val rqst = MPServiceRequest()
        var parameters = HashMap<String, Any?>()
        model.gtWayObject?.let { gtw ->
            val licenseKey = gtw.apiURL
            val tpn = gtw.serialNumber
            // The slash is ensured before "api/v2" is appended. A null apiURL leaves just
            // "api/v2", which fails the URL check at the call site.
            rqst.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(licenseKey ?: "") + "api/v2"
            rqst.pathUrl = "iposTransact"
            val mapStoreinfo = HashMap<String, Any>()
            mapStoreinfo["merchantId"] = tpn ?: ""
            // Each request gets a fresh 20-character uppercase reference id.
            mapStoreinfo["transactionReferenceId"] = MPUtility.getRandomString(20).toUpper()
            parameters["merchantAuthentication"] = mapStoreinfo
            // Gift payments are adjusted against the stored card token with type 12. Every other
            // payment type goes through the branch below, which uses type 7 and the parent's trace
            // number as rrn.
            if (model.parentObject?.transaction?.paymentType == MPOrderPayType.GIFT.rawValue) {
                val mapPayinfo = mutableMapOf<String, Any?>()
                mapPayinfo["transactionType"] = 12
                // Sends the tip plus its surcharge in cents, rounded to two decimals first so
                // float error can't shift a cent. For example, a 5.00 tip with a 0.15 surcharge
                // becomes 515. Either value counts as zero when null.
                mapPayinfo["amount"] = (((model.preTipAmount ?: 0.00) + (model.preTipSurcharge ?: 0.00)).roundTo2Decimal() * 100).roundToInt()
                mapPayinfo["cardToken"] = model.parentObject?.transactionDetail?.token
                parameters["transactionRequest"] = mapPayinfo
            } else {
                val mapPayinfo = HashMap<String, Any>()
                mapPayinfo["transactionType"] = 7
                mapPayinfo["amount"] = (((model.preTipAmount ?: 0.00) + (model.preTipSurcharge ?: 0.00)).roundTo2Decimal() * 100).roundToInt()
                mapPayinfo["rrn"] = model.parentObject?.transaction?.traceNumber ?: ""
                parameters["transactionRequest"] = mapPayinfo
            }
            rqst.requestParams = parameters as HashMap<String, Any>
            rqst.timeoutInterval = (gtw.requestTimeOut ?: 60).toLong()
            val requestHeader = hashMapOf(
                "token" to gtw.apiSecretKey,
                "Accept" to "application/json"
            )
            rqst.requestHeaders = requestHeader as HashMap<String, Any>
        }
        return rqst
    }

    private fun createDejavooTipAdjustRequest(model: MPTransactionObject): MPServiceRequest {
        val rqst = MPServiceRequest()

        var parameters = HashMap<String, Any?>()
        model.gtWayObject?.let { gtw ->
            val licenseKey = gtw.gateWayURL
            val tpn = gtw.serialNumber
            val orderTotalWithAdjustments = model.currentAmount
            val orderTotaltaken = model.parentObject?.transaction?.paidAmount ?: 0.00

            rqst.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(licenseKey ?: "") + "spin/v2/Payment"
            rqst.pathUrl = "TipAdjust"
            parameters["Authkey"] = gtw.gatewayPassword ?: ""
            val customFields = HashMap<String, Any?>()
            customFields["oID"] = model.currentOrder?.orderID
            customFields["cID"] = model.checkID
            customFields["oRefNum"] = model.currentOrder?.refNumber
            parameters["CustomFields"] = customFields
            parameters["Tpn"] = tpn ?: ""
            // Amount is the parent's paid amount and TipAmount is this object's currentAmount,
            // both rounded to two decimals.
            parameters["Amount"] = orderTotaltaken.roundTo2Decimal()
            parameters["TipAmount"] = orderTotalWithAdjustments.roundTo2Decimal()
            parameters["PaymentType"] = "Credit"
            // PaymentType stays Credit unless the parent's entry method is "debit", compared in
            // lower case.
            val transactionRef = model.parentObject?.transaction?.entryMethod?.toLower()
            if (transactionRef == "debit") {
                parameters["PaymentType"] = "Debit"
            }
            parameters["ReferenceId"] = model.parentObject?.transaction?.transactionRef ?: ""
            parameters["PrintReceipt"] = "No"
            parameters["GetReceipt"] = "No"

            gtw.readerPrinter?.let {
                // Receipts print on both sides only when readerPrinter is 1. Otherwise nothing is
                // printed or returned.
                if (it == 1) {
                    parameters["PrintReceipt"] = "Both"
                }
            }
            parameters["CaptureSignature"] = false
            parameters["GetExtendedData"] = true

            // IsvId is sent only when set, so an empty value never reaches the gateway.
            if (!gtw.isvNumber.isNullOrEmpty()) {
                parameters["IsvId"] = gtw.isvNumber
            }

            rqst.requestParams = parameters as HashMap<String, Any>
            rqst.timeoutInterval = (gtw.requestTimeOut ?: 60).toLong()

            val requestHeader = hashMapOf(
                "Accept" to "application/json"
            )
            rqst.requestHeaders = requestHeader as HashMap<String, Any>
        }

        return rqst
    }

    private fun handleAdjustResponse(contx: Context, model: MPTransactionObject, tipListener: TipPromptListener) {
        val transactionObject = MPPaymentManager.createATransactionDocument(model)
        MPPaymentManager.handleCallbackAfterTipAddPayment(contx, transactionObject, tipListener)
    }

    /*
    Dejavoo Full Refund / Tip Refund
    */
    fun perforemDejavooFullRefundRequest(model: MPTransactionObject, completion: (result: Boolean, errorMsg: String, model: MPTransactionObject) -> Unit) {
        QMessage.showLoader(R.string.processing_refund.localizedString + "...")
        // When the batch is still open, the sale is voided, but only if the payment holds no
        // REFUND transaction already linked to this parent. When the batch is closed, a refund
        // request is sent instead.
        isBatchOpenForTransaction(model.parentObject?.transaction) {
            if (it) {
                val mapV = model.currentPayment?.transactionList?.find {trs ->
                    trs.transactionType == MPTransactionType.REFUND.rawValue && trs.parentTransactionID == model.parentObject?.transaction?.transactionID
                }
                if (mapV != null) {
                    QMessage.hideLoader()
                    completion(false, "", model)
                    QMessage.showErrorMessagePrompt("This transaction has already been refunded once. No further refunds can be issued.")
                } else {
                    createDejavooVoidSaleRequest(model, completion)
                }

            } else {
                createDejavooRefundRequest(model, completion)
            }
        }
    }

    fun performejavooTipRefundRequest(model: MPTransactionObject, completion: (result: Boolean, errorMsg: String, model: MPTransactionObject) -> Unit) {
        QMessage.showLoader(R.string.processing_refund.localizedString + "...")
        // A tip refund is refused while the batch is open. It only proceeds as a refund request
        // once the batch is closed.
        isBatchOpenForTransaction(model.parentObject?.transaction) {
            if (it) {
                completion(false, "", model)
                QMessage.hideLoader()
                QMessage.showErrorMessagePrompt("Tip refund is not allowed in open batch.")
            } else {
                createDejavooRefundRequest(model, completion)
            }
        }
    }

    fun performDejavooPartialRefundRequest(
        model: MPTransactionObject,
        completion: (Boolean, String, MPTransactionObject) -> Unit
    ) {
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        // With the batch open, a refund may be issued only once and needs confirmation. With it
        // closed, the refund is sent straight away, with no duplicate check and no dialog.
        isBatchOpenForTransaction(
            model.parentObject?.transaction
        ) { isOpen ->
            if (isOpen) {
                var hasAlreadyRefund = false

                // A prior refund is a REFUND entry in this payment whose parentTransactionID
                // equals the parent transaction's ID.
                model.currentPayment?.transactionList?.firstOrNull {
                    it.transactionType == MPTransactionType.REFUND.rawValue &&
                            it.parentTransactionID == model.parentObject?.transaction?.transactionID
                }?.let {
                    hasAlreadyRefund = true
                }

                if (hasAlreadyRefund) {
                    QMessage.hideLoader()
                    // Completion fires before the prompt, so the caller is told of the failure
                    // even while the message is still on screen.
                    completion.invoke(false, "",  model)

                    QMessage.showErrorMessagePrompt("This transaction has already been refunded once. No further refunds can be issued.")
                    return@isBatchOpenForTransaction
                }

                // The loader from above stays up while the dialog shows. The negative path hides
                // it, and the positive path hides it once the gateway replies.
                MPDialogManager.showSmallConfirmationDialog(
                    "Yes",
                    "No",
                    "You can refund the amount only once for this transaction. Please confirm before proceeding.",
                    localizedString(R.string.refund),
                    object : CommonListeners {
                        override fun onPositive() {
                            createDejavooRefundRequest(model, completion)
                        }

                        override fun onNegative() {
                            QMessage.hideLoader()
                            completion.invoke(false, "", model)
                        }
                    }
                )
            } else {
                createDejavooRefundRequest(model, completion)
            }
        }
    }

    fun createDejavooVoidAuthRequest(
        model: MPTransactionObject,
        completion: (Boolean, String, MPTransactionObject) -> Unit
    ){
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        startVoidRequest(model) { result, error ->
            QMessage.hideLoader()
            if (error == null) {
                if (result is Map<*, *>) {
                    val resultData = HashMap(result)
                    MPExecutionManager.createDejavooTransactionDocument(
                        resultData,
                        model,
                        completion
                    )
                } else {
                    completion.invoke(false, "", model)
                }
            } else {
                QMessage.showErrorMessagePrompt(error.displayMessage.toCapsWords())
                completion.invoke(false, "", model)
            }
        }
    }

    private fun createDejavooRefundRequest(
        model: MPTransactionObject,
        completion: (Boolean, String, MPTransactionObject) -> Unit
    ) {
        startRefundRequest(model) { result, error ->
            if (error == null && result != null) {
                if (result is Map<*, *>) {
                    val resultData = HashMap(result)
                    MPExecutionManager.createDejavooTransactionDocument(
                        resultData,
                        model,
                        completion
                    )
                } else {
                    completion.invoke(false, "", model)
                }
            } else if (error != null) {
                QMessage.showErrorMessagePrompt(error.displayMessage)
                completion.invoke(false, "", model)
            } else {
                QMessage.showErrorMessagePrompt("Refund Failed.")
                completion.invoke(false, "", model)
            }
            // Runs after every branch, so the loader is hidden only once completion has been
            // called.
            QMessage.hideLoader()
        }
    }

    private fun startRefundRequest(
        model: MPTransactionObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        val serviceRequest = createDejavooTransactRefundRequest(model)
        val deviceRequestLogData =
            MPDeviceLogManager.createTransactionRequestLoging(model, serviceRequest)
        // The URL is set only when apiURL is non-empty, so a missing gateway setup fails here with
        // no network call and no saved device log.
        if (!isValidUrl(serviceRequest.serviceURl)) {
            completion(null, MPError("Gateway not setup"))
            return
        }
        // The request runs on the payment pool. The response is handled on the main thread, where
        // the prompts and callbacks touch the UI.
        CoroutineScope(MPUtility.threadPaymentPool).launch {
            commonAPIPOSTRequestwithCallback(serviceRequest) { result, error ->
                CoroutineScope(MPUtility.mainThread).launch(CoroutineExceptionHandler { _, _ ->
                    completion(null, MPError("Gateway not responding"))
                }) {
                    // The timestamp is taken when the response arrives, not when the request is
                    // sent.
                    deviceRequestLogData[MPConstants.Device.requestTime] =
                        Date().getCurrentGMTTimeUTCFormat()
                    MPDeviceLogManager.saveDeviceLogDate(deviceRequestLogData)
                    if (error == null) {
                        if (result is Map<*, *>) {
                            val resultData = HashMap(result)
                            // The return code is compared as text, so both 0 and "0" pass, but a
                            // number parsed as 0.0 gives "0.0" and counts as a failure.
                            if (resultData[MPConstants.RequestParameter.returnCode]?.toString() == "0") {
                                completion(resultData, null)
                            } else {
                                completion(
                                    null,
                                    MPError(resultData[MPConstants.RequestParameter.message] as? String? ?: "Error")
                                )
                            }
                        } else {
                            // A non-map result is passed on as success, but the callers above
                            // treat it as a failed refund or void.
                            completion(result, null)
                        }
                    } else {
                        completion(null, error)
                    }

                }
            }
        }
    }

    private fun createDejavooTransactRefundRequest(model: MPTransactionObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val requestParams = HashMap<String, Any>()
        val gatewaySetting = model.gtWayObject
        gatewaySetting?.apiURL?.takeIf { it.isNotEmpty() }?.let { apiURL ->
            val baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)
            val merchantId = gatewaySetting.serialNumber ?: ""
            val total = model.currentAmount
            serviceRequest.serviceURl = "${baseURL}api/v2/"
            serviceRequest.pathUrl = "iposTransact"

            val merchantAuthentication = HashMap<String, Any>()
            merchantAuthentication["merchantId"] = merchantId
            // Each request gets a new 20-character upper-case reference, so a retry never reuses
            // one.
            merchantAuthentication["transactionReferenceId"] =
                MPUtility.getRandomString(20).toUpper()
            requestParams["merchantAuthentication"] = merchantAuthentication

            val transactionRequest = HashMap<String, Any>()
            transactionRequest["transactionType"] = 3   // Refund type
            // The amount is sent in cents. Rounding after the multiply absorbs floating error:
            // 12.34 * 100 can come out as 1233.999..., and roundToInt turns it into 1234.
            transactionRequest["amount"] =
                (total.roundTo2Decimal() * 100).roundToInt()
            // Refund and void both point at the original sale by its trace number. They send an
            // empty string when there is no parent transaction.
            transactionRequest["rrn"] =
                model.parentObject?.transaction?.traceNumber ?: ""
            requestParams["transactionRequest"] = transactionRequest

            serviceRequest.requestParams = requestParams
            val token = gatewaySetting.apiSecretKey ?: ""
            // Defaults to 60 when the gateway has no timeout configured.
            serviceRequest.timeoutInterval = (gatewaySetting.requestTimeOut ?: 60).toLong()
            serviceRequest.requestHeaders = hashMapOf<String, Any>(
                "token" to token,
                "Accept" to "application/json"
            )
        }
        return serviceRequest
    }

    /**
     * Unlike createDejavooVoidAuthRequest, this shows no loader itself but hides the caller's
     * loader once the response is handled.
     */
    internal fun createDejavooVoidSaleRequest(
        model: MPTransactionObject,
        completion: (Boolean, String, MPTransactionObject) -> Unit
    ) {
        // A sale void needs both the payment's transactions and the parent transaction
        if (!model.isForReturn && (model.currentPayment?.transactionList == null || model.parentObject?.transaction == null)) {
            // Returns without calling completion or hiding the loader.
            return
        }
        startVoidRequest(model) { result, error ->
            if (error == null) {
                if (result is Map<*, *>) {
                    val resultData = HashMap(result)
                    MPExecutionManager.createDejavooTransactionDocument(
                        resultData,
                        model,
                        completion
                    )
                } else {
                    completion.invoke(false, "", model)
                }
            } else {
                QMessage.showErrorMessagePrompt(error.displayMessage)
                completion.invoke(false, "", model)
            }
            QMessage.hideLoader()
        }
    }

    private fun startVoidRequest(
        model: MPTransactionObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        val serviceRequest = createDejavooTransactVoidRequest(model)
        val deviceRequestLogData =
            MPDeviceLogManager.createTransactionRequestLoging(model, serviceRequest)
        if (!isValidUrl(serviceRequest.serviceURl)) {
            completion(null, MPError("Gateway not setup"))
            return
        }
        CoroutineScope(MPUtility.threadPaymentPool).launch {
            commonAPIPOSTRequestwithCallback(serviceRequest) { result, error ->
                CoroutineScope(MPUtility.mainThread).launch(CoroutineExceptionHandler { _, _ ->
                    completion(null, MPError("Gateway not responding"))
                }) {
                    deviceRequestLogData[MPConstants.Device.requestTime] =
                        Date().getCurrentGMTTimeUTCFormat()
                    MPDeviceLogManager.saveDeviceLogDate(deviceRequestLogData)
                    if (error == null) {
                        if (result is Map<*, *>) {
                            val resultData = HashMap(result)
                            if (resultData[MPConstants.RequestParameter.returnCode]?.toString() == "0") {
                                completion(resultData, null)
                            } else {
                                // A missing or non-string message throws at this cast, and the
                                // handler above reports it as "Gateway not responding".
                                completion(null, MPError(resultData[MPConstants.RequestParameter.message] as String))
                            }
                        } else {
                            completion(result, null)
                        }
                    } else {
                        completion(null, error)
                    }
                }
            }
        }
    }

    private fun createDejavooTransactVoidRequest(model: MPTransactionObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val requestParams = HashMap<String, Any>()
        val gatewaySetting = model.gtWayObject
        gatewaySetting?.apiURL?.takeIf { it.isNotEmpty() }?.let { apiURL ->
            val baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)
            val merchantId = gatewaySetting.serialNumber ?: ""
            val total = model.currentAmount
            serviceRequest.serviceURl =
                baseURL + "api/v2"
            serviceRequest.pathUrl = "iposTransact"

            val merchantAuthentication = HashMap<String, Any>()
            merchantAuthentication["merchantId"] = merchantId
            merchantAuthentication["transactionReferenceId"] =
                MPUtility.getRandomString(20).toUpper()
            requestParams["merchantAuthentication"] = merchantAuthentication

            val transactionRequest = HashMap<String, Any>()
            transactionRequest["transactionType"] = 2   // Void type
            // For returns the tip is voided along with the amount: 20.00 plus a 3.00 tip is sent
            // as 2300.
            transactionRequest["amount"] =
                ((if (model.isForReturn) {
                    (total + model.totalTipAmount)
                } else {
                    total
                }).roundTo2Decimal() * 100).roundToInt()
            transactionRequest["rrn"] =
                model.parentObject?.transaction?.traceNumber ?: ""
            requestParams["transactionRequest"] = transactionRequest

            serviceRequest.requestParams = requestParams
            serviceRequest.timeoutInterval = (gatewaySetting.requestTimeOut ?: 60).toLong()
            serviceRequest.requestHeaders = hashMapOf(
                "token" to gatewaySetting.apiSecretKey,
                "Accept" to "application/json"
            )
        }
        return serviceRequest
    }

    /**
     * Builds the error message, the error code and the JSON error details from an exception
     * raised by a Dejavoo request.
     */
    internal fun parseErrorMessage(error: Exception): Triple<String, String?, String> {
        var outputString: String = ""
        var errorCode: String? = ""
        var calculateErrorFromString:String = ""
        var errorHashMap: MutableMap<String,Any?>? = null
        when (error) {
            is HttpException -> {
                MPUtility.getHashMapFromError(error)?.let { errorDictionary ->
                    errorHashMap = errorDictionary
                    var errorMessage: String? = null
                    if ((errorDictionary["errors"] as? List<*>)?.isNotEmpty() == true) {
                        // Only the first entry of "errors" is used. Its "message" wins over
                        // "field", and the result is "" when both are absent.
                        var individualError =
                            (errorDictionary["errors"] as List<Map<String, Any>>)[0]
                        errorMessage = individualError["message"] as? String
                        outputString = errorMessage ?: (individualError["field"] as? String) ?: ""
                        calculateErrorFromString =  outputString
                    }else if ((errorDictionary["GeneralResponse"] as? Map<*, *>) != null) {
                        val generalReponseDictionary = errorDictionary["GeneralResponse"] as Map<String, Any?>
                        errorMessage = generalReponseDictionary["DetailedMessage"] as? String
                        errorCode = generalReponseDictionary["StatusCode"] as? String
                        // ResultCode "1" selects the 1000-series table and any other ResultCode
                        // selects the 2000-series table. A StatusCode missing from the chosen
                        // table keeps DetailedMessage as the message.
                        if ((generalReponseDictionary["ResultCode"] as? String) == "1") {
                            when (errorCode) {
                                "1000" -> {
                                    errorMessage = "Terminal is busy."
                                }

                                "1001" -> {
                                    errorMessage = "Not Found."
                                }

                                "1002" -> {
                                    errorMessage = "Unsupported Service."
                                }

                                "1003" -> {
                                    errorMessage = "Not Supported."
                                }

                                "1004" -> {
                                    errorMessage = "Not Allowed."
                                }

                                "1005" -> {
                                    errorMessage = "Low Battery."
                                }

                                "1006" -> {
                                    errorMessage = "Internal Error."
                                }

                                "1007" -> {
                                    errorMessage = "Format Error."
                                }

                                "1008" -> {
                                    errorMessage = "Wrong Payment or Transaction Type."
                                }

                                "1009" -> {
                                    errorMessage = "Authentication Failed."
                                }

                                "1010" -> {
                                    errorMessage = "Missing Reference ID."
                                }

                                "1011" -> {
                                    errorMessage = "Duplicate Reference ID."
                                }

                                "1012" -> {
                                    errorMessage = "Cancelled."
                                }

                                "1013" -> {
                                    errorMessage = "Bad Request."
                                }

                                "1014" -> {
                                    errorMessage = "Communication Error."
                                }

                                "1015" -> {
                                    errorMessage = "Declined."
                                }

                                "1016" -> {
                                    errorMessage = "Payment Type Mismatch."
                                }

                                "1017" -> {
                                    errorMessage = "Incorrect Merchant ID."
                                }

                                "1018" -> {
                                    errorMessage = "PINpad Communication Error."
                                }

                                "1019" -> {
                                    errorMessage = "No Debit Keys Loaded."
                                }

                                "1020" -> {
                                    errorMessage = "No Open batch."
                                }

                                "1021" -> {
                                    errorMessage = "Pending SnF Transaction."
                                }

                                "1022" -> {
                                    errorMessage = "Untipped Transactions Remaining."
                                }

                                "1023" -> {
                                    errorMessage = "Open Tab."
                                }

                            }
                        } else {
                            when (errorCode) {
                                "2003" -> {
                                    errorMessage = "Register not found."
                                }

                                "2007" -> {
                                    errorMessage = "The Operation has timed out."
                                }

                                "2008" -> {
                                    errorMessage = "Terminal in use."
                                }

                                "2009" -> {
                                    errorMessage = "Transaction not found."
                                }

                                "2010" -> {
                                    errorMessage = "Communication error."
                                }

                                "2011" -> {
                                    errorMessage = "Terminal is not available."
                                }

                            }
                        }
                        // An empty DetailedMessage counts as missing. The fallback is the
                        // exception message, then "Failed".
                        outputString = if(!errorMessage.isNullOrEmpty()){
                            "$errorMessage"
                        } else{
                            error.message ?: "Failed"
                        }

                        calculateErrorFromString = outputString
                    } else if (errorDictionary["Message"] as? String != null) {
                        outputString = errorDictionary["Message"] as String
                        // An empty "Message" falls back to the exception message. "Failed" is used
                        // only when that message is null.
                        if (outputString.isEmpty() == true) {
                            outputString =
                                if (error.message != null) {
                                    error.message ?: ""
                                } else {
                                    "Failed"
                                }
                        }
                        calculateErrorFromString =  outputString
                    } else {
                        outputString = (error.message?:"Failed")
                        calculateErrorFromString =  outputString
                    }
                } ?: run {
                    // The error body could not be read as a map, so only the message slot gets the
                    // exception text. outputString stays empty and is not returned.
                    calculateErrorFromString =  error.message?: "Failed"
                }
            }

            is SocketTimeoutException -> {
                outputString = "Transaction cancelled due to timeout."
                // Timeouts and connectivity failures carry code "1012", which the ResultCode "1"
                // table maps to "Cancelled.", so callers see these failures as cancelled requests.
                errorCode = "1012"
                calculateErrorFromString = outputString
            }

            is UnknownHostException, is SocketException -> {
                outputString = "No internet connection. Please check your connection and try again."
                errorCode = "1012"
                calculateErrorFromString = outputString
            }

            else -> {
                outputString = error.message?:"Failed"
                calculateErrorFromString = outputString
            }

        }

        // The result is (message, code, JSON details). The details are the parsed error body when
        // there is one, and otherwise the exception converted by MPUtility.exceptionToMap. The
        // code stays "" on every path that never assigns it.
        return Triple(calculateErrorFromString, errorCode, (errorHashMap ?: MPUtility.exceptionToMap(error)).toJsonString() ?: "")
    }

    /**
     * Returns `true` when [errorCodes] is non-empty and is none of the codes "2009", "1001"
     * or "422"; returns `false` otherwise.
     */
    internal fun isInvalidTransaction(errorCodes: String?): Boolean{
        // "2009" (Transaction not found) and "1001" (Not Found) from the tables above, and "422",
        // never count as invalid. A null or empty code also returns false.
        return if (!errorCodes.isNullOrEmpty() && (errorCodes != "2009" && errorCodes != "1001" && errorCodes != "422")) {
            true
        } else false
    }

    /*
    * Extracts the error message and the error code from an SDK response, given either as a map
    * or as a JSONObject. The result is returned as (message, code).
    * */
    internal fun getParsedSDKMessage(from: Any?): Pair<String?,String?> {
        // Both message and code default to "". In the map branch, a non-String "error_code" gives
        // a null code. In the JSONObject branch, the code passes through fromAnyToInt and becomes
        // "" when it cannot be converted.
        var strErrorMessage: String = ""
        var strErrorCode: String? = ""

        if (from is  Map<*, *> ){
            var errorInfo: Map<String, Any?>? = from as? Map<String, Any?>
            if(errorInfo!=null) {
                if(errorInfo["error_message"] is String) {
                    strErrorMessage = errorInfo["error_message"] as String
                }

                strErrorCode = errorInfo["error_code"] as? String
            }

        }else if (from is JSONObject){
            var errorInfo: HashMap<String, Any?>? = MPUtility.convertToHashMap(from)
            // The fields are read from under "nameValuePairs" of the converted map. When that key
            // is absent, both results stay "".
            var objectMap: Map<String, Any>? = errorInfo?.get("nameValuePairs") as? Map<String, Any>
            if(objectMap!=null) {
                strErrorMessage = (objectMap["error_message"] as? String).orEmpty()
                strErrorCode = fromAnyToInt(objectMap["error_code"])?.toString()?:""
            }
        }
        return Pair (strErrorMessage,strErrorCode)
    }

    /**
     * Returns "" for a non-map response or when "error_message" is missing or not a String.
     */
    fun getParsedMessage(response: Any): String{
        var value: String = ""
        if (response is  Map<*, *>){
            var errorInfo: Map<String, Any?>? = response as? Map<String, Any?>
            if(errorInfo!=null) {
                if(errorInfo["error_message"] is String) {
                    value = errorInfo["error_message"] as String
                }
            }

        }
        return value
    }

    /**
     * Reports false at once when the transaction has no gatewayID or no gateway matches it.
     * Otherwise the answer arrives later, from the open-batch API response.
     */
    private fun isBatchOpenForTransaction(transaction: CBTransaction?, completion: (Boolean) -> Unit) {
        // Check batch status logic here and call completion with the result
        if(!(transaction?.gatewayID.isNullOrEmpty()) && MPPaymentGatewayManager.getCurrentGatewayByID(
                transaction?.gatewayID!!) != null){
            val gateWayObject = MPPaymentGatewayManager.getCurrentGatewayByID(transaction?.gatewayID!!)!!
            getBatchStatusUsingAPI(gateWayObject, completion ={ result ->
                // The batch is open when the terminal's current batch number matches the transaction's batch
                val isBatchOpen: Boolean
                val batchObject = result?.get("iposhpresponse") as? Map<String, Any?>
                val batchNumber = batchObject?.get("batch_number") as? String

                isBatchOpen = (batchNumber == transaction?.batchID)

                // Call the completion block with the result
                completion(isBatchOpen)
            })
        } else {
            completion(false)
        }
    }

    fun getBatchStatusUsingAPI(
        gateway: CBPaymentGateway,
        completion: (HashMap<String, Any?>?) -> Unit,
    ) {
        var gatewayRequest: MPServiceRequest = MPDejavooHelper.createDejavooTransactGetOpenBatchRequest(gateway)
        // An empty apiURL yields an unconfigured request, which this check turns into
        // completion(null). That call runs synchronously on the caller's thread. Valid requests
        // complete from the payment thread pool.
        if (gatewayRequest.serviceURl.isValidUrl() == false) {
            completion(null)
            return
        }
        // A new scope is created for each call on MPUtility.threadPaymentPool, so nothing here
        // cancels earlier requests.
        CoroutineScope(MPUtility.threadPaymentPool).launch {
            getBatchStatusRequest(gatewayRequest) { response ->
                completion(response)
            }
        }
    }

    private fun createDejavooTransactGetOpenBatchRequest(
        gtObject: CBPaymentGateway?,
    ): MPServiceRequest {
        var requestObj = MPServiceRequest()

        var paramsMap = hashMapOf<String, Any>()
        if(gtObject != null) {
            var gateWayURL = gtObject!!.apiURL ?: ""
            // With no apiURL, the request is returned without a URL, headers or params.
            if(gateWayURL.isEmpty()){
                return requestObj
            }
            // The base gets a trailing slash so that "api/v2/" is joined directly after it.
            gateWayURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateWayURL)
            var serialNumber = gtObject.serialNumber
            requestObj.serviceURl = gateWayURL + "api/v2/"
            requestObj.pathUrl = "iposTransact"

            var merchantDictionary = hashMapOf<String, Any>()
            merchantDictionary["merchantId"] = serialNumber

            var transactionType = hashMapOf<String, Any>()
            // The open-batch query sends transactionType 9. The batch close request below sends 4
            // to the same "iposTransact" path.
            transactionType["transactionType"] = 9
            paramsMap["merchantAuthentication"] = merchantDictionary
            paramsMap["transactionRequest"] = transactionType

            requestObj.requestParams = paramsMap
            // Falls back to 60 when the gateway has no requestTimeOut. The same default is used by
            // both batch close builders.
            requestObj.timeoutInterval = (gtObject.requestTimeOut ?: 60).toLong()
            // The token header is sent as "" when apiSecretKey is null.
            requestObj.requestHeaders = hashMapOf("token" to (gtObject.apiSecretKey ?: ""), "Accept" to "application/json")
        }
        return requestObj
    }

    // Requests the open batch of the given gateway and passes the response map or the error to completion.
    fun getDejavooOpenBatch(gateway: CBPaymentGateway, completion: (Map<String, Any?>?, MPError?) -> Unit) {
        var batchCloseRequest: MPServiceRequest = MPDejavooHelper.createDejavooTransactGetOpenBatchRequest(gateway)
        var requestInfo = MPDeviceLogManager.createTransactionRequestLoging(gateway, batchCloseRequest)
        commonAPIPOSTRequestwithCallback(batchCloseRequest){ response, error ->

            MPDeviceLogManager.createTransactionResponseLoging(response, requestInfo, error = error)

            if(error == null) {

                // Extract response info if any.
                if (response is Map<*,*>) {
                    completion(response as Map<String, Any>, null)
                    return@commonAPIPOSTRequestwithCallback

                }
            } else {
                completion(null, error)

                return@commonAPIPOSTRequestwithCallback
            }

        }
    }

    /**
     * ## startBatchCloseRequest
     *
     * Sends a batch close request for the given [gateway]. When the response is approved,
     * a copy of the response map is passed to [completion]; otherwise the [MPError] of the
     * declined response or of the failed request is passed. The loader is hidden afterwards.
     *
     * @param gateway the payment gateway configuration containing the terminal serial
     *   number, the API key and the API endpoint.
     * @param completion callback invoked upon response or error with a nullable response map
     *   and an optional [MPError] describing any failure.
     */
    fun startBatchCloseRequest(gateway: CBPaymentGateway, completion: (Map<String, Any?>?, MPError?) -> Unit) {
            var batchCloseRequest: MPServiceRequest = createTransactBatchCloseRequest(gateway)
            var requestInfo = MPDeviceLogManager.createTransactionRequestLoging(gateway, batchCloseRequest)
            commonAPIPOSTRequestwithCallback(batchCloseRequest){ batchCloseResponse, error ->

                MPDeviceLogManager.createTransactionResponseLoging(batchCloseResponse, requestInfo, error = error)

                if ((error == null) && (batchCloseResponse is Map<*,*>)) {

                    // Response from Batch Close API
                    val responseStatus: Pair<Any?, Any?> =
                        MPDejavooHelper.isDejavooTransactionApproved((batchCloseResponse as Map<String, Any?>))
                    // isDejavooTransactionApproved yields (approved flag, MPError). The error is
                    // cast only when the flag is false.
                    if (responseStatus.first as Boolean) {
                        // The caller receives its own HashMap copy of the response map.
                        completion(HashMap(batchCloseResponse as Map<String, Any?>), null)
                    } else {
                        completion(null, (responseStatus.second as MPError))
                    }
                    // The loader is hidden after completion returns, on both the approved and the
                    // declined path.
                    QMessage.hideLoader()
                    return@commonAPIPOSTRequestwithCallback

                } else if (error != null) {
                    completion(null, error)
                    QMessage.hideLoader()
                    return@commonAPIPOSTRequestwithCallback
                }

            }

    }

    /**
     * ## createDejavooBatchCloseRequest
     *
     * Constructs a SPIn settle (batch close) [MPServiceRequest] for [paymentGate]. The gateway
     * URL, auth key, terminal serial number, ISV ID and timeout interval are taken from
     * [paymentGate]; [params] is not used.
     *
     * @return a configured [MPServiceRequest] ready for submission to the Dejavoo API.
     */
    private fun createDejavooBatchCloseRequest(paymentGate: CBPaymentGateway?, params: Map<String, Any>) : MPServiceRequest{
        val gatwayRequest = MPServiceRequest()

        val paramsMap = hashMapOf<String, Any>()
        if(paymentGate != null) {

            val gateWayURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL ?: "")
            val serialNumber = paymentGate.serialNumber
            gatwayRequest.serviceURl = gateWayURL + "/spin/v2/Payment"
            gatwayRequest.pathUrl = "Settle"

            paramsMap["Authkey"] = paymentGate.gatewayPassword
            paramsMap["CustomFields"] = mapOf<String, Any>()
            paramsMap["Tpn"] = serialNumber
            // A fresh UUID goes into every settle request, so a retry is never sent with a
            // previous ReferenceId (see code "1011", Duplicate Reference ID).
            paramsMap["ReferenceId"] = MPUtility.getUniqueUuid()
            paramsMap["GetReceipt"] = false
            paramsMap["SettlementType"] = "Close"

            // IsvId is sent only when isvNumber is non-null and non-empty.
            if (paymentGate.isvNumber?.isNullOrEmpty() == false) {
                paramsMap["IsvId"] = paymentGate.isvNumber.orEmpty()
            }

            gatwayRequest.requestParams = paramsMap
            gatwayRequest.timeoutInterval = (paymentGate.requestTimeOut ?: 60).toLong()
            gatwayRequest.requestHeaders = hashMapOf("Accept" to "application/json")
        }
        return gatwayRequest
    }

    private fun createTransactBatchCloseRequest(gatway: CBPaymentGateway?): MPServiceRequest{
        val requestTransactBatchClose = MPServiceRequest()
        var paramsMap = hashMapOf<String, Any>()
        if(gatway != null){
            val gateWayURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(gatway.apiURL ?: "")
            // A null serialNumber is sent as "" here. The open-batch builder passes serialNumber
            // unchanged.
            val serialNumber = gatway.serialNumber ?: ""
            requestTransactBatchClose.serviceURl = gateWayURL + "api/v2"
            requestTransactBatchClose.pathUrl = "iposTransact"
            var merchantDictionary = hashMapOf<String, Any>()
            merchantDictionary["merchantId"] = serialNumber
            // Every close request gets a new 20-character upper-cased random reference.
            merchantDictionary["transactionReferenceId"] = MPUtility.getRandomString(20).toUpper()

            var transactionType = hashMapOf<String, Any>()
            transactionType["transactionType"] = 4
            paramsMap["merchantAuthentication"] = merchantDictionary
            paramsMap["transactionRequest"] = transactionType
            requestTransactBatchClose.requestParams = paramsMap
            requestTransactBatchClose.timeoutInterval = (gatway.requestTimeOut ?: 60).toLong()
            requestTransactBatchClose.requestHeaders = hashMapOf("token" to gatway.apiSecretKey, "Accept" to "application/json")
        }
        return requestTransactBatchClose
    }

    fun startBatchSummaryRequest(gateway: CBPaymentGateway, completion: (Map<String,Any>?, MPError?) -> Unit) {

        val batchSumryRqst = createDejavooBatchSummary(gateway, mapOf())
        val loggingID = MPDeviceLogManager.createTransactionRequestLoging(gateway,batchSumryRqst)

        commonAPIPOSTRequestwithCallback(batchSumryRqst){ response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response,loggingID, null, error)
            if (error == null && response as? Map<String, Any> != null){
                // Even a well-formed response is reported as an error unless the approval check
                // passes. The second value of the pair is the error passed on.
                val approvedTuples= isDejavooTransactionApproved(response)

                if (approvedTuples.first){
                    completion(response,null)
                }else{
                    completion(null,approvedTuples.second)
                }

            }else{
                if (error != null) {
                    completion(null,error)
                }
            }
        }
    }

    private fun createDejavooBatchSummary(paymentGate: CBPaymentGateway?, params: Map<String, Any>?) : MPServiceRequest {

        val requestSTR = MPServiceRequest()

        // A null gateway yields an empty request with no URL.
        if (paymentGate != null) {

            val baseServer = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL)
            val dejavooSN = paymentGate.serialNumber

            // The summary path starts with its own slash, appended after the base URL.
            requestSTR.serviceURl = baseServer+"/spin/v2/Report/Summary"

            val requestParams = HashMap<String, Any?>()
            requestParams["Tpn"] = dejavooSN
            requestParams["Authkey"] = paymentGate.gatewayPassword
            // IsvId is added only when it is non-empty. Otherwise the key is left out entirely.
            if (!paymentGate.isvNumber.isNullOrEmpty()){
                requestParams["IsvId"] = paymentGate.isvNumber
            }

            requestSTR.requestParams =  requestParams as HashMap<String, Any>
            // The timeout falls back to 60 when the gateway gives none.
            requestSTR.timeoutInterval = (paymentGate.requestTimeOut?:60).toLong()
            requestSTR.requestHeaders = hashMapOf("Accept" to "application/json")

        }

        return requestSTR
    }

    private fun createDejavooTransactPaymentRequest(payReq: MPPaymentRequestObject) : MPServiceRequest {

        val requestSTR = MPServiceRequest()
        val rqstParams = HashMap<String, Any>()

        payReq.gateway?.let {paymentGate ->
            if ((paymentGate.apiURL?:"")  == "") {
                return requestSTR
            }
            val baseServer = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.apiURL?:"")
            val dejavooSN = paymentGate.serialNumber?:""

            // The device amount excludes the pre-tip and the tip surcharge. For example, amount
            // 25.00 with preTip 3.00 and tipSurCharge 0.15 gives 21.85.
            var totalAmtForDevice = payReq.amount - ((payReq.preTipAmount?:0.0) + (payReq.tipSurCharge?:0.0))

            // The surcharge is also removed, but only when both flags match (hideCashCardPrompt 2
            // and enableCreditSurcharge 1). Otherwise it stays in the device amount.
            if (paymentGate.hideCashCardPrompt == 2) {
                if (MPCommonFunctions.enableCreditSurcharge == 1 ) {
                    totalAmtForDevice -= payReq.surChargeAmount?:0.0
                }
            }

            if (payReq.transType == "sale") {
                // baseServer ends in a slash, so "api/v2" needs no leading slash.
                requestSTR.serviceURl = baseServer+"api/v2"
            }
            else {
                requestSTR.serviceURl = baseServer+"api/v2"
            }

            requestSTR.pathUrl = "iposTransact"

            rqstParams["Authkey"] = paymentGate.gatewayPassword?:""

            val merchankray = HashMap<String, Any?>()
            merchankray["merchantId"] = dejavooSN
            // Each payment gets a new 20-character uppercase reference. Refunds instead reuse the
            // caller's refID.
            merchankray["transactionReferenceId"] = MPUtility.getRandomString(20).toUpper()

            rqstParams["merchantAuthentication"] = merchankray

            val transArray = HashMap<String, Any>()
            // Only the exact string "sale" maps to 1. Every other transType, including null or a
            // different case, sends 5.
            if (payReq.transType == "sale") {
                transArray["transactionType"] = 1
            } else {
                transArray["transactionType"] = 5
            }
            if (payReq.removeSurcharge == 1) {
                transArray["applySteamSettingTipFeeTax"] = "false"
            }else{
                transArray["applySteamSettingTipFeeTax"] = "true"
            }

            // The amount is sent in whole cents, and roundToInt avoids truncation from
            // floating-point error. For example, 21.85 * 100 may come out as 2184.999…, which
            // rounds to 2185.
            transArray["amount"] = (roundTo2Decimal(totalAmtForDevice) * 100).roundToInt()

            if (payReq.token.isNotEmpty()) {
                transArray["cardToken"] = payReq.token
            }

            rqstParams["transactionRequest"] = transArray

            requestSTR.requestParams = rqstParams

            var apiSecretKey =  paymentGate.apiSecretKey?:""

            requestSTR.timeoutInterval = (paymentGate.requestTimeOut?:60).toLong()
            requestSTR.requestHeaders = hashMapOf("token" to apiSecretKey,"Accept" to "application/json")

        }

        return requestSTR
    }

    private fun createDejavooRefundTransactRequest(payReq: MPPaymentRequestObject) : MPServiceRequest {

        val requestSTR = MPServiceRequest()
        val rqstParams = HashMap<String, Any>()

        payReq.gateway?.let {paymentGate ->
            if ((paymentGate.apiURL?:"")  == "") {
                return requestSTR
            }
            val baseServer = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.apiURL?:"")
            val dejavooSN = paymentGate.serialNumber?:""

            val totalAmount = payReq.amount
            val tipAmount = payReq.preTipAmount?:0.0
            val tipFee = payReq.tipSurCharge?:0.0

            if (payReq.transType == "sale") {
                requestSTR.serviceURl = baseServer+"api/v2"
            }
            else {
                requestSTR.serviceURl = baseServer+"api/v2"
            }

            requestSTR.pathUrl = "iposTransact"

            rqstParams["Authkey"] = paymentGate.gatewayPassword?:""

            val merchankray = HashMap<String, Any?>()
            merchankray["merchantId"] = dejavooSN
            merchankray["transactionReferenceId"] = payReq.refID

            rqstParams["merchantAuthentication"] = merchankray

            val transArray = HashMap<String, Any>()
            if (payReq.transType == "sale") {
                transArray["transactionType"] = 1
            } else {
                transArray["transactionType"] = 5
            }

            // Unlike the payment request, a refund sends the full amount with tip and fee still
            // included.
            transArray["amount"] = (roundTo2Decimal(totalAmount) * 100).roundToInt()
            // The tip field is sent only when a pre-tip exists, and it carries tip plus tip fee.
            // For example, 2.00 + 0.06 gives 206. A tip fee with no tip is never sent separately.
            if (tipAmount > 0.0) {
                transArray["tipAmount"] = (roundTo2Decimal(tipAmount + tipFee) * 100).roundToInt()
            }

            if (payReq.token.isNotEmpty()) {
                transArray["cardToken"] = payReq.token
            }

            rqstParams["transactionRequest"] = transArray

            requestSTR.requestParams = rqstParams

            val apiSecretKey =  paymentGate.apiSecretKey?:""

            requestSTR.timeoutInterval = (paymentGate.requestTimeOut?:60).toLong()
            requestSTR.requestHeaders = hashMapOf("token" to apiSecretKey,"Accept" to "application/json")

        }

        return requestSTR
    }

    fun parseDejavooBatchResponse(resp: Map<String, Any?>): MPBatchReportDM {
        val batchReport = MPBatchReportDM()
        batchReport.batchCloseTime = MPUtility.getCurrentMilliSecond()

        ((resp["iposhpresponse"] as? Map<String, Any>)?.get("batchNumber") as? String)?.let {
            batchReport.batchNum = it
        }

        if ((resp["openBatchResponse"] as? Map<String, Any>)?.get("iposhpresponse") as? Map<String, Any> != null) {
        }

        // Only the first settle detail is read. Its BatchNumber overrides any batchNumber taken
        // from iposhpresponse above.
        val settleDetail = (resp["SettleDetails"] as? ArrayList<Map<String, Any>>)?.firstOrNull()
        if (settleDetail != null) {
            settleDetail["BatchNumber"].fromAnyToInt()?.let {
                batchReport.batchNum = it.toString()
            }

            val transReports = settleDetail["TransactionsReports"] as? Map<String, Any>
            if (transReports != null) {

                // The same count fills both credit fields. TotalAmount likewise fills the charge
                // total, net deposit and total that the batch close document stores, ReturnAmount its refund total.
                transReports["TransactionsCount"].fromAnyToInt()?.let {
                    batchReport.creditCount = it
                    batchReport.creditPurchaseCount = it
                }
                transReports["TotalAmount"].fromAnyToDouble()?.let {
                    batchReport.chargeTotal = it
                    batchReport.totalNetDeposit = it
                    batchReport.totalAmount = it
                }
                transReports["SaleAmount"].fromAnyToDouble()?.let {
                    batchReport.creditAmount = it
                }
                transReports["VoidAmount"].fromAnyToDouble()?.let {
                    batchReport.totalVoid = it
                }
                transReports["AuthAmount"].fromAnyToDouble()?.let {
                    batchReport.authAmount = it
                }
                transReports["ReturnAmount"].fromAnyToDouble()?.let {
                    batchReport.refundTotal = it
                    batchReport.totalRefund = it
                }
            }
        }

        // The report is marked successful whatever fields were found, so an empty map yields a
        // successful, zero-filled report.
        batchReport.isSuccess = true
        return batchReport
    }

    fun parseBatchEnquiryOfDejavooWithTransact(data: Map<String, Any?>?): MPBatchReportDM? {

        // Returns null when the response has no iposhpresponse map. Any other missing field just
        // leaves that report field unset.
        val iposhpresponse = data?.get("iposhpresponse") as? Map<String, Any> ?: return null

        val mPareBatchReport = MPBatchReportDM()
        mPareBatchReport.batchCloseTime = MPUtility.getCurrentMilliSecond()

        if (iposhpresponse["batch_number"] as? String != null) {
            mPareBatchReport.batchNum = iposhpresponse["batch_number"] as String
        }

        // Check if batch_profiles exists and has at least one element
        val batchProfiles = iposhpresponse["batch_profiles"] as? List<Map<String, Any>>
        if (batchProfiles != null && batchProfiles.isNotEmpty()) {
            // Only the first batch profile is read. Any other profiles are ignored.
            val batchProfile = batchProfiles[0]
            batchProfile["batch_total"].fromAnyToDouble()?.let {
                mPareBatchReport.chargeTotal = it
            }

            batchProfile["tip"].fromAnyToDouble()?.let {
                mPareBatchReport.totalTip = it
            }

            val batchDetailsOfTrans = batchProfile["batch_details"] as? List<Map<String, Any>>
            if (batchDetailsOfTrans != null) {
                val batchTrans = ArrayList<MPBatchCloseManager.MPBatchEnqTransDM>()
                // One transaction entry is created per batch detail, even when none of its fields
                // are present.
                for (transaction in batchDetailsOfTrans) {

                    val trans = MPBatchCloseManager.MPBatchEnqTransDM()

                    if (transaction["approvalCode"] as? String != null) {
                        trans.authCode = transaction["approvalCode"] as String
                    }
                    if (transaction["transactionId"] as? String != null) {
                        trans.transactionRef = transaction["transactionId"] as String
                    }
                    transaction["approvedAmount"].fromAnyToDouble()?.let {
                        trans.amount = it
                    }

                    if (transaction["card"] as? String != null) {
                        trans.cardType = (transaction["card"] as String)
                    }

                    if (transaction["account"] as? String != null) {
                        // This keeps the last 4 characters. A shorter account string is kept
                        // whole.
                        trans.last4 = ((transaction["account"] as String).takeLast(4))
                    }

                    if (transaction["type"] as? String != null) {
                        trans.transType = (transaction["type"] as String)
                    }

                    if (transaction["invoiceNumber"] as? String != null) {
                        trans.invoiceNum = (transaction["invoiceNumber"] as String)
                    }

                    batchTrans.add(trans)
                }

                mPareBatchReport.aryTrans = batchTrans
            }
            val processor = (batchProfile["processorData"] as? Map<*, *>)
            if (processor?.get("Mid") as? String != null) {
                mPareBatchReport.mid = (processor["Mid"] as String)
            }

        }

        // total_transactions is read from iposhpresponse itself, not from the batch profile.
        iposhpresponse["total_transactions"].fromAnyToInt()?.let {
            mPareBatchReport.totalTransactions = it
        }

        if (iposhpresponse["message"] as? String != null) {
            mPareBatchReport.message = (iposhpresponse["message"] as String)
        }

        return mPareBatchReport
    }

    private fun parseBatchResponseXML(responseString: String): Map<String, Any> {
        // Splitting the responseString by commas to get key-value pairs
        val keyValuePairs = responseString.split(",")

        // Mapping the key-value pairs to a map
        return keyValuePairs.mapNotNull { pair ->
            val keyValue = pair.split("=")

            // Ensure keyValue has exactly two elements
            if (keyValue.size == 2) {
                // Input like "a=1,b=2" gives {a=1, b=2}. A pair with no "=" or with more than one
                // is dropped. A value containing a comma gets split across pairs.
                keyValue[0].trim() to keyValue[1].trim()
            } else {
                null
            }
        }.toMap()
    }

    /**
     * Routes a Dejavoo response to the matching parser and fills detail and transObject in place.
     * Both are returned as the same instances that were passed in.
     */
    fun parseDejavooResponse(detail: CBTransactionDetail,dict: Map<String, Any?>?, transObject: MPTransactionObject): Pair<CBTransactionDetail,MPTransactionObject>{

        // A transaction_id or approval_code key marks a tap-and-pay response. Without the
        // tap-and-pay module it is returned untouched. Like the nameValuePairs branch, this return
        // skips the detail.account assignment at the end.
        if(dict?.containsKey("transaction_id") == true || dict?.containsKey("approval_code") == true) {
            if(tapAndPayFeature().isAndroidTapAndPayModule) {
                return tapAndPayFeature().parseResponse(detail, dict, transObject).let { (d, t) -> (d ?: detail) to (t ?: transObject) }
            }else{
                return detail to transObject
            }
        }

        if (dict?.get("nameValuePairs") != null) {
            return parseDejavooSDKResponse(detail, dict, transObject)
        }

        // A null dict skips all parsing, so only detail.account is set.
        dict?.let { dictInfo ->

            (dictInfo["Amounts"] as? Map<String, Any?>)?.let { amountsDict ->
                amountsDict["Amount"].fromAnyToDouble()?.let {
                    // A tip add or tip edit keeps the pre-tip amount, because the reported total
                    // already includes the tip. Every other action takes the reported amount as
                    // is.
                    detail.amount = if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                        it
                    } else if ((transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) && transObject.transactionType == MPTransactionType.TIPADD) {
                        transObject.preTipAmount
                    } else {
                        it
                    }
                }
                amountsDict["Balance"].fromAnyToDouble()?.let {
                    detail.giftBalance = it
                }
                // Any TipAmount, even zero, marks the tip as included. preTipAmount changes only
                // for a payment with a positive tip.
                amountsDict["TipAmount"].fromAnyToDouble()?.let {
                    if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                        if (it > 0) {
                            if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                transObject.preTipAmount = it
                            } else {
                                transObject.preTipAmount = it
                            }
                        }
                    }
                    transObject.tipIncluded = 1
                    transObject.tipAppliedAmount = it
                }
                amountsDict["FeeAmount"].fromAnyToDouble()?.let {
                    detail.surChargeFee = it
                }
            }
            (dictInfo["GeneralResponse"]  as? Map<String, Any?>)?.let {
                // These SPIN amounts are used as they arrive, with no division by 100, unlike the
                // transact block below. The host response code is stored as approvalCode, not
                // responseCode.
                detail.apiType = "spin"
                detail.approvalCode = it["HostResponseCode"] as? String
                detail.responseText = it["HostResponseMessage"] as? String
                detail.respString = it["DetailedMessage"] as? String
                detail.responseCode = it["StatusCode"] as? String
            }

            (dictInfo["PaymentType"]  as? String)?.let {
                // Payment types not listed leave tenderType as it was.
                when (it) {
                    "Debit" ->  detail.tenderType = "debit"
                    "EBT_Cash" ->  detail.tenderType = "ebtcash"
                    "EBT_Food" ->  detail.tenderType = "ebtfood"
                    "Credit" ->  detail.tenderType = "credit"
                    else -> {
                    }
                }
            }
            if ( dictInfo["AuthCode"] != null){
                detail.authCode = dictInfo["AuthCode"] as? String
            }
            if ( dictInfo["TransactionType"] != null){
                detail.responseTransType = dictInfo["TransactionType"] as? String
            }
            (dictInfo["ReferenceId"]  as? String)?.let {
                detail.responseTransRef =  it as? String
                detail.transactionRef =  it as? String
            }
            if ( dictInfo["InvoiceNumber"] != null){
                detail.invoiceNumber = dictInfo["InvoiceNumber"] as? String
            }
            if ( dictInfo["SerialNumber"] != null){
                detail.serialNumber = dictInfo["SerialNumber"] as? String
            }
            if ( dictInfo["BatchNumber"] != null){
                detail.batchID = dictInfo["BatchNumber"] as? String
            }
            if ( dictInfo["TransactionNumber"] != null){
                detail.transactionNumber = dictInfo["TransactionNumber"] as? String
            }
            if ( dictInfo["IPosToken"] != null){
                detail.token = dictInfo["IPosToken"] as? String
            }
            if ( dictInfo["RRN"] != null){
                detail.traceNumber = dictInfo["RRN"] as? String
            }

            (dictInfo["ExtendedDataByApplication"] as? Map<String, Any?>)?.let {
                (it?.values?.firstOrNull() as? Map<String, Any?>)?.let {
                    // EBT payment types replace the card's own CardType with a fixed label.
                    if (dictInfo["PaymentType"] == "EBT_Food") {
                        detail.cardType = "EBT FOOD"
                    }else if (dictInfo["PaymentType"] == "EBT_Cash") {
                        detail.cardType = "EBT CASH"
                    } else {
                        detail.cardType = it["CardType"] as? String
                    }
                    (it["CashBack"] as? String )?.let{
                        it.toDoubleOrNull()?.let {
                            detail.cashbackAmount = it
                        }
                    }
                    (it["AcntLast4"] as? String )?.let{
                        detail.maskedCardNumber = it
                    }
                    (it["BIN"] as? String )?.let{
                        detail.cardBin = it
                    }
                    (it["Name"] as? String )?.let{
                        detail.cardHolderName = it
                    }
                    (it["HostTxnId"] as? String )?.let{
                        detail.hostReferenceNum = it
                    }
                    (it["EntryType"] as? String )?.let{
                        detail.entryMethod = it
                    }
                    (it["AID"] as? String )?.let{
                        detail.aid = it
                    }
                    (it["AppName"] as? String )?.let{
                        detail.applicationName = it
                    }
                    (it["EBTFSAvailBalance"]).fromAnyToDouble()?.let{
                        detail.ebtFoodBalance = it
                    }
                    (it["EBTCashAvailBalance"]).fromAnyToDouble()?.let{
                        detail.ebtCashBalance = it
                    }
                    (it["TVR"] as? String )?.let{
                        detail.empTVR = it
                    }
                    (it["ExpDate"] as? String)?.let{
                        detail.expDate = it
                        detail.cardExpDate = it
                    }
                }
            }
            (dictInfo["CardData"] as? Map<String, Any?>)?.let {
                // CardData runs after ExtendedDataByApplication, so it overwrites expiry, entry
                // method, last four, BIN and name. It writes null when a key is missing.
                val expirationDate = it["ExpirationDate"] as? String
                detail.expDate = expirationDate
                detail.cardExpDate = expirationDate
                detail.entryMethod = it["EntryType"] as? String
                detail.maskedCardNumber = it["Last4"] as? String
                detail.cardBin = it["BIN"] as? String
                // cardType is filled here only when the extended data left it empty.
                if(detail.cardType.isNullOrEmpty()) {
                    if (dictInfo["PaymentType"] == "EBT_Food") {
                        detail.cardType = "EBT FOOD"
                    } else if (dictInfo["PaymentType"] == "EBT_Cash") {
                        detail.cardType = "EBT CASH"
                    } else {
                        detail.cardType = it["CardType"] as? String
                    }
                }
                detail.cardHolderName = it["Name"] as? String
            }
            (dictInfo["EMVData"] as? Map<String, Any?>)?.let {
                detail.aid = it["AID"] as? String
                detail.applicationName = it["ApplicationName"] as? String
                detail.empTVR = it["TVR"] as? String
            }
            (dictInfo["iposhpresponse"] as? Map<String, Any?>)?.let { itResp ->
                detail.apiType = "transact"
                val responseType = dictInfo["responseType"] as? String ?: ""
               (itResp["Response"] as? Map<String, Any?>)?.let{
                   (it["RespCode"] as? String)?.let{
                       detail.responseCode = it
                   }
                   (it["AppCode"] as? String)?.let{
                       detail.authCode = it
                   }
                   (it["RespMsg"] as? String)?.let{
                       detail.responseText = it
                   }
                   (it["TxRefNo"] as? String)?.let{
                       detail.transactionRef = it
                   }
                   it["BatchNo"].fromAnyToInt()?.let {
                       detail.batchID = "$it"
                   }
                   (it["Rrn"] as? String)?.let{
                       detail.traceNumber = it
                   }

                   (it["TransactionType"] as? String)?.let{
                       detail.responseTransType = it
                   }
                   // Transact amounts arrive in cents, for example 1250 becomes 12.5. Returns keep
                   // the amount already on detail.
                   it["Amount"].fromAnyToDouble()?.let {
                       val tipAmount = it / 100
                       val resolvedAmount =  if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                           tipAmount
                       } else if ((transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) && transObject.transactionType == MPTransactionType.TIPADD) {
                           transObject.preTipAmount
                       }else{tipAmount}
                      if(!transObject.isForReturn) {
                          detail.amount = resolvedAmount
                      }
                   }
                   it["CustomFee"].fromAnyToDouble()?.let {
                       detail.surChargeFee = it/100
                   }

                   // Tips must be read after Amount, since the tip is subtracted from the amount
                   // just stored. Example: Amount 1500 and Tips 200 give tipAmount 2.0 and amount
                   // 15.0 - 2.0 = 13.0. A transactLocalReport response keeps the full amount.
                   it["Tips"].fromAnyToDouble()?.let {
                       detail.tipAmount = it / 100
                       transObject.tipIncluded = 1
                       transObject.tipAppliedAmount = it/100
                       if (detail.amount != null && detail.tipAmount != null && responseType != "transactLocalReport") {
                           detail.amount = (detail.amount?.toDouble()
                               ?: 0.0) - detail.tipAmount!!
                       }
                   }
                   (it["Card"] as? Map<String, Any>)?.let {
                       (it["Label"] as? String)?.let {
                           detail.cardType = it
                       }
                   }
                   (it["TxDetail"] as? Map<String, Any>)?.let {
                      (it["Tpn"] as? String)?.let {
                          detail.serialNumber = it
                      }
                   }
               }
                (itResp["Card"] as? Map<String, Any>)?.let {
                    (it["Label"] as? String)?.let {
                        detail.cardType = it
                    }
                }
                (itResp["TxDetail"] as? Map<String, Any>)?.let {
                    (it["Tpn"] as? String)?.let {
                        detail.serialNumber = it
                    }
                }
                // These assignments are unconditional. They replace RespCode and RespMsg from the
                // nested Response even with null when the keys are absent.
                detail.responseCode =  itResp["responseCode"] as? String
                detail.responseText =  itResp["responseMessage"] as? String

                (itResp["transactionReferenceId"] as? String)?.let{
                    detail.transactionRef = it
                }
                (itResp["transactionType"] as? String)?.let{
                    detail.responseTransType = getTransactionTypeStringForTransact(it)
                }
                detail.referenceNumber = itResp["transactionId"] as? String
                (itResp["amount"] as? String)?.let{
                    it.toDoubleOrNull()?.let {
                        val amountValue = it / 100
                        val resolvedAmount = if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                            amountValue
                        } else if ((transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) && transObject.transactionType == MPTransactionType.TIPADD) {
                            transObject.preTipAmount
                        }else{amountValue}
                        if(!transObject.isForReturn) {
                            detail.amount = resolvedAmount
                        }
                    }
                }
               // Unlike "tips", TipAmount is taken as is with no division by 100. It sets
               // tipAmount and preTipAmount only for a positive tip on a payment.
               itResp["TipAmount"].fromAnyToDouble()?.let {
                   if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                       if (it > 0) {
                           if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                               detail.tipAmount = it
                               transObject.preTipAmount = it
                           } else {
                               detail.tipAmount = it
                               transObject.preTipAmount = it
                           }
                       }
                   }
                   transObject.tipIncluded = 1
                   transObject.tipAppliedAmount = it
               }

                // Lowercase tips are in cents. They are subtracted from the amount stored just
                // above unless the response is a local report. Example: amount "2000" and tips 300
                // leave amount 17.0 and preTipAmount 3.0.
                itResp["tips"].fromAnyToDouble()?.let {
                    detail.tipAmount = it / 100
                    transObject.preTipAmount = it / 100
                    transObject.tipIncluded = 1
                    transObject.tipAppliedAmount = it/100
                    if (detail.amount != null && detail.tipAmount != null && responseType != "transactLocalReport") {
                        detail.amount = (detail.amount?.toDouble() ?: 0.0) - (detail.tipAmount ?: 0.0)
                    }
                }

                (itResp["responseApprovalCode"] as? String)?.let{
                    detail.authCode = it
                }
                (itResp["rrn"] as? String)?.let{
                    detail.traceNumber = it
                }

                (itResp["RRN"] as? String)?.let{
                    detail.traceNumber = it
                }
                (itResp["transactionNumber"] as? String)?.let{
                    detail.transactionNumber = it
                }
                (itResp["batchNumber"] as? String)?.let{
                    detail.batchID = it
                }
                (itResp["cardType"] as? String)?.let{
                    detail.cardType = it
                }
                (itResp["label"] as? String)?.let{
                    detail.cardType = it
                }
                (itResp["cardLast4Digit"] as? String)?.let{
                    detail.maskedCardNumber = it
                }
                (itResp["responseCardToken"] as? String)?.let{
                    detail.token = it
                }
               itResp["customFee"].fromAnyToDouble()?.let {
                   detail.surChargeFee = it / 100
               }
            }

        }
        // This is reached only by the SPIN/transact path or a null dict. It is null when
        // transObject has no gateway object.
        detail.account = transObject.gtWayObject?.serialNumber
        return detail to transObject
    }

    /**
     * Maps a Dejavoo SDK response dictionary onto the transaction detail and
     * returns it together with the transaction object.
     */
    private fun parseDejavooSDKResponse(
        detail: CBTransactionDetail,
        dict: Map<String, Any?>?,
        transObject: MPTransactionObject
    ): Pair<CBTransactionDetail, MPTransactionObject> {

        // A null dictionary leaves every field except account untouched.
        if (dict != null) {
            val isFromLocalReport: Boolean? = dict["isFromLocalReport"] as? Boolean
            // All fields below are read from this inner map. The outer dictionary supplies only
            // isFromLocalReport.
            val nameValuePairs: Map<String, Any?>? =
                dict["nameValuePairs"] as Map<String, Any?>
            // Amount
            nameValuePairs?.let { nameValuePairsData ->
                fromAnyToDouble(nameValuePairsData["amount_paid"])?.let {
                    var amt: Double? = it
                    when {
                        (transObject.currentAction == MPTransactionAction.PAYMENT) &&
                                (transObject.transactionType == MPTransactionType.PAY) -> {
                            // For local-report responses the stored amount is amount_paid minus
                            // preSurcharge, with a null preSurcharge counted as 0.0; for example,
                            // 105.0 paid with preSurcharge 5.0 stores 100.0.
                            if (isFromLocalReport == true) amt = amt?.minus((transObject.preSurcharge ?: 0.0))
                            detail.amount = amt
                        }

                        ((transObject.currentAction == MPTransactionAction.TIPADD) ||
                                (transObject.currentAction == MPTransactionAction.TIPEDIT)) &&
                                (transObject.transactionType == MPTransactionType.TIPADD) -> {
                            // Tip add and tip edit take the amount from preTipAmount, but this
                            // branch runs only when amount_paid parses as a number.
                            detail.amount = transObject.preTipAmount
                        }

                        else -> {
                            // Actions other than a PAY payment apply the same local-report
                            // surcharge deduction.
                            if (isFromLocalReport == true) amt = amt?.minus((transObject.preSurcharge ?: 0.0))
                            detail.amount = amt
                        }
                    }
                }
            }

            // Tip Amount
            nameValuePairs?.let { nameValuePairsData ->
                fromAnyToDouble(nameValuePairsData["tipAmount"])?.let { tipAmt ->
                    if ((transObject.currentAction == MPTransactionAction.PAYMENT) &&
                        (transObject.transactionType == MPTransactionType.PAY) &&
                        (tipAmt > 0.0)
                    ) {
                        if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                            transObject.preTipAmount = tipAmt
                            detail.tipAmount = tipAmt
                        } else {
                            transObject.preTipAmount = tipAmt
                            detail.tipAmount = tipAmt
                        }
                    }
                }
            }
            // Response Text
            nameValuePairs?.let {
                (it["respMsg"] as? String)?.let { responseTxt -> detail.responseText = responseTxt }
            }

            // Get Authentication Code
            nameValuePairs?.let {
                (it["authCode"] as? String)?.let { authCode -> detail.authCode = authCode }
            }

            // AID
            nameValuePairs?.let {
                (it["emvAID"] as? String)?.let { aid -> detail.aid = aid }
            }

            // Response Code
            nameValuePairs?.let {
                (it["respCode"] as? String)?.let { resCode -> detail.responseCode = resCode }
            }

            // Status
            nameValuePairs?.let {
                (it["status"] as? String)?.let { status -> detail.approvalCode = status }
            }

            // Invoice No
            nameValuePairs?.let {
                (it["invoice_no"] as? String)?.let { invNo -> detail.invoiceNumber = invNo }
            }

            // Response Transaction Type
            detail.responseTransType = (nameValuePairs?.get("transaction_title") as? String)

            // Batch No
            nameValuePairs?.let {
                (it["batchNo"] as? String)?.let { batchNo -> detail.batchID = batchNo }
            }

            // Reference No (refId)
            nameValuePairs?.let {
                (it["refId"] as? String)?.let { refId -> detail.transactionRef = refId }
            }

            // Trace No (rrn)
            nameValuePairs?.let {
                (it["rrn"] as? String)?.let { rrn -> detail.traceNumber = rrn }
            }

            // Token
            nameValuePairs?.let {
                (it["iPOSToken"] as? String)?.let { iPOSToken -> detail.token = iPOSToken }
            }

            // Tender Type (transaction_type)
            nameValuePairs?.let {
                // Only codes 1, 2, 3 and 6 set tenderType, so any other code keeps the previous
                // value. For code 3 the ebtType custom field narrows EBT to food or cash.
                fromAnyToInt(it["transaction_type"])?.let { transactionType ->
                    when (transactionType) {
                        1 -> detail.tenderType = "credit"
                        2 -> detail.tenderType = "debit"
                        3 -> {
                            detail.tenderType = when {

                                (transObject.customFields?.get("ebtType") == "ebtfood") -> "ebtfood"
                                (transObject.customFields?.get("ebtType") == "ebtcash") -> "ebtcash"
                                else -> "ebt"

                            }
                        }

                        6 -> detail.tenderType = "gift"
                    }
                }
            }

            // Entry Method (transaction_mode)
            nameValuePairs?.let {
                (it["transaction_mode"] as? String)?.let { transactionMode ->
                    when (transactionMode) {
                        "1" -> detail.entryMethod = "Swipe"
                        "2" -> detail.entryMethod = "Chip"
                        "3" -> detail.entryMethod = "Contactless"
                        "4" -> detail.entryMethod = "Manual"
                        else -> detail.entryMethod = ""
                    }
                }
            }

            // Get Emp TVR
            detail.empTVR = (nameValuePairs?.get("emvTVR") as? String)

            // Fee
            nameValuePairs?.let {
                // surChargeFee is overwritten only when fee parses as a number.
                fromAnyToDouble(it["fee"])?.let { fee -> detail.surChargeFee = fee }
            }

            // Transaction Date Time
            (nameValuePairs?.get("date") as? String)?.let { dateStr ->
                try {

                    // Optionally parse time
                    (nameValuePairs?.get("time") as? String)?.let { timeStr ->
                        if (timeStr.isNotEmpty()) {
                            // Only a date paired with a non-empty time is stored. A missing time
                            // or a ParseException leaves transactionDateTime unchanged. The result
                            // is epoch milliseconds as a Double, read in the device's default time
                            // zone.
                            val dateTimeStr = "$dateStr $timeStr"
                            val dateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault())
                            val parsedDate = dateFormat.parse(dateTimeStr)
                            parsedDate?.let {
                                detail.transactionDateTime = it.time.toDouble()
                            }
                        }
                    }
                } catch (_: ParseException) {
                    // Ignore parse errors
                }
            }

            // CardHolderName
            nameValuePairs?.let {
                (it["cardHolderName"] as? String)?.let { holderName ->
                    detail.cardHolderName = holderName
                }
            }

            // Masked Card No
            nameValuePairs?.let {
                (it["last_4_digits"] as? String)?.let { maskedCardNo ->
                    if (maskedCardNo.length > 3) {

                        // Values shorter than four characters are skipped and keep the previous
                        // maskedCardNumber; for example, "XXXX1234" stores "1234".
                        detail.maskedCardNumber = maskedCardNo.takeLast(4)
                    }
                }

            }

            // Card BIN (mask_pan)
            nameValuePairs?.let {
                (it["mask_pan"] as? String)?.let { maskedPan ->
                    if (maskedPan.length > 5) {

                        // The first six characters are kept as the BIN, and shorter values are
                        // skipped.
                        detail.cardBin = maskedPan.take(6)
                    }
                }
            }

            // Card Type (transaction_type == 3 uses the tender type)
            nameValuePairs?.let {
                fromAnyToInt(it["transaction_type"])?.let { transactionType ->
                    if (transactionType == 3) {

                        // This value only survives when ebtType is neither "ebtfood" nor "ebtcash"
                        // and card_type is absent, because the when below overwrites cardType in
                        // every other case.
                        detail.cardType = detail.tenderType
                    }
                }
                when {
                    // The ebtType custom field takes priority over card_type even when
                    // transaction_type is not 3.
                    transObject.customFields?.get("ebtType") == "ebtfood" -> detail.cardType = "EBT FOOD"

                    transObject.customFields?.get("ebtType") == "ebtcash" -> detail.cardType = "EBT CASH"
                    else -> {
                        (it["card_type"] as? String)?.let { cardType ->

                            detail.cardType = cardType
                        }
                    }

                }
            }

            // Card Expiry
            nameValuePairs?.let {
                (it["expDate"] as? String)?.let { expDate ->

                    detail.expDate = expDate
                    // The same expiry string goes into both expiry fields.
                    detail.cardExpDate = expDate

                }

            }
        }

        // Account
        detail.account = transObject.gtWayObject?.serialNumber
        // detail and transObject are updated in place and returned as the same instances. account
        // is set even when the dictionary is null.
        return Pair(detail, transObject)
    }

    //region Functions

    // Reads a Dejavoo (SPIN or Transact) response map into the transaction detail and the transaction object.
    fun parseDejavooRedeemResponse(
        detail: CBTransactionDetail,
        dict: Map<String, Any>?,
        transObject: MPTransactionObject,
    ): Pair<CBTransactionDetail, MPTransactionObject> {
        // A null map leaves both objects untouched. Otherwise they are changed in place, and the
        // same instances are returned.
        dict?.let {

            //region Parse Local Flag
            val isFromLocalReport = it["isFromLocalReport"] as? Boolean
            //endregion

            //region Parse Amounts
            if (it["Amounts"] != null) {
                // A value of the wrong type fails the safe cast and the whole Amounts block is
                // skipped without error.
                val amountsDict = it["Amounts"] as? Map<String, Any>
                amountsDict?.let { amounts ->
                    val amount = fromAnyToDouble(amounts["Amount"])
                    if (amount != null) {
                        if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                            detail.amount = if (isFromLocalReport == true) amount else amount
                        } else if (transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) {
                            if (transObject.transactionType == MPTransactionType.TIPADD) {
                                // A tip add keeps the pre-tip amount from the transaction object
                                // rather than the amount the processor reports.
                                detail.amount = transObject.preTipAmount
                            } else {
                                detail.amount = if (isFromLocalReport == true) amount else amount
                            }
                        } else {
                            detail.amount = if (isFromLocalReport == true) amount else amount
                        }
                    }
                    // The gift balance is only overwritten when Balance parses to a number.
                    val balance = fromAnyToDouble(amounts["Balance"])
                    if (balance != null) {
                        detail.giftBalance = balance
                    }
                    val tipAmount = fromAnyToDouble(amounts["TipAmount"])
                    if (tipAmount != null) {
                        if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                            if (tipAmount > 0) {
                                if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                    // preTipAmount is only replaced for a payment with a positive
                                    // tip. A zero tip still marks the tip as included below.
                                    transObject.preTipAmount = tipAmount
                                } else {
                                    transObject.preTipAmount = tipAmount
                                }
                            }
                        }
                        // Any TipAmount present, including zero, sets tipIncluded to 1 whatever
                        // the current action is.
                        transObject.tipIncluded = 1
                        transObject.tipAppliedAmount = tipAmount
                    }
                    val feeAmount = fromAnyToDouble(amounts["FeeAmount"])
                    if (feeAmount != null) {
                        detail.surChargeFee = feeAmount
                    }
                }
            }

            //endregion

            //region Parse General Response
            if (it["GeneralResponse"] != null) {
                val generalResponseDict =
                    it["GeneralResponse"] as? Map<String?, Any?>?
                generalResponseDict?.let {
                    detail.apiType = "spin"
                    detail.approvalCode = generalResponseDict["HostResponseCode"] as? String
                    detail.responseText = generalResponseDict["HostResponseMessage"] as? String
                    detail.respString = generalResponseDict["DetailedMessage"] as? String
                    detail.responseCode = generalResponseDict["StatusCode"] as? String
                }
            }

            //endregion

            //region Parse Payment Type
            if (it["PaymentType"] != null) {
                // Any payment type other than exactly "Credit" or "Debit" leaves tenderType as it
                // was.
                if (it["PaymentType"] as? String == "Credit") {
                    detail.tenderType = "credit"
                } else if (it["PaymentType"] as? String == "Debit") {
                    detail.tenderType = "debit"
                }
            }

            //endregion

            //region Parse Top-Level Fields

            if (it["AuthCode"] != null) {
                detail.authCode = it["AuthCode"] as? String
            }

            if (it["TransactionType"] != null) {
                detail.responseTransType = it["TransactionType"] as? String
            }

            // ReferenceId feeds both the response reference and the transaction reference.
            val responseRef = it["ReferenceId"] as? String
            if (responseRef != null) {
                detail.responseTransRef = responseRef
                detail.transactionRef = responseRef
            }

            if (it["InvoiceNumber"] != null) {
                detail.invoiceNumber = it["InvoiceNumber"] as? String
            }

            if (it["SerialNumber"] != null) {
                detail.serialNumber = it["SerialNumber"] as? String
            }

            if (it["BatchNumber"] != null) {
                detail.batchID = it["BatchNumber"] as? String
            }

            if (it["TransactionNumber"] != null) {
                detail.transactionNumber = it["TransactionNumber"] as? String
            }

            if (it["IPosToken"] != null) {
                detail.token = it["IPosToken"] as? String
            }

            if (it["RRN"] != null) {
                detail.traceNumber = it["RRN"] as? String
            }

            //endregion

            //region Parse Extended Data By Application
            if (it["ExtendedDataByApplication"] != null) {
                val extendedData =
                    it["ExtendedDataByApplication"] as? Map<String, Any>
                // Only the first entry is read. Which entry comes first depends on the iteration
                // order of the map passed in.
                extendedData?.entries?.firstOrNull()?.let { (_, value) ->
                    val responseRedeemDict = value as? Map<String?, Any?>
                    responseRedeemDict?.let {
                        //region Parse Response
                        detail.cardType = responseRedeemDict["CardType"] as? String

                        if (responseRedeemDict["CashBack"] != null) {
                            val cashbackValue =
                                responseRedeemDict["CashBack"] as? String
                            // A CashBack value that does not parse as a number is ignored, and the
                            // previous cashback amount stays.
                            cashbackValue?.toDoubleOrNull()?.let {
                                detail.cashbackAmount = it
                            }
                        }

                        if (responseRedeemDict["AcntLast4"] != null) {
                            (responseRedeemDict["AcntLast4"] as? String)?.let {
                                detail.maskedCardNumber = it
                            }
                        }

                        if (responseRedeemDict["BIN"] != null) {
                            (responseRedeemDict["BIN"] as? String)?.let {
                                detail.cardBin = it
                            }
                        }

                        if (responseRedeemDict["ApprovedAmnt"] != null) {
                            (responseRedeemDict["ApprovedAmnt"] as? String)?.let {
                                // ApprovedAmnt overrides the amount taken from Amounts. Unlike
                                // CashBack, a non-numeric string here throws NumberFormatException
                                // out of this function.
                                detail.amount = it.toDouble()
                            }
                        }

                        if (responseRedeemDict["DueAmnt"] != null) {
                            (responseRedeemDict["DueAmnt"] as? String)?.let {
                                // A non-numeric DueAmnt string also throws NumberFormatException
                                // instead of being skipped.
                                detail.amountDue = it.toDouble()
                            }
                        }

                        if (responseRedeemDict["Name"] != null) {
                            (responseRedeemDict["Name"] as? String)?.let {
                                detail.cardHolderName = it
                            }
                        }

                        if (responseRedeemDict["HostTxnId"] != null) {
                            (responseRedeemDict["HostTxnId"] as? String)?.let {
                                detail.hostReferenceNum = it
                            }
                        }

                        if (responseRedeemDict["EntryType"] != null) {
                            (responseRedeemDict["EntryType"] as? String)?.let {
                                detail.entryMethod = it
                            }
                        }

                        if (responseRedeemDict["AID"] != null) {
                            (responseRedeemDict["AID"] as? String)?.let {
                                detail.aid = it
                            }
                        }

                        if (responseRedeemDict["AppName"] != null) {
                            (responseRedeemDict["AppName"] as? String)?.let {
                                detail.applicationName = it
                            }
                        }

                        if (responseRedeemDict["TVR"] != null) {
                            (responseRedeemDict["TVR"] as? String)?.let {
                                detail.empTVR = it
                            }
                        }

                        if (responseRedeemDict["ExpDate"] != null) {
                            (responseRedeemDict["ExpDate"] as? String)?.let { expDate ->
                                detail.expDate = expDate
                                detail.cardExpDate = expDate
                            }
                        }

                        //endregion
                    }
                }
            }

            //endregion

            //region Parse Card Data
            if (it["CardData"] != null) {
                val cardDataDict = it["CardData"] as? Map<String?, Any?>?
                cardDataDict?.let {
                    // These fields are assigned even when their key is missing. A present CardData
                    // map can clear values set from ExtendedDataByApplication to null.
                    val expirationDate = cardDataDict["ExpirationDate"] as? String?
                    detail.expDate = expirationDate
                    detail.cardExpDate = expirationDate
                    detail.entryMethod = cardDataDict["EntryType"] as? String?
                    detail.maskedCardNumber = cardDataDict["Last4"] as? String?
                    detail.cardBin = cardDataDict["BIN"] as? String?
                    if (detail.cardType.isNullOrEmpty()) {
                        detail.cardType = cardDataDict["CardType"] as? String?
                    }
                    detail.cardHolderName = cardDataDict["Name"] as? String?
                }
            }

            //endregion

            //region Parse EMV Data
            if (it["EMVData"] != null) {
                val emvDataDict = it["EMVData"] as? Map<String?, Any?>?
                emvDataDict?.let {
                    // When EMVData is present, any key it lacks sets that field to null, even if
                    // an earlier section filled it.
                    detail.aid = emvDataDict["AID"] as? String
                    detail.applicationName = emvDataDict["ApplicationName"] as? String
                    detail.empTVR = emvDataDict["TVR"] as? String
                }
            }

            //endregion

            //region Parse Transact Response
            if (it["iposhpresponse"] != null) {
                val transactResponse = it["iposhpresponse"] as? Map<String?, Any?>?
                transactResponse?.let {
                    // If both GeneralResponse and iposhpresponse are present, this section runs
                    // last, so "transact" wins over "spin". responseCode and responseText are
                    // overwritten the same way, with null if their keys are absent.
                    detail.apiType = "transact"
                    detail.responseCode = transactResponse["responseCode"] as? String
                    detail.responseText = transactResponse["responseMessage"] as? String

                    if (transactResponse["transactionReferenceId"] != null) {
                        (transactResponse["transactionReferenceId"] as? String)?.let {
                            // Only transactionRef is replaced here. responseTransRef keeps the
                            // ReferenceId value.
                            detail.transactionRef = it
                        }
                    }

                    if (transactResponse["transactionType"] != null) {
                        (transactResponse["transactionType"] as? String)?.let { transType ->
                            detail.responseTransType = getTransactionTypeStringForTransact(transType)
                        }
                    }

                    detail.referenceNumber =
                        transactResponse["transactionId"] as? String

                    if (transactResponse["amount"] != null) {
                        val amountValue =
                            transactResponse["amount"] as? String
                        amountValue?.toDoubleOrNull()?.let { amt ->
                            val amount = amt / 100
                            val newAmount = if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                amount
                            } else if (transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) {
                                if (transObject.transactionType == MPTransactionType.TIPADD) {
                                    // As in the Amounts section, a tip add uses the stored pre-tip
                                    // amount instead of the reported one.
                                    transObject.preTipAmount
                                } else {
                                    amount
                                }
                            } else {
                                amount
                            }
                            // For a return, the Transact amount is not written. Any tips
                            // subtraction below then applies to whatever amount earlier sections
                            // stored.
                            if (!transObject.isForReturn) {
                                detail.amount = newAmount
                            }
                        }
                    }

                    val tipAmount =
                        fromAnyToDouble(transactResponse["TipAmount"])
                    tipAmount?.let {
                        // Only a positive tip on a payment updates detail.tipAmount and
                        // preTipAmount. The included flag and applied amount are set for every
                        // action.
                        if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                            if (it > 0) {
                                if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                    detail.tipAmount = it
                                    transObject.preTipAmount = it
                                } else {
                                    detail.tipAmount = it
                                    transObject.preTipAmount = it
                                }
                            }
                        }
                        transObject.tipIncluded = 1
                        transObject.tipAppliedAmount = it
                    }

                    fromAnyToDouble(transactResponse["tips"])?.let {
                        // The Transact tips value is also in cents. The tip is taken out of the
                        // amount already stored. For example, an amount of "1500" gives 15.0, tips
                        // of 200 give 2.0, and the stored amount ends at 13.0. This relies on the
                        // amount being written at 303 first.
                        val tips = it / 100
                        detail.tipAmount = tips
                        transObject.preTipAmount = tips
                        transObject.tipIncluded = 1
                        transObject.tipAppliedAmount = tips
                        // tipAmount was set just above, so only a null amount skips the
                        // subtraction.
                        if (detail.amount != null && detail.tipAmount != null) {
                            detail.amount = (detail.amount ?: 0.0) - (detail.tipAmount ?: 0.0)
                        }
                    }

                    if (transactResponse["responseApprovalCode"] != null) {
                        (transactResponse["responseApprovalCode"] as? String)?.let {
                            detail.authCode = it
                        }
                    }

                    if (transactResponse["rrn"] != null) {
                        (transactResponse["rrn"] as? String)?.let {
                            detail.traceNumber = it
                        }
                    }
                    // When both spellings are present, the uppercase RRN is applied last and wins.
                    if (transactResponse["RRN"] != null) {
                        (transactResponse["RRN"] as? String)?.let {
                            detail.traceNumber = it
                        }
                    }
                    if (transactResponse["transactionNumber"] != null) {
                        (transactResponse["transactionNumber"] as? String)?.let {
                            detail.transactionNumber = it
                        }
                    }

                    if (transactResponse["batchNumber"] != null) {
                        (transactResponse["batchNumber"] as? String)?.let {
                            detail.batchID = it
                        }
                    }

                    if (transactResponse["cardType"] != null) {
                        (transactResponse["cardType"] as? String)?.let {
                            detail.cardType = it
                        }
                    }
                    // label is applied after cardType, so it takes precedence when both are
                    // present.
                    if (transactResponse["label"] != null) {
                        (transactResponse["label"] as? String)?.let {
                            detail.cardType = it
                        }
                    }
                    if (transactResponse["cardLast4Digit"] != null) {
                        (transactResponse["cardLast4Digit"] as? String)?.let {
                            detail.maskedCardNumber = it
                        }
                    }

                    if (transactResponse["responseCardToken"] != null) {
                        (transactResponse["responseCardToken"] as? String)?.let {
                            detail.token = it
                        }
                    }
                    fromAnyToDouble(transactResponse["customFee"])?.let {
                        // customFee is in cents like the other Transact amounts. This overrides
                        // any FeeAmount read from Amounts.
                        detail.surChargeFee = it / 100
                    }
                }
            }

            //endregion
        }
        // The returned pair holds the same detail and transaction objects that were passed in.
        return detail to transObject
    }

    //endregion

    /**
     * Codes "8" and "11" both map to IncrementalAuth. Any other value, including an empty string,
     * gives "NotParsed".
     */
    private fun getTransactionTypeStringForTransact(value: String): String {
        return when (value) {
            "1" -> "Sale"
            "2" -> "Void"
            "3" -> "Refund"
            "4" -> "Settle"
            "5" -> "PreAuth"
            "6" -> "Completion"
            "7" -> "TipAdjust"
            "8", "11" -> "IncrementalAuth"
            "9" -> "OpenBatch"
            "10" -> "ACHSale"
            else -> "NotParsed"
        }
    }

    /**
     * Parses the Dejavoo response into the detail, then sets amount and surcharge by transaction
     * type and action, then fills empty card fields. The two objects returned are the ones the
     * parser produced.
     */
    fun getTransactionDetailDejavooResponse(
        transObj: MPTransactionObject,
        transDet: CBTransactionDetail
    ): Pair<MPTransactionObject, CBTransactionDetail> {
        val dejavooResponse = transObj.responseObject
        val dejavooResult =
            parseDejavooResponse(
                transDet,
                dejavooResponse as? Map<String, Any>,
                transObj
            )
        // These shadow the parameter, and everything below works on the parsed results.
        val transDet = dejavooResult.first
        val transObject = dejavooResult.second
        // Empty when the response is not a map or has no string responseType, so every
        // "transactLocalReport" check below fails.
        val isFromTransactLocal =
            (dejavooResponse as? Map<*, *>)?.get("responseType") as? String ?: ""

        if (transObject.transactionType == MPTransactionType.TIPADD) {
            // A tip transaction carries the tip's own cash reward charge.
            transDet.cashRewardCharge = transObject.tipCashCharge
            transObject.preTipAmount?.let { tipAmount ->
                if (transObject.isTipAdjust) {
                    // A tip adjust keeps the pre-tip amount and pre-tip surcharge unchanged.
                    transDet.amount = tipAmount.roundTo2Decimal()
                    transDet.surChargeFee = transObject.preTipSurcharge
                } else {
                    // The transact API labels the response tipAdjust, except a local report, which
                    // is labelled SALE.
                    if (transDet.apiType == "transact") {
                        transDet.responseTransType = "tipAdjust"
                        if (isFromTransactLocal == "transactLocalReport") {
                            transDet.responseTransType = "SALE"
                        }
                    }
                    transDet.amount = tipAmount.roundTo2Decimal()
                    val isTransaction: Boolean =
                        (transDet.apiType == "transact")
                    // The surcharge is prorated to the tip's share of the parent's paid amount plus the tip
                    if (transDet.surChargeFee.greaterThanZero && !isTransaction) {
                        if (MPCommonFunctions.enableCreditSurcharge == 1 &&
                            transObject.gtWayObject?.surCharge?.status == 1
                        ) {
                            // A nil or zero tip surcharge setting means the tip carries no
                            // surcharge at all.
                            if (transObject.gtWayObject?.surCharge?.tipSurchargeValue
                                    .isNilOrZero()
                            ) transDet.surChargeFee = 0.0
                            else {
                                // Worked example: surcharge 3.00, parent paid 90.00, tip 10.00
                                // gives 3.00 / 100.00 * 10.00 = 0.30 charged to the tip.
                                val oldAmount =
                                    transObject.parentObject?.transaction?.paidAmount ?: 0.0
                                val totalAmount = oldAmount + tipAmount
                                transDet.surChargeFee =
                                    ((transDet.surChargeFee ?: 0.0) / totalAmount * tipAmount)
                                        .roundTo2Decimal()
                                        .roundTo2Decimal()
                            }
                        } else if (MPCommonFunctions.isRewardPayEnabled(transObject.gtWayObject)) {
                            if (transObject.gtWayObject?.rewardObject?.tipSurchargeValue
                                    .isNilOrZero()
                            ) transDet.surChargeFee = 0.0
                            else {
                                val oldAmount =
                                    transObject.parentObject?.transaction?.paidAmount ?: 0.0
                                val totalAmount = oldAmount + tipAmount
                                transDet.surChargeFee =
                                    ((transDet.surChargeFee ?: 0.0) / totalAmount * tipAmount)
                                        .roundTo2Decimal()
                                        .roundTo2Decimal()
                            }
                        }
                    } else {
                        // With credit surcharge active and no local report surcharge, the stored
                        // pre-tip surcharge is split out of the tip. For example, a tip of 10.30
                        // with preTipSurcharge 0.30 is recorded as amount 10.00 and surcharge
                        // 0.30.
                        if (MPCommonFunctions.enableCreditSurcharge == 1 &&
                            transObject.gtWayObject?.surCharge?.status == 1
                        ) {
                            if (isFromTransactLocal == "transactLocalReport" && transDet.surChargeFee.greaterThanZero) {
                                val oldAmount =
                                    transObject.parentObject?.transaction?.paidAmount ?: 0.0
                                val totalAmount = oldAmount + tipAmount
                                transDet.surChargeFee =
                                    (transDet.surChargeFee!! / totalAmount * tipAmount).roundTo2Decimal()
                                transDet.amount = tipAmount.roundTo2Decimal()
                            } else {
                                val surcharge: Double =
                                    transObject.preTipSurcharge ?: 0.0
                                transDet.surChargeFee = surcharge.roundTo2Decimal()
                                transDet.amount = (tipAmount - surcharge).roundTo2Decimal()
                            }
                        } else if (MPCommonFunctions.isRewardPayEnabled(transObject.gtWayObject) &&
                            isFromTransactLocal == "transactLocalReport" &&
                            transDet.surChargeFee.greaterThanZero
                        ) {
                            val oldAmount =
                                transObject.parentObject?.transaction?.paidAmount ?: 0.0
                            val totalAmount = oldAmount + tipAmount
                            transDet.surChargeFee =
                                (transDet.surChargeFee!! / totalAmount * tipAmount).roundTo2Decimal()
                        }
                    }
                }
            }
        } else if (transObject.transactionType == MPTransactionType.REFUND) {
            transDet.surChargeFee = transObject.preSurcharge
            // A partial refund takes the parent surcharge off the refunded amount.
            if (transObject.currentAction == MPTransactionAction.PARTIALREFUND) {
                transDet.surChargeFee = transObject.preSurcharge?.roundTo2Decimal()
                transDet.amount =
                    ((transDet.amount ?: 0.0) - (transObject.preSurcharge ?: 0.0)).roundTo2Decimal()
            } else if (transObject.currentAction == MPTransactionAction.FULLREFUND &&
                transObject.parentObject?.transaction?.transactionID != null &&
                MPPaymentManager.getTipTransactions(
                    transObject.currentPayment?.transactionList,
                    (transObject.parentObject?.transaction?.transactionID)!!
                ) != null
            ) {
                transObject.run {
                    val tipTransaction = MPPaymentManager.getTipTransactions(
                        currentPayment?.transactionList,
                        parentObject?.transaction?.transactionID!!
                    )
                    // A full refund of a payment that has a tip leaves out the parent surcharge
                    // and the whole tip with its surcharge. For example, 115.00 - 3.00 - (10.00 +
                    // 0.30) = 101.70.
                    transDet.amount =
                        currentAmount - (preSurcharge ?: 0.0) - ((tipTransaction?.paidAmount
                            ?: 0.0) + (tipTransaction?.surChargeFee ?: 0.0))
                }
            } else if (transObject.currentAction == MPTransactionAction.FULLREFUND &&
                transObject.preSurcharge != null
            ) {
                transDet.amount =
                    transObject.currentAmount - (transObject.preSurcharge)!!
            } else {
                transDet.amount = transObject.currentAmount
            }
        } else if (transObject.transactionType == MPTransactionType.TIPREFUND) {
            // A tip refund that is not full takes the tip surcharge off the response amount. A
            // full one uses the requested amount.
            if (transObject.currentAction != MPTransactionAction.FULLREFUND) {
                transDet.amount =
                    (transDet.amount ?: 0.0) - (transObject.preTipSurcharge ?: 0.0)
            } else transDet.amount = transObject.currentAmount
            transDet.surChargeFee = transObject.preTipSurcharge
            transDet.cashRewardCharge = transObject.parentObject?.transaction?.cashRewardCharge
        } else if (transObject.transactionType == MPTransactionType.VOID_BALANCE) {
            transDet.surChargeFee = transObject.preSurcharge?.roundTo2Decimal()
            transDet.amount = transObject.currentAmount
        } else if (transObject.transactionType == MPTransactionType.VOID_BALANCE && transObject.currentAction == MPTransactionAction.VOID_BALANCE) {
            transDet.amount = transObject.currentAmount
        } else {
            // Other transaction types add the tab amount to the amount from the response.
            transDet.amount = (transDet.amount ?: 0.0) + transObject.tabAmount
        }

        // Filled before the payment branches because they test entryMethod for "manual".
        if (transDet.entryMethod.isNullOrEmpty()) {
            transDet.entryMethod = transObject.entryMethod
        }
        if (transDet.entryModeBitmap.isNullOrEmpty()) {
            transDet.entryModeBitmap = transObject.entryModeBitmap
        }

        if (transObject.currentAction == MPTransactionAction.PAYMENT) {
            if (!transDet.surChargeFee.isNilOrZero()) {
                if (MPCommonFunctions.enableCreditSurcharge == 1 &&
                    transObject.gtWayObject?.surCharge?.status == 1
                ) {
                    if (transDet.apiType != "transact") {
                        val totalAmount = transDet.amount ?: 0.0
                        val totalSurcharge = transDet.surChargeFee!!
                        val tipAmount = transObject.preTipAmount ?: 0.0
                        if (tipAmount > 0.0) {
                            // Removes the tip's prorated share of the surcharge unless tips are
                            // not surcharged. For example, amount 100.00, tip 20.00 and surcharge
                            // 3.60 give tipValue 0.60, which leaves 3.00 on the payment.
                            val tipValue =
                                (totalSurcharge / (totalAmount + transObject.preTipAmount!!) * transObject.preTipAmount!!)
                                    .roundTo2Decimal()
                            transDet.surChargeFee =
                                (totalSurcharge - (if (transObject.gtWayObject?.surCharge?.tipSurchargeValue
                                        .isNilOrZero()
                                ) 0.0
                                else tipValue)).roundTo2Decimal()
                        }
                    } else {
                        // For the transact API, only a local report response gets the tip share
                        // removed, and the tip comes from the response detail rather than
                        // preTipAmount.
                        if (isFromTransactLocal == "transactLocalReport" && transDet.surChargeFee.greaterThanZero) {
                            val totalAmount = transDet.amount ?: 0.0
                            val totalSurcharge = transDet.surChargeFee!!
                            if (transDet.tipAmount.greaterThanZero) {
                                val tipValue =
                                    (totalSurcharge / ((totalAmount + transDet.tipAmount!!)) * (transDet.tipAmount!!))
                                        .roundTo2Decimal()
                                transDet.surChargeFee =
                                    (totalSurcharge - (if (transObject.gtWayObject?.surCharge?.tipSurchargeValue
                                            .isNilOrZero()
                                    ) 0.0
                                    else tipValue)).roundTo2Decimal()
                            }
                        }
                    }
                } else if (MPCommonFunctions.isRewardPayEnabled(transObject.gtWayObject)) {
                    val totalAmount = transDet.amount ?: 0.0
                    val totalSurcharge = transDet.surChargeFee!!
                    val tipAmount = transObject.preTipAmount ?: 0.0

                    if (tipAmount > 0.0) {
                        val tipValue =
                            (totalSurcharge / (totalAmount + transObject.preTipAmount!!) * transObject.preTipAmount!!)
                                .roundTo2Decimal()
                        transDet.surChargeFee =
                            (totalSurcharge - (if (transObject.gtWayObject?.rewardObject?.tipSurchargeValue
                                    .isNilOrZero()
                            ) 0.0
                            else tipValue)).roundTo2Decimal()
                    }
                }
            } else {
                // The response reported no surcharge, so the stored pre-surcharge is recorded and
                // taken off the amount.
                if (MPCommonFunctions.enableCreditSurcharge == 1) {
                    if (transObject.gtWayObject?.surCharge?.status == 1) {
                        transDet.surChargeFee =
                            (transObject.preSurcharge ?: 0.0)
                        transDet.amount =
                            ((transDet.amount ?: 0.0) - (transObject.preSurcharge ?: 0.0)).roundTo2Decimal()
                    }
                }
            }
        } else if (transObject.run { currentAction == MPTransactionAction.PAYMENT && !preTipAmount.isNilOrZero() }) {
            if (MPCommonFunctions.enableSurchargeOnProcessor == 1
                && !transDet.surChargeFee.isNilOrZero()
            ) {
                var surcharge = transDet.surChargeFee ?: 0.0
                var amount = transDet.amount ?: 0.0
                transObject.preTipAmount?.let { amount -= it }
                if (transDet.entryMethod == "manual" || transDet.responseTransType == "CAPTURE" || transObject.isFromResale
                ) {
                    surcharge -= transObject.preTipSurcharge ?: 0.0
                }
                transDet.surChargeFee = surcharge
                transDet.amount = amount
            } else {
                val surcharge = transObject.preSurcharge ?: 0.0
                var amount = (transDet.amount ?: 0.0) - surcharge
                if (MPCommonFunctions.enableConsumerChoice &&
                    transObject.gtWayObject?.hideCashCardPrompt == 2
                ) {
                    amount = transDet.amount ?: 0.0
                }
                if (transDet.entryMethod == "manual" || transDet.responseTransType == "CAPTURE" || transObject.isFromResale
                ) {
                    amount = transDet.amount ?: 0.0
                    transObject.preTipAmount?.let { amount -= it }
                }
                transDet.surChargeFee = surcharge
                transDet.amount = amount
            }
        } else if (transObject.currentAction == MPTransactionAction.PAYMENT && MPCommonFunctions.enableSurchargeOnProcessor == 1) {
            transDet.surChargeFee = transDet.surChargeFee ?: 0.0
            transDet.amount = transDet.amount
        } else if (transObject.currentAction == MPTransactionAction.PAYMENT) {
            transDet.surChargeFee =
                (transObject.preSurcharge ?: 0.0)
            transDet.amount =
                ((transDet.amount
                    ?: 0.0).let {
                    if (transDet.entryMethod == "manual" || transDet.responseTransType == "CAPTURE" || transObject.isFromResale
                    ) it else it.minus(transObject.preSurcharge ?: 0.0)
                }).let {
                    if (MPCommonFunctions.enableConsumerChoice && transObject.gtWayObject?.hideCashCardPrompt == 2) transDet.amount ?: 0.0 else it
                }
        }

        // A return is recomputed from the requested amount less the parent surcharge, whatever was
        // set above.
        if (transObject.transactionType == MPTransactionType.RETURN) {
            transDet.surChargeFee = transObject.preSurcharge
            transDet.amount = transObject.currentAmount - (transObject.preSurcharge ?: 0.0)
        } else if (transObject.currentAction == MPTransactionAction.VOID_BALANCE) {
            val surcharge = transObject.preSurcharge ?: 0.0
            transObject.currentAmount =
                (transDet.amount ?: 0.0) - surcharge
            transObject.actualPaidAmount =
                (transDet.amount ?: 0.0) - surcharge
        } else {
            transObject.currentAmount = transDet.amount ?: 0.0
            transObject.actualPaidAmount = transDet.amount ?: 0.0
        }
        // Whatever branch ran above, both end equal to transDet.amount, or 0.0 when it is null.
        transObject.currentAmount = transDet.amount ?: 0.0
        transObject.actualPaidAmount = transDet.amount ?: 0.0

        // A bar tab's authorisation comes before its order: the location's own ID serves then.
        var transaction: CBTransactionDetail? =
            CouchbaseDBHelper.getTransactionDetailForTransID(
                transObject.originalTransDID,
                transObject.currentOrder?.locationID ?: MPLocationManager.getLocationID()
            )
        // The parent's stored detail is used when there is no original ID or no record was found
        // for it.
        if (transObject.originalTransDID.isEmpty() || transaction == null) {
            transaction = transObject.parentObject?.transactionDetail
        }
        // Only empty fields are filled, so values from the response always win over stored ones.
        if (transaction != null) {
            if (transDet.account.isNullOrEmpty()) {
                transDet.account = transaction.account
            }
            if (transDet.authCode.isNullOrEmpty()) {
                transDet.authCode = transaction.authCode
            }
            if (transDet.cardHolderName.isNullOrEmpty()) {
                transDet.cardHolderName = transaction.cardHolderName
            }
            if (transDet.cardType.isNullOrEmpty())
                transDet.cardType = transaction.cardType
            if (transDet.maskedCardNumber.isNullOrEmpty()) {
                transDet.maskedCardNumber = transaction.maskedCardNumber
            }
            if (transDet.merchantID.isNullOrEmpty()) {
                transDet.merchantID = transaction.merchantID
            }
            if (transDet.token.isNullOrEmpty()) {
                transDet.token = transaction.token
            }
            if (transDet.tokenExpiry.isNullOrEmpty()) {
                transDet.tokenExpiry = transaction.tokenExpiry
            }
            if (transDet.entryMethod.isNullOrEmpty()) {
                transDet.entryMethod = transaction.entryMethod
            }
            // A zero gift balance counts as missing and is replaced by the stored balance.
            if (transDet.giftBalance.isNilOrZero()) {
                transDet.giftBalance = transaction.giftBalance
            }
            if (transDet.cardExpDate.isNullOrEmpty()) {
                // Both expiry fields take the stored card expiry.
                transDet.cardExpDate = transaction.cardExpDate
                transDet.expDate = transaction.cardExpDate
            }
        } else  {
            // With no earlier transaction, fewer fields come from the card detail, and its
            // lastFour fills the masked card number.
            val cardDetail: CBCardDetail? = transObject.cardDetail
            if (cardDetail != null) {
                if (transDet.cardExpDate.isNullOrEmpty()) {
                    transDet.cardExpDate = cardDetail.cardExpDate
                    transDet.expDate = cardDetail.cardExpDate
                }
                if (transDet.cardType.isNullOrEmpty()) {
                    transDet.cardType = cardDetail.cardType
                }
                if (transDet.token.isNullOrEmpty()) {
                    transDet.token = cardDetail.token
                }
                if (transDet.cardHolderName.isNullOrEmpty()) {
                    transDet.cardHolderName = cardDetail.holderName
                }
                if (transDet.maskedCardNumber.isNullOrEmpty()) {
                    transDet.maskedCardNumber = cardDetail.lastFour
                }
            }
        }

        return Pair(transObject, transDet)
    }

    private fun commonAPIPOSTRequestwithCallback(
        rqst: MPServiceRequest,
        callbackDejavoo: (Any?, MPError?) -> Unit
    ) {

        if(!rqst.serviceURl.isValidUrl()) {
            callbackDejavoo(null, MPError("Gateway not setup."))
            return
        }
        showLogs("commonAPIPOSTRequestwithCallback", "APICOUNTSTARTED: ")
        currentJob = CoroutineScope(MPUtility.getThreadPaymentPool()).launch {
           val answer: Pair<Any?, MPError?> = try {
               val response = MPApiHelper.apiService.rawPOST(
                   rqst.serviceURl.join(rqst.pathUrl),
                   rqst.requestHeaders,
                   rqst.requestParams
               )
               if (response.isSuccessful) {
                   Pair(response.body(), null)
               } else {
                   Pair(null, MPError("Something went wrong, please try again later."))
               }
           }catch (e:Exception){
               e.printStackTrace()
               Pair(null, MPError("Something went wrong, please try again later."))
           }
           // The answer is handled on the main thread, where the screens and dialogs it updates live.
           withContext(Dispatchers.Main) { callbackDejavoo(answer.first, answer.second) }
        }
    }

    fun createTransactionResponseLog(response: Any?, transRequest: CBTransactionRequest, message:String?)
    {
        var log = ""
        response?.toJsonString()?.let {
            log += "$it"
        }

        message?.let {
            log += "##customMessage = "+it
        }

        if(transRequest.respList == null) {
            transRequest.respList = arrayListOf()
        }
        transRequest.respList?.add(log)
    }

    private fun createTransactionRequestLog(requsts: HashMap<String, Any?>, transRequest: CBTransactionRequest)
    {
        if(transRequest.reqList == null) {
            transRequest.reqList = arrayListOf()
        }
        transRequest.reqList?.add(requsts.toJsonString().orEmpty())
    }

    fun showGiftCardSwipePromptOnReader(gtWay: CBPaymentGateway, ctx: Context, executeResponse: (String?, MPError?) -> Unit) {
        if (gtWay.ccTerminalModel.toUpper() == "P18") {
            swipeDejavooGiftCardUsingSDK(ctx, gtWay, executeResponse)
            return
        }
        QMessage.showLoader(localizedString(R.string.please_swipe_your_card_on_terminal) + "...")
        val reqesut = createDejavooGetMetisGiftCardRequest(gtWay, hashMapOf())
        val deviceLogRequest = MPDeviceLogManager.createTransactionRequestLoging(gtWay, reqesut)
        commonAPIPOSTRequestwithCallback(reqesut) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response, deviceLogRequest)
            QMessage.hideLoader()
            var message = "Failed"
            val data = response as? Map<String, Any?>
            if (error == null && data != null) {
                // Take the card number from track 1, then track 2, then the account field
                var handled = false
                val track1 = data["Track1"] as? String
                if (!track1.isNullOrEmpty()) {
                    val cardData = parseGiftCardData(track1)
                    if (!cardData.first.isNullOrEmpty() && !cardData.second.isNullOrEmpty()) {
                        executeResponse(cardData.first, null)
                        handled = true
                    }
                }
                if (!handled) {
                    val track2 = data["Track2"] as? String
                    if (!track2.isNullOrEmpty()) {
                        val cardData = parseGiftCardData(track2)
                        if (!cardData.first.isNullOrEmpty() && !cardData.second.isNullOrEmpty()) {
                            executeResponse(cardData.first, null)
                            handled = true
                        }
                    }
                }
                if (!handled) {
                    val account = data["Account"] as? String
                    if (!account.isNullOrEmpty()) {
                        executeResponse(account, null)
                        handled = true
                    }
                }
                if (!handled) {
                    isDejavooTransactionApproved(data).second?.displayMessage?.let { message = it }
                    executeResponse(null, MPError(message))
                }
            } else {
                error?.displayMessage?.let { message = it }
                executeResponse(null, MPError(message))
            }
        }
    }

    fun showGiftCardSwipePromptOnReaderUsingDejavoo(gtWay: CBPaymentGateway, completion:(cardNumber: String?, accountNumber: String?, MPError?) -> Unit) {
        val reqesut = createDejavooGetMetisGiftCardRequest(gtWay, hashMapOf())
        val deviceLogRequest = MPDeviceLogManager.createTransactionRequestLoging(gtWay, reqesut)
        MPApiHelper.apiService = RetrofitUtil.createUnformattedApiServiceUnsafe(
            reqesut.serviceURl,
            reqesut.timeoutInterval,
            reqesut.timeoutInterval
        )
        CoroutineScope(MPUtility.getThreadPaymentPool()).launch {
            runCatching {
                val response = MPApiHelper.apiService.rawPOST(reqesut.serviceURl.join(reqesut.pathUrl), reqesut.requestHeaders, reqesut.requestParams )
                if (response.isSuccessful) {
                    QMessage.showLoader(localizedString(R.string.please_swipe_your_card_on_terminal) + "...")
                    MPDeviceLogManager.createTransactionResponseLoging(response.body(), deviceLogRequest)
                    QMessage.hideLoader()
                    if (response.code() == 200 && response.body() != null) {
                        val data = (response.body() as Map<String, Any?>)
                        if (data["Account"] != null) {
                            completion(null, data["Account"] as String?, null)
                        } else if (data["Result"] as String? == "1") {
                            completion(null, null, MPError(data["Message"] as String? ?: "Failed"))
                        } else {
                            completion(null, null,
                                       MPError(data["ExtendedStatus"] as String? ?: data["StatusMessage"] as String? ?: "Failed"))
                        }
                    } else {
                        completion(null, null, MPError("Failed, authentication or network issue."))
                    }
                } else {
                    QMessage.hideLoader()
                    completion(null, null, MPError(response.errorBody()?.string()?.errorMessage() ?: "Failed"))
                }
            }.onFailure {
                QMessage.hideLoader()
                completion(null, null, MPError("Request error: ${it.message}"))
            }
        }
    } 

    internal fun parseGiftCardData(mData: String): Pair<String?, String?> {
        val trackDataList = mData.split("=")
        return if (trackDataList.size == 2) {
            val cardNumber = trackDataList[ 0 ].replace("^", "")
            val expiryDate = trackDataList[ 1 ]
            Pair(cardNumber, expiryDate)
        }
        else {
            val cardNumber = mData.split("=").firstOrNull()?.replace("^", "")
            Pair(cardNumber, null)
        }
    }

    private fun createDejavooGetMetisGiftCardRequest(paymentGate: CBPaymentGateway?, params: HashMap<String, Any?>): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams: MutableMap<String, Any?> = HashMap()
        if (paymentGate != null) {
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL ?: "")+ "/spin/v2/Payment"
            request.pathUrl = "GetCard"
            requestParams["Prompt"] = "Swipe or Enter Card"
            requestParams["Timeout"] = paymentGate.requestTimeOut ?: 60
            requestParams["Tpn"] = paymentGate.serialNumber
            requestParams["RegisterId"] = paymentGate.ccTerminalSN
            requestParams["Authkey"] = paymentGate.gatewayPassword

            //Custom Params
            val blPairs: MutableMap<String, Any?> = HashMap()
            (params["orderID"] as? String)?.let{  blPairs["oID"] = it  }
            requestParams["CustomFields"] = blPairs

           if(paymentGate.isvNumber.orEmpty().isNotEmpty()) {
               requestParams["IsvId"] = paymentGate.isvNumber
           }
            request.requestParams = requestParams as HashMap<String, Any>
            request.timeoutInterval = (paymentGate.requestTimeOut ?: 60).toLong()
            request.requestHeaders = hashMapOf("token" to paymentGate.apiSecretKey, "Accept" to "application/json")
        }
        return request
    }

    fun createDejavooCancelRequest(paymentGate: CBPaymentGateway?): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams: MutableMap<String, Any?> = HashMap()
        if (paymentGate != null) {
            val tpn = paymentGate.serialNumber
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL)+"spin/v2/Payment/AbortTransaction"
            requestParams["Tpn"] = tpn
            requestParams["Authkey"] = paymentGate.gatewayPassword
            if(paymentGate.isvNumber.orEmpty().isNotEmpty()) {
                requestParams["IsvId"] = paymentGate.isvNumber
            }
            request.requestParams = requestParams as HashMap<String, Any>
            request.requestHeaders = hashMapOf("Accept" to "application/json")
        }
        return request
    }

    fun createDejavooGiftLocalRequest(payReq: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams: MutableMap<String, Any?> = HashMap()
        val paymentGate = payReq.gateway
        if (paymentGate != null) {
            val tpn = paymentGate.serialNumber
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL)+"spin/v2/Payment/Status"
            val UniqueId = if(payReq.refID.isBlank()) MPUtility.uniqueUuid else payReq.refID
            requestParams["ReferenceId"] = UniqueId
            requestParams["Tpn"] = tpn
            requestParams["Authkey"] = paymentGate.gatewayPassword
            requestParams["PaymentType"] = "Gift"
            if(paymentGate.isvNumber.orEmpty().isNotEmpty()) {
                requestParams["IsvId"] = paymentGate.isvNumber
            }
            request.requestParams = requestParams as HashMap<String, Any>
            request.requestHeaders = hashMapOf("Accept" to "application/json")
        }
        return request
    }

    fun createDejavooGiftCardBalanceCheckRequest(paymentGate: CBPaymentGateway?, model: MPAddItemModel,
                                                 params: Map<String, Any>): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams: MutableMap<String, Any?> = HashMap()
        if (paymentGate != null) {
            val tpn = paymentGate.serialNumber
            val registerID = paymentGate.ccTerminalSN
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL)
            request.pathUrl = "spin/v2/Gift/Inquire"
            val UniqueId = if(model.uniqueID.isNullOrBlank()) MPUtility.uniqueUuid else model.uniqueID
            requestParams["ReferenceId"] = UniqueId
            requestParams["GetReceipt"] = "No"
            requestParams["PrintReceipt"] = "No"
            requestParams["InvoiceNumber"] = ""
            requestParams["GetExtendedData"] = true
            requestParams["Tpn"] = tpn
            requestParams["Authkey"] = paymentGate.gatewayPassword
            if(paymentGate.isvNumber.orEmpty().isNotEmpty()) {
                requestParams["IsvId"] = paymentGate.isvNumber
            }
            //Custom Params
            val blPairs: MutableMap<String, Any?> = HashMap()
            blPairs["oId"] = model.orderID
            blPairs["cID"] = model.checkID
            requestParams["CustomFields"] = blPairs

            request.requestParams = requestParams as HashMap<String, Any>
            request.requestHeaders = hashMapOf("Accept" to "application/json")
        }
        return request
    }

    private fun baseGiftRequest(
        paymentGate: CBPaymentGateway?,
        model: MPAddItemModel,
        endpointPath: String,
        extendParams: (MutableMap<String, Any?>) -> Unit = {}
    ): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams: MutableMap<String, Any?> = HashMap()
        if (paymentGate != null) {
            val tpn = paymentGate.serialNumber
            val registerID = paymentGate.ccTerminalSN
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL)
            request.pathUrl = endpointPath
            val uniqueId = if (model.uniqueID.isNullOrBlank()) MPUtility.uniqueUuid else model.uniqueID
            requestParams["ReferenceId"] = uniqueId
            requestParams["GetReceipt"] = "No"
            requestParams["PrintReceipt"] = "No"
            requestParams["InvoiceNumber"] = ""
            requestParams["GetExtendedData"] = true
            requestParams["Tpn"] = tpn
            requestParams["Authkey"] = paymentGate.gatewayPassword
            if (paymentGate.isvNumber.orEmpty().isNotEmpty()) {
                requestParams["IsvId"] = paymentGate.isvNumber
            }
            requestParams["CustomFields"] = hashMapOf("oId" to model.orderID, "cID" to model.checkID)
            extendParams(requestParams) // Add extra fields if needed (like amount)
            request.requestParams = requestParams as HashMap<String, Any>
            request.timeoutInterval = 300L
            request.requestHeaders = hashMapOf("Accept" to "application/json")
        }
        return request
    }

    private fun baseGiftRequest(
        paymentGate: CBPaymentGateway?,
        model: MPTransactionObject,
        endpointPath: String,
        extendParams: (MutableMap<String, Any?>) -> Unit = {}
    ): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams: MutableMap<String, Any?> = HashMap()
        if (paymentGate != null) {
            val tpn = paymentGate.serialNumber
            val registerID = paymentGate.ccTerminalSN
            request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL)
            request.pathUrl = endpointPath
            val uniqueId = if (model.refID.isNullOrBlank()) MPUtility.uniqueUuid else model.refID
            requestParams["ReferenceId"] = uniqueId
            requestParams["GetReceipt"] = "No"
            requestParams["PrintReceipt"] = "No"
            requestParams["InvoiceNumber"] = ""
            requestParams["GetExtendedData"] = true
            requestParams["Tpn"] = tpn
            requestParams["Authkey"] = paymentGate.gatewayPassword
            val currentOrder = model.currentOrder
            requestParams["CustomFields"] = hashMapOf("oId" to currentOrder?.orderID, "cID" to model.checkID)
            extendParams(requestParams) // Add extra fields if needed (like amount)
            request.requestParams = requestParams as HashMap<String, Any>
            request.timeoutInterval = 300L
            request.requestHeaders = hashMapOf("Accept" to "application/json")
        }
        return request
    }

    fun createDejavooGiftCardReloadRequest(paymentGateway: CBPaymentGateway?,
                                           model: MPAddItemModel,
                                           params: Map<String, Any>
    ): MPServiceRequest = baseGiftRequest(paymentGateway, model, "spin/v2/Gift/Reload") {
        it["Amount"] = model.amount.roundTo2Decimal()
    }

    fun createDejavooGiftCardRedeemRequest(paymentGateway: CBPaymentGateway?,
                                           model: MPAddItemModel, params: Map<String, Any>
    ): MPServiceRequest = baseGiftRequest(paymentGateway, model, "spin/v2/Gift/Redeem") {
        it["Amount"] = model.amount.roundTo2Decimal()
    }

    //region ######################### Gift Card Transaction ###############################

    fun createDejavooGiftCardReissueRequest(paymentGateway: CBPaymentGateway?, model: MPAddItemModel, params: Map<String, Any?>): MPServiceRequest {
        // Reissue and Activate send model.amount rounded to two decimals, while Deactivate sends
        // no amount.
        return baseGiftRequest(paymentGateway, model, "spin/v2/Gift/Reissue") { map ->
            map["Amount"] = model.amount.roundTo2Decimal()
        }
    }

    fun createDejavooGiftCardActivateRequest(paymentGateway: CBPaymentGateway?, model: MPAddItemModel, params: Map<String, Any?>): MPServiceRequest {
        return baseGiftRequest(paymentGateway, model, "spin/v2/Gift/Activate") { map ->
            map["Amount"] = model.amount.roundTo2Decimal()
        }
    }

    /**
     * Both Deactivate overloads hit the same endpoint and differ only in the model type handed to
     * baseGiftRequest.
     */
    fun createDejavooGiftCardADectivateRequest(paymentGateway: CBPaymentGateway?, model: MPAddItemModel, params: Map<String, Any?>): MPServiceRequest {
        return baseGiftRequest(paymentGateway, model, "spin/v2/Gift/Deactivate")
    }

    fun createDejavooGiftCardADectivateRequest(paymentGateway: CBPaymentGateway?, model: MPTransactionObject, params: Map<String, Any?>): MPServiceRequest {
        return baseGiftRequest(paymentGateway, model, "spin/v2/Gift/Deactivate")
    }

    fun createDejavooGiftCardVoidRequest(paymentGateway: CBPaymentGateway?, model: MPTransactionObject, params: Map<String, Any?>): MPServiceRequest {
        // Void sends the transaction's current amount rather than an item amount.
        return baseGiftRequest(paymentGateway, model, "spin/v2/Gift/Void") { map ->
            map["Amount"] = model.currentAmount.roundTo2Decimal()
        }
    }

    //endregion

    //region ################ Cart Data on Device ################################
    fun showPreDefinedTipsPromptOnReader(gtWay: CBPaymentGateway, aryTips: ArrayList<String>, completion: (Any?, MPError?) -> Unit) {
        val params = HashMap<String, Any?>()
        // Each tip string becomes one choice on the reader, under the title "Tips".
        params["options"] = aryTips
        params["title"] = "Tips"
        val requestCreateTransaction: MPServiceRequest = createDejavooUserChoiceRequest(gtWay, params)
        val requestLogId = MPDeviceLogManager.createTransactionRequestLoging(gtWay, requestCreateTransaction)
        commonAPIPOSTRequestwithCallback(rqst = requestCreateTransaction) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response, requestLogId, null, error)

            if (error == null) {
                if (response is Map<*, *>) {
                    // The response is passed on only when the parsed status is exactly true. A
                    // false or null status becomes the parsed error, or a generic one when none
                    // was parsed. A non-map response is reported as an API error. The response is
                    // logged before completion runs.
                    val (status, parsedError) = isDejavooTransactionApproved(response)
                    if (status == true) {
                        completion(response, null)
                    } else if (parsedError != null) {
                        completion(null, parsedError)
                    } else {
                        completion(null, MPError("Parsed Error Response"))
                    } // End else.
                } else {
                    completion(null, MPError("Api Response Error."))
                } // End if.
            } else {
                completion(null, error)
            } // End if.
        }
    }

    private fun createDejavooUserChoiceRequest(paymentGate: CBPaymentGateway?, params:HashMap<String, Any?>): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams = HashMap<String, Any?>()
        // With no gateway the request is returned empty, without URL, params, timeout or headers.
        if (paymentGate == null) return request

        val baseUrl = paymentGate.gateWayURL.orEmpty()
        val fullBaseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseUrl)
        val serial = paymentGate.serialNumber
        request.serviceURl = fullBaseUrl + "spin/v2/Common/"
        request.pathUrl = "UserChoice"
        // A missing gateway password is sent as an empty Authkey.
        requestParams["Authkey"] = paymentGate.gatewayPassword.orEmpty() as Any
        requestParams["CustomFields"] = hashMapOf<String, Any>()
        // The serial is sent as-is here, so a null serialNumber leaves Tpn null. The signature
        // request instead substitutes an empty string.
        requestParams["Tpn"] = serial

        (params["title"] as? String)?.let { requestParams["Title"] = it }
        (params["options"] as? ArrayList<*>)?.let { requestParams["ChoiceOptions"] = it }

        // IsvId is included only when the gateway has a non-empty value.
        if (!paymentGate.isvNumber.isNullOrEmpty())
            requestParams["IsvId"] = paymentGate.isvNumber!!

        request.requestParams = requestParams as HashMap<String, Any>
        // The timeout falls back to 60 when the gateway sets none.
        request.timeoutInterval = (paymentGate.requestTimeOut ?: 60).toLong()
        request.requestHeaders = hashMapOf(
            "Accept" to "application/json"
        )
        return request
    }

    fun showSignaturePromptOnReader(gtWay: CBPaymentGateway, completion: (Any?, MPError?) -> Unit) {
        // GetSignature needs no prompt fields, so params stays empty.
        val params = HashMap<String, Any?>()
        val requestCreateTransaction: MPServiceRequest = createDejavooGetSignatureRequest(gtWay, params)
        val requestLogId = MPDeviceLogManager.createTransactionRequestLoging(gtWay, requestCreateTransaction)
        commonAPIPOSTRequestwithCallback(rqst = requestCreateTransaction) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response, requestLogId, null, error)

            if (error == null) {
                if (response is Map<*, *>) {
                    val (status, parsedError) = isDejavooTransactionApproved(response)
                    if (status == true) {
                        completion(response, null)
                    } else if (parsedError != null) {
                        completion(null, parsedError)
                    } else {
                        completion(null, MPError("Parsed Error Response"))
                    } // End else.
                } else {
                    completion(null, MPError("Api Response Error."))
                } // End if.
            } else {
                completion(null, error)
            } // End if.
        }
    }

    private fun createDejavooGetSignatureRequest(paymentGate: CBPaymentGateway?, params:HashMap<String, Any?>): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams = HashMap<String, Any?>()
        if (paymentGate == null) return request

        val baseUrl = paymentGate.gateWayURL.orEmpty()
        val fullBaseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseUrl)
        val serial = paymentGate.serialNumber ?: ""
        request.serviceURl = fullBaseUrl + "spin/v2/Common/"
        request.pathUrl = "GetSignature"
        requestParams["Authkey"] = paymentGate.gatewayPassword.orEmpty()
        requestParams["CustomFields"] = hashMapOf<String, Any>()
        requestParams["Tpn"] = serial
        if (!paymentGate.isvNumber.isNullOrEmpty())
            requestParams["IsvId"] = paymentGate.isvNumber!!

        request.requestParams = requestParams as HashMap<String, Any>
        request.timeoutInterval = (paymentGate.requestTimeOut ?: 60).toLong()
        request.requestHeaders = hashMapOf(
            "Accept" to "application/json"
        )
        return request
    }

    fun showUserInputFieldOnReader(gtWay: CBPaymentGateway, textTitle: String, inputType: MPAmountPadType, completion: (Any?, MPError?) -> Unit) {
        val requestCreateTransaction: MPServiceRequest = createDejavooInputFieldRequest(gtWay, textTitle, inputType)
        val requestLogId = MPDeviceLogManager.createTransactionRequestLoging(gtWay, requestCreateTransaction)
        commonAPIPOSTRequestwithCallback(rqst = requestCreateTransaction) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response, requestLogId, null, error)

            if (error == null) {
                if (response is Map<*, *>) {
                    val (status, parsedError) = isDejavooTransactionApproved(response)
                    if (status == true) {
                        completion(response, null)
                    } else if (parsedError != null) {
                        completion(null, parsedError)
                    } else {
                        completion(null, MPError("Parsed Error Response"))
                    } // End else.
                } else {
                    completion(null, MPError("Api Response Error."))
                } // End if.
            } else {
                completion(null, error)
            } // End if.
        }
    }

    /**
     * Only the NUMBER input type adds a "Type" field to the request.
     */
    private fun createDejavooInputFieldRequest(paymentGate: CBPaymentGateway?, title: String, inputType: MPAmountPadType): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams = HashMap<String, Any?>()
        if (paymentGate == null) return request

        val baseUrl = paymentGate.gateWayURL
        val fullBaseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseUrl)
        val serial = paymentGate.serialNumber
        request.serviceURl = fullBaseUrl + "spin/v2/Common/"
        // The input field uses the same UserChoice path as the choice prompt. It sends a Title
        // and, for numbers, a Type, but never ChoiceOptions.
        request.pathUrl = "UserChoice"
        requestParams["Authkey"] = paymentGate.gatewayPassword.orEmpty()
        requestParams["CustomFields"] = hashMapOf<String, Any>()
        requestParams["Tpn"] = serial
        requestParams["Title"] = title

        when (inputType) {
            MPAmountPadType.NUMBER -> {
                requestParams["Type"] =  "Number"
            }
            else -> {}
        }

        if (!paymentGate.isvNumber.isNullOrEmpty())
            requestParams["IsvId"] = paymentGate.isvNumber!!

        request.requestParams = requestParams as HashMap<String, Any>
        request.timeoutInterval = (paymentGate.requestTimeOut ?: 60).toLong()
        request.requestHeaders = hashMapOf(
            "Accept" to "application/json"
        )
        return request
    }

    fun showCartDataOnReader(gtWay: CBPaymentGateway, check: CBCheck, completion: (Any?, MPError?) -> Unit) {
        // A check with no cart list returns here without building a request, and completion is not
        // invoked.
        val cartList = check.cartList ?: return

        val cartData = HashMap<String, Any?>()
        val items = ArrayList<HashMap<String, Any?>>()
        cartList.forEach { cart ->
            val cartItem = HashMap<String, Any?>()
            cartItem["Name"] = cart.name
            // "Price" carries the line subtotal, while "UnitPrice" carries the single item price.
            cartItem["Price"] = cart.subTotal
            cartItem["UnitPrice"] = cart.itemPrice
            cartItem["Quantity"] = cart.quantity

            //Let's add Moidifier
            val cartModifiers = cart.modifierList
            if (cartModifiers != null && cartModifiers.size > 0) {
                val modifiers = ArrayList<HashMap<String, Any?>>()
                cartModifiers.forEach { association ->
                    val parent = association.parent
                    if (parent.isNotEmpty()) {
                        // A modifier parent must split on ":" into exactly four parts. Index 0 is
                        // ignored, 1 is the name, 2 the quantity and 3 the price, all kept as
                        // strings. For example, "x:Cheese:2:0.50" gives name Cheese, quantity 2
                        // and price 0.50.
                        val arrSubOrder = parent.split(":")
                        if (arrSubOrder.size == 4) {
                            val modName = arrSubOrder[1]
                            val modPrice = arrSubOrder[3]
                            val modQuantity = arrSubOrder[2]
                            association.extraFields?.let { extraFields ->
                                val fieldsInfo = MPCommonFunctions.parsePlainTextIntoDictonary(extraFields, "##")
                                // The modifier is placed only when its extra fields carry a
                                // non-empty groupName. Modifiers without extra fields are skipped.
                                if (fieldsInfo.isNotEmpty() && fieldsInfo["groupName"] != null) {
                                    val groupName: String = fieldsInfo["groupName"] ?: ""
                                    if (groupName.isNotEmpty()){
                                        // Groups are matched by exact equality between their
                                        // "Name" entry and groupName.
                                        val idxGroup = modifiers.indexOfFirst { it["Name"] as? String == groupName }
                                        if (idxGroup >= 0 ){
                                            (modifiers[idxGroup]["Options"] as? MutableList<Any?>)?.toMutableList()?.let { arrOptions ->
                                                val sConnotaion = mutableMapOf<String, Any>()
                                                sConnotaion["Name"] = modName
                                                sConnotaion["Price"] = modPrice
                                                sConnotaion["Quantity"] = modQuantity
                                                arrOptions.add(sConnotaion)
                                                modifiers[idxGroup]["Options"] = arrOptions
                                            }
                                        }
                                    } // End if.
                                } // End if.
                            }
                        } // End if.
                    } // End if.
                }

                // "Modifiers" is added only when at least one group was collected, so items
                // without one omit the key.
                if (modifiers.size > 0)
                    cartItem["Modifiers"] = modifiers
            } // End if.
            items.add(cartItem)
        }

        cartData["Items"] = items
        //============================Show Totals =================================================================
        val total = ArrayList<HashMap<String, Any?>>()
        total.add(hashMapOf("Name" to "Subtotal", "Value" to check.subTotal))
        // The discount row appears only for a positive totalDiscount. The row order stays
        // Subtotal, Discounts, Taxes, Total.
        if (check.totalDiscount  != null && check.totalDiscount!! > 0)
            total.add(hashMapOf("Name" to "Discounts", "Value" to check.totalDiscount!!))

        total.add(hashMapOf("Name" to "Taxes", "Value" to check.tax))
        total.add(hashMapOf("Name" to "Total", "Value" to check.total))
        // "CashPrices" holds the unsurcharged amounts. Surcharged amounts go under "Amounts"
        // below.
        cartData["CashPrices"] = total
        //=========================================================================================================

        //============================Show Creit Surcharge =================================================================
        //Add the surcharged amounts when consumer choice and credit surcharge are enabled
        val rv = MPCommonFunctions
        // Surcharged amounts are sent only when consumer choice is on, the credit surcharge flag
        // is exactly 1, and the gateway has a surCharge value.
        if (rv.enableConsumerChoice && rv.enableCreditSurcharge == 1) {
            val creditSurchage = gtWay.surCharge
            if (creditSurchage != null) {
                val aryAmount = ArrayList<HashMap<String, Any?>>()
                // Each value is the amount plus its own surcharge. If the surcharge on 10.00 comes
                // to 0.30, the shown subtotal is 10.30.
                val surchargeSubTotal = MPPaymentHelper2.calculateSurchargeForAmount(check.subTotal, creditSurchage) + check.subTotal
                val surchargeTax = MPPaymentHelper2.calculateSurchargeForAmount(check.tax, creditSurchage) + check.tax
                val surchargeTotal = MPPaymentHelper2.calculateSurchargeForAmount(check.total, creditSurchage) + check.total

                aryAmount.add(hashMapOf("Name" to "Subtotal", "Value" to surchargeSubTotal))
                if (check.totalDiscount != null && check.totalDiscount!! > 0)
                    // The discount is shown at its plain value, without a surcharge.
                    aryAmount.add(hashMapOf("Name" to "Discounts", "Value" to check.totalDiscount!!))

                aryAmount.add(hashMapOf("Name" to "Taxes", "Value" to surchargeTax))
                aryAmount.add(hashMapOf("Name" to "Total", "Value" to surchargeTotal))
                cartData["Amounts"] = aryAmount
            } // End if.
        } // End if.

        //=========================================================================================================

        var params = mutableMapOf<String, Any?>()
        params["cartData"] = cartData
        val requestCreateTransaction: MPServiceRequest =createDejavooShowCartRequest(gtWay, params)
        val requestLogId = MPDeviceLogManager.createTransactionRequestLoging(gtWay, requestCreateTransaction)
        commonAPIPOSTRequestwithCallback(rqst = requestCreateTransaction) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response, requestLogId, null, error)
            if (error == null) {
                if (response is Map<*, *>) {
                    val (status, parsedError) = isDejavooTransactionApproved(response)
                    if (status == true) {
                        completion(response, null)
                    } else if (parsedError != null) {
                        completion(null, parsedError)
                    } else {
                        completion(null, MPError("Parsed Error Response"))
                    } // End else.
                } else {
                    completion(null, MPError("Api Response Error."))
                } // End if.
            } else {
                completion(null, error)
            } // End if.
        }
    }

    /**
     * Returns an empty request when there is no gateway. Cart is added only when
     * params["cartData"] is a map.
     */
    private fun createDejavooShowCartRequest(paymentGate: CBPaymentGateway?, params: Map<String, Any?>): MPServiceRequest {
        val serviceReq = MPServiceRequest()
        val requestParams = hashMapOf<String, Any?>()
        if (paymentGate != null) {
            val baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGate.gateWayURL ?: "")
            val registerId = paymentGate.ccTerminalSN ?: ""
            serviceReq.setServiceURl(baseURL + "spin/v2/Payment/")
            serviceReq.setPathUrl("Cart")
            requestParams.put("Authkey", paymentGate.gatewayPassword)
            requestParams.put("RegisterId", registerId)
            val cartData = params.get("cartData") as? Map<*, *>
            if (cartData != null) {
                requestParams.put("Cart", cartData)
            }
            if (paymentGate.isvNumber.isNullOrEmpty() == false) {
                requestParams.put("IsvId", paymentGate.isvNumber)
            }
            serviceReq.setRequestParams(requestParams as HashMap<String, Any>)
            // Falls back to 60 when the gateway has no timeout set.
            serviceReq.setTimeoutInterval((paymentGate.requestTimeOut ?: 60).toLong())
            serviceReq.setRequestHeaders(hashMapOf("Accept" to "application/json"))
        }
        return serviceReq
    }

    /**
     * Runs a blind refund and loops on failure: each retry from the prompt calls this method again
     * with the same model and completion.
     */
    fun createDejavooBlindRefundRequest(model: MPTransactionObject, completion: (Boolean, String, MPTransactionObject) -> Unit) {
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        startBlindRefundRequest(model) { responseRef, mpErrorRef ->

            if (responseRef != null) {
                if (responseRef is Map<*, *>) {
                    MPExecutionManager.createDejavooTransactionDocument(HashMap<Any?, Any?>(responseRef), model, completion)
                } else {
                    completion(false, "", model)
                }
            } else if(mpErrorRef != null) {
                val abortModle = MPPaymentRequestObject()
                abortModle.gateway = model.gtWayObject
                abortModle.orderID = model.currentOrder?.orderID ?: ""
                abortModle.checkID = model.checkID
                // The abort call is made only for an API timeout (code 1012, type apitimeout),
                // before the retry prompt is shown.
                if (mpErrorRef.errorCode == "1012" && mpErrorRef.errorType == "apitimeout") {
                    callAbortTransactionAPI(abortModle)
                }
                MPCDSManager.showInternalCDSLoader(mpErrorRef.displayMessage)
                showRetryPrompt(mpErrorRef.displayMessage) { isRetry ->
                    if (isRetry) {
                        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
                        createDejavooBlindRefundRequest(model, completion)
                    } else {
                        MPCDSManager.hideInternalCDSLoader()
                        completion(false, "", model)
                    }
                }
            } else {
                QMessage.showErrorMessagePrompt("Refund Failed.")
                completion(false, "", model)
            }
            // This runs on every path, including right after the retry prompt is shown. The retry
            // branch shows the loader again itself when the user taps retry.
            QMessage.hideLoader()
        }
    }

    /**
     * The response is logged before it is parsed. A response that is not a map becomes "Api
     * Response Error." A response that is not approved and carries no parsed error becomes "Parsed
     * Error Response".
     */
    private fun startBlindRefundRequest(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        val dejavooPayloadRef = createDejavooBlindReturnRequest(model)
        val requestLog = MPDeviceLogManager.createTransactionRequestLoging(model, dejavooPayloadRef)
        commonAPIPOSTRequestwithCallback(dejavooPayloadRef) { responseRef, mpErrorRef ->
                MPDeviceLogManager.createTransactionResponseLoging(responseRef, requestLog, error = mpErrorRef)
                if (mpErrorRef == null) {
                    val resp = responseRef as? Map<String, Any?>
                    if (resp != null) {
                        val parsed = isDejavooTransactionApproved(resp)
                        if (parsed.first) {
                            completion(resp, null)
                        } else if (parsed.second != null) {
                            completion(null, parsed.second)
                        } else {
                            completion(null, MPError("Parsed Error Response"))
                        }
                    } else {
                        completion(null, MPError("Api Response Error."))
                    }
                } else {
                    completion(null, mpErrorRef)
                }
            }
    }

    /**
     * If the model has no gateway, the request is returned with no URL, params or headers.
     */
    private fun createDejavooBlindReturnRequest(model: MPTransactionObject): MPServiceRequest {
        val serv = MPServiceRequest()
        val params = hashMapOf<String, Any?>()
        model.gtWayObject?.let { gateWay ->
            serv.setTimeoutInterval((gateWay.requestTimeOut ?: 30.0).toLong())
            val baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateWay.gateWayURL)
            val tpn = gateWay.serialNumber
            val amount = model.currentAmount
            params.put("Authkey", gateWay.gatewayPassword ?: "")
            serv.setServiceURl("${baseURL}spin/v2/Payment/Return")
            val customFields: MutableMap<String, Any?> = hashMapOf()
            customFields.put("oID", model.currentOrder?.orderID ?: "")
            customFields.put("cID", model.checkID ?: "")
            customFields.put("oRefNum", model.currentOrder?.refNumber ?: "")
            params.put("CustomFields", customFields)
            params.put("Tpn", tpn)
            params.put("Amount", roundTo2Decimal(amount))
            // PaymentType defaults to Credit. Only an entryMethod of credit or debit, in any
            // letter case, changes it, so any other value is sent as Credit.
            params.put("PaymentType", "Credit")
            if (toLower(model.entryMethod) == "credit") {
                params.put("PaymentType", "Credit")
            } else if (toLower(model.entryMethod) == "debit") {
                params.put("PaymentType", "Debit")
            }
            // A new ReferenceId is generated on every build, so each refund retry goes out as a
            // separate request rather than a resend.
            params.put("ReferenceId", MPUtility.getUniqueUuid())
            params.put("PrintReceipt", "No")
            params.put("GetReceipt", "No")
            // Receipt printing is requested ("Both") only when getReaderPrinter() is exactly 1.
            // Otherwise it stays "No".
            gateWay.readerPrinter?.let { readerPrinter ->
                if (readerPrinter == 1) {
                    params.put("PrintReceipt", "Both")
                }
            }
            params.put("CaptureSignature", false)
            params.put("GetExtendedData", true)
            if (gateWay.isvNumber.isNullOrEmpty() == false) {
                params.put("IsvId", gateWay.isvNumber)
            }
            serv.setRequestParams(params as HashMap<String, Any>)
            serv.setRequestHeaders(hashMapOf("Accept" to "application/json"))
        }
        return serv
    }

// Check EBT Balance
    fun checkEBTBalance(ebtType: String, callback: (Boolean, Double, String) -> Unit) {
        val paymentRequest = MPPaymentRequestObject()
        paymentRequest.gateway = MPPaymentGatewayManager.getCreditPaymentGateway()
        paymentRequest.orderID = MPAddOrderManager.currentOrder?.orderID ?: ""
        paymentRequest.checkID = MPAddOrderManager.currentCheckID ?: ""
        paymentRequest.checkID = MPAddOrderManager.currentCheckID ?: ""
        paymentRequest.customFields = hashMapOf("ebtType" to ebtType )
        // P18 terminals go through the on-device SDK. Every other model uses the SPIN HTTP Balance
        // call.
        if (paymentRequest.gateway?.ccTerminalModel == "P18") {
            val sdkRequest = getDejavooSDKEBTBalanceRequest(paymentRequest)
            val requestLog = MPDeviceLogManager.createTransactionRequestLoging(paymentRequest, toJsonString(sdkRequest))
            QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
            MPCDSManager.showInternalCDSLoader("Please follow instructions on the reader")
            performCommonSDKTransaction(sdkRequest) { resultMap, err ->
                MPDeviceLogManager.createTransactionResponseLoging(resultMap, requestLog, error = err)
                // The SDK result is handled on the main looper after a 1.5 s delay, so the loader
                // and CDS calls in handleEBTSDKResult run on the main thread.
                Handler(Looper.getMainLooper()).postDelayed({
                    handleEBTSDKResult(err, resultMap, paymentRequest, callback)
                },
                    1500
                )
            }
        } else {
            val requestPayload = createDejavooEBTBalanceRequest(paymentRequest)
            val requestLog = MPDeviceLogManager.createTransactionRequestLoging(paymentRequest, requestPayload)
            QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
            MPCDSManager.showInternalCDSLoader("Please follow instructions on the reader")
            commonAPIPOSTRequestwithCallback(requestPayload) { responseAny, error ->
                MPDeviceLogManager.createTransactionResponseLoging(responseAny, requestLog, error = error)
                // The cast is done before the error check. A response that is not a mutable map
                // leaves res null.
                val res = responseAny as? MutableMap<String, Any?>
                if (error == null) {
                    if (res != null) {
                        val status = isDejavooTransactionApproved(res)
                        if (status.first) {
                            val balance = parseEBTBalanceResponse(res)
                            if (balance != null) {
                                MPCDSManager.hideInternalCDSLoader()
                                QMessage.hideLoader()
                                callback(true, balance, "")
                            } else {
                                MPCDSManager.hideInternalCDSLoader()
                                QMessage.hideLoader()
                                callback(false, 0.0, "Failed to read balance!")
                            }
                        } else {
                            val err = status.second ?: MPError("Parsed Error Response")
                            MPCDSManager.hideInternalCDSLoader()
                            QMessage.hideLoader()
                            callback(false, 0.0, err.displayMessage)
                        }
                    } else {
                        MPCDSManager.hideInternalCDSLoader()
                        QMessage.hideLoader()
                    }
                } else {
                    MPCDSManager.hideInternalCDSLoader()
                    QMessage.hideLoader()
                    QMessage.showErrorMessagePrompt(error.displayMessage ?: "Failed")
                }
            }
        }
    }

    /**
     * Does nothing unless there is no error and the response is non-null. Both loaders are hidden
     * on every branch inside the validation callback.
     */
    private fun handleEBTSDKResult(error: MPError?, response: Any?, request: MPPaymentRequestObject, callback: (Boolean, Double, String) -> Unit) {
        if (error == null && response != null) {
            validateSDKCommonResponse(request, response) { respMap, error ->
                if (error == null) {
                    val balance = parseEBTSDKBalanceResponse(HashMap<String, Any?>(respMap as Map<String, Any?>))
                    if (balance != null) {
                        MPCDSManager.hideInternalCDSLoader()
                        QMessage.hideLoader()
                        callback(true, balance, "")
                    } else {
                        MPCDSManager.hideInternalCDSLoader()
                        QMessage.hideLoader()
                        callback(false, 0.0, "Failed to read balance!")
                    }
                } else {
                    MPCDSManager.hideInternalCDSLoader()
                    QMessage.hideLoader()
                    callback(false, 0.0, error.displayMessage)
                }
            }
        }
    }

    /**
     * Reads one swipe with a 90-second reader timeout, the same value written to the request log.
     * Cancelling the loader sets isTimoutReached and stops the reader, so later reader
     * callbacks do not reach completion.
     */
    fun swipeDejavooGiftCardUsingSDK(ctx: Context, gtWay: CBPaymentGateway, completion: (track: String?, error: MPError?) -> Unit) {
        val msrWriter = MsrReader(ctx, 90)
        var isTimoutReached = false
        QMessage.showLoader(localizedString(R.string.please_swipe_your_card_on_terminal) + "...", object : MPLoaderView.LoaderListener {
            override fun onCancel() {
                isTimoutReached = true
                msrWriter.close()
            }
        })
        changeransactionStatusApi(true)
        val requestLog = MPDeviceLogManager.createTransactionRequestLoging(gtWay, hashMapOf("timeOut" to 90))
        msrWriter.read(object : SwipeResult {
                override fun onSuccess(result: String?) {
                    // The flag is checked before anything else, so a swipe that arrives after the
                    // user dismissed the loader is neither logged nor passed on.
                    if (isTimoutReached == true) {
                        return
                    }
                    QMessage.hideLoader()
                    MPDeviceLogManager.createTransactionResponseLoging(result, requestLog, error = null)
                    val trackData = parseGiftCard(result?.toString() ?: "")
                    if (trackData.first != null) {
                        completion(trackData.first, null)
                    } else {
                        completion(null, MPError(parseGiftCardError(result?.toString() ?: "")))
                    }
                }

                // Unlike onSuccess, failures are always logged and the loader is always hidden,
                // even after dismissal.
                override fun onFailure(message: String?) {
                    MPDeviceLogManager.createTransactionResponseLoging(message, requestLog, error = MPError(message ?: ""))
                    QMessage.hideLoader()
                    if (isTimoutReached == true) {
                        return
                    }
                    completion(null, MPError(message ?: ""))
                }

                // A reader timeout is reported as "TimeOut".
                override fun onTimeOut(reason: String?) {
                    MPDeviceLogManager.createTransactionResponseLoging(reason, requestLog, error = MPError("TimeOut"))
                    QMessage.hideLoader()
                    if (isTimoutReached == true) {
                        return
                    }
                    completion(null, MPError("TimeOut"))
                }
            })
    }

    /**
     * Expects JSON whose responseCode is "00" and whose responseData is itself a JSON string.
     * track1 is used when non-empty; otherwise track2 is used. Any other shape returns (null,
     * null).
     */
    internal fun parseGiftCard(result: String): Pair<String?, String?> {
        val respMap = MPUtility.convertJsonStringToHashMap(result)
        if (respMap != null) {
            val responseCode = respMap["responseCode"] as? String
            if (responseCode == "00") {
                val track = respMap["responseData"] as? String
                if (track != null) {
                    val respData = MPUtility.convertJsonStringToHashMap(track)
                    if (respData != null) {
                        val firstTracData = respData["track1"] as? String
                        if (firstTracData.isNullOrEmpty() == false) {
                            val extractMapData = firstTracData.split("=")
                            // Exactly one "=" splits the track into the card part (with every "^"
                            // removed) and the rest. For example, "12^34=5678" gives ("1234",
                            // "5678"). No "=" or more than one gives (first part, null); for
                            // example, "1=2=3" gives ("1", null).
                            if (extractMapData.count() == 2) {
                                return Pair((extractMapData[0].replace("^", "")), extractMapData[1])
                            } else {
                                return Pair(extractMapData.firstOrNull()?.replace("^", ""), null)
                            }
                        } else {
                            val secondTracData = respData["track2"] as? String
                            if (secondTracData.isNullOrEmpty() == false) {
                                val extractMapData = secondTracData.split("=")
                                if (extractMapData.count() == 2) {
                                    return Pair((extractMapData[0].replace("^", "")), extractMapData[1])
                                } else {
                                    return Pair(extractMapData.firstOrNull()?.replace("^", ""), null)
                                }
                            }
                        }
                    }
                }
            }
        }
        return Pair(null, null)
    }

    /**
     * Returns responseMessage when it is a non-empty string. Otherwise it returns "Failed".
     */
    internal fun parseGiftCardError(result: String): String {
        val respMap = MPUtility.convertJsonStringToHashMap(result)
        if (respMap != null) {
            val msg = respMap["responseMessage"] as? String
            if (msg.isNullOrEmpty() == false) {
                return respMap["responseMessage"] as String
            }
        }
        return "Failed"
    }

    private fun createDejavooEBTBalanceRequest(payReq: MPPaymentRequestObject): MPServiceRequest {
        val servReq = MPServiceRequest()
        val reqParams = hashMapOf<String, Any?>()
        payReq.gateway?.let { dGateWay ->
            val baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(dGateWay.gateWayURL)
            val tpn = dGateWay.serialNumber
            servReq.setServiceURl("${baseURL}spin/v2/Payment")
            servReq.setPathUrl("Balance")
            reqParams.put("Authkey", dGateWay.gatewayPassword ?: "")
            reqParams.put("Tpn", tpn)
            // This Credit value is always replaced by the EBT type below.
            reqParams.put("PaymentType", "Credit")
            val ebtType = payReq.customFields?.get("ebtType") as? String
            // EBT_Food is the default. Only an exact "ebtcash" selects EBT_Cash. The match is
            // case-sensitive, unlike entryMethod in the refund builder.
            reqParams.put("PaymentType", "EBT_Food")
            if (ebtType == "ebtfood") {
                reqParams.put("PaymentType", "EBT_Food")
            } else if (ebtType == "ebtcash") {
                reqParams.put("PaymentType", "EBT_Cash")
            }
            reqParams.put("ReferenceId", MPUtility.getUniqueUuid())
            reqParams.put("PrintReceipt", "No")
            reqParams.put("GetReceipt", "No")
            dGateWay.readerPrinter?.let { readerPrinter ->
                if (readerPrinter == 1) {
                    reqParams.put("PrintReceipt", "Both")
                }
            }
            reqParams.put("CaptureSignature", false)
            reqParams.put("GetExtendedData", true)
            // IsvId is sent only when the gateway has a non-empty ISV number. The same rule
            // applies in the other builders.
            if (dGateWay.isvNumber.isNullOrEmpty() == false) {
                reqParams.put("IsvId", dGateWay.isvNumber)
            }
            servReq.setRequestParams(reqParams as HashMap<String, Any>)
            servReq.setTimeoutInterval((dGateWay.requestTimeOut ?: 60).toLong())
            servReq.setRequestHeaders(hashMapOf("Accept" to "application/json"))
        }
        return servReq
    }

    fun tapAndPayFeature(): AndroidTapAndPayFeature {
        return AndroidTapAndPayFeatureProvider.provide()
    }

    private fun parseEBTBalanceResponse(response: Map<String, Any?>): Double? {
        val amountMap = response["Amounts"] as? Map<*, *>
        return if (amountMap != null) {
            val ebtFoodBalance: Double? = fromAnyToDouble(amountMap["EBTFSAvailableBalance"])
            val ebtCashBalance: Double? = fromAnyToDouble(amountMap["EBTCashAvailableBalance"])
            // PaymentType selects which balance is returned. Any other type, or a missing Amounts
            // map, gives null.
            return if (response["PaymentType"] == "EBT_Food") ebtFoodBalance else if (response["PaymentType"] == "EBT_Cash") ebtCashBalance else null
        } else {
            null
        }
    }

    private fun parseEBTSDKBalanceResponse(response: Map<String, Any?>): Double? {
        val jsonObject = response["nameValuePairs"] as? Map<*, *>
        return if (jsonObject != null) {
            val jsonString = jsonObject["extData"] as? String
            // extData holds a JSON string inside nameValuePairs, so it is parsed on its own. Its
            // keys and paymentType casing differ from those read in parseEBTBalanceResponse.
            val amountMap = if (jsonString != null) MPUtility.convertJsonStringToHashMap(jsonString) else null
            val ebtFoodBalance = if (amountMap != null) fromAnyToDouble(amountMap["EBTFSAvailBalance"]) else null
            val ebtCashBalance = if (amountMap != null) fromAnyToDouble(amountMap["EBTCashAvailBalance"]) else null
            when (jsonObject["paymentType"]) {
                "EBT_FOOD" -> ebtFoodBalance
                "EBT_CASH" -> ebtCashBalance
                else -> null
            }
        } else {
            null
        }
    }

    private fun getDejavooSDKEBTBalanceRequest(payReq: MPPaymentRequestObject): JSONObject {
        val reqObj = JSONObject()
        reqObj.put("type", "BALANCE")
        if (payReq.customFields?.get("ebtType") == "ebtfood") {
            reqObj.put("paymentType", "EBT_FOOD")
        } else if (payReq.customFields?.get("ebtType") == "ebtcash") {
            reqObj.put("paymentType", "EBT_CASH")
        } else {
            // A missing or unrecognized ebtType falls back to a food-stamp balance request.
            reqObj.put("paymentType", "EBT_FOOD")
        }
        reqObj.put("applicationType", "DVPAYLITE")
        // Each balance request gets a fresh refId.
        reqObj.put("refId", MPUtility.getUniqueUuid())
        // IsvId is left out entirely when isvNumber is null or empty.
        if (payReq.gateway?.isvNumber.isNullOrEmpty().not()) {
            reqObj.put(
                "IsvId",
                payReq.gateway?.isvNumber ?: ""
            )
        }
        return reqObj
    }

    /**
     * verify to check if current order need to verify or not
     * */
    fun validateDejavooIncrmentalAuthRequest() {
        val gatewayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // Runs only when the current credit gateway is Dejavoo.
        if (gatewayObject == null || (gatewayObject.name != MPPaymentGateway.DEJAVOO.rawValue)) {
            return
        }
        val currentOrder = MPAddOrderManager.getCurrentOrder()
        val trans_id = currentOrder?.tabTransactionID
        // Only open tabs with a tab transaction that has not been amount-adjusted
        // (tabAmountAdjusted == 1) qualify.
        if (currentOrder == null || trans_id.isNullOrEmpty() || currentOrder.tabAmountAdjusted == 1.0) {
            return
        }
        if(currentOrder.orderID.isNullOrEmpty() ) {
         return
        }
        val transactionDetailList = CouchbaseDBHelper9.getTransactionDetailListForOrderID(currentOrder.orderID, currentOrder.locationID)
        // The first detail supplies the card type, the gateway used for the pending-request
        // lookup, the gatewayID and the trace number for the first increment.
        val transdetailAtIndex0 = transactionDetailList.firstOrNull()
        val cardType = transdetailAtIndex0?.cardType
        if (cardType != null) {
            val lowerCardType = toLower(cardType)
            // Amex cards never get incremental auth. The card type is lowered first, so the match
            // ignores case.
            if (lowerCardType == "amex") {
                return
            }
        }
        // Skip when an incremental auth request for this order was created within the last 5 minutes
        if (transdetailAtIndex0 != null) {
            val trans: CBTransactionRequest? = CouchbaseDBHelper.getTransactionRequest(
                currentOrder.orderID,
                "incremental",
                "incrementalAuth",
                transdetailAtIndex0.gateWay ?: "",
                1,
                "incrementalAuth",
                currentOrder.locationID
            )
            if (trans != null) {
                // dateCreated is compared in milliseconds. For example, at now = 1,000,000 the
                // cutoff is 700,000, so a request created at 750,000 stops this run.
                val timeDiff = MPUtility.getCurrentMilliSecond().toLong() - 300000
                val dbTime = (trans.dateCreated ?: 0.0).toLong()
                if (dbTime > timeDiff) {
                    return
                }
                // A request older than five minutes does not block a new one. It is re-saved with
                // progressStatus 1 and the flow continues to send a fresh increment.
                trans.progressStatus = 1
                CouchbaseDBHelper.saveTransactionRequestDocument(trans)
            }
        }
        var gtWayCB : CBPaymentGateway?= null
        if(transdetailAtIndex0?.gatewayID != null) {
            val value = CouchbaseDBHelper9.getDocumentByMetaID(CBModelObjects.CB_DocType_PaymentGateway + ":" + transdetailAtIndex0.gatewayID)
            if (value != null) {
                gtWayCB = CBPaymentGateway().getObjectFromDictonary(value)
            }
        }
        val incremenatlEntries = transactionDetailList.toMutableList().filter {
            it.isIncremental == 1
        }
        // Oldest first, so the last entry is the latest incremental auth
        val sortedList = incremenatlEntries.sortedBy { it.dateCreated }
        // The gateway is read from the first detail's gatewayID, not from the current gateway.
        // Without an incrementAmount above zero, no increment is attempted.
        if (gtWayCB == null || gtWayCB.incrementAmount.getGreaterThanZero().not()) {
            return
        }
        if(sortedList.isNullOrEmpty()) {
            var diffAmount: Double
            var ttAmount = currentOrder.balanceAmount ?: 0.0
            val txObj = MPTransactionObject()
            txObj.gtWayObject = gtWayCB
            txObj.currentOrder = currentOrder
            if (txObj.currentOrder?.tabTransactionID.isNullOrEmpty() || txObj.currentOrder?.tabAmountAdjusted.isNilOrZero().not() || gtWayCB.authAmount.getGreaterThanZero().not()) {
                return
            }
            // The first increment is sent only once the balance reaches authAmount plus
            // incrementAmount, and it requests the part above authAmount. With auth 50 and
            // increment 20, a balance of 75 gives 25, while a balance of 65 returns.
            if(ttAmount >= (gtWayCB?.authAmount as Double) + (gtWayCB?.incrementAmount as Double)) {
                diffAmount = ttAmount - (gtWayCB?.authAmount as Double)
            }
            else {
                return
            }
            if ((diffAmount.roundTo2Decimal()) < 0) {
                return
            }
            // currentAmount is the increment alone, not the new total.
            txObj.currentAmount = diffAmount
            // Parent transaction carries the trace number of the original auth
            txObj.parentObject = MPTransactionObject()
            txObj.parentObject?.transaction = CBTransaction().getObjectFromDictonary(HashMap())
            txObj.parentObject?.transaction?.traceNumber = transdetailAtIndex0?.traceNumber
            startDejavooOnlyIncrementalAuthRequest(txObj) { response, error ->
                if (error == null) {
                    if(response is Map<*, *>) {
                        txObj.totalTransAmount = diffAmount + (gtWayCB?.authAmount as Double)
                        createDejavooIncrementalAuthTransactionDetail(previousMOdel = txObj, response = response as Map<String, Any>)
                    }
                } else {
                    // Only error code "51" shows a prompt. Any other error ends the callback
                    // without a message.
                    if (error.errorCode == "51") {
                        QMessage.hideLoader()
                        QMessage.showErrorMessagePrompt("Insufficient funds. Please delete an item to stay within the card limit, or use another card")
                    }
                }
            }
        }
        else if(sortedList?.last() != null) {
            val incrementalDetail = sortedList?.last()
            val ttAmount = currentOrder.balanceAmount ?: 0.0
            val txObj = MPTransactionObject()
            txObj.gtWayObject = gtWayCB
            txObj.currentOrder = currentOrder
            var diffAmount = 0.0
            val gtWayAmount = gtWayCB?.incrementAmount ?: 0.0
            // Later increments are measured from the latest entry's totalIncremental. With a total
            // of 70 and increment 20, a balance of 95 gives 25. If totalIncremental is not above
            // zero, diffAmount stays 0 and the check below returns.
            if (incrementalDetail?.totalIncremental.getGreaterThanZero() && (ttAmount >= (gtWayAmount) + (incrementalDetail?.totalIncremental ?: 0.0))) {
                diffAmount = ttAmount - (incrementalDetail?.totalIncremental ?: 0.0)
            }
            if (diffAmount.roundTo2Decimal() <= 0) {
                return
            }
            txObj.currentAmount = diffAmount
            // Parent transaction carries the trace number of the latest incremental auth
            txObj.parentObject = MPTransactionObject()
            txObj.parentObject?.transaction = CBTransaction().getObjectFromDictonary(HashMap())
            txObj.parentObject?.transaction?.traceNumber = incrementalDetail?.traceNumber
            startDejavooOnlyIncrementalAuthRequest(txObj) { response, error ->
                if (error == null) {
                    if(response is Map<*, *>) {
                        // The running authorized total, here 70 + 25 = 95, becomes
                        // totalIncremental on the new detail and is the base for the next
                        // increment.
                        txObj.totalTransAmount = diffAmount + (incrementalDetail?.totalIncremental ?: 0.0)
                        createDejavooIncrementalAuthTransactionDetail(previousMOdel = txObj, response = response as Map<String, Any>)
                    }
                } else {
                    if (error.errorCode == "51") {
                        QMessage.hideLoader()
                        QMessage.showErrorMessagePrompt("Insufficient funds. Please delete an item to stay within the card limit, or use another card")
                    }
                }
            }
        }
    }

    fun createDejavooIncrementalAuthTransactionDetail(previousMOdel: MPTransactionObject, response: Map<String, Any>) {
        val txObject = MPTransactionObject()
        txObject.currentAmount = previousMOdel.currentAmount
        txObject.transactionType = MPTransactionType.PAY
        txObject.currentOrder = previousMOdel.currentOrder
        txObject.checkID = previousMOdel.checkID
        txObject.isForBarTab = true
        txObject.actualPaidAmount = previousMOdel.currentAmount
        txObject.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        txObject.gateway = MPPaymentGateway.DEJAVOO
        txObject.responseObject = response

        val transactionDetail = MPPaymentManager.createGlobalTransactionDetailDocument(txObject)
        // isIncremental = 1 lets the next call's filter find this entry, and its totalIncremental
        // becomes the new base.
        transactionDetail?.isIncremental = 1
        transactionDetail?.totalIncremental = previousMOdel.totalTransAmount
        txObject.transactionDetail = transactionDetail
        txObject.transactionDetail?.isForBarTab = 0
        txObject.transactionDetail?.locationID = MPLocationManager.getLocationID()
        txObject.transactionDetail?.createdBy = MPEmployeeManager.getCurrentEmployee()?.empID ?: ""
        previousMOdel.gtWayObject?.let {
            txObject.ccTerminalModel = it.ccTerminalModel
            txObject.ccTerminalType = it.ccTerminalType
        }
        txObject.gtWayObject = previousMOdel.gtWayObject
        txObject.transactionDetail?.gatewayID = txObject.gtWayObject?.gatewayID
        //Save gatetway info while adding incremental auth entry
        txObject.parentObject?.gtWayObject = txObject.gtWayObject
        // Throws NullPointerException if createGlobalTransactionDetailDocument returned null.
        CouchbaseDBHelper.updateTransactionDetailDocument(txObject.transactionDetail!!)
    }
}
