/*
 * Starts a bar tab order, either under a typed name or by pre-authorizing a card through whichever
 * credit gateway is configured. On the card path, initializePaymentGatway fixes the tab amount and
 * picks a gateway-specific request builder. That builder fills an MPPaymentRequestObject and hands
 * it to a payment helper. On success, the helper's callback reaches a document builder that saves
 * a transaction detail document, fills currentObject, dismisses the dialog and reports to
 * listener.didStartOrderCallBack. barTabAmount, orderID and currentObject are shared by every
 * step, and getCurrentOrderID keeps a single order id across the request and the saved document.
 */
package com.torsabex.quanticpos.dialogs.bartab

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.ship.ShipListener
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCCGatewayTerminalType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPSyviviaSwiperType
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPPaymentProcessor
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPAgentHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPCardConnectHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviViaHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPMagensaRequestObject
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaCardData
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPositiveWeblinkHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPQuestHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPValorHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * order is null for a brand-new tab and set when an existing order is reopened. isStartFromTable
 * picks the shorter dialog height and triggers startTabFromTable. listener receives the final
 * currentObject or the close event. The dialog also implements ShipListener itself, and is passed
 * twice to its content view.
 */
class MPBarTabDialog(
    private val order: CBOrder?,
    private val ctx: Context,
    internal val listener: ShipListener,
    private val isStartFromTable: Boolean = false
) : MPBaseDialog(ctx), ShipListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    //region Variables
    private lateinit var mContentView: MPBarTabDialogView
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException because
     * it is lateinit.
     */
    lateinit var mainLayout: FrameLayout
    /**
     * Null until prefillAlreadyStartedOrder or the first getCurrentOrderID call sets it. After
     * that, every request and document built by this dialog uses the same id.
     */
    private var orderID: String? = null
    /**
     * The model passed to listener. Prefill writes the customer and order id into it,
     * onStartBarTabOrder writes the name, and each document builder writes barTransDetailID, card
     * type, cardholder name and order id. A non-empty barTransDetailID makes
     * onStartBarTabOrderWithCard refuse a second authorization.
     */
    val currentObject = MPServiceAreaSelectedModel()
    /**
     * Copied from CBConstants.tabAmount in initializePaymentGatway before any request is built.
     * Each request uses it as its amount, and each document uses it as both currentAmount and
     * actualPaidAmount.
     */
    var barTabAmount: Double = 0.0
    //endregion

    //region Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The frame layout must exist before the content view is created and added to it, and
        // before setFrameOfView reads its measured size.
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        mContentView = MPBarTabDialogView(ctx, this, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        // The content view is added before setFrameOfView replaces its layout params, so those
        // params govern how this frame layout places it.
        mainLayout.addView(mContentView)
        // set Frame of dialog
        setFrameOfView()
        // if start order from table
        if (isStartFromTable) {

            // Runs after the frame is set. The same flag also selects the medium height ratio in
            // setFrameOfView.
            mContentView.startTabFromTable()
        }
        // Runs only when reopening an existing order. Afterwards orderID holds that order's id, so
        // a card authorization reuses it instead of generating a new UUID.
        order?.let {
            prefillAlreadyStartedOrder(it)
        }
    }

    /**
     * Prefill title and customer info if order already started
     */
    private fun prefillAlreadyStartedOrder(order: CBOrder) {
        // Both copies are set. If the order's id is null or empty, getCurrentOrderID still
        // replaces it with a fresh UUID on its first call.
        currentObject.orderID = order.orderID
        orderID = order.orderID
        // A null customer id or tab name becomes an empty string, so later checks on currentObject
        // see "" rather than null.
        currentObject.customerID = order.customerID ?: ""
        currentObject.barTabName = order.tabName ?: ""
        mContentView.txtTabName.setText(order.tabName ?: "")
        // Gives the content view the order being resumed, alongside the name already placed in
        // txtTabName.
        mContentView.currentStartedOrder = order
        // The lookup runs only for a non-empty customer id. The !! below relies on that check.
        val customer = if(!order.customerID.isNullOrEmpty()) {
            CouchbaseDBHelper.getCustomerIfSaved(order.customerID!!)
        }else {
            null
        }
        // When the customer is not saved locally, currentObject keeps only the order's own
        // customer id and tab name.
        if (customer != null) {
            currentObject.customerObj = customer
            currentObject.customerID = customer.customerID
            currentObject.firstName = customer.firstName
            currentObject.lastName = customer.lastName
            currentObject.phoneNum = customer.mobilePhone
            // The customer's name is used only when the order has no tab name. Example: first name
            // "Ann", last name "Lee" gives "Ann Lee". An empty last name gives "Ann " trimmed to
            // "Ann".
            if (order.tabName.isNullOrEmpty()) {
                currentObject.barTabName = "${customer.firstName} ${customer.lastName}".trim()
                mContentView.txtTabName.setText("${customer.firstName} ${customer.lastName}".trim())
            }

        }
    }

    /**
     * Set Frame of this view
     */
    private fun setFrameOfView() {
        // The width is the layout's measured width times the medium ratio, truncated by toInt. For
        // example, 1000 px with a ratio of 0.65 gives 650 px.
        var dialogWidth = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        // Opening from a table uses the medium height ratio; otherwise the default height ratio is
        // used.
        var dialogHeight: Int = if (!isStartFromTable)
            (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        else
            (mainLayout.measuredHeight * MPUtility.kDefaultMediumHeightRatioForDialog()).toInt()

        // The helper builds params with no gravity and a small margin. Gravity is changed to
        // CENTER right after.
        mContentView.layoutParams = MPUtility.getFrameLayoutParam(
            gravity = Gravity.NO_GRAVITY,
            margin = MPUtility.kDefaultExtraSmallPadding(), width = dialogWidth, height = dialogHeight
        )
        val params = mContentView.layoutParams
        (params as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        // Called only after the new width, height and gravity are in place on the content view.
        mContentView.setFrameOfActivityView()
    }

    /**
     * Name-only path. No payment is made, and currentObject keeps any prefilled customer and order
     * id. Dismissing comes before the callback.
     */
    override fun onStartBarTabOrder(tabName: String) {
        dismiss()
        currentObject.barTabName = tabName
        listener.didStartOrderCallBack(currentObject)
    }

    /**
     * Card path. The name is cleared because a successful document builder replaces barTabName
     * with the cardholder name from the transaction detail.
     */
    override fun onStartBarTabOrderWithCard() {
        currentObject.barTabName = ""
        mContentView.txtTabName.setText("")
        //start the order if transaction detail id is null or empty
        if (currentObject.barTransDetailID.isNullOrEmpty()) {
            initializePaymentGatway()
        } else {
            QMessage.showToast(localizedString(R.string.you_have_already_authorized))
        }
    }

    /**
     * Initialize payment gateway wrt payment information
     */
    private fun initializePaymentGatway() {
        // The credit gateway is fetched once here and passed to most builders. Several builders
        // and every document builder fetch it again.
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // Elvis binds tighter than the comparison, so a null gateway counts as 0.0. A positive
        // authAmount overwrites the global CBConstants.tabAmount and persists for later tabs.
        // Example: authAmount 40.0 sets tabAmount to 40.0. A null gateway or an authAmount of 0
        // keeps the earlier global value.
        if (gateway?.authAmount ?: 0.0 > 0.0) {
            CBConstants.tabAmount = gateway?.authAmount ?: 0.0
        }
        barTabAmount = CBConstants.tabAmount
        // A zero or negative amount stops here with a toast, and no gateway is contacted.
        if (barTabAmount > 0) {
            // The gateway type is looked up separately from the gateway object. Types not listed
            // reach the empty else, so nothing happens and no message is shown.
            when (MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT)) {
                MPPaymentGateway.PAX, MPPaymentGateway.DIRECT_PAX -> createPaxSaleRequest()
                MPPaymentGateway.AMP -> createAmpSaleRequest(gateway)
                MPPaymentGateway.CARDCONNECT -> createCardConnectSaleRequest(gateway)
                MPPaymentGateway.POSITIVEWEBLINK -> createPositiveWeblinkAuthRequest(gateway)
                MPPaymentGateway.QUEST -> createQuestAuthRequest(gateway)
                MPPaymentGateway.VALOR -> createValorAuthRequest()
                MPPaymentGateway.DEJAVOO -> createDejavooAuthRequest(gateway)
                MPPaymentGateway.MAGENSA -> createMagensaSaleRequest()
                else->{}
            }
        } else {
            QMessage.showToast(context.getString(R.string.bar_tab_amount_must_be_greater_than_0))
        }
    }

    /**
     * Create PayReqObject and process pre-auth by terminal type
     */
    private fun createAmpSaleRequest(gateway: CBPaymentGateway?) {
        // Like the PositiveWeblink, Quest, Dejavoo and Valor builders, it marks the request as a
        // tab initialization and ties it to the current check, order id and location.
        val payReqObj = MPPaymentRequestObject()
        payReqObj.amount = barTabAmount
        payReqObj.entryType = MPPaymentCreditEntryType.CREDIT
        payReqObj.tabInitializeRequest = true
        payReqObj.gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        payReqObj.checkID = MPAddOrderManager.currentCheckID ?: ""
        payReqObj.orderID = getCurrentOrderID()
        payReqObj.locationID = MPLocationManager.locationID
        payReqObj.payType = MPOrderPayType.CREDIT_CARD.rawValue
        payReqObj.transType = "auth"
        // The comparison is case-sensitive, unlike CardConnect's. A null gateway or terminal type
        // matches no branch and ends at the not-supported toast. CLOUD and APIO both go through
        // MPAMPHelper's cloud pre-auth, while WLAN and USB go through MPAMPAgentHelper.
        if (gateway?.ccTerminalType.equals(MPCCGatewayTerminalType.CLOUD.rawValue)) {
            QMessage.showLoader("${localizedString(R.string.please_wait_while_paying)}...")
            MPAMPHelper.doCodeToCreateAMPCloudPreAuth(payReqObj) { response, ampError ->
                if (ampError == null && response != null) {
                    createAmpTransactionDocumentForBarTab(response)
                } else if (ampError != null) {
                    val errorMessage = ampError.displayMessage
                    MPDialogManager.showSmallMessageDialog(
                        displayMsg = errorMessage
                    )
                }
                // The loader is hidden after either outcome. On success, that happens after the
                // document has been saved and the dialog dismissed.
                QMessage.hideLoader()
            }
        } else if (gateway?.ccTerminalType.equals(MPCCGatewayTerminalType.WLAN.rawValue) || gateway?.ccTerminalType.equals(
                MPCCGatewayTerminalType.USB.rawValue
            )
        ) {
            QMessage.showLoader("${localizedString(R.string.please_wait_while_paying)}...")
            // The agent helper has the same callback contract as the cloud path: both end in
            // createAmpTransactionDocumentForBarTab or an error dialog.
            MPAMPAgentHelper.doCodeToCreatePreAuth(payReqObj) { response, ampError ->
                if (ampError == null && response != null) {
                    createAmpTransactionDocumentForBarTab(response)
                } else if (ampError != null) {
                    val errorMessage = ampError.displayMessage
                    MPDialogManager.showSmallMessageDialog(
                        displayMsg = errorMessage
                    )
                }
                QMessage.hideLoader()
            }
        } else if (gateway?.ccTerminalType.equals(MPCCGatewayTerminalType.APIO.rawValue)) {
            QMessage.showLoader("${localizedString(R.string.please_wait_while_paying)}...")
            MPAMPHelper.doCodeToCreateAMPCloudPreAuth(payReqObj) { response, ampError ->
                if (ampError == null && response != null) {
                    createAmpTransactionDocumentForBarTab(response)
                } else if (ampError != null) {
                    val errorMessage = ampError.displayMessage
                    MPDialogManager.showSmallMessageDialog(
                        displayMsg = errorMessage
                    )
                }
                QMessage.hideLoader()
            }
        } else {
            QMessage.showToast(localizedString(R.string.ccterminal_model_not_supported_in_payment_gatewat))
        }
    }

    /**
     * Create PayReqObject and route it by the card terminal type
     */
    private fun createCardConnectSaleRequest(gateway: CBPaymentGateway?) {
        // Only the amount, gateway and order id are set here. For Ingenico,
        // createCardConnectAuthRequest fills in the rest. The SYVIVIA path instead adds card data
        // from a swipe.
        val payReqObj = MPPaymentRequestObject()
        payReqObj.amount = barTabAmount
        payReqObj.gateway = gateway
        payReqObj.orderID = getCurrentOrderID()
        payReqObj.amount = barTabAmount
        // With no gateway there is no terminal type to route by, so only the not-assigned toast is
        // shown.
        if (gateway != null) {
            when {
                // Terminal types are compared lower-cased, so any letter case in the stored value
                // matches.
                gateway.ccTerminalType?.toLower() == MPCCGatewayTerminalType.INGENICO.rawValue.toLower() -> {
                    createCardConnectAuthRequest(payReqObj)
                }
                gateway.ccTerminalType?.toLower() == MPCCGatewayTerminalType.SYVIVIA.rawValue.toLower() -> {
                    // The terminal model chooses the swiper. Only IDYNAMO proceeds to a swipe.
                    // EDYNAMO and KDYNAMO both show the same KDYNAMO toast, and other models get
                    // the not-supported toast.
                    when  {
                        gateway.ccTerminalModel.toLower() == MPSyviviaManager.getTerminalModelFromSwiperType(
                            MPSyviviaSwiperType.IDYNAMO
                        ).toLower() -> {
                            payReqObj.syviviaSwiperType = MPSyviviaSwiperType.IDYNAMO
                            cardconnectSyviviaRequest(payReqObj)
                        }
                        gateway.ccTerminalModel.toLower() == MPSyviviaManager.getTerminalModelFromSwiperType(MPSyviviaSwiperType.EDYNAMO).toLower() -> {
                            QMessage.showToast(localizedString(R.string.COMMON_TOAST_KDYNAMO))
                        }
                        gateway.ccTerminalModel.toLower() == MPSyviviaManager.getTerminalModelFromSwiperType(MPSyviviaSwiperType.KDYNAMO).toLower() -> {
                            QMessage.showToast(localizedString(R.string.COMMON_TOAST_KDYNAMO))
                        }
                        else -> {
                            QMessage.showToast(localizedString(R.string.COMMON_TOAST_CCTERMINAL_NOT_SUPPORT_PAYMENT_GATEWAY))
                        }
                    }
                }
                else -> {
                    QMessage.showToast(localizedString(R.string.COMMON_TOAST_CCTERMINAL_NOT_SET_PAYMENT_GATEWAY))
                }
            }
        } else {
            QMessage.showToast(localizedString(R.string.payment_gateway_is_not_assigned))
        }
    }

    private fun cardconnectSyviviaRequest(payReqObj: MPPaymentRequestObject) {
        // First reads swipe data, then sends a direct CardConnect auth with it. The callback's
        // object must cast to MPPaymentRequestObject and carry syviViaData to proceed.
        MPSyviViaHelper.createSyviviaRequestToGetSwipeData(payReqObj) { payObject, errorObject ->
            val payment = payObject as? MPPaymentRequestObject
            if (payment != null && payment.syviViaData != null) {
                // The expiry is month followed by year, concatenated as returned. For example,
                // "12" and "27" give "1227".
                payReqObj.expDate = "${payment.syviViaData!!.cardExpDateMonth}${payment.syviViaData!!.cardExpDateYear}"
                // The currency is fixed to "USD" only on this CardConnect swipe path.
                payReqObj.currency = "USD"
                payReqObj.maskedTrack = payment.syviViaData!!.responseData
                payReqObj.cardHolderName = payment.syviViaData!!.cardName
                // The card type is derived from the swiped PAN rather than taken from the reader.
                payReqObj.cardType = MPCommonFunctions.getCardTypeFormCardNumber(payment.syviViaData!!.cardPAN)
                createCardConnectDirectAuthRequest(payReqObj)
            } else if (errorObject != null) {
                // The loader is hidden on both failure branches before the toast, so no spinner is
                // left open.
                QMessage.hideLoader()
                QMessage.showToast(errorObject.displayMessage)
            } else {
                QMessage.hideLoader()
                QMessage.showToast(localizedString(R.string.COMMON_TOAST_ERROR_NOT_IDENTIFIED))
            }
        }
    }

    private fun createCardConnectDirectAuthRequest(payReqObj: MPPaymentRequestObject) {
        // The loader is shown only here. It is hidden first thing in the callback, before the
        // outcome is examined.
        QMessage.showLoader(localizedString(R.string.COMMON_PROCESSING_AMOUNT) + "...")
        MPCardConnectHelper.doCardConnectAuthRequest(
            payReqObj
        ) { response, ccError ->
            QMessage.hideLoader()
            // No error but a null response leaves the dialog open with no message.
            if (ccError == null) {
                if (response != null) {
                    createCardConnectTransactionDocument(response, payReqObj.orderID)
                }
            } else {
                QMessage.showErrorMessagePrompt(ccError.displayMessage.toCapsWords())
            }
        }
    }

    /**
     * Create Transaction detail document for card type gateway
     */
    private fun createCardConnectTransactionDocument(response: HashMap<String, Any?>, newOrderID: String?) {
        val tObj = MPTransactionObject()
        tObj.currentAmount = barTabAmount
        tObj.transactionType = MPTransactionType.PAY
        tObj.forBarTab = true
        tObj.actualPaidAmount = barTabAmount
        tObj.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        tObj.gateway = MPPaymentGateway.CARDCONNECT
        tObj.responseObject = response
        // The global detail document is built from tObj first. Its fields are then patched and
        // saved with updateTransactionDetailDocument, so these steps must stay in this order.
        val trDetailObj = MPPaymentManager.createGlobalTransactionDetailDocument(tObj)
        tObj.transactionDetail = trDetailObj
        tObj.transactionDetail?.forBarTab = 1
        tObj.transactionDetail?.locationID = MPLocationManager.locationID
        tObj.transactionDetail?.createdBy = MPEmployeeManager.currentEmployee?.empID ?: ""
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        gateway?.let {
            tObj.ccTerminalModel = it.ccTerminalModel
            tObj.ccTerminalType = it.ccTerminalType
        }
        tObj.gtWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        tObj.transactionDetail?.gatewayID = tObj.gtWayObject?.gatewayID
        tObj.parentObject?.gtWayObject = tObj.gtWayObject
        // The !! requires createGlobalTransactionDetailDocument to have returned a detail; a null
        // would throw here, before currentObject is filled.
        CouchbaseDBHelper.updateTransactionDetailDocument(tObj.transactionDetail!!)
        // These values are what the listener receives. A missing cardholder name leaves the tab
        // name as "".
        currentObject.barTransDetailID = trDetailObj?.transactionID
        currentObject.barTabCardType = trDetailObj?.cardType ?: ""
        currentObject.barTabName = trDetailObj?.cardHolderName ?: ""
        currentObject.orderID = newOrderID ?: ""
        // Dismissed before the callback, matching every other success path.
        dismiss()
        listener.didStartOrderCallBack(currentObject)
    }

    /**
     * Process auth request from payment helper class
     */
    private fun createCardConnectAuthRequest(payReqObj: MPPaymentRequestObject) {
        // Overwrites the amount, order id and gateway the caller already set, and adds the credit
        // entry type. No loader is shown on this Ingenico path.
        payReqObj.amount = barTabAmount
        payReqObj.entryType = MPPaymentCreditEntryType.CREDIT
        payReqObj.orderID = getCurrentOrderID()
        payReqObj.gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // Like the direct path, it saves a document only on no error with a non-null response.
        MPCardConnectHelper.performCartConnectAuthTransaction(payReqObj) { response, ccError ->
            if (ccError == null) {
                if (response != null) {
                    createCardConnectTransactionDocument(response, payReqObj.orderID)
                }
            } else {
                QMessage.showErrorMessagePrompt(ccError.displayMessage.toCapsWords())
            }
        }
    }

    /**
     * Create PayReqObject and process pre-auth
     */
    private fun createPositiveWeblinkAuthRequest(gateway: CBPaymentGateway?) {
        // Same request shape as the AMP, Quest and Dejavoo builders. Here the gateway comes from
        // the manager rather than the parameter.
        val payReqObj = MPPaymentRequestObject()
        payReqObj.amount = barTabAmount
        payReqObj.entryType = MPPaymentCreditEntryType.CREDIT
        payReqObj.tabInitializeRequest = true
        payReqObj.gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        payReqObj.checkID = MPAddOrderManager.currentCheckID ?: ""
        payReqObj.orderID = getCurrentOrderID()
        payReqObj.locationID = MPLocationManager.locationID
        payReqObj.payType = MPOrderPayType.CREDIT_CARD.rawValue
        payReqObj.transType = "auth"

        QMessage.showLoader("${localizedString(R.string.please_wait_while_paying)}...")
        // The error display and loader handling mirror the AMP callbacks: nothing is shown when
        // both response and error are null.
        MPPositiveWeblinkHelper.doCodeToCreatePreAuth(payReqObj) { response, transError ->
            if (transError == null && response != null) {
                createPositiveWeblinkTransactionDocumentForBarTab(response)
            } else if (transError != null) {
                val errorMessage = transError.displayMessage
                MPDialogManager.showSmallMessageDialog(
                    displayMsg = errorMessage
                )
            }
            QMessage.hideLoader()
        }
    }

    /**
     * Process auth request from payment helper class
     */
    private fun createQuestAuthRequest(gateway: CBPaymentGateway?) {
        // Identical to the PositiveWeblink request apart from the helper it calls and the document
        // builder on success.
        val payReqObj = MPPaymentRequestObject()
        payReqObj.amount = barTabAmount
        payReqObj.entryType = MPPaymentCreditEntryType.CREDIT
        payReqObj.tabInitializeRequest = true
        payReqObj.gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        payReqObj.checkID = MPAddOrderManager.currentCheckID ?: ""
        payReqObj.orderID = getCurrentOrderID()
        payReqObj.locationID = MPLocationManager.locationID
        payReqObj.payType = MPOrderPayType.CREDIT_CARD.rawValue
        payReqObj.transType = "auth"

        QMessage.showLoader("${localizedString(R.string.please_wait_while_paying)}...")
        MPQuestHelper.doCodeToCreatePreAuth(payReqObj) { response, transError ->
            if (transError == null && response != null) {
                createQuestTransactionDocumentForBarTab(response)
            } else if (transError != null) {
                val errorMessage = transError.displayMessage
                MPDialogManager.showSmallMessageDialog(
                    displayMsg = errorMessage
                )
            }
            QMessage.hideLoader()
        }
    }

    /**
     * Process auth request from payment helper class
     */
    private fun createValorAuthRequest() {
        // Unlike the other pre-auth builders, Valor sends transType "sale", and its loader text
        // has no trailing dots.
        val payReqObj = MPPaymentRequestObject()
        payReqObj.amount = barTabAmount
        payReqObj.entryType = MPPaymentCreditEntryType.CREDIT
        payReqObj.tabInitializeRequest = true
        payReqObj.gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        payReqObj.checkID = MPAddOrderManager.currentCheckID ?: ""
        payReqObj.orderID = getCurrentOrderID()
        payReqObj.locationID = MPLocationManager.locationID
        payReqObj.payType = MPOrderPayType.CREDIT_CARD.rawValue
        payReqObj.transType = "sale"

        QMessage.showLoader("${localizedString(R.string.please_wait_while_paying)}")
        MPValorHelper.doCodeToCreatePreAuth(payReqObj) { response, transError ->
            if (transError == null && response != null) {
                createValorTransactionDocumentForBarTab(response)
            } else if (transError != null) {
                val errorMessage = transError.displayMessage
                MPDialogManager.showSmallMessageDialog(
                    displayMsg = errorMessage
                )
            }
            QMessage.hideLoader()
        }
    }

    /**
     * Handle transaction detail document object
     */
    private fun createValorTransactionDocumentForBarTab(response: Any) {
        val tObj = MPTransactionObject()
        tObj.currentAmount = barTabAmount
        tObj.transactionType = MPTransactionType.PAY
        tObj.forBarTab = true
        tObj.actualPaidAmount = barTabAmount
        tObj.gtWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        tObj.gateway = MPPaymentGateway.VALOR
        tObj.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        tObj.responseObject = response
        // The tab's order: the one it starts from, else the new tab's, as the pre-auth request names it.
        tObj.currentOrder = order ?: CBOrder(orderID = getCurrentOrderID(), locationID = MPLocationManager.locationID)
        val trDetailObj = MPPaymentManager.createGlobalTransactionDetailDocument(tObj)
        tObj.transactionDetail = trDetailObj
        tObj.transactionDetail?.forBarTab = 1
        // Set here and in the PAX, AMP, PositiveWeblink, Quest and Dejavoo builders; the
        // CardConnect and Magensa builders leave it unset.
        tObj.transactionDetail?.initialTransaction = 1
        tObj.transactionDetail?.locationID = MPLocationManager.locationID
        tObj.transactionDetail?.createdBy = MPEmployeeManager.currentEmployeeID
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        gateway?.let {
            tObj.ccTerminalModel = it.ccTerminalModel
            tObj.ccTerminalType = it.ccTerminalType
        }
        tObj.gtWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        tObj.transactionDetail?.gatewayID = tObj.gtWayObject?.gatewayID
        tObj.parentObject?.gtWayObject = tObj.gtWayObject
        // Re-asserts VALOR after the detail is created; it was already set before creation.
        tObj.gateway = MPPaymentGateway.VALOR
        CouchbaseDBHelper.updateTransactionDetailDocument(tObj.transactionDetail!!)
        currentObject.barTransDetailID = trDetailObj?.transactionID
        currentObject.barTabCardType = trDetailObj?.cardType ?: ""
        currentObject.barTabName = trDetailObj?.cardHolderName ?: ""
        // getCurrentOrderID returns the id sent with the pre-auth, so the listener gets the same
        // order id as the payment.
        currentObject.orderID = getCurrentOrderID()
        dismiss()
        listener.didStartOrderCallBack(currentObject)
    }

    /**
     * Process auth request from payment helper class
     */
    private fun createDejavooAuthRequest(gateway: CBPaymentGateway?) {
        // The same request shape as AMP, but a Dejavoo success always leads to
        // createDejavooTransactionDocumentForBarTab.
        val payReqObj = MPPaymentRequestObject()
        payReqObj.amount = barTabAmount
        payReqObj.entryType = MPPaymentCreditEntryType.CREDIT
        payReqObj.tabInitializeRequest = true
        payReqObj.gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        payReqObj.checkID = MPAddOrderManager.currentCheckID ?: ""
        payReqObj.orderID = getCurrentOrderID()
        payReqObj.locationID = MPLocationManager.locationID
        payReqObj.payType = MPOrderPayType.CREDIT_CARD.rawValue
        payReqObj.transType = "auth"

        QMessage.showLoader("${localizedString(R.string.please_wait_while_paying)}...")
        MPDejavooHelper.doCodeToCreatePreAuth(payReqObj) { response, transError ->
            if (transError == null && response != null) {
                createDejavooTransactionDocumentForBarTab(response)
            } else if (transError != null) {
                val errorMessage = transError.displayMessage
                MPDialogManager.showSmallMessageDialog(
                    displayMsg = errorMessage
                )
            }
            QMessage.hideLoader()
        }
    }

    /**
     * Read swipe data and process auth through Magensa
     */
    private fun createMagensaSaleRequest() {
        // The swiper type is derived from the gateway's terminal model; an absent gateway passes
        // "" to that lookup.
        val payReqObj = MPPaymentRequestObject()
        payReqObj.amount = barTabAmount
        payReqObj.entryType = MPPaymentCreditEntryType.CREDIT
        payReqObj.gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val ccTerminal = payReqObj.gateway?.ccTerminalModel ?: ""
        payReqObj.transType = "auth"
        payReqObj.syviviaSwiperType = MPSyviviaManager.getSwipeTypeFromTerminalModel(ccTerminal)
        MPSyviViaHelper.createSyviviaRequestToGetSwipeData(payReqObj) { payObject, errorObject ->
            val payment = payObject as? MPPaymentRequestObject
            // Card data from the swipe is copied onto the request before a Magensa request object
            // wraps it.
            if (payment != null && payment.syviViaData != null) {
                payReqObj.expDate = "${payment.syviViaData!!.cardExpDateMonth}${payment.syviViaData!!.cardExpDateYear}"
                payReqObj.maskedTrack = payment.syviViaData!!.responseData
                payReqObj.cardHolderName = payment.syviViaData!!.cardName
                payReqObj.cardType = MPCommonFunctions.getCardTypeFormCardNumber(payment.syviViaData!!.cardPAN)
                payReqObj.tabInitializeRequest = true
                val magensaRequestObj = MPMagensaRequestObject()
                // The processor is matched on rawValue against the gateway's processor string. If
                // nothing matches, or the gateway is null, it falls back to NONE.
                magensaRequestObj.processor = MPPaymentProcessor.values()
                    .find { it.rawValue == payReqObj.gateway?.processor ?: "" } ?: MPPaymentProcessor.NONE
                magensaRequestObj.requestType = MPTransactionAction.PAYMENT
                payReqObj.transType = "auth"
                magensaRequestObj.payReqObj = payReqObj
                // The DYNAFLEX model (any case) runs magensaDynaflexSale on the IO dispatcher with
                // the raw swipe object. Every other model goes through createMagensaRequest, and
                // its result is shown on the main dispatcher.
                if (payReqObj.gateway?.ccTerminalModel.equals("DYNAFLEX", ignoreCase = true)) {
                    CoroutineScope(Dispatchers.IO).launch {
                        magensaDynaflexSale(magensaRequestObj, this@MPBarTabDialog, payObject)
                    }
                } else {
                    MPSyviViaHelper.createMagensaRequest(magensaRequestObj) { magensaPayment, magensaError ->
                        CoroutineScope(Dispatchers.Main).launch {
                            // The !! relies on the syviViaData check made before this branch was
                            // entered.
                            showMagensaResult(magensaError, magensaPayment, this@MPBarTabDialog, payment.syviViaData!!)
                        }
                    }
                }
            } else if (errorObject != null) {
                // Both failure branches hide the loader before showing the reason, or the generic
                // not-identified text when neither data nor error came back.
                QMessage.hideLoader()
                QMessage.showToast(errorObject.displayMessage)
            } else {
                QMessage.hideLoader()
                QMessage.showToast(localizedString(R.string.error_not_identified))
            }
        }
    }

    /**
     * Handle transaction detail document object
     */
    fun createMagensaTransactionDocument(response: HashMap<String, Any?>, syviviaData: MPSyviviaCardData? = null) {
        val tObj = MPTransactionObject()

        tObj.currentAmount = barTabAmount
        tObj.transactionType = MPTransactionType.PAY
        tObj.forBarTab = true
        tObj.actualPaidAmount = barTabAmount
        tObj.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        tObj.gateway = MPPaymentGateway.MAGENSA
        tObj.responseObject = response
        tObj.gtWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // Set before createGlobalTransactionDetailDocument runs, together with the gateway object,
        // so both are on tObj when the detail is built.
        tObj.syviviaData = syviviaData

        //create global transaction detail object
        val trDetailObj = MPPaymentManager.createGlobalTransactionDetailDocument(tObj)
        tObj.transactionDetail = trDetailObj
        tObj.transactionDetail?.forBarTab = 1
        tObj.transactionDetail?.locationID = MPLocationManager.locationID
        tObj.transactionDetail?.createdBy = MPEmployeeManager.currentEmployee?.empID ?: ""
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        gateway?.let {
            tObj.ccTerminalModel = it.ccTerminalModel
            tObj.ccTerminalType = it.ccTerminalType
        }
        tObj.transactionDetail?.gatewayID = tObj.gtWayObject?.gatewayID
        tObj.parentObject?.gtWayObject = tObj.gtWayObject
        // The same non-null requirement on the created detail as in the other builders.
        CouchbaseDBHelper.updateTransactionDetailDocument(tObj.transactionDetail!!)
        currentObject.barTransDetailID = trDetailObj?.transactionID
        currentObject.barTabCardType = trDetailObj?.cardType ?: ""
        currentObject.barTabName = trDetailObj?.cardHolderName ?: ""
        currentObject.orderID = getCurrentOrderID()
        dismiss()
        listener.didStartOrderCallBack(currentObject)
    }

    /**
     * Process auth request from payment helper class
     */
    private fun createPaxSaleRequest() {
        // Unlike the other pre-auth builders, it does not set the location, pay type or transType
        // on the request.
        val payReqObj = MPPaymentRequestObject()
        payReqObj.amount = barTabAmount
        payReqObj.entryType = MPPaymentCreditEntryType.CREDIT
        payReqObj.tabInitializeRequest = true
        payReqObj.gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        payReqObj.checkID = MPAddOrderManager.currentCheckID ?: ""
        payReqObj.orderID = getCurrentOrderID()
        //generate auth request
        val authRequest = MPPaxHelperManager.getAuthRequest(
            false, payReqObj.amount, 1, MPUtility.generateRandomNo().toString())
        // Shown here but never hidden in this method. The PAX listener and helper own the rest of
        // the flow.
        QMessage.showLoader("${localizedString(R.string.please_wait_while_paying)}...")
        //pax listner
        MPPaxHelperManager.paxListner = PaxSaleListener(authRequest, payReqObj, this@MPBarTabDialog)
        MPPaxHelperManager.startPaxPaymentWithLocalReportCheck(
            MPUtility.topActivity, payReqObj, authRequest, MPPaxHelperManager.paxListner!!
        )
    }

    /**
     * Handle transaction detail document object
     */
    fun createPaxTransactionDocumentForBarTab(response: Any) {
        val tObj = MPTransactionObject()
        tObj.currentAmount = barTabAmount
        tObj.transactionType = MPTransactionType.PAY
        tObj.forBarTab = true
        tObj.actualPaidAmount = barTabAmount
        tObj.gtWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        tObj.gateway = MPPaymentGateway.values().find { it.rawValue == tObj.gtWayObject?.name } ?: MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT)
        tObj.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        tObj.responseObject = response

        //create global transaction detail object
        val trDetailObj = MPPaymentManager.createGlobalTransactionDetailDocument(tObj)
        tObj.transactionDetail = trDetailObj
        tObj.transactionDetail?.forBarTab = 1
        tObj.transactionDetail?.initialTransaction = 1
        tObj.transactionDetail?.locationID = MPLocationManager.locationID
        tObj.transactionDetail?.createdBy = MPEmployeeManager.currentEmployeeID
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        gateway?.let {
            tObj.ccTerminalModel = it.ccTerminalModel
            tObj.ccTerminalType = it.ccTerminalType
        }
        tObj.gtWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        tObj.transactionDetail?.gatewayID = tObj.gtWayObject?.gatewayID
        tObj.parentObject?.gtWayObject = tObj.gtWayObject
        // Because this runs after the detail is built, PAX versus DIRECT_PAX on tObj follows the
        // manager's current type rather than the gateway name.
        tObj.gateway = MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT)
        CouchbaseDBHelper.updateTransactionDetailDocument(tObj.transactionDetail!!)
        currentObject.barTransDetailID = trDetailObj?.transactionID
        currentObject.barTabCardType = trDetailObj?.cardType ?: ""
        currentObject.barTabName = trDetailObj?.cardHolderName ?: ""
        currentObject.orderID = getCurrentOrderID()
        dismiss()
        listener.didStartOrderCallBack(currentObject)
    }

    private fun createAmpTransactionDocumentForBarTab(response: Any) {
        val tObj = MPTransactionObject()
        tObj.currentAmount = barTabAmount
        tObj.transactionType = MPTransactionType.PAY
        tObj.forBarTab = true
        tObj.actualPaidAmount = barTabAmount
        tObj.gtWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(
            MPPaymentGatewayType.CREDIT
        )
        tObj.gateway = try {
            MPPaymentGateway.valueOf(tObj.gtWayObject?.name ?: "")
        } catch (e: Exception) {
            MPPaymentGateway.AMP
        }
        tObj.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        tObj.responseObject = response

        //create global transaction detail object
        val trDetailObj = MPPaymentManager.createGlobalTransactionDetailDocument(tObj)
        tObj.transactionDetail = trDetailObj
        tObj.transactionDetail?.forBarTab = 1
        tObj.transactionDetail?.initialTransaction = 1
        tObj.transactionDetail?.locationID = MPLocationManager.locationID
        tObj.transactionDetail?.createdBy = MPEmployeeManager.currentEmployeeID
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        gateway?.let {
            tObj.ccTerminalModel = it.ccTerminalModel
            tObj.ccTerminalType = it.ccTerminalType
        }
        tObj.gtWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(
            MPPaymentGatewayType.CREDIT
        )
        tObj.transactionDetail?.gatewayID = tObj.gtWayObject?.gatewayID
        tObj.parentObject?.gtWayObject = tObj.gtWayObject
        // Pins the gateway to AMP regardless of the name match above. PositiveWeblink, Quest and
        // Dejavoo do the same with their own constants.
        tObj.gateway = MPPaymentGateway.AMP
        CouchbaseDBHelper.updateTransactionDetailDocument(tObj.transactionDetail!!)
        currentObject.barTransDetailID = trDetailObj?.transactionID
        currentObject.barTabCardType = trDetailObj?.cardType ?: ""
        currentObject.barTabName = trDetailObj?.cardHolderName ?: ""
        currentObject.orderID = getCurrentOrderID()
        dismiss()
        listener.didStartOrderCallBack(currentObject)
    }

    private fun createPositiveWeblinkTransactionDocumentForBarTab(response: Any) {
        val tObj = MPTransactionObject()
        tObj.currentAmount = barTabAmount
        tObj.transactionType = MPTransactionType.PAY
        tObj.forBarTab = true
        tObj.actualPaidAmount = barTabAmount
        tObj.gtWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // Same fallback pattern as AMP: a name that is not a constant falls back to
        // POSITIVEWEBLINK.
        tObj.gateway = try {
            MPPaymentGateway.valueOf(tObj.gtWayObject?.name ?: "")
        } catch (e: Exception) {
            MPPaymentGateway.POSITIVEWEBLINK
        }
        tObj.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        tObj.responseObject = response

        //create global transaction detail object
        val trDetailObj = MPPaymentManager.createGlobalTransactionDetailDocument(tObj)
        tObj.transactionDetail = trDetailObj
        tObj.transactionDetail?.forBarTab = 1
        tObj.transactionDetail?.initialTransaction = 1
        tObj.transactionDetail?.locationID = MPLocationManager.locationID
        tObj.transactionDetail?.createdBy = MPEmployeeManager.currentEmployeeID
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        gateway?.let {
            tObj.ccTerminalModel = it.ccTerminalModel
            tObj.ccTerminalType = it.ccTerminalType
        }
        tObj.gtWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        tObj.transactionDetail?.gatewayID = tObj.gtWayObject?.gatewayID
        tObj.parentObject?.gtWayObject = tObj.gtWayObject
        tObj.gateway = MPPaymentGateway.POSITIVEWEBLINK
        CouchbaseDBHelper.updateTransactionDetailDocument(tObj.transactionDetail!!)
        currentObject.barTransDetailID = trDetailObj?.transactionID
        currentObject.barTabCardType = trDetailObj?.cardType ?: ""
        currentObject.barTabName = trDetailObj?.cardHolderName ?: ""
        currentObject.orderID = getCurrentOrderID()
        dismiss()
        listener.didStartOrderCallBack(currentObject)
    }

    private fun createQuestTransactionDocumentForBarTab(response: Any) {
        val tObj = MPTransactionObject()
        tObj.currentAmount = barTabAmount
        tObj.transactionType = MPTransactionType.PAY
        tObj.forBarTab = true
        tObj.actualPaidAmount = barTabAmount
        tObj.gtWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // An unmatched or empty gateway name falls back to QUEST, and QUEST is forced again after
        // the detail is built.
        tObj.gateway = try {
            MPPaymentGateway.valueOf(tObj.gtWayObject?.name ?: "")
        } catch (e: Exception) {
            MPPaymentGateway.QUEST
        }
        tObj.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        tObj.responseObject = response

        //create global transaction detail object
        val trDetailObj = MPPaymentManager.createGlobalTransactionDetailDocument(tObj)
        tObj.transactionDetail = trDetailObj
        tObj.transactionDetail?.forBarTab = 1
        tObj.transactionDetail?.initialTransaction = 1
        tObj.transactionDetail?.locationID = MPLocationManager.locationID
        tObj.transactionDetail?.createdBy = MPEmployeeManager.currentEmployeeID
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        gateway?.let {
            tObj.ccTerminalModel = it.ccTerminalModel
            tObj.ccTerminalType = it.ccTerminalType
        }
        tObj.gtWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        tObj.transactionDetail?.gatewayID = tObj.gtWayObject?.gatewayID
        tObj.parentObject?.gtWayObject = tObj.gtWayObject
        tObj.gateway = MPPaymentGateway.QUEST
        CouchbaseDBHelper.updateTransactionDetailDocument(tObj.transactionDetail!!)
        currentObject.barTransDetailID = trDetailObj?.transactionID
        currentObject.barTabCardType = trDetailObj?.cardType ?: ""
        currentObject.barTabName = trDetailObj?.cardHolderName ?: ""
        currentObject.orderID = getCurrentOrderID()
        dismiss()
        listener.didStartOrderCallBack(currentObject)
    }

    private fun createDejavooTransactionDocumentForBarTab(response: Any) {
        val tObj = MPTransactionObject()
        tObj.currentAmount = barTabAmount
        tObj.transactionType = MPTransactionType.PAY
        tObj.forBarTab = true
        tObj.actualPaidAmount = barTabAmount
        tObj.gtWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // An unmatched or empty gateway name falls back to DEJAVOO; it is pinned again before
        // saving.
        tObj.gateway = try {
            MPPaymentGateway.valueOf(tObj.gtWayObject?.name ?: "")
        } catch (e: Exception) {
            MPPaymentGateway.DEJAVOO
        }
        tObj.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        tObj.responseObject = response

        //create global transaction detail object
        val trDetailObj = MPPaymentManager.createGlobalTransactionDetailDocument(tObj)
        tObj.transactionDetail = trDetailObj
        tObj.transactionDetail?.forBarTab = 1
        tObj.transactionDetail?.initialTransaction = 1
        tObj.transactionDetail?.locationID = MPLocationManager.locationID
        tObj.transactionDetail?.createdBy = MPEmployeeManager.currentEmployeeID
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        gateway?.let {
            tObj.ccTerminalModel = it.ccTerminalModel
            tObj.ccTerminalType = it.ccTerminalType
        }
        tObj.gtWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        tObj.transactionDetail?.gatewayID = tObj.gtWayObject?.gatewayID
        tObj.parentObject?.gtWayObject = tObj.gtWayObject
        tObj.gateway = MPPaymentGateway.DEJAVOO
        CouchbaseDBHelper.updateTransactionDetailDocument(tObj.transactionDetail!!)
        currentObject.barTransDetailID = trDetailObj?.transactionID
        currentObject.barTabCardType = trDetailObj?.cardType ?: ""
        currentObject.barTabName = trDetailObj?.cardHolderName ?: ""
        currentObject.orderID = getCurrentOrderID()
        dismiss()
        listener.didStartOrderCallBack(currentObject)
    }

    /**
     * The top bar's save action is handed to the content view's own apply handling.
     */
    override fun onSaveClicked() {
        mContentView.clickTopApply()
    }

    /**
     * The dialog closes first; then listener learns that no order was started.
     */
    override fun onCloseDialog() {
        dismiss()
        listener.onCloseDialog()
    }

    /**
     * Generates a UUID only when orderID is null or empty, and keeps it. Example: the first call
     * with no order stores and returns id X, and every later request and document in this dialog
     * also gets X.
     */
    internal fun getCurrentOrderID(): String {

        if (orderID.isNullOrEmpty()) orderID = MPUtility.getUniqueUuid()
        return orderID ?: MPUtility.getUniqueUuid()
    }

    //endregion
}
