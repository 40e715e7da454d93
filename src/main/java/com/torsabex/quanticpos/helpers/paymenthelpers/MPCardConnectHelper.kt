/*
 * Drives CardConnect credit card payments for the point of sale. It settles the amount to charge
 * and picks a path by terminal type and entry mode: a card read on the Bolt terminal, a web view
 * for manual entry, or a stored token. It then authorizes through the gateway REST API and turns
 * the result into a transaction document. Sale flows first pass surcharge validation in
 * MPPaymentManager, then an enquiry by order ID, and send a new authorization only when that
 * enquiry does not report an approval. Terminal calls follow a fixed order (open a session, read
 * the card, disconnect, then authorize), while capture, void, refund and batch calls build their
 * own request objects. Every network call first points the shared MPApiHelper service at a base
 * URL, then posts from an IO coroutine and reports back through completion lambdas.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.manualcreditpayment.MPPayManualCreditWebView
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCCGatewayTerminalType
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
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.MPServicesConstants
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Credentials
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.text.takeLast
import kotlin.text.toDoubleOrNull
import java.util.ArrayList
import java.util.HashMap

/**
 * As a Kotlin object there is one instance per process, so sessionkey and the pending surcharge
 * callback kept in MPPaymentManager are shared by every flow that runs here. Terminal (Bolt) calls
 * authenticate with the gateway's apiSecretKey plus a session key header, while gateway REST calls
 * (auth, capture, void, refund, enquiry, batch) use HTTP basic credentials built from gatewayUser
 * and gatewayPassword.
 */
object MPCardConnectHelper {

    // ***** Properties *****
    var sessionkey = ""
    var expiryDate = ""

    // ***** CardConnect Request Methods *****
    fun cardConnectSessionRequest(): HashMap<String, String> {
        // Body for the pinpad session call: force is always "true", and hsn and merchantId come
        // from the credit gateway. When getCreditPaymentGateway returns null both become empty
        // strings rather than failing here.
        val requestParameters: HashMap<String, String> = HashMap()
        val gatewayObj = MPPaymentGatewayManager.getCreditPaymentGateway()
        requestParameters["force"] = "true"
        requestParameters["hsn"] = gatewayObj?.serialNumber ?: ""
        requestParameters["merchantId"] = gatewayObj?.merchantID ?: ""
        return requestParameters
    }

    // ***** CardConnect Transaction Methods *****
    private fun doCodeToCreateCardConnectSession(completion: (Any?, MPError?) -> Unit) {
        // Everything runs on an IO coroutine. The base URL is the gateway's gateWayURL, while the
        // other terminal calls in this object (cancel, disconnect, readCard, readManual) use
        // apiURL from getCurrentGatewayByType. The raw response and error go straight to
        // completion without inspection.
        CoroutineScope(Dispatchers.IO).launch {
            val requestParameters = cardConnectSessionRequest()
            val gatewayObj = MPPaymentGatewayManager.getCreditPaymentGateway()
            val gatewayURL = gatewayObj?.gateWayURL ?: ""
            MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(gatewayURL))
            MPApiHelper.getApiData<String, String>("pinpad", requestParameters, MPServicesConstants.METHOD_TYPE_POST) { response, error ->
                completion(response, error)
            }
        }
    }

    /**
     * Entry point when the CardConnect option is tapped. It settles the amount to charge and asks
     * whether to use a card already authorized for a bar tab; otherwise it refunds that tab and
     * validates stock before handing payReqObject to validateCardConnectPayment.
     */
    fun cardConnectPaymentOptionClicked(ctx: Context, payReqObject: MPPaymentRequestObject) {
        // A missing order counts as a total of 0.0 and passes; only a negative total stops here
        // with a toast.
        if ((MPAddOrderManager.currentOrder?.total ?: 0.0) < 0.0) {
            QMessage.showToast(R.string.amount_can_not_be_paid.localizedString())
            return
        }
        val payScreenTopViewAmount = MPPaymentManager.getPayScreenTopViewAmount()
        MPPaymentManager.enteredAmount = payScreenTopViewAmount
        // An empty top view means pay the whole balance: with a balance of 40.0 and a top view of
        // 0.0, enteredAmount becomes 40.0 and the tendered field is refreshed.
        if (payScreenTopViewAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // Overpayment is capped: entering 60.0 against a balance of 40.0 leaves enteredAmount at
        // 40.0 and refreshes the tendered field.
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPAddOrderManager.getCurrentCheckBalance()) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.getCurrentCheckBalance()
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // After the two adjustments, a zero or negative amount (for example, from a zero balance)
        // ends the flow silently with no message.
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0.0) {
            return
        }
        // The second callback argument is ignored. The yes/no choice alone decides between
        // charging the already authorized tab card and refunding the tab before a fresh card
        // payment.
        MPPaymentManager.promptToUseAuthorizedCardForBarTab { useAuthorizedCard, _ ->
            if (useAuthorizedCard) {
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard()
            } else {
                // The refund result is ignored; the fresh payment path continues once
                // doRefundForBarTab calls back. dictReStock is cleared first so a restock map left
                // by an earlier attempt is not reused.
                MPPaymentManager.doRefundForBarTab(ctx) { _ ->
                    MPPaymentManager.dictReStock = null
                    // validateCartItems returns a triple of validity, unavailable items and a
                    // restock map; the map is kept in MPPaymentManager for the later payment
                    // steps.
                    val cartValidation = MPCommonFunctions().validateCartItems()
                    var isCartValid = cartValidation.first
                    val unavailableItems = cartValidation.second
                    MPPaymentManager.dictReStock = cartValidation.third
                    val isInvoiced = MPAddOrderManager.currentOrder?.isInvoiced == 1
                    // Invoiced orders, and setups where inventory is handled when items are added
                    // to the cart, ignore the stock result: the check is forced valid and no
                    // restock map is kept.
                    if (isInvoiced || MPCommonFunctions.getHandleInventoryOnAddToCart() == 1) {
                        MPPaymentManager.dictReStock = null
                        isCartValid = true
                    }
                    if (isCartValid) {
                        // Reset before validation so the amount computed later (enteredAmount
                        // minus barTabAdjustingAmount) equals enteredAmount on this path.
                        MPPaymentManager.barTabAdjustingAmount = 0.0
                        validateCardConnectPayment(payReqObject)
                    } else if (unavailableItems != null) {
                        MPAddOrderManager.setInventoryErrorMessageForItem(unavailableItems)
                        QMessage.showToast(R.string.some_items_are_not_available_in_stock.localizedString())
                    }
                }
            }
        }
    }

    /**
     * Routes by the gateway's ccTerminalType, compared in lower case so stored casing does not
     * matter. INGENICO allows both the integrated manual web view and the terminal path. SYVIVIA
     * here allows only the integrated manual web view and otherwise shows one of two toasts. Any
     * other or missing type, or a missing gateway, only shows a toast.
     */
    private fun validateCardConnectPayment(payReqObj: MPPaymentRequestObject) {
        if (payReqObj.gateway != null) {
            val gateway = payReqObj.gateway
            if (gateway?.ccTerminalType?.toLower() == MPCCGatewayTerminalType.INGENICO.rawValue.toLower()) {
                // The web view is used only when the gateway allows integrated manual entry and
                // the cashier chose manual credit. Every other INGENICO case goes to
                // createCardConnectAuthRequest, where a CREDIT_MANUAL entry type later selects
                // readManual on the terminal.
                if (gateway?.manualCardIntegrated == 1 && MPPaymentManager.creditCardEntryType == MPPaymentCreditEntryType.CREDIT_MANUAL) {
                    manualCreditCardPayment(payReqObj)
                } else {
                    createCardConnectAuthRequest(payReqObj)
                }
            } else if (gateway?.ccTerminalType?.toLower() == MPCCGatewayTerminalType.SYVIVIA.rawValue.toLower()) {
                if (gateway?.manualCardIntegrated == 1 && MPPaymentManager.creditCardEntryType == MPPaymentCreditEntryType.CREDIT_MANUAL) {
                    manualCreditCardPayment(payReqObj)
                } else if (MPPaymentManager.creditCardEntryType == MPPaymentCreditEntryType.CREDIT_MANUAL) {
                    QMessage.showToast(R.string.manual_payment_can_not_be_done_with_selected_terminal.localizedString())
                } else {
                    QMessage.showToast(R.string.ccterminal_model_not_supported_in_payment_gatewat.localizedString())
                }
            } else {
                QMessage.showToast(R.string.ccTerminalType_is_not_set_in_paymentGateway.localizedString())
            }
        } else {
            QMessage.showToast(R.string.payment_gateway_is_not_assigned.localizedString())
        }
    }

    /**
     * Manual-entry flow. It computes the base amount and sale surcharge, then lets
     * MPPaymentManager validate the surcharge, which hands back a request that may carry a pre-tip
     * amount and a tip surcharge. It then checks by enquiry whether the order was already
     * approved, and only otherwise opens the card entry web view and authorizes the token it
     * returns.
     */
    private fun manualCreditCardPayment(payReqObj: MPPaymentRequestObject) {
        // barTabAdjustingAmount is zero on the path from cardConnectPaymentOptionClicked, so for
        // an entered 40.0 both amount and originalAmount are 40.0. originalAmount keeps that
        // pre-surcharge value.
        val amount = (MPPaymentManager.enteredAmount ?: 0.0) - MPPaymentManager.barTabAdjustingAmount
        payReqObj.amount = amount
        payReqObj.originalAmount = amount
        var surcharge = 0.0
        // Surcharge applies only to a SALE action with a tender type other than 9; every other
        // case sends 0.0.
        if (payReqObj.currentAction == MPSaleScreenAction.SALE && payReqObj.tenderType != 9) {
            surcharge = MPCommonFunctions.getSurchargeAmount(amount, gatewayID = payReqObj.gateway?.gatewayID)
        }
        payReqObj.surChargeAmount = surcharge
        // The shared callback slot is cleared and then filled with this closure, which clears the
        // slot again as its first step. The slot therefore holds a callback only while this
        // surcharge check is pending.
        MPPaymentManager.completionValidateSurch = null
        MPPaymentManager.completionValidateSurch = { newPayReq, success ->
            MPPaymentManager.completionValidateSurch = null
            if (success) {
                // The amount grows by the pre-tip and both surcharges: 40.0 with a 4.0 pre-tip, a
                // 1.2 sale surcharge and a 0.12 tip surcharge becomes 45.32. This total is written
                // to newPayReq, while payReqObj only receives the pre-tip.
                val totalSurcharge = (newPayReq.tipSurCharge ?: 0.0) + (payReqObj.surChargeAmount ?: 0.0)
                newPayReq.amount = newPayReq.amount + ((newPayReq.preTipAmount ?: 0.0) + totalSurcharge)
                payReqObj.preTipAmount = newPayReq.preTipAmount
                // The loader and inTransactionMode stay on through the enquiry. inTransactionMode
                // is set back to false when an approval is found or when the web view closes.
                QMessage.showLoader(R.string.processing.localizedString() + "...")
                MPPaxHelperManager.inTransactionMode = true
                // The enquiry by order ID runs first. If it reports an approved transaction, that
                // response becomes the payment document and no card is requested. Any error here,
                // including a decline or an enquiry that could not be sent, leads to the web view.
                validateIfTransactionAlreadyApproved(payReqObj) { response, error ->
                    if (error == null) {
                        processCardConnectAuthAPIResponse(response, error, payReqObj)
                        MPPaxHelperManager.inTransactionMode = false
                    } else {
                        // Card details are entered in a web view when the transaction is not found
                        val urlString = if (payReqObj.gateway != null) {
                            "${CBConstants.webServiceBaseURL}index.php/webservice/cardconnectapi?gatewayurl=${payReqObj.gateway?.gateWayURL}&appType=${MPUtility.getAndroidAppType()}"
                        } else {
                            "${CBConstants.webServiceBaseURL}index.php/webservice/cardconnectapi"
                        }
                        // inTransactionMode is set again before the web view opens. The URL chosen
                        // just above passes the gateway URL and the Android app type as query
                        // parameters when a gateway exists, and the bare endpoint otherwise.
                        MPPaxHelperManager.inTransactionMode = true
                        MPDialogManager.showManualCardWebView(urlString) { cardData ->
                            if (cardData != null) {
                                // The card data is authorized against newPayReq, the request
                                // returned by surcharge validation that holds the full amount.
                                createCardConnectManualAuthRequest(cardData, newPayReq)
                            } else {
                                // Closing the web view without card data resets the entered amount
                                // to 0.0 and refreshes the pay screen, the same reset used when
                                // surcharge validation fails.
                                MPPaymentManager.enteredAmount = 0.0
                                MPPaymentManager.refreshPayScreenTenderedAmount()
                            }
                            MPPaxHelperManager.inTransactionMode = false
                        }
                    }
                }
            } else {
                MPPaymentManager.enteredAmount = 0.0
                MPPaymentManager.refreshPayScreenTenderedAmount()
            }
        }
        // Starts the check with the closure just stored; the payment continues only inside that
        // callback.
        MPPaymentManager.validateSurchargeAmount(payReqObj, MPPaymentManager.completionValidateSurch)
    }

    /**
     * Copies the token, expiry and cardholder name from the web view result. Every currency value
     * set in this object is "USD".
     */
    private fun createCardConnectManualAuthRequest(obj: MPPayManualCreditWebView.MPPayManualCreditWebViewDM, payReqObj: MPPaymentRequestObject) {
        payReqObj.token = obj.tokenString
        payReqObj.expDate = obj.expiryDate
        payReqObj.currency = "USD"
        payReqObj.cardHolderName = obj.name
        createCardConnectDirectAuthRequest(payReqObj)
    }

    /**
     * Hides any loader still showing and passes the result to processCardConnectAuthAPIResponse,
     * which records an approval or shows the error.
     */
    private fun createCardConnectDirectAuthRequest(payReqObj: MPPaymentRequestObject) {
        MPCardConnectHelper.doCardConnectAuthRequest(payReqObj) { response, error ->
            QMessage.hideLoader()
            MPCardConnectHelper.processCardConnectAuthAPIResponse(response, error, payReqObj)
        }
    }

    /**
     * Terminal or token flow. Copying creditCardEntryType into the request is what later picks
     * readManual or readCard on the terminal.
     */
    private fun createCardConnectAuthRequest(payReqObj: MPPaymentRequestObject) {
        val amount = (MPPaymentManager.enteredAmount ?: 0.0) - MPPaymentManager.barTabAdjustingAmount
        payReqObj.entryType = MPPaymentManager.creditCardEntryType
        payReqObj.amount = amount
        payReqObj.originalAmount = amount
        var surcharge = 0.0
        if (payReqObj.currentAction == MPSaleScreenAction.SALE && payReqObj.tenderType != 9) {
            surcharge = MPCommonFunctions.getSurchargeAmount(amount, gatewayID = payReqObj.gateway?.gatewayID)
        }
        payReqObj.surChargeAmount = surcharge
        MPPaymentManager.completionValidateSurch = null
        // The closure captures this local value, so it adds the surcharge computed here even if
        // payReqObj.surChargeAmount changes during validation.
        val saleSurcharge = surcharge
        MPPaymentManager.completionValidateSurch = { newPayReq, success ->
            MPPaymentManager.completionValidateSurch = null
            if (success) {
                val totalSurcharge = (newPayReq.tipSurCharge ?: 0.0) + saleSurcharge
                // Here the total is written to payReqObj: 50.0 plus a 5.0 pre-tip, a 1.5 sale
                // surcharge and a 0.15 tip surcharge gives 56.65. That is the amount shown on the
                // terminal and sent in the gateway auth body.
                payReqObj.amount = newPayReq.amount + (newPayReq.preTipAmount ?: 0.0) + totalSurcharge
                payReqObj.preTipAmount = newPayReq.preTipAmount
                // The enquiry and, when needed, the new transaction are started from an IO
                // coroutine.
                CoroutineScope(Dispatchers.IO).launch {
                    validateIfTransactionAlreadyApproved(payReqObj) { response, error ->
                        if (error == null) {
                            processCardConnectAuthAPIResponse(response, error, payReqObj)
                        } else {
                            // Reached on any enquiry error, including a decline reported for an
                            // earlier attempt, so a new authorization is sent.
                            performCardConnectTransaction(payReqObj) { authResponse, authError ->
                                processCardConnectAuthAPIResponse(authResponse, authError, payReqObj)
                            }
                        }
                    }
                }
            } else {
                MPPaymentManager.enteredAmount = 0.0
                MPPaymentManager.refreshPayScreenTenderedAmount()
            }
        }
        MPPaymentManager.validateSurchargeAmount(payReqObj, MPPaymentManager.completionValidateSurch)
    }

    /**
     * Final step of the sale flows. An approval with a response becomes a transaction document
     * tagged with the request model, and success with a null response only clears the restock map.
     * An error resets the entered amount, shows the message in upper case and clears the restock
     * map.
     */
    internal fun processCardConnectAuthAPIResponse(response: Any?, error: MPError?, payReqObj: MPPaymentRequestObject) {
        if (error == null) {
            if (response != null) {
                // The keys apiResponse and requestModel are the ones
                // createCardConnectTransactionDocument reads back.
                createCardConnectTransactionDocument(hashMapOf<String, Any?>("apiResponse" to response, "requestModel" to payReqObj), payReqObj.originalTransID)
            } else {
                MPPaymentManager.dictReStock = null
            }
        } else {
            MPPaymentManager.enteredAmount = 0.0
            MPPaymentManager.refreshPayScreenTenderedAmount()
            MPDialogManager.showSmallMessageDialog(message = error.displayMessage.toUpper())
            MPPaymentManager.dictReStock = null
        }
    }

    /**
     * Turns the enquiry result into what the sale flows expect: data with no error only for an
     * approved HashMap response, and an error carrying the gateway's resptext for a decline. A
     * non-map response or a failed call yields the original error, or a data parsing error if
     * there is none.
     */
    internal fun validateIfTransactionAlreadyApproved(payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
        MPCardConnectHelper.cardConnectEnquiryByID(payReqObject) { response, error ->
            if(error == null && response is HashMap<*,*>) {
                // The unchecked cast lets isCardConnectTransactionApproved read the response keys
                // as strings.
                val data = response as HashMap<String, Any?>
                val approval = isCardConnectTransactionApproved(data, payReqObject.transType)
                if (approval.first) {
                    completion(data, null)
                } else {
                    completion(null, MPError(approval.third))
                }
            } else {
                completion(response, error ?: MPError(R.string.data_parsing_error.localizedString()))
            }
        }
    }

    /**
     * A non-empty originalTransID or a saved card detail means a stored token is charged without
     * the terminal; otherwise the card is read on the Bolt terminal.
     */
    internal fun performCardConnectTransaction(payReqObject: MPPaymentRequestObject, completion: (HashMap<String, Any?>?, MPError?) -> Unit) {
        if(payReqObject.originalTransID.isNotEmpty() || payReqObject.cbCardDetail != null) {
            performCardConnectTokenRequest(payReqObject, completion)
        }
        else{
            performCartConnectAuthTransaction(payReqObject, completion)
        }
    }

    /**
     * Terminal flow in a fixed order: open a pinpad session, prompt, and read the card. Next it
     * checks the returned map for errorMessage, token, name and expiry, disconnects the session,
     * and only then authorizes the token. Each failure hides the loader and calls completion with
     * a null map and an error.
     */
    fun performCartConnectAuthTransaction(payReqObject: MPPaymentRequestObject, completion: (HashMap<String, Any?>?, MPError?) -> Unit) {
        QMessage.showLoader(R.string.initiating_terminal.localizedString())
        // The Bolt's connect of CreateCardConnectSession.kt keeps the session key that readCard sends.
        CoroutineScope(Dispatchers.IO).launch { com.torsabex.quanticpos.helpers.paymenthelpers.doCodeToCreateCardConnectSession { response, error ->
            if(error == null) {
                // Swipe prompt for CREDIT; every other entry type, such as CREDIT_MANUAL, is told
                // to key the card on the pin pad.
                if(payReqObject.entryType == MPPaymentCreditEntryType.CREDIT) {
                    QMessage.changeLoaderMessage(R.string.please_swipe_your_card_on_terminal.localizedString())
                } else {
                    QMessage.changeLoaderMessage(R.string.please_enter_card_detail_on_the_pin_pad.localizedString())
                }
                // readManual or readCard is chosen from payReqObject.entryType inside this call.
                MPCardConnectHelper.cardConnectCodeToCardEntryFromBoltMachine(payReqObject) { response, error ->
                    if(error == null) {
                        if (response is HashMap<*, *>) {

                            // A String errorMessage from the terminal ends the flow before any
                            // token check, and the message is both toasted and returned.
                            if(response["errorMessage"] != null && response["errorMessage"] as? String != null) {
                                val strMsg = response["errorMessage"] as String
                                QMessage.showToast(strMsg)
                                QMessage.hideLoader()
                                completion(null, MPError(strMsg))
                                return@cardConnectCodeToCardEntryFromBoltMachine
                            }

                            // A missing or non-String token stops the flow with a token_missing
                            // error.
                            val token = response["token"] as? String ?: run {
                                QMessage.showToast(R.string.token_missing.localizedString())
                                QMessage.hideLoader()
                                completion(null, MPError(R.string.token_missing.localizedString()))
                                return@cardConnectCodeToCardEntryFromBoltMachine
                            }

                            // Only swiped CREDIT reads must carry a cardholder name; other entry
                            // types continue with an empty name.
                            val cardHolderName = if(payReqObject.entryType == MPPaymentCreditEntryType.CREDIT) {
                                response["name"] as? String ?: run {
                                    QMessage.showToast(R.string.name_missing.localizedString())
                                    QMessage.hideLoader()
                                    completion(null, MPError(R.string.name_missing.localizedString())
                                    )
                                    return@cardConnectCodeToCardEntryFromBoltMachine
                                }
                            } else { "" }

                            // Expiry is required for every entry type.
                            val cardExpDate = response["expiry"] as? String ?: run {
                                QMessage.showToast(R.string.expiry_missing.localizedString())
                                QMessage.hideLoader()
                                completion(null, MPError(R.string.expiry_missing.localizedString())
                                )
                                return@cardConnectCodeToCardEntryFromBoltMachine
                            }

                            // CC Request
                            payReqObject.token = token
                            // The values read from the terminal are stored on the request because
                            // cardConnectAuthRequest builds its account, expiry and name fields
                            // from it.
                            payReqObject.expDate = cardExpDate
                            payReqObject.currency = "USD"
                            payReqObject.cardHolderName = cardHolderName
                            // The auth request waits until disconnect answers, whatever that
                            // answer is, so the disconnect call has completed before the gateway
                            // call is sent.
                            MPCardConnectHelper.doCodeToEndCardConnectSession { _, _ ->
                                MPCardConnectHelper.doCardConnectAuthRequest(payReqObject) { response, error ->
                                    completion(response, error)
                                }
                            }
                        } else {
                            // A response that is not a map cannot be read, so it ends as a data
                            // parsing error.
                            QMessage.hideLoader()
                            completion(null, MPError(R.string.data_parsing_error.localizedString()))
                        }

                    } else {
                        // On a read error the cancel and disconnect calls are fired without
                        // waiting for them, and the error goes back to the caller at once.
                        MPCardConnectHelper.doCodeToCancelBoltRequest { _, _ ->  }
                        MPCardConnectHelper.doCodeToEndCardConnectSession { _, _ ->  }
                        QMessage.hideLoader()
                        completion(null, error)
                    }
                }
            } else {
                // error is non-null in this branch, so its message is used when present, with the
                // generic session error text as the fallback.
                val message = if (error.displayMessage.isNotEmpty()) error.displayMessage else R.string.session_error.localizedString()
                QMessage.showToast(message)
                QMessage.hideLoader()
                completion(null, MPError(message))
            }
        } }
    }

    /**
     * Sends the gateway authorization and shapes the result for parseCardConnectCCResponse.
     * cardConnectAuthTransaction already turns declines into errors, so a HashMap here is an
     * approved response, while a non-map success becomes a data parsing error.
     */
    fun doCardConnectAuthRequest(payReqObject: MPPaymentRequestObject, completion: (HashMap<String, Any?>?, MPError?) -> Unit) {
        QMessage.showLoader(R.string.processing_transaction.localizedString() + "...")
        MPCardConnectHelper.cardConnectAuthTransaction(payReqObject) { response, error ->
            if(error == null) {
                if (response is HashMap<*,*>) {
                    QMessage.hideLoader()
                    val dataDictionary = response as HashMap<String, Any?>
                    // These keys are copied into the response because parseCardConnectCCResponse
                    // reads cardholdername, expiry and cardTypeFromSyvivia from the same map.
                    dataDictionary["cardholdername"] = payReqObject.cardHolderName
                    dataDictionary["expiry"] = payReqObject.expDate
                    // cardTypeFromSyvivia is filled from payReqObject.cardType;
                    // parseCardConnectCCResponse uses it only when it is non-empty.
                    dataDictionary["cardTypeFromSyvivia"] = payReqObject.cardType
                    completion(dataDictionary, null)
                }
                else{
                    QMessage.hideLoader()
                    completion(null, MPError(R.string.data_parsing_error.localizedString()))
                }
            } else {
                QMessage.hideLoader()
                // A generic failure toast is shown here in addition to whatever the caller does
                // with the returned error.
                QMessage.showToast(R.string.cardconnect_transaction_failed_with_error.localizedString())
                completion(null, error)
            }
        }
    }

    private fun doCodeToCancelBoltRequest(completion: (HashMap<String, Any?>?, MPError?) -> Unit) {
        // The cancel request carries the current sessionkey as read from this object; the response
        // is discarded.
        val reqModelTrans = cardConnectCancelBoltRequest(sessionkey)
        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // The shared service is set before the coroutine starts, so it points at the gateway's
        // apiURL for the call below.
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(gatewayObj?.apiURL ?: ""))
        CoroutineScope(Dispatchers.IO).launch {
            MPApiHelper.getApiData<Any?, Any?>("cancel", reqModelTrans.second, MPServicesConstants.METHOD_TYPE_POST, hastHeaders = true, requestHeaders = reqModelTrans.first) { _, _ -> }
        }
    }

    /**
     * Returns headers first and body second. A missing credit gateway leaves both maps empty, and
     * the cancel call is still posted with them.
     */
    fun cardConnectCancelBoltRequest(sessionKey: String): Pair<HashMap<String, Any?>, HashMap<String, Any?>> {
        var requestParameters: HashMap<String, Any?> = HashMap()
        var headerParameters: HashMap<String, Any?> = HashMap()
        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        gatewayObj?.let { gateway ->
            requestParameters = hashMapOf(
                "hsn" to gateway.serialNumber,
                "merchantId" to gateway.merchantID
            )
            // Terminal calls authorize with the raw apiSecretKey and name the session in
            // X-CardConnect-SessionKey, unlike gateway REST calls, which use basic credentials.
            headerParameters = hashMapOf(
                "Authorization" to gateway.apiSecretKey,
                "Accept" to "application/json",
                "X-CardConnect-SessionKey" to sessionKey
            )
        }
        return Pair(headerParameters, requestParameters)
    }

    /**
     * Posts disconnect to the terminal API with the current sessionkey and passes the raw result
     * to completion. The card-reading flows call it to close the session after a read.
     */
    private fun doCodeToEndCardConnectSession(completion: (Any?, MPError?) -> Unit) {
        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val reqModelTrans = cardConnectEndSessionRequest(sessionkey)
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(gatewayObj?.apiURL ?: ""))
        CoroutineScope(Dispatchers.IO).launch {
            MPApiHelper.getApiData<Any?, Any?>("disconnect", reqModelTrans.second, MPServicesConstants.METHOD_TYPE_POST, hastHeaders = true, requestHeaders = reqModelTrans.first) { response, error ->
                completion(response, error)
            }
        }
    }

    /**
     * Same headers and body as the cancel request: hsn and merchantId in the body, apiSecretKey
     * and the session key in the headers, and empty maps when there is no credit gateway.
     */
    private fun cardConnectEndSessionRequest(sessionKey: String): Pair<HashMap<String, Any?>, HashMap<String, Any?>> {
        var requestParameters: HashMap<String, Any?> = HashMap()
        var headerParameters: HashMap<String, Any?> = HashMap()
        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        gatewayObj?.let { gateway ->
            requestParameters = hashMapOf(
                "hsn" to gateway.serialNumber,
                "merchantId" to gateway.merchantID
            )
            headerParameters = hashMapOf(
                "Authorization" to gateway.apiSecretKey,
                "Accept" to "application/json",
                "X-CardConnect-SessionKey" to sessionKey
            )
        }
        return Pair(headerParameters, requestParameters)
    }

    /**
     * CREDIT_MANUAL keys the card on the pin pad through readManual; every other entry type uses
     * readCard with the amount shown on the terminal.
     */
    private fun cardConnectCodeToCardEntryFromBoltMachine(payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
        if (payReqObject.entryType == MPPaymentCreditEntryType.CREDIT_MANUAL) {
            cardConnectCodeToManualCreditFromBoltMachine(payReqObject.amount, completion)
        } else {
            cardConnectCodeToReadCardFromBoltMachine(payReqObject.amount, completion)
        }
    }

    /**
     * Posts readCard to the terminal API, with signature capture off unless the gateway enables
     * it.
     */
    private fun cardConnectCodeToReadCardFromBoltMachine(amount: Double, completion: (Any?, MPError?) -> Unit) {
        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(gatewayObj?.apiURL ?: ""))
        val transferObj = cardConnectEVMTransaction(sessionkey, amount, "false")
        CoroutineScope(Dispatchers.IO).launch {
            MPApiHelper.getApiData<Any?, Any?>("readCard", transferObj.getRequestParams(), MPServicesConstants.METHOD_TYPE_POST, hastHeaders = true, requestHeaders = transferObj.getRequestHeaders()) { response, error ->
                completion(response, error)
            }
        }
    }

    /**
     * Body and headers for readCard. With no credit gateway an empty MPServiceRequest is returned.
     */
    private fun cardConnectEVMTransaction(sessionKey: String, amount: Double, includeSign: String): MPServiceRequest {
        val transferObj = MPServiceRequest()
        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        gatewayObj?.let { gateway ->
            val confirmAmount = if ((gateway.enableAmountConfirm ?: 0) == 1) "true" else "false"
            val beep = if (gateway.enableSound == 1) "true" else "false"
            // A gateway enableSignature of 1 forces a signature; otherwise the caller's
            // includeSign is used, which readCard passes as "false".
            val includeSignature = if (gateway.enableSignature == 1) "true" else includeSign
            // Amounts go to the terminal as whole cents in a string: 45.32 becomes "4532".
            // roundToInt absorbs floating error: 0.29 * 100 gives 28.999999999999996, which
            // truncation would turn into 28 but rounding turns into 29.
            val finalAmount = (amount.roundTo2Decimal() * 100).roundToInt()
            transferObj.setRequestParams(hashMapOf(
                "force" to "true",
                "beep" to beep,
                "hsn" to gateway.serialNumber,
                "merchantId" to gateway.merchantID,
                "amount" to "$finalAmount",
                "includeSignature" to includeSignature,
                "includeAmountDisplay" to "true",
                "confirmAmount" to confirmAmount,
                "aid" to "credit"
            ))
            transferObj.setRequestHeaders(hashMapOf(
                "Authorization" to gateway.apiSecretKey,
                "Accept" to "application/json",
                "X-CardConnect-SessionKey" to sessionKey
            ))
        }
        return transferObj
    }

    /**
     * Posts readManual to the terminal API with the current sessionkey. The body built below
     * carries no amount field.
     */
    private fun cardConnectCodeToManualCreditFromBoltMachine(amount: Double, completion: (Any?, MPError?) -> Unit) {
        val reqModelTrans = cardConnectTransactionReadManual(sessionkey, "false")
        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(gatewayObj?.apiURL ?: ""))
        CoroutineScope(Dispatchers.IO).launch {
            MPApiHelper.getApiData<Any?, Any?>("readManual", reqModelTrans.second, MPServicesConstants.METHOD_TYPE_POST, hastHeaders = true, requestHeaders = reqModelTrans.first) { response, error ->
                completion(response, error)
            }
        }
    }

    /**
     * Body and headers for readManual. includeSignature comes straight from the caller, with no
     * gateway override as there is for readCard.
     */
    private fun cardConnectTransactionReadManual(sessionKey: String, includeSign: String): Pair<HashMap<String, Any?>, HashMap<String, Any?>> {
        var headerParameters: HashMap<String, Any?> = HashMap()
        var requestParameters: HashMap<String, Any?> = HashMap()
        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        gatewayObj?.let { gateway ->
            val confirmAmount = if ((gateway.enableAmountConfirm ?: 0) == 1) "true" else "false"
            val beep = if (gateway.enableSound == 1) "true" else "false"
            requestParameters = hashMapOf(
                "force" to "true",
                "hsn" to gateway.serialNumber,
                "merchantId" to gateway.merchantID,
                "includeSignature" to includeSign,
                "includeAmountDisplay" to "true",
                "confirmAmount" to confirmAmount,
                "aid" to "credit",
                "beep" to beep
            )
            headerParameters = hashMapOf(
                "Authorization" to gateway.apiSecretKey,
                "Accept" to "application/json",
                "X-CardConnect-SessionKey" to sessionKey
            )
        }
        return Pair(headerParameters, requestParameters)
    }

    /**
     * Token flow for a card already on file. The token, expiry and name come from the stored
     * detail of originalTransID when found, else from cbCardDetail; if neither exists the request
     * keeps its current values. The request is then sent as a PAY transaction.
     */
    private fun performCardConnectTokenRequest(payReqObject: MPPaymentRequestObject, completion: (HashMap<String, Any?>?, MPError?) -> Unit){
        val cardTransactionDetail = CouchbaseDBHelper.getTransactionDetailForTransID(payReqObject.originalTransID, MPLocationManager.locationID)

        cardTransactionDetail?.let {
            payReqObject.token = cardTransactionDetail.token ?: ""
            payReqObject.expDate = cardTransactionDetail.tokenExpiry ?: ""
            payReqObject.currency = "USD"
            payReqObject.cardHolderName = cardTransactionDetail.cardHolderName ?: ""
        } ?: run {
            payReqObject.cbCardDetail?.let {
                payReqObject.token = payReqObject.cbCardDetail?.token ?: ""
                payReqObject.expDate = payReqObject.cbCardDetail?.cardExpDate ?: ""
                payReqObject.currency = "USD"
                payReqObject.cardHolderName = payReqObject.cbCardDetail?.holderName ?: ""
            }
        }
        // transType is forced to PAY whatever the caller set, so both the request document lookup
        // and the approval check use that type.
        payReqObject.transType = MPTransactionType.PAY.rawValue
        // A toast rather than a loader is shown here; the callback still hides any loader left
        // from earlier steps.
        QMessage.showToast(R.string.processing_transaction.localizedString())
        MPCardConnectHelper.cardConnectAuthTransaction(payReqObject) { response, error ->
            QMessage.hideLoader()
            if(error == null) {
                if (response is HashMap<*,*>) {
                    val dataDictionary = (response as HashMap<String, Any?>)
                    // Name and expiry are written into the response only when non-empty, so an
                    // empty stored value never replaces a key the response may already hold.
                    if(payReqObject.cardHolderName.isNullOrEmpty() == false){
                        dataDictionary["cardholdername"] = payReqObject.cardHolderName
                    }
                    if(payReqObject.expDate.isNullOrEmpty() == false){
                        dataDictionary["expiry"]  = payReqObject.expDate
                    }
                    completion(dataDictionary, null)
                }
                else{
                    completion(null, MPError(R.string.data_parsing_error.localizedString()))
                }
            } else {
                QMessage.showToast(R.string.cardconnect_transaction_failed_with_error.localizedString())
                completion(null, error)
            }
        }
    }

    /**
     * Overload used by refunds. It marks the model as a CardConnect credit card payment, stores
     * the gateway response on it and hands it to performDocumentCreation.
     */
    fun createCardConnectTransactionDocument(response: HashMap<String, Any?>, transactionModel: MPTransactionObject, completion: (MPTransactionObject?, MPError?) -> Unit) {
        transactionModel.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        transactionModel.gateway = MPPaymentGateway.CARDCONNECT
        transactionModel.responseObject = response
        performDocumentCreation(transactionModel, completion)
    }

    private fun performDocumentCreation(transactionModel: MPTransactionObject, completion: (MPTransactionObject?, MPError?) -> Unit) {
        // When the model is flagged shouldReturnAfterRefund, it is handed back untouched and no
        // document is written. Otherwise MPPaymentManager builds the document, sets it as the
        // current payment and returns it.
        if(transactionModel.shouldReturnAfterRefund == true) {
            completion(transactionModel, null)
        }
        else{
            val paymentObject = MPPaymentManager.createATransactionDocument(transactionModel)
            MPPaymentManager.setPaymentObject(paymentObject.currentPayment)
            completion(paymentObject, null)
        }
    }

    /**
     * Overload used by the sale and capture flows. resp must hold apiResponse and requestModel.
     * The request model may be an MPPaymentRequestObject or an MPTransactionObject, and the
     * gateway ID is taken from whichever it is; any other type leaves gatewayID null.
     */
    internal fun createCardConnectTransactionDocument(resp: HashMap<String, Any?>, originalTransID: String = "") {
        val responseObj = resp["apiResponse"]
        var payReqModel: MPPaymentRequestObject? = null
        var tranModel: MPTransactionObject? = null
        var gatewayID:String? = null

        if(resp["requestModel"] is MPPaymentRequestObject){
            payReqModel = resp["requestModel"] as MPPaymentRequestObject
            gatewayID = payReqModel.gateway?.gatewayID

        } else if(resp["requestModel"] is MPTransactionObject){
            tranModel = resp["requestModel"] as MPTransactionObject
            gatewayID = tranModel.gtWayObject?.gatewayID
        }

        val transactionObject = MPPaymentManager.createTransactionObject(originalTransID, gatewayID)
        // Without a transaction object nothing is recorded and the restock map is dropped.
        if(transactionObject == null){
            MPPaymentManager.dictReStock = null
            return
        }

        // Pre-tip and surcharge values only exist on a payment request, so a transaction model
        // leaves these fields as createTransactionObject set them.
        if(payReqModel != null) {
            transactionObject.preTipAmount = payReqModel.preTipAmount
            transactionObject.preSurcharge = payReqModel.surChargeAmount
            transactionObject.preTipSurcharge = payReqModel.tipSurCharge
        }

        transactionObject.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        transactionObject.gateway = MPPaymentGateway.CARDCONNECT
        // With tabAmount at 0.0, the default branch of getTransactionDetailFromCardConnectResponse
        // adds nothing for this object.
        transactionObject.tabAmount = 0.0
        transactionObject.responseObject = responseObj
        transactionObject.currentAction = MPTransactionAction.PAYMENT
        transactionObject.originalTransDID = originalTransID

        val paymentObject = MPPaymentManager.createATransactionDocument(transactionObject)
        MPPaymentManager.setPaymentObject(paymentObject.currentPayment)
        // The post-payment callback gets the top activity, falling back to the global context when
        // none is available.
        MPPaymentManager.handleCallBackAfterPayment(MPUtility.getTopActivity() ?: MPGlobalCache.globalContext, paymentObject)
    }

    /**
     * Sends one authorization to the gateway. It first marks any earlier request document for this
     * order, check and type, then creates a new one with a fresh reference ID when all identifiers
     * are present. It logs the request, posts it, and judges approval from respproc and respcode.
     */
    private fun cardConnectAuthTransaction(payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
        val gatewayName = payReqObject.gateway?.name ?: ""
        val transRequest = payReqObject.transType.let {
            CouchbaseDBHelper.getTransactionRequest(payReqObject.orderID, payReqObject.checkID, payReqObject.transType, gatewayName, 1, payReqObject.payType, payReqObject.locationID)
        }

        // An existing request document gets "check status failed" added to its list and
        // progressStatus 3 before it is saved again.
        transRequest?.let {
            if(it.reqList == null){
                it.reqList = ArrayList()
            }
            it.reqList?.add("check status failed")
            it.progressStatus = 3
            CouchbaseDBHelper.saveTransactionRequestDocument(it)
        }

        var transRequestObj: CBTransactionRequest? = null
        // All six identifiers must be non-empty; if any is missing, no request document is made
        // and payReqObject.refID keeps whatever value it had.
        if ((payReqObject.orderID.isNotEmpty() && !payReqObject.checkID.isNullOrEmpty()) && !payReqObject.transType.isEmpty() && !payReqObject.locationID.isEmpty() && !payReqObject.gateway?.name.isNullOrEmpty() && payReqObject.payType.isNotEmpty()) {
            val refID = MPUtility.getUniqueUuid()
            transRequestObj = CBTransactionRequest()
                .getObjectFromDictonary(HashMap())
                ?.apply {
                    locationID = payReqObject.locationID
                    gateWay = payReqObject.gateway?.name ?: ""
                    payType = payReqObject.payType
                    transactionType = payReqObject.transType
                    orderID = payReqObject.orderID
                    checkID = payReqObject.checkID
                    referenceNumber = refID
                    appType = MPUtility.getAndroidAppType()
                    amount = payReqObject.amount
                    gatewayID = payReqObject.gateway?.gatewayID
                    terminalID = MPTerminalManager.getTerminalID()
                    deviceID = MPDeviceSettingManager.getInstalltionID()
                }
            // refID must be set before cardConnectAuthRequest runs, because it becomes the orderid
            // field of the gateway body.
            payReqObject.refID = refID
        }

        val transferObj = MPCardConnectHelper.cardConnectAuthRequest(payReqObject)
        // The URL comes from payReqObject.gateway, while the body and credentials come from the
        // current credit gateway.
        transferObj.setServiceURl(payReqObject.gateway?.gateWayURL.orEmpty())
        // The request is logged into the new document as JSON, and the document is stored before
        // anything is sent.
        transRequestObj?.let { reqObj ->
            MPCardConnectHelper.createTransactionRequestLog(MPUtility.convertToHashMap(transferObj) ?: HashMap(), reqObj)
            MPPaymentManager.createTransactionRequestDocument(reqObj)
        }

        // The device log is made before sending so the response can be attached to it on success
        // and failure alike.
        val deviceLog = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, transferObj)
        CoroutineScope(Dispatchers.IO).launch {
            MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(transferObj.getServiceURl()))
            MPApiHelper.getApiData<String, Any?>("cardconnect", transferObj.getRequestParams(), MPServicesConstants.METHOD_TYPE_POST, false, hastHeaders = true, requestHeaders = transferObj.getRequestHeaders())
            { response, error ->
                deviceLog?.let { deviceLogger ->
                    MPDeviceLogManager.storeTransactionResponse(deviceLogger, response)
                }

                // A map response is judged by isCardConnectTransactionApproved. An approval passes
                // through, and anything else becomes an error holding the gateway's resptext. A
                // response that is not a map is passed on as a success.
                if(error == null) {
                    (response as? HashMap<String, Any?>)?.let {data ->
                        val approval = isCardConnectTransactionApproved(data, payReqObject.transType)
                        if(approval.first) {
                            completion(response, null)
                        }
                        else{
                            completion(null, MPError(approval.third))
                        }
                    } ?: run {
                        completion(response, null)
                    }
                }
                else { // Server Error
                    // On a server error the response, possibly null, is passed along with the
                    // error.
                    completion(response, error)
                }
            }
        }
    }

    /**
     * Builds the gateway auth body from the token, expiry and name stored on payReqObject. A
     * missing credit gateway yields an empty MPServiceRequest.
     */
    private fun cardConnectAuthRequest(payReqObject: MPPaymentRequestObject): MPServiceRequest {
        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val transferObj = MPServiceRequest()
        gatewayObj?.let {gateway ->
            val amount = (payReqObject.amount.roundTo2Decimal() * 100).roundToInt()

            var requestParams = HashMap(mapOf<String, Any?>(
                "account" to payReqObject.token,
                "expiry" to payReqObject.expDate,
                "ecomind" to "E",
                "tokenize" to "Y",
                "cardholdername" to payReqObject.cardHolderName,
                "amount" to "$amount",
                "merchid" to gateway.merchantID,
                "address" to "city",
                "region" to "",
                "currency" to payReqObject.currency,
                "orderid" to payReqObject.refID,
            ))

            // Capture is requested only when the gateway's autoCapture is 1; otherwise the body
            // leaves capture out.
            if(gateway.autoCapture == 1) {
                requestParams["capture"] = "Y"
            }

            transferObj.setRequestParams(requestParams as HashMap<String, Any>)
            // Gateway REST calls use basic authentication built from gatewayUser and
            // gatewayPassword.
            transferObj.setRequestHeaders(hashMapOf(
                "Accept" to "application/json",
                "Authorization" to Credentials.basic(gateway.gatewayUser,gateway.gatewayPassword)
            ))
        }
        return transferObj
    }

    /**
     * Builds an auth body that sends track data from maskedTrack instead of a token, with account,
     * address, city, region and orderid left empty. Headers come first in the returned pair.
     */
    private fun cardConnectTrackAuthRequest(payReqObject: MPPaymentRequestObject): Pair<HashMap<String, Any?>, HashMap<String, Any?>> {
        val requestParameters: HashMap<String, Any?> = HashMap()
        var headerParameters: HashMap<String, Any?> = HashMap()
        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        gatewayObj?.let { gateway ->
            val amount = (payReqObject.amount.roundTo2Decimal() * 100).roundToInt()

            requestParameters["account"] = ""
            requestParameters["expiry"] = payReqObject.expDate
            requestParameters["ecomind"] = "E"
            requestParameters["tokenize"] = "Y"
            requestParameters["cardholdername"] = payReqObject.cardHolderName
            requestParameters["amount"] = "$amount"
            requestParameters["merchid"] = gateway.merchantID
            requestParameters["address"] = ""
            requestParameters["orderid"] = ""
            requestParameters["city"] = ""
            requestParameters["region"] = ""
            requestParameters["currency"] = payReqObject.currency
            requestParameters["track"] = payReqObject.maskedTrack

            if(gateway.autoCapture == 1) {
                requestParameters["capture"] = "Y"
            }

            headerParameters = hashMapOf(
                "Accept" to "application/json",
                "Authorization" to Credentials.basic(gateway.gatewayUser,gateway.gatewayPassword)
            )
        }
        return Pair(headerParameters, requestParameters)
    }

    /**
     * Builds a request with cardConnectRewTEST for the credit gateway and posts it to the
     * cardconnect path of its gateWayURL; the response is discarded.
     */
    fun testAuthTrans() {
        val payReqObject = MPPaymentRequestObject()
        payReqObject.gateway = MPPaymentGatewayManager.getCreditPaymentGateway()
        val reqModelTrans = cardConnectRewTEST(payReqObject)
        val requestHeader = reqModelTrans.first
        val requestParams = reqModelTrans.second

        CoroutineScope(Dispatchers.IO).launch {
            MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(payReqObject.gateway?.gateWayURL.orEmpty()))
            MPApiHelper.getApiData<String, Any?>("cardconnect", requestParams, MPServicesConstants.METHOD_TYPE_POST, hastHeaders = true, requestHeaders = requestHeader)
            { _, _ -> }
        }
    }

    /**
     * Returns basic-auth headers and a fixed body for the cardconnect call, adding capture Y when
     * autoCapture is 1. A missing credit gateway gives two empty maps.
     */
    private fun cardConnectRewTEST(payReqObject: MPPaymentRequestObject): Pair<HashMap<String, Any>, HashMap<String, Any>> {
        var requestParameters:HashMap<String, Any> = HashMap()
        var headerParameters:HashMap<String, Any> = HashMap()
        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        gatewayObj?.let { gateway ->
            val amount = (payReqObject.amount.roundTo2Decimal() * 100).roundToInt().toString()

            requestParameters = hashMapOf(
                "account" to "YOUR_TEST_ACCOUNT",
                "expiry" to "0424",
                "ecomind" to "E",
                "tokenize" to "Y",
                "cardholdername" to "DOE/JANE",
                "amount" to "001",
                "merchid" to "YOUR_MERCHANT_ID",
                "address" to "city",
                "region" to "",
                "currency" to "USD",
                "orderid" to "8A6248C8-82A0-4AAB-8157-5F725FB01AB2"
            )

            if(gateway.autoCapture == 1) {
                requestParameters["capture"] = "Y"
            }

            headerParameters = hashMapOf(
                "Accept" to "application/json",
                "Authorization" to Credentials.basic(gateway.gatewayUser,gateway.gatewayPassword)
            )
        }

        return Pair(headerParameters, requestParameters)
    }

//Check status
    private fun cardConnectEnquiryByID(payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
        // The same six identifiers required for a request document must be present. If any is
        // empty, completion is called at once on the calling thread with an unknown error.
        if ((payReqObject.orderID.isNotEmpty() && !payReqObject.checkID.isNullOrEmpty()) && !payReqObject.transType.isEmpty() && !payReqObject.locationID.isEmpty() && !payReqObject.gateway?.name.isNullOrEmpty() && payReqObject.payType.isNotEmpty()) {
            CoroutineScope(Dispatchers.IO).launch {
                // ***** get_payment_gateway *******
                val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                // A missing credit gateway also ends with an unknown error.
                if (gatewayObj == null) {
                    completion(null, MPError(R.string.unknown_error.localizedString()))
                    return@launch
                }
                val merchantID = gatewayObj.merchantID.orEmpty()
                // ***** inquiry Transaction *****
                val reqModelTrans = cardConnectInquiryRequest(merchantID, payReqObject.orderID, gatewayObj)
                val requestHeaders = reqModelTrans.first
                val transferObj = reqModelTrans.second
                MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(gatewayObj.gateWayURL.orEmpty()))
                // A GET to the built path with the auth string map. Response and error are passed
                // through, and the response is kept even on error.
                MPApiHelper.getApiData<Any?, Any?>(transferObj, requestHeaders,MPServicesConstants.METHOD_TYPE_GET, false) { response, error ->
                    if(error == null) {
                        completion(response, null)
                    }else {
                        completion(response, error)
                    }
                }
            }
        }else {
            completion(null, MPError(R.string.unknown_error.localizedString()))
        }
    }

    /**
     * Returns the map of the basic auth string and path first, and the path itself second. For
     * order ID A1 and merchant M the path is /inquireByOrderid/A1/M/1.
     */
    internal fun cardConnectInquiryRequest(merchantID: String, uniqueID: String, gateWay: CBPaymentGateway): Pair<HashMap<String, Any?>, String> {
        val requestParameters: HashMap<String, Any?> = HashMap()
        val path = "/inquireByOrderid/$uniqueID/$merchantID/1"
        requestParameters["authString"] = Credentials.basic(gateWay.gatewayUser, gateWay.gatewayPassword)
        requestParameters["path"] = path
        return Pair(requestParameters, path)
    }

    /**
     * Adds a tip to an earlier credit payment. The request amount is the tip plus the parent's
     * paid amount; surcharge validation runs, the parent's paidAmount is updated, and the capture
     * is sent for that new total.
     */
    fun createCardConnectCaptureRequest(model: MPTransactionObject) {
        // *** Create request json ***
        val tipAmount = model.currentAmount
        val paidAmount = model.parentObject?.transaction?.paidAmount ?: 0.0
        // A tip of 5.0 on a parent that paid 40.0 gives 45.0; abs keeps the result positive if the
        // sum is negative.
        var finalAmount = abs(tipAmount + paidAmount)

        // *** Create PayReqModel ***
        val payReqObj = MPPaymentRequestObject()
        payReqObj.gateway = model.gtWayObject
        payReqObj.amount = finalAmount
        payReqObj.modelObject = model
        // originalAmount holds only the tip, while amount holds the combined total.
        payReqObj.originalAmount = model.currentAmount
        payReqObj.originalTransID = model.originalTransDID

        MPPaymentManager.completionValidateSurch = null
        MPPaymentManager.completionValidateSurch = { newPayReqObject, success ->
            MPPaymentManager.completionValidateSurch = null;
            if(success == true) {
                // Only a successful check continues; a failed one leaves the screen with no
                // message and no capture.
                QMessage.showLoader(R.string.processing_amount.localizedString())

                // The parent's paidAmount is overwritten before the capture because
                // cardConnectCaptureTransaction reads that field as the amount to capture. With
                // 45.0 back from validation, a 0.0 pre-tip and 1.35 of surcharges, paidAmount
                // becomes 46.35.
                val surcharge = (newPayReqObject.tipSurCharge ?: 0.0) + (newPayReqObject.surChargeAmount ?: 0.0)
                model.parentObject?.transaction?.let { transaction ->
                    transaction.paidAmount = (newPayReqObject.amount + (newPayReqObject.preTipAmount ?: 0.0) + surcharge)
                }

                // ***** Capture-Process *****
                cardConnectCaptureTransaction(model) { response, error ->
                    QMessage.hideLoader()
                    error?.let {
                        // A capture error is shown in upper case and no document is made.
                        MPDialogManager.showSmallMessageDialog(message = error.displayMessage.toUpper())
                    } ?: run {
                        // Only a map response is recorded. The payment request from validation is
                        // the requestModel, so its pre-tip and surcharges are copied onto the new
                        // transaction.
                        if (response is HashMap<*, *>) {
                            val resp = hashMapOf<String, Any?>("apiResponse" to response, "requestModel" to newPayReqObject)
                            createCardConnectTransactionDocument(resp, model.originalTransDID)
                        }
                    }
                }

            }
        }

        MPPaymentManager.validateSurchargeAmount(payReqObj, MPPaymentManager.completionValidateSurch)
    }

    // ***** Capture *****
    fun cardConnectCaptureTransaction(tipModel: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        // The capture amount starts from the parent's paidAmount, already updated by
        // createCardConnectCaptureRequest in the tip flow. When the payment has a transaction
        // list, the value getRefundableAmountForTransaction returns for the parent is subtracted.
        // A paid 46.35 with 6.35 returned captures 40.0, sent as "4000".
        var tipAddTrasactionRefundableAmount: Double = tipModel.parentObject?.transaction?.paidAmount ?: 0.0
        tipModel.currentPayment?.transactionList?.let { transactionList ->
            val refundedAmount = MPPaymentManager.getRefundableAmountForTransaction(tipModel.parentObject?.transaction?.transactionID ?: "", transactionList)
            tipAddTrasactionRefundableAmount -= refundedAmount
        }
        CoroutineScope(Dispatchers.IO).launch {
            // The request uses the parent's retref and auth code and an empty invoice ID.
            val reqModelTrans = cardConnectCaptureRequest(tipAddTrasactionRefundableAmount, tipModel.transactionType?.rawValue.orEmpty(), tipModel.parentObject?.transaction?.transactionRef ?:"", tipModel.parentObject?.transactionDetail?.authCode ?:"", "", tipModel.gtWayObject)
            reqModelTrans.setServiceURl(tipModel.gtWayObject?.gateWayURL.orEmpty())
            val requestHeaders = reqModelTrans.getRequestHeaders()
            val transferObj = reqModelTrans.getRequestParams()
            val urlString =  reqModelTrans.getServiceURl()
            // The device log is created before the call and receives the response whether or not
            // there was an error.
            val deviceLog = MPDeviceLogManager.createTransactionRequestLoging(tipModel , reqModelTrans)
            MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(urlString))
            MPApiHelper.getApiData<String, String>("capture", transferObj!!, MPServicesConstants.METHOD_TYPE_POST, hastHeaders = true, requestHeaders = requestHeaders)
            { response, error ->
                deviceLog?.let { deviceLogger ->
                    MPDeviceLogManager.storeTransactionResponse(deviceLogger, response)
                }
                // On error the response is dropped and only the error is passed on.
                if(error == null) {
                    completion(response, error)
                }
                else{
                    completion(null, error)
                }
            }
        }
    }

    /**
     * Builds the capture body in cents with merchid, retref, authcode and invoiceid, and sets the
     * path to capture. It prefers the given gateway and falls back to the current credit gateway;
     * with neither, an empty request is returned.
     */
    internal fun cardConnectCaptureRequest(amount: Double, transType: String, retRef: String, authCode: String, invoiceID: String, gtWay: CBPaymentGateway?): MPServiceRequest {
        val gatewayObj = gtWay ?: MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val transferObj = MPServiceRequest()
        gatewayObj?.let { gateway ->
            val finalAmount = (amount.roundTo2Decimal() * 100).roundToInt()
            val requestParams = hashMapOf(
                "amount" to "$finalAmount",
                "merchid" to gateway.merchantID,
                "retref" to retRef,
                "authcode" to authCode,
                "invoiceid" to invoiceID
            )
            transferObj.setRequestParams(requestParams as HashMap<String, Any>)
            transferObj.setRequestHeaders(hashMapOf(
                "Accept" to "application/json",
                "Authorization" to Credentials.basic(gateway.gatewayUser,gateway.gatewayPassword)
            ))
            transferObj.setPathUrl("capture")
        }
        return transferObj
    }

    /**
     * Adjusts a parsed CardConnect response into the amount and surcharge stored for each
     * transaction type. The response is parsed into transDet, the amount is rewritten by
     * transaction type and action, and empty card fields are filled from the parent's detail. For
     * payments the surcharge and tip are then split out of the charged total, and the final amount
     * is written to currentAmount and actualPaidAmount.
     */
    fun getTransactionDetailFromCardConnectResponse(transObj: MPTransactionObject, transDet: CBTransactionDetail): Pair<MPTransactionObject, CBTransactionDetail> {
        var transactionObject = transObj
        var cardTransactionDetail = transDet
        // Everything up to the surcharge check runs only when the transaction holds a gateway
        // response; the payment surcharge split below runs either way.
        transObj.responseObject?.let {
            // Response handle
            val resp = MPCardConnectHelper.parseCardConnectCCResponse(cardTransactionDetail, transactionObject, transObj.responseObject)
            cardTransactionDetail = resp.first
            transactionObject = resp.second

            // A tip add with a pre-tip amount records just the tip. Without one, the detail keeps
            // the difference between the gateway amount and the parent's paid amount, so a
            // response of 48.0 on a parent that paid 45.0 records 3.0.
            if(transactionObject.transactionType == MPTransactionType.TIPADD) {
                cardTransactionDetail.cashRewardCharge = transactionObject.tipCashCharge
                if(transactionObject.preTipAmount != null) {
                    // ======== Add Tip
                    cardTransactionDetail.amount = transactionObject.preTipAmount // Amount with out tip
                    if(MPCommonFunctions.getEnableSurchargeOnProcessor() == 1) {// Surcharge
                        if(cardTransactionDetail.surChargeFee != null && cardTransactionDetail.surChargeFee!! > 0) {
                            if((transactionObject.parentObject?.transaction?.paidAmount ?: 0.0) > 0) {
                                val prevAmount = (transactionObject.parentObject?.transaction?.paidAmount ?: 0.0) + transactionObject.preTipAmount!!
                                // With processor surcharging, the fee is rescaled to the tip's
                                // share of parent paid plus tip. A fee of 1.8 with 50.0 paid and a
                                // 10.0 tip gives 1.8 / 60.0 = 0.03, so the fee becomes 0.30.
                                val percentage = cardTransactionDetail.surChargeFee!! / prevAmount
                                cardTransactionDetail.surChargeFee = (percentage * transactionObject.preTipAmount!!).roundTo2Decimal()
                            }
                        }
                    }
                    else {
                        // Without processor surcharging, the tip's own surcharge from the request
                        // is used.
                        cardTransactionDetail.surChargeFee = transactionObject.preTipSurcharge
                    }
                }
                else {
                    // ======= Add Additional Tip
                    cardTransactionDetail.amount = (cardTransactionDetail.amount ?: 0.0) - (transactionObject.parentObject?.transaction?.paidAmount ?: 0.0)
                }
            }
            else if(transactionObject.transactionType == MPTransactionType.REFUND) { // ======== Refund
                // Refunds always store the surcharge recorded on the request. A partial refund
                // removes it from the amount, so 20.6 with a 0.6 surcharge records 20.0.
                cardTransactionDetail.surChargeFee = transactionObject.preSurcharge
                if(transactionObject.currentAction == MPTransactionAction.PARTIALREFUND) {
                    // ======= Partial Refund
                    cardTransactionDetail.amount = transactionObject.currentAmount - (transactionObject.preSurcharge ?: 0.0)
                }
                else if(transactionObject.currentAction == MPTransactionAction.FULLREFUND) {
                    // ======== Full Refund
                    val isClosed = transactionObject.parentObject?.transaction?.batchClosed == 1
                    // A full refund in a closed batch also removes the tip, net of its own fee,
                    // when the parent has a tip transaction. Refunding 56.65 with a 1.5 surcharge
                    // and a tip paid as 5.15 with a 0.15 fee records 56.65 - 1.5 - 5.0 = 50.15.
                    // Open batches and refunds without a tip record the full amount.
                    if(isClosed) {// Closed batch
                        if(transactionObject.parentObject?.transaction?.transactionID != null && MPPaymentManager.getTipTransactions(transactionObject.currentPayment?.transactionList, transactionObject.parentObject?.transaction?.transactionID!!) != null) {
                            val tipTransaction = MPPaymentManager.getTipTransactions(transactionObject.currentPayment?.transactionList, transactionObject.parentObject?.transaction?.transactionID!!)
                            val tipAmount = (tipTransaction?.paidAmount ?: 0.0) - (tipTransaction?.surChargeFee ?: 0.0)
                            cardTransactionDetail.amount = transactionObject.currentAmount - (transactionObject.preSurcharge ?: 0.0) - tipAmount
                        }
                        else {
                            cardTransactionDetail.amount = transactionObject.currentAmount
                        }
                    }
                    else {
                        cardTransactionDetail.amount = transactionObject.currentAmount
                    }
                }
                else{
                    cardTransactionDetail.amount = transactionObject.currentAmount
                }
            }
            else if(transactionObject.transactionType == MPTransactionType.TIPREFUND) { // ======= TIP Refund
                // A full tip refund keeps the whole amount, while a partial one takes off the tip
                // surcharge. Both store the tip surcharge and the parent's cash reward charge.
                if(transactionObject.currentAction == MPTransactionAction.FULLREFUND) {
                    // ====== Full Refund
                    cardTransactionDetail.amount = transactionObject.currentAmount
                }
                else {
                    // ======= Partial Refund
                    cardTransactionDetail.amount = transactionObject.currentAmount - (transactionObject.preTipSurcharge ?: 0.0)
                }
                cardTransactionDetail.surChargeFee = transactionObject.preTipSurcharge
                cardTransactionDetail.cashRewardCharge = transactionObject.parentObject?.transaction?.cashRewardCharge
            }
            else if(transactionObject.transactionType == MPTransactionType.VOID_BALANCE) {
                cardTransactionDetail.amount = transactionObject.currentAmount
            }
            else {
                // Any other type, for example a plain payment, adds tabAmount to the gateway
                // amount.
                cardTransactionDetail.amount = (cardTransactionDetail.amount ?: 0.0) + transactionObject.tabAmount
            }

            // The EMV entry method parsed from the response wins; the transaction's entry method
            // is only a fallback.
            if(cardTransactionDetail.entryMethod.isNullOrEmpty()) {
                cardTransactionDetail.entryMethod = transactionObject.entryMethod
            }

            // RETURN is matched after the chain above, where it took the default branch, so these
            // lines replace that result with the current amount and the request surcharge.
            if(transactionObject.transactionType == MPTransactionType.RETURN) {
                cardTransactionDetail.surChargeFee = transactionObject.preSurcharge
                cardTransactionDetail.amount = transactionObject.currentAmount
            }

            // A non-empty originalTransDID always selects the stored detail looked up in the
            // order's location, even if that lookup finds nothing. Only an empty ID falls back to
            // the parent object's detail.
            val parentTransDet =
                if(transactionObject.originalTransDID.isNotEmpty()) {
                    CouchbaseDBHelper.getTransactionDetailForTransID(transactionObject.originalTransDID, transactionObject.currentOrder?.locationID ?: "")
                }
                else if (transactionObject.parentObject?.transactionDetail != null) {
                    transactionObject.parentObject?.transactionDetail
                } else {
                    null
                }

            // Only empty fields are filled, so anything parsed from this response is kept.
            parentTransDet?.let { parentTransDetail ->
                if(cardTransactionDetail.account.isNullOrEmpty()) { cardTransactionDetail.account = parentTransDetail.account }
                if(cardTransactionDetail.authCode.isNullOrEmpty()) { cardTransactionDetail.authCode = parentTransDetail.authCode }
                if(cardTransactionDetail.cardHolderName.isNullOrEmpty()) { cardTransactionDetail.cardHolderName = parentTransDetail.cardHolderName }
                if(cardTransactionDetail.cardType.isNullOrEmpty()) { cardTransactionDetail.cardType = parentTransDetail.cardType }
                if(cardTransactionDetail.maskedCardNumber.isNullOrEmpty()) { cardTransactionDetail.maskedCardNumber = parentTransDetail.maskedCardNumber }
                if(cardTransactionDetail.merchantID.isNullOrEmpty()) { cardTransactionDetail.merchantID = parentTransDetail.merchantID }
                if(cardTransactionDetail.token.isNullOrEmpty()) { cardTransactionDetail.token = parentTransDetail.token }
                if(cardTransactionDetail.tokenExpiry.isNullOrEmpty()) { cardTransactionDetail.tokenExpiry = parentTransDetail.tokenExpiry }
                if(cardTransactionDetail.cardExpDate.isNullOrEmpty()) {
                    cardTransactionDetail.cardExpDate = parentTransDetail.cardExpDate
                    // expDate is set to mirror cardExpDate only when it came from the parent.
                    cardTransactionDetail.expDate = cardTransactionDetail.cardExpDate
                }
            }
        }

        // ******* CC Surcharge check
        if(transactionObject.currentAction == MPTransactionAction.PAYMENT) {
            // For payments the charged total is split into base amount, surcharge and tip.
            // isSurchargeSplit keeps the processor branch below from splitting a second time.
            var isSurchargeSplit = false
            // The split by request values applies when credit surcharge or the tip window is on
            // and the request carried a pre-tip, a surcharge or an explicit no-tip choice.
            if ((MPCommonFunctions.getEnableCreditSurcharge() == 1 || (transactionObject.gtWayObject?.enableTipWindow == 1))) {
                if(!isNilOrZero(transactionObject.preTipAmount) || !isNilOrZero(transactionObject.preSurcharge) || transactionObject.isNoTip){
                    val preSurcharge = transactionObject.preSurcharge ?: 0.0
                    val tipSurcharge = transactionObject.preTipSurcharge ?: 0.0
                    // With a charged 115.0, a preSurcharge of 3.0, a tip surcharge of 0.3 and a
                    // pre-tip of 10.0, the stored amount is 101.7 and the fee is 3.0.
                    cardTransactionDetail.amount = ((cardTransactionDetail.amount ?: 0.0) - preSurcharge - tipSurcharge - (transactionObject.preTipAmount ?: 0.0))
                    cardTransactionDetail.surChargeFee = preSurcharge
                    isSurchargeSplit = true
                }
            }

            // Otherwise, with processor surcharging, the base is the charged amount less the fee
            // and any pre-tip, and the part of the fee that belongs to the tip is removed from the
            // fee.
            if (!isSurchargeSplit && MPCommonFunctions.getEnableSurchargeOnProcessor() == 1) {
                var baseAmount = (cardTransactionDetail.amount ?: 0.0) - (cardTransactionDetail.surChargeFee ?: 0.0)
                transactionObject.preTipAmount?.let { preTipAmount ->
                    baseAmount -= preTipAmount
                    // Charged 103.0 with a 3.0 fee and a 10.0 pre-tip: the tip share is 3.0 /
                    // 103.0 * 10.0, rounded to 0.29, so the fee becomes 2.71. The base, computed
                    // from the original fee, is 90.0.
                    if((cardTransactionDetail.surChargeFee ?: 0.0) > 0) {
                        // Surcharge part that belongs to the tip, proportional to the charged amount
                        val surcharge = ((cardTransactionDetail.surChargeFee ?: 0.0) / (cardTransactionDetail.amount ?: 0.0) * preTipAmount).roundTo2Decimal()
                        cardTransactionDetail.surChargeFee = (cardTransactionDetail.surChargeFee ?: 0.0) - surcharge
                    }
                }
                cardTransactionDetail.amount = baseAmount
            }
        }
        // Null amounts become 0.0 in both fields.
        transactionObject.currentAmount = cardTransactionDetail.amount ?: 0.0
        transactionObject.actualPaidAmount = cardTransactionDetail.amount ?: 0.0

        return Pair(transactionObject, cardTransactionDetail)
    }

    /**
     * Copies known keys of a gateway or terminal map onto detail; a response that is not a map
     * leaves detail unchanged. The transaction object is returned as given.
     */
    fun parseCardConnectCCResponse(detail: CBTransactionDetail, transObject: MPTransactionObject, response: Any?): Pair<CBTransactionDetail, MPTransactionObject> {

        (response as? HashMap<String, Any?>)?.let { resp ->
            (resp["account"] as? String)?.let { acctNumber ->
                detail.account = acctNumber
                // Card type is set in order of increasing priority. It comes first from the
                // account number, then from cardTypeFromSyvivia when non-empty, then from the EMV
                // Application Label only when cardType is an empty string. A non-empty EMV Network
                // Label overrides all of these.
                detail.cardType = MPCommonFunctions.getCardTypeFormCardNumber(acctNumber)
                // Only accounts longer than four characters get a masked value, their last four
                // characters; an account of exactly four leaves maskedCardNumber as it was.
                if(acctNumber.length > 4) {
                    detail.maskedCardNumber = acctNumber.takeLast(4)
                }
            }

            (resp["cardTypeFromSyvivia"] as? String)?.let { cardType ->
                if(cardType.isNotEmpty()) {
                    detail.cardType = cardType
                }
            }

            (resp["cardholdername"] as? String)?.let { cardHolderName ->
                detail.cardHolderName = cardHolderName
            }

            (resp["amount"] as? String)?.toDoubleOrNull()?.let { amount ->
                detail.amount = amount
            }

            (resp["respcode"] as? String)?.let { approvecode ->
                detail.approvalCode = approvecode
            }

            (resp["expiry"] as? String)?.let { acctexpDate ->
                detail.tokenExpiry = acctexpDate
            }

            (resp["authcode"] as? String)?.let { authCode ->
                detail.authCode = authCode
            }

            (resp["merchid"] as? String)?.let { merchantID ->
                detail.merchantID = merchantID
            }

            (resp["batchid"] as? String)?.let { batchID ->
                detail.batchID = batchID
            }

            (resp["respcode"] as? String)?.let { responseCode ->
                detail.responseCode = responseCode
            }

            (resp["resptext"] as? String)?.let { responseText ->
                detail.responseText = responseText
            }

            (resp["token"] as? String)?.let { token ->
                detail.token = token
            }

            (resp["retref"] as? String)?.let { transactionRef ->
                detail.transactionRef = transactionRef
                // retref fills both transactionRef and responseTransRef. Likewise respcode fills
                // both approvalCode and responseCode, expiry goes to tokenExpiry, and a
                // non-numeric amount string is ignored.
                detail.responseTransRef = transactionRef
            }

            (resp["signature"] as? String)?.let { signature ->
                detail.signatureData = signature
            }

            (resp["emvTagData"] as? String)?.let { emvTagData ->
                val emvTagDataHash = MPUtility.getStringToHashMap(emvTagData)
                // The EMV tag data arrives as a string parsed by MPUtility.getStringToHashMap;
                // when that returns null, none of the EMV fields are used.
                emvTagDataHash?.let { dictEMV ->
                    (dictEMV["AID"] as? String)?.let { aid ->
                        detail.aid = aid
                    }

                    if(detail.cardType?.isEmpty() == true) {
                        (dictEMV["Application Label"] as? String)?.let { applicationLabel ->
                            detail.cardType = applicationLabel
                        }
                    }

                    (dictEMV["Entry method"] as? String)?.let { entryMethod ->
                        detail.entryMethod = entryMethod
                    }

                    val networkLbl = dictEMV["Network Label"] as? String
                    if(networkLbl.isNullOrEmpty() == false) {
                        detail.cardType = networkLbl
                    }
                }
            }
        }

        return Pair(detail, transObject)
    }

    fun cardConnectRefundOpenBatch(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        // Refund in an open batch, where a missing parent detail fails at once. A full refund, or
        // a partial one that leaves nothing, becomes a void of the parent; otherwise the amount
        // left after the refund is sent to the capture path.
        if(model.parentObject?.transactionDetail == null) {
            completion(null, MPError(R.string.transaction_detail_is_missing.localizedString()))
            return
        }

        // For a 50.0 transaction, refunding 20.0 leaves 30.0, sent as "3000"; refunding 50.0
        // leaves 0.0 and voids.
        var leftAmount = if(model.currentAction == MPTransactionAction.FULLREFUND) 0.0 else abs(model.totalTransAmount - model.currentAmount).roundTo2Decimal()
        if(leftAmount == 0.0) {
            // Void Transaction
            cardConnectVoidTransaction(model, completion)
        }
        else {
            leftAmount = abs(leftAmount).roundTo2Decimal() // For partial Refund
            CoroutineScope(Dispatchers.IO).launch {
                val reqModelTrans = cardConnectRefundInOpenBatchRequest(leftAmount, model.parentObject?.transaction?.transactionRef ?:"", model.parentObject?.transactionDetail?.authCode ?:"","", model.gtWayObject)
                val requestHeaders = reqModelTrans.getRequestHeaders()
                val transferObj = reqModelTrans.getRequestParams()
                val urlString = model.gtWayObject?.gateWayURL.orEmpty()

                MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(urlString))
                // The gateway response goes to completion, or on error only the error.
                MPApiHelper.getApiData<String, String>("capture", transferObj!!, MPServicesConstants.METHOD_TYPE_POST,
                    hastHeaders = true, requestHeaders = requestHeaders)
                { response, error ->
                    if(error == null) {
                        completion(response, error)
                    }
                    else {
                        completion(null, error)
                    }
                }
            }
        }
    }

    /**
     * Same body as the capture request: amount in cents, merchid, retref, authcode and invoiceid,
     * with basic-auth headers and the capture path. With no gateway given and no current credit
     * gateway, an empty request is returned.
     */
    internal fun cardConnectRefundInOpenBatchRequest(amount: Double, retRef: String, authCode: String, invoiceID: String, gtWay: CBPaymentGateway?): MPServiceRequest {
        var merchantID: String? = null
        var requestHeaderParameters: HashMap<String, Any?> = HashMap()
        var requestParameters: HashMap<String, Any?> = HashMap()

        val transferObj = MPServiceRequest()
        val gatewayObj = gtWay ?: MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gatewayObj != null) {
            merchantID = gatewayObj.merchantID
            val finalAmount = (amount.roundTo2Decimal() * 100).roundToInt()

            // Create parameters
            requestParameters = hashMapOf(
                "amount" to "$finalAmount",
                "merchid" to merchantID,
                "retref" to retRef,
                "authcode" to authCode,
                "invoiceid" to invoiceID
            )

            // Create header
            transferObj.setRequestParams(requestParameters as HashMap<String, Any>)
            transferObj.setRequestHeaders(hashMapOf(
                "Accept" to "application/json",
                "Authorization" to Credentials.basic(gatewayObj.gatewayUser,gatewayObj.gatewayPassword)
            ))
            transferObj.setPathUrl("capture")
        }
        return transferObj
    }

    /**
     * Voids the parent by its retref alone; no amount is sent.
     */
    private fun cardConnectVoidTransaction(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val reqModelTrans = cardConnectVoidTransactionRequest(model.parentObject?.transaction?.transactionRef ?:"", model.gtWayObject)
            val requestHeaders = reqModelTrans.getRequestHeaders()
            val transferObj = reqModelTrans.getRequestParams()
            val urlString = model.gtWayObject?.gateWayURL.orEmpty()

            MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(urlString))
            MPApiHelper.getApiData<String, String>("void", transferObj!!, MPServicesConstants.METHOD_TYPE_POST,
                hastHeaders = true, requestHeaders = requestHeaders)
            { response, error ->
                if(error == null) {
                    completion(response, error)
                }
                else {
                    completion(null, error)
                }
            }
        }

    }

    /**
     * Body holds only merchid and retref, and the path is void; without a gateway the request
     * stays empty.
     */
    internal fun cardConnectVoidTransactionRequest(retRef: String, gtWay: CBPaymentGateway?): MPServiceRequest {
        var merchantID: String? = null
        var requestParameters: HashMap<String, Any?> = HashMap()
        val transferObj = MPServiceRequest()
        val gatewayObj = gtWay ?: MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        if (gatewayObj != null) {
            merchantID = gatewayObj.merchantID

            // Create parameters
            requestParameters = hashMapOf(
                "merchid" to merchantID,
                "retref" to retRef
            )

            // Create header
            transferObj.setRequestParams(requestParameters as HashMap<String, Any>)
            transferObj.setRequestHeaders(hashMapOf(
                "Accept" to "application/json",
                "Authorization" to Credentials.basic(gatewayObj.gatewayUser,gatewayObj.gatewayPassword)
            ))
            transferObj.setPathUrl("void")
        }

        return transferObj
    }

    fun performCardConnectReturnRequest(model: MPTransactionObject, completion: (MPTransactionObject?, MPError?) -> Unit) {
        // A batchClosed of 1 sends a refund request. Any other value, including a missing parent,
        // takes the open-batch void-or-capture route.
        val isClosed = model.parentObject?.transaction?.batchClosed == 1
        if(isClosed) {
            // Closed batch
            createCardConnectRefundCloseBatchRequest(model, completion)
        } else {
            // Open batch
            createCardConnectRefundRequest(model, completion)
        }
    }

    /**
     * Shows a loader, runs the open-batch refund and records a map response as a document through
     * the refund overload. completion always receives the model, also alongside an error.
     */
    private fun createCardConnectRefundRequest(model: MPTransactionObject, completion: (MPTransactionObject?, MPError?) -> Unit) {
        QMessage.showLoader(R.string.processing_refund.localizedString())
        MPCardConnectHelper.cardConnectRefundOpenBatch(model) { response, error ->
            QMessage.hideLoader()
            if(error == null) {
                if (response is HashMap<*, *>) {
                    MPCardConnectHelper.createCardConnectTransactionDocument(response as HashMap<String, Any?>, model, completion)
                } else { // Error case
                    completion(model, MPError("Response is nil"))
                }
            }
            else {
                // Errors get a prompt here, while the closed-batch path below only toasts.
                QMessage.showErrorMessagePrompt(error.displayMessage.toCapsWords())
                completion(model, error)
            }
        }
    }

    /**
     * Closed-batch variant: shows a toast rather than a loader, then records a map response the
     * same way.
     */
    private fun createCardConnectRefundCloseBatchRequest(model: MPTransactionObject, completion: (MPTransactionObject?, MPError?) -> Unit) {
        QMessage.showToast(R.string.processing_refund.localizedString() + "...")
        MPCardConnectHelper.cardConnectRefundCloseBatch(model) { response, error ->
            QMessage.hideLoader()
            if(error == null) {
                if (response is HashMap<*, *>) {
                    MPCardConnectHelper.createCardConnectTransactionDocument(response as HashMap<String, Any?>, model, completion)
                } else { // Error case
                    completion(model, MPError("Response is nil"))
                }
            }
            else{
                QMessage.showToast(error.displayMessage.toCapsWords())
                completion(model, error)
            }
        }
    }

    fun cardConnectRefundCloseBatch(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        // The refund amount is the current amount, with the original surcharge added back for a
        // full refund or for a partial refund that covers the whole transaction. Refunding 20.0 of
        // 20.0 with a 0.6 surcharge sends 20.6, while refunding 10.0 of 20.0 sends 10.0.
        var leftAmount = abs(model.currentAmount)
        if(model.currentAction == MPTransactionAction.FULLREFUND) {
            leftAmount = abs(model.currentAmount) + (model.preSurcharge ?: 0.0)
        }
        else {
            // *** Partially refund with surcharge ***
            if(abs(model.totalTransAmount - model.currentAmount).roundTo2Decimal() == 0.0) {
                leftAmount = abs(model.currentAmount) + (model.preSurcharge ?: 0.0)
            }
        }

        val reqModelTrans = cardConnectRefundInCloseBatchRequest(leftAmount, model.parentObject?.transaction?.transactionRef ?:"", model.parentObject?.transactionDetail?.authCode ?:"","", model.gtWayObject)
        reqModelTrans.setServiceURl(model.gtWayObject?.gateWayURL ?: "")
        val requestHeaders = reqModelTrans.getRequestHeaders()
        val transferObj = reqModelTrans.getRequestParams()

        // The service is pointed at the gateway URL before the coroutine starts, and the device
        // log is made before the request.
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(reqModelTrans.getServiceURl()))
        val deviceLog = MPDeviceLogManager.createTransactionRequestLoging(model , reqModelTrans)
        CoroutineScope(Dispatchers.IO).launch {
            MPApiHelper.getApiData<String, String>("refund", transferObj!!, MPServicesConstants.METHOD_TYPE_POST, hastHeaders = true, requestHeaders = requestHeaders)
            { response, error ->
                deviceLog?.let { deviceLogger ->
                    MPDeviceLogManager.storeTransactionResponse(deviceLogger, response)
                }
                if(error == null) {
                    completion(response, error)
                }
                else{
                    completion(null, error)
                }
            }
        }
    }

    /**
     * Refund body in cents with merchid, retref, authcode and invoiceid. Unlike the open-batch
     * builder it sets no path, since the caller posts to refund directly.
     */
    private fun cardConnectRefundInCloseBatchRequest(amount: Double, retRef: String, authCode: String, invoiceID: String, gtWay: CBPaymentGateway?): MPServiceRequest {
        var merchantID: String? = null
        var requestParameters: HashMap<String, Any?> = HashMap()
        val transferObj = MPServiceRequest()
        val gatewayObj = gtWay ?: MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        if (gatewayObj != null) {
            merchantID = gatewayObj.merchantID
            val finalAmount = (amount.roundTo2Decimal() * 100).roundToInt()

            // Create parameters
            requestParameters = hashMapOf(
                "amount" to "$finalAmount",
                "merchid" to merchantID,
                "retref" to retRef,
                "authcode" to authCode,
                "invoiceid" to invoiceID
            )

            // Create header
            transferObj.setRequestParams(requestParameters as HashMap<String, Any>)
            transferObj.setRequestHeaders(hashMapOf(
                "Accept" to "application/json",
                "Authorization" to Credentials.basic(gatewayObj.gatewayUser,gatewayObj.gatewayPassword)
            ))
        }
        return transferObj
    }

    fun cardConnectBatchEnquiry(batchID: String, date: Double?, completion: (Any?, MPError?) -> Unit) {
        // The enquiry date defaults to the current time and is sent as month and day using the
        // MMdd pattern.
        val date = (date ?: MPUtility.getCurrentMilliSecond())
        val finalDate = MPUtility.getDateTimeByFormatExact(date,"MMdd", null)

        // Headers come first in the pair; the body map is passed to getApiData as headerParam on a
        // GET.
        val reqModelTrans = cardConnectBatchSattlement(finalDate ,batchID)
        val requestHeader = reqModelTrans.first
        val requestParams = reqModelTrans.second

        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        val urlString = gatewayObj?.gateWayURL ?: ""
        // This call builds its base service with createUnformattedApiService, unlike the other
        // calls here.
        MPApiHelper.setApiService(RetrofitUtil.createUnformattedApiService(urlString))
        CoroutineScope(Dispatchers.IO).launch {
            // An error whose code is "200" is treated as success with the response. A null
            // response with any other outcome, including no error, returns an unknown error;
            // otherwise the response and the possibly null error are passed through.
            MPApiHelper.getApiData<Any?, Any?>("batchid", hastHeaders = true, headerParam = requestParams, requestHeaders = requestHeader, methodType = MPServicesConstants.METHOD_TYPE_GET)
            { response, error ->
                if(error?.errorCode == "200") {
                    completion(response, null)
                }
                else if(response == null){
                    completion(response, MPError(R.string.unknown_error.localizedString()))
                }
                else{
                    completion(response, error)
                }
            }
        }
    }

    /**
     * Closes the current batch with a PUT whose path is the merchant ID. A reply with error code
     * "200" or an "empty body" message counts as success and reports true.
     */
    fun cardConnectBatchClose(completion: (Any?, MPError?) -> Unit) {
        val reqModelTrans = cardConnectCloseBatchRequest()
        val requestHeader = reqModelTrans.first
        val requestParams = reqModelTrans.second

        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val urlString = gatewayObj?.gateWayURL ?: ""
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(urlString))
        CoroutineScope(Dispatchers.IO).launch {
            MPApiHelper.getApiData<Any?, Any?>(requestParams, headerParam = requestHeader, hastHeaders = true, methodType = MPServicesConstants.METHOD_TYPE_PUT)
            { response, error ->
                if(error == null) {
                    completion(response, null)
                }
                else if(error.errorCode == "200" || error.displayMessage == "empty body") { // -- Success and without response
                    completion(true, null)
                }
                else{
                    completion(response, error)
                }
            }
        }
    }

    /**
     * batchid is only added when non-empty, so an empty ID sends just merchid and date. A missing
     * credit gateway gives two empty maps.
     */
    private fun cardConnectBatchSattlement(finalDate : String, batchID: String): Pair<HashMap<String, Any?>, HashMap<String, Any?>> {
        var merchantID: String? = null

        var requestHeaderParameters: HashMap<String, Any?> = HashMap()
        var requestParameters: HashMap<String, Any?> = HashMap()

        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gatewayObj != null) {
            merchantID = gatewayObj.merchantID

            // Create parameters
            requestParameters = hashMapOf(
                "merchid" to merchantID,
                "date" to finalDate
            )
            if(batchID.isNotEmpty()){
                requestParameters["batchid"] = batchID
            }

            requestHeaderParameters = hashMapOf(
                "Accept" to "application/json",
                "Authorization" to Credentials.basic(gatewayObj.gatewayUser,gatewayObj.gatewayPassword)
            )
        }

        return Pair(requestHeaderParameters, requestParameters)
    }

    /**
     * Returns basic-auth headers and the merchant ID used as the PUT path; without a credit
     * gateway both are empty.
     */
    private fun cardConnectCloseBatchRequest(): Pair<HashMap<String, Any>, String> {
        var merchantID: String? = null

        var requestHeaderParameters: HashMap<String, Any> = HashMap()

        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gatewayObj != null) {
            merchantID = gatewayObj.merchantID
            // Create header
            requestHeaderParameters = hashMapOf(
                "Accept" to "application/json",
                "Authorization" to Credentials.basic(gatewayObj.gatewayUser,gatewayObj.gatewayPassword)
            )
        }

        return Pair(requestHeaderParameters, merchantID.orEmpty())
    }

    /**
     * Reads a gift card token on the terminal. It opens a session and reads with entryType forced
     * to CREDIT so readCard is used. executeResponse receives the token and expiry only when a
     * non-empty token comes back. Every read outcome is followed by cancel and disconnect, while a
     * session failure only toasts.
     */
    fun performCardConnectMetisGiftCard(payReqObject: MPPaymentRequestObject, executeResponse: (String, String?) -> Unit) {
        QMessage.showLoader(R.string.initiating_terminal.localizedString() + "...")
        // The Bolt's connect of CreateCardConnectSession.kt keeps the session key that readCard sends.
        CoroutineScope(Dispatchers.IO).launch { com.torsabex.quanticpos.helpers.paymenthelpers.doCodeToCreateCardConnectSession { _, error ->
            if (error == null) {
                QMessage.showLoader(R.string.CCH_PLEASE_SWIPE_GIFT_CARD.localizedString() + "...")
                payReqObject.entryType = MPPaymentCreditEntryType.CREDIT
                MPCardConnectHelper.cardConnectCodeToCardEntryFromBoltMachine(payReqObject) { response, entryError ->
                    QMessage.hideLoader()
                    if (entryError == null) {
                        if (response is Map<*, *>) {
                            val errorMessage = response["errorMessage"] as? String
                            // A terminal error is shown only when errorCode converts to an Int and
                            // a message is present; a map with neither an error nor a token ends
                            // with no message.
                            if (fromAnyToInt(response["errorCode"]) != null && !errorMessage.isNullOrEmpty()) {
                                QMessage.showErrorMessagePrompt(errorMessage)
                            } else {
                                val token = response["token"] as? String
                                if (!token.isNullOrEmpty()) {
                                    executeResponse(token, response["expiry"] as? String)
                                }
                            }
                        } else {
                            QMessage.showErrorMessagePrompt(R.string.CCH_TOKEN_NOT_FOUND.localizedString())
                        }
                    } else {
                        QMessage.showErrorMessagePrompt(entryError.displayMessage)
                    }
                    // Cancel and disconnect are sent after every read outcome without waiting for
                    // their replies.
                    MPCardConnectHelper.doCodeToCancelBoltRequest { _, _ -> }
                    MPCardConnectHelper.doCodeToEndCardConnectSession { _, _ -> }
                }
            } else {
                val message = if (error.displayMessage.isNotEmpty()) error.displayMessage else R.string.session_error.localizedString()
                QMessage.showToast(message)
                QMessage.hideLoader()
            }
        } }
    }

    /**
     * Appends the request as JSON to reqList, or an empty string if it cannot be serialized.
     * Saving the document is left to the caller.
     */
    fun createTransactionRequestLog(requsts: Map<String, Any?>, transRequest: CBTransactionRequest) {
        if (transRequest.reqList == null) {
            transRequest.reqList = arrayListOf()
        }
        transRequest.reqList?.add(requsts.toJsonString() ?: "")
    }

    fun createTransactionResponseLog(response: Map<String, Any?>?, transRequest: CBTransactionRequest, message: String?) {
        // Builds one response entry from the JSON and an optional custom message: a null response
        // with message "timeout" stores "##customMessage = timeout".
        var dataResp = ""
        response?.let {
            it.toJsonString()?.let { json ->
                dataResp += json
            }
        }

        message?.let {
            dataResp += "##customMessage = $it"
        }
        if (transRequest.respList == null) {
            transRequest.respList = arrayListOf()
        }
        transRequest.respList?.add(dataResp)
    }

    /**
     * Returns approval, the response code and a message. Status is compared in lower case, while
     * processor names must match exactly.
     */
    internal fun isCardConnectTransactionApproved(resp: Map<String, Any?>, transType: String): Triple<Boolean, String, String> {
        // *** CardConnect ****
        // If (respproc = ELV AND respcode = 00) OR
        // If (respproc = PPS AND respcode = 00) OR
        // If (respproc = VPS AND (respcode = 00 OR respcode = 08 OR respcode = 10 OR respcode = 11 OR respcode = 85 )) OR
        // If (respproc = AMEX AND (respcode = 000 OR respcode = 001 OR respcode = 002 OR respcode = 003 OR respcode = 400 )) OR
        // If (respproc = FNOR AND (respcode = 00 OR respcode = 10 OR respcode = 76 OR respcode = 85)) OR
        // If (respproc = RPCT AND (respcode = 000 OR respcode = 002 OR respcode = 003 OR respcode = 703 OR respcode = 708 OR respcode = 785)) Then
        // Set TransactionStatus to APPROVED

        val responseProcessor = resp["respproc"] as? String ?: ""
        val responseCode = resp["respcode"] as? String ?: ""
        val responseStatus = resp["respstat"] as? String ?: ""
        val message = resp["resptext"] as? String ?: ""

        // Only an "a" status can approve, and then only for a listed processor and code. For
        // example, VPS with 08 approves, while VPS with 05 gives false with the gateway's
        // resptext.
        if (responseStatus.toLower() == "a") {
            when(responseProcessor) {
                "ELV" -> {
                    return Triple(responseCode == "00", responseCode, message)
                }
                "PPS" -> {
                    return Triple(responseCode == "00", responseCode, message)
                }
                "VPS" -> {
                    return Triple((responseCode == "00" || responseCode == "08" || responseCode == "10" || responseCode == "11" || responseCode == "85"), responseCode, message)
                }
                "AMEX" -> {
                    return Triple((responseCode == "000" || responseCode == "001" || responseCode == "002" || responseCode == "003" || responseCode == "400"), responseCode, message)
                }
                "FNOR" -> {
                    return Triple((responseCode == "00" || responseCode == "10" || responseCode == "76" || responseCode == "85"), responseCode, message)
                }
                "RPCT" -> {
                    return Triple((responseCode == "000" || responseCode == "002" || responseCode == "003" || responseCode == "703" || responseCode == "708" || responseCode == "785"), responseCode, message)
                }
            }
        }
        else if (responseStatus.toLower() == "b") {
            // Statuses "b" and "c" are not approvals and keep the gateway's own text.
            return Triple(false, responseCode, message)
        }
        else if (responseStatus.toLower() == "c") {
            return Triple(false, responseCode, message)
        }

        // Reached for any other status, and for an "a" status whose processor is not listed above;
        // both report the fixed undefined-status text instead of resptext.
        return Triple(false, responseCode, "Undefined gateway response status")
    }

}
