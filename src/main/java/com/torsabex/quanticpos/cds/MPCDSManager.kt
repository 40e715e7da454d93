package com.torsabex.quanticpos.cds

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.CustomerPresentation
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPOrderHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBBlobObject
import com.torsabex.quanticpos.model.cbmodels.CBCDS
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.socket.tcpsocket.MPTCPDataManager
import com.torsabex.quanticpos.socket.tcpsocket.MPTCPSocketManger
import java.io.File
import java.security.MessageDigest

/**
 * The POS side of the customer display (CDS). The internal CDS is the CustomerPresentation on the
 * activity's secondary display; an external CDS is a client of this terminal's TCP socket server,
 * reached through MPSocketDataManager. Requests to the CDS leave through the send functions of
 * this package; the CDS's answers come back through the receive functions below.
 */
object MPCDSManager {

    /** The port MPTCPSocketManger's server listens on. */
    private const val socketServerPort = "8088"

    var isTipProcessing: Boolean = false
    var cdsTipSignatureReqCallback: ((MPTransactionObject) -> Unit)? = null
    var cdsCreditDebitReqCallback: ((String) -> Unit)? = null
    var cdsAnyCallBack: ((HashMap<String, Any>) -> Unit)? = null
    private var cdsRedeemPointCallback: ((Boolean, MPError?, MPPaymentRequestObject) -> Unit)? = null
    private var redeemPayReqObject: MPPaymentRequestObject? = null
    private var signInSignUpInProgress = false
    /** The customer who signed in or up on the CDS, kept until the order closes. */
    private var tempCustomerInfo: CBCustomer? = null

    @JvmName("isTipProcessingNow")
    fun isTipProcessing(): Boolean = isTipProcessing

    fun isSignInSignUpInProgress(): Boolean = signInSignUpInProgress

    fun setSignInSignUpInProgress(inProgress: Boolean) {
        signInSignUpInProgress = inProgress
    }

    fun isCustomerSignedInOnCDS(): Boolean = tempCustomerInfo != null

    fun clearTempCustomerInfo() {
        tempCustomerInfo = null
        signInSignUpInProgress = false
    }

    /** The internal CDS of the top activity, when the CDS is attached to this POS. */
    private fun internalCDS(): CustomerPresentation? {
        if (!MPCommonFunctions.isCDSInternallyAttachedToPOS()) return null
        return (MPUtility.getTopActivity() as? MPBaseScreen)?.customerDisplayView
    }

    /** A CDS app that has sent its meta data and whose socket is still open. */
    fun isExternalCDSConnected(): Boolean {
        val cdsIP = MPTCPDataManager.getClientIPFromAppType(MPSocketDataManager.MPSocketClientAppType.CDS)
        return !cdsIP.isNullOrEmpty() && MPTCPSocketManger.isClientConnectedWithIP(cdsIP)
    }

    /** The CDS document of this location; one bound to this terminal wins. */
    fun getCurrentCDS(): CBCDS? {
        val all = CBQuery.maps(CBQuery.where(CBModelObjects.CB_DocType_CDS, "locationID" to MPLocationManager.getLocationID()))
            .map { CBCDS().getObjectFromDictonary(it) }
        return all.firstOrNull { it.terminalID == MPTerminalManager.getTerminalID() } ?: all.firstOrNull()
    }

    // MARK: Internal CDS

    fun showInternalCDSLoader(message: String?) {
        MPUtility.runInMainThread {
            internalCDS()?.showCDSLoaderMessageView(message ?: "")
        }
    }

    fun hideInternalCDSLoader() {
        MPUtility.runInMainThread {
            internalCDS()?.hideCDSLoaderView()
        }
    }

    /**
     * Shows the message of a transaction that needs the customer's attention on the internal CDS
     * and calls completion once it is dismissed; without an internal CDS completion runs at once.
     */
    fun showInternalForceMessage(completion: () -> Unit) {
        val cds = internalCDS()
        if (cds == null) {
            completion()
            return
        }
        cds.showCDSLoaderMessageView(localizedString(R.string.transaction_cancelled))
        Handler(Looper.getMainLooper()).postDelayed({
            cds.hideCDSLoaderView()
            completion()
        }, 3000)
    }

    /** Shows the POS loader while the customer tips and signs on the CDS. */
    fun showProcessingTipSignatureLoaderWithDelay() {
        isTipProcessing = true
        Handler(Looper.getMainLooper()).postDelayed({
            if (isTipProcessing) {
                QMessage.showLoader(localizedString(R.string.processing_tip) + "...", ProcessingTipSignatureLoaderCancelListener())
            }
        }, 500)
    }

    /**
     * Brings the customer display in line with the current terminal: the internal CDS is shown
     * on the secondary display when it is attached and removed when it is not, and an external
     * CDS gets the terminal's configuration.
     */
    fun updateCurrentTerminalAndCDS() {
        MPUtility.runInMainThread {
            val activity = MPUtility.getTopActivity() as? MPBaseScreen
            if (activity != null) {
                if (MPCommonFunctions.isCDSInternallyAttachedToPOS()) {
                    if (activity.customerDisplayView == null) {
                        val displayManager = activity.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
                        val display = displayManager?.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)?.firstOrNull()
                        if (display != null) {
                            val metrics = android.util.DisplayMetrics()
                            @Suppress("DEPRECATION")
                            display.getRealMetrics(metrics)
                            val presentation = CustomerPresentation(activity, metrics.widthPixels, metrics.heightPixels, display)
                            activity.customerDisplayView = presentation
                            presentation.show()
                        }
                    }
                    activity.customerDisplayView?.setLogo()
                    activity.customerDisplayView?.refreshViewRewardsOnCDS()
                } else if (activity.customerDisplayView != null) {
                    activity.customerDisplayView?.dismiss()
                    activity.customerDisplayView = null
                }
            }
        }
        if (isExternalCDSConnected()) {
            sendConfigurationsFromPOS(getConfigurationBody())
        }
    }

    private fun getConfigurationBody(): HashMap<String, Any?> {
        val terminal = MPTerminalManager.getTerminalObject()
        return hashMapOf(
            "terminalID" to terminal?.terminalID,
            "terminalName" to terminal?.displayName,
            "locationID" to MPLocationManager.getLocationID(),
            "enableViewRewardsOnCDSHome" to MPCommonFunctions.enableViewRewardsOnCDSHome,
            "waitScreenHTML" to getCurrentCDS()?.waitScreenHTML
        )
    }

    // MARK: Socket server

    /** Makes this device the terminal's socket server and starts it. */
    fun createCurrentTerminalAsTCPSocketServer(terminalID: String) {
        val ip = MPDeviceSettingManager.getIPAddress()
        CouchbaseDBHelper.updateTerminalDocumentWithPartialData(terminalID, hashMapOf("socketServerIP" to ip, "socketPort" to socketServerPort))
        MPTerminalManager.getTerminalObject()?.takeIf { it.terminalID == terminalID }?.let {
            it.socketServerIP = ip
            it.socketPort = socketServerPort
        }
        MPTCPSocketManger.startServerIfNotStarted()
    }

    fun disableCurrentTerminalAsTCPSocketServer(terminalID: String) {
        CouchbaseDBHelper.updateTerminalDocumentWithPartialData(terminalID, hashMapOf("socketServerIP" to null))
        MPTerminalManager.getTerminalObject()?.takeIf { it.terminalID == terminalID }?.socketServerIP = null
        MPTCPSocketManger.stop()
    }

    // MARK: POS to CDS

    /** Answers a CDS that has just connected from clientIP, then sends it the configuration. */
    fun sendAcceptPairFromPOSToCDS(clientIP: String) {
        val terminal = MPTerminalManager.getTerminalObject()
        com.torsabex.quanticpos.cds.sendAcceptPairFromPOSToCDS(hashMapOf(
            "clientIP" to clientIP,
            "serverIP" to MPDeviceSettingManager.getIPAddress(),
            "terminalID" to terminal?.terminalID,
            "terminalName" to terminal?.displayName,
            "locationID" to MPLocationManager.getLocationID()
        ))
        sendConfigurationsFromPOS(getConfigurationBody())
    }

    /** Puts the order on the CDS of this terminal, or clears it when there is none. */
    fun updateCurrentOrderOnCDSForCurrentTerminal(order: CBOrder?) {
        internalCDS()?.let { cds -> MPUtility.runInMainThread { cds.refreshCart() } }
        if (!isExternalCDSConnected()) return
        if (order == null) {
            removeCurrentOrderFromCDS(MPTerminalManager.getTerminalID())
        } else {
            val body = HashMap<String, Any?>()
            body["order"] = order.getHashMapFromObject(order)
            body["checkID"] = MPAddOrderManager.getCurrentCheckID()
            body["terminalID"] = MPTerminalManager.getTerminalID()
            MPSocketDataManager.sendOrderUpdateFromPOSToCDS(body)
        }
    }

    fun sendAppLaunchRequestFromPOS() {
        com.torsabex.quanticpos.cds.sendAppLaunchRequestFromPOS(hashMapOf("orderID" to MPAddOrderManager.getAnyInitiatedOrder()?.orderID))
    }

    fun cancelTipProcessFromPOS() {
        com.torsabex.quanticpos.cds.cancelTipProcessFromPOS(hashMapOf("orderID" to MPAddOrderManager.getAnyInitiatedOrder()?.orderID))
    }

    fun sendCancelReceiptRequestFromPOS() {
        com.torsabex.quanticpos.cds.sendCancelReceiptRequestFromPOS(hashMapOf("orderID" to MPAddOrderManager.getAnyInitiatedOrder()?.orderID))
    }

    fun sendHidePaymentButtonsFromPOSToCDS() {
        QMessage.hideLoader()
        cdsAnyCallBack = null
        com.torsabex.quanticpos.cds.sendHidePaymentButtonsFromPOSToCDS(HashMap())
    }

    fun sendHideCreditDebitButtonsFromPOSToCDS() {
        QMessage.hideLoader()
        cdsCreditDebitReqCallback = null
        com.torsabex.quanticpos.cds.sendHideCreditDebitButtonsFromPOSToCDS(HashMap())
    }

    /**
     * Shows the cash and card buttons on the external CDS (the card button alone when cardOnly);
     * the customer's click comes back to completion.
     */
    fun sendShowPaymentButtonsFromPOSToCDS(cardOnly: Boolean, completion: (HashMap<String, Any>) -> Unit) {
        QMessage.showLoader(localizedString(R.string.please_select_payment_option_on) + " CDS...", PaymentButtonsCancelListener())
        com.torsabex.quanticpos.cds.sendShowPaymentButtonsFromPOSToCDS(completion, hashMapOf("cardOnly" to cardOnly, "orderID" to MPAddOrderManager.getAnyInitiatedOrder()?.orderID))
    }

    /** The customer's tip on the POS ends the tip prompt on the CDS. */
    fun tipProcessedOnPOS(model: MPTransactionObject) {
        isTipProcessing = false
        com.torsabex.quanticpos.cds.cancelTipProcessFromPOS(hashMapOf(
            "orderID" to model.currentOrder?.orderID,
            "tipAmount" to model.totalTipAmount,
            "isNoTip" to model.isNoTip
        ))
    }

    /** The loyalty redemption prompt, on the POS. */
    fun showRedeemPointsOnPOS(payReqObject: MPPaymentRequestObject, completion: (Boolean, MPError?, MPPaymentRequestObject) -> Unit) {
        MPDialogManager.showRewardRedeemDialog({ points ->
            redeemPoints(points, payReqObject, completion)
        }, {
            completion(true, null, payReqObject)
        })
    }

    /** The loyalty redemption prompt, on the internal CDS or else on the external one. */
    fun sendRedeemPointPopupRequestFromPOS(payReqObject: MPPaymentRequestObject, completion: (Boolean, MPError?, MPPaymentRequestObject) -> Unit) {
        val cds = internalCDS()
        if (cds != null) {
            cds.showRewardRedeemPopupOnCDS({ completion(true, null, payReqObject) }, { points ->
                redeemPoints(points, payReqObject, completion)
            })
            return
        }
        if (!isExternalCDSConnected()) {
            completion(true, null, payReqObject)
            return
        }
        cdsRedeemPointCallback = completion
        redeemPayReqObject = payReqObject
        val customer = MPAddOrderManager.getCurrentCustomer()
        sendAllExtraInfoFromPOSToCDS(hashMapOf(
            "redeemPointRequest" to 1,
            "orderID" to payReqObject.orderID,
            "customer" to customer?.getHashMapFromObject(customer),
            "rewardProgram" to MPCustomerManager.mRewardProgram?.let { hashMapOf("accrualTarget" to it.accrualTarget, "conversionRate" to it.conversionRate, "maxLimit" to it.maxLimit) }
        ))
    }

    /** Applies the points as a reward discount on the current check. */
    private fun redeemPoints(points: Double?, payReqObject: MPPaymentRequestObject, completion: (Boolean, MPError?, MPPaymentRequestObject) -> Unit) {
        val customer = MPAddOrderManager.getCurrentCustomer()
        val program = MPCustomerManager.mRewardProgram
        if (customer == null || program == null) {
            completion(true, null, payReqObject)
            return
        }
        val rewardData = MPCustomerManager.doCodeToRedeemPointsForCurrentOrder(customer, program, points)
        val reward = rewardData.first
        if (rewardData.second && reward != null) {
            MPAddOrderManager.addDiscountToAllCartItems(MPCustomerManager.createRewardDiscountObject(reward))
            MPAddOrderManager.getCurrentOrder()?.let { MPAddOrderManager.setCurrentOrder(it, false, false) }
            completion(true, null, payReqObject)
        } else {
            completion(false, MPError(message = localizedString(R.string.points_cannot_be_redeemed)), payReqObject)
        }
    }

    // MARK: CDS to POS

    fun receiveRedeemPointClickOnPOS(body: HashMap<String, Any?>) {
        val callback = cdsRedeemPointCallback ?: return
        val payReq = redeemPayReqObject ?: MPPaymentRequestObject()
        cdsRedeemPointCallback = null
        redeemPayReqObject = null
        MPUtility.runInMainThread { redeemPoints(body["redeemPoint"].fromAnyToDouble(), payReq, callback) }
    }

    fun receiveRedeemPointSkipClickOnPOS(body: HashMap<String, Any?>) {
        val callback = cdsRedeemPointCallback ?: return
        val payReq = redeemPayReqObject ?: MPPaymentRequestObject()
        cdsRedeemPointCallback = null
        redeemPayReqObject = null
        MPUtility.runInMainThread { callback(true, null, payReq) }
    }

    /** The CDS app's meta data (its app type and address) is kept per client address. */
    fun getClientMetaDataOnPOS(param: HashMap<String, Any?>) {
        val clientIP = param["clientIP"] as? String ?: return
        @Suppress("UNCHECKED_CAST")
        MPTCPDataManager.createUpdateClientMeta(HashMap(param.filterValues { it != null }) as HashMap<String, Any>, clientIP)
    }

    fun receivePaymentClickFromCDS(body: HashMap<String, Any?>) {
        val callback = cdsAnyCallBack
        cdsAnyCallBack = null
        MPUtility.runInMainThread {
            QMessage.hideLoader()
            @Suppress("UNCHECKED_CAST")
            callback?.invoke(HashMap(body.filterValues { it != null }) as HashMap<String, Any>)
        }
    }

    fun receiveCardOptionClickFromCDS(body: HashMap<String, Any?>) {
        val callback = cdsCreditDebitReqCallback
        cdsCreditDebitReqCallback = null
        MPUtility.runInMainThread {
            QMessage.hideLoader()
            callback?.invoke(body["clickType"] as? String ?: "")
        }
    }

    fun receiveCancelTipFromCDS(body: HashMap<String, Any?>) {
        isTipProcessing = false
        cdsTipSignatureReqCallback = null
        MPUtility.runInMainThread { QMessage.hideLoader() }
    }

    fun receiveCancelReceiptCDS(body: HashMap<String, Any?>) {
        MPUtility.runInMainThread { QMessage.hideLoader() }
    }

    /** The tip the customer chose on the CDS before paying. */
    fun receiveCDSPreTipResponseFromCDS(body: HashMap<String, Any?>) {
        val model = MPTransactionObject()
        model.preTipAmount = body["tipAmount"].fromAnyToDouble()
        model.isNoTip = body["isNoTip"] == true
        finishTipRequest(model)
    }

    /** The tip and signature the customer gave on the CDS. */
    fun getTipProcessResponseFromCDS(body: HashMap<String, Any?>) {
        val model = MPTransactionObject()
        model.totalTipAmount = body["tipAmount"].fromAnyToDouble() ?: 0.0
        model.tipApplied = model.totalTipAmount > 0.0
        model.isNoTip = body["isNoTip"] == true
        model.signatureData = body["signatureData"] as? String
        model.checkID = body["checkID"] as? String ?: ""
        finishTipRequest(model)
    }

    private fun finishTipRequest(model: MPTransactionObject) {
        isTipProcessing = false
        val callback = cdsTipSignatureReqCallback
        cdsTipSignatureReqCallback = null
        MPUtility.runInMainThread {
            QMessage.hideLoader()
            callback?.invoke(model)
        }
    }

    fun receiveReceiptResponseFromCDS(param: HashMap<String, Any?>) {
        MPUtility.runInMainThread { QMessage.hideLoader() }
    }

    fun receiveReceiptEmailRequestOnPOS(param: HashMap<String, Any?>) {
        val email = param["email"] as? String
        val customer = MPAddOrderManager.getCurrentCustomer()
        if (!email.isNullOrEmpty() && customer != null && customer.email1.isNullOrEmpty()) {
            customer.email1 = email
            CouchbaseDBHelper.saveCustomerDocument(customer)
        }
        MPUtility.runInMainThread { QMessage.hideLoader() }
        if (!email.isNullOrEmpty()) {
            MPExecutionManager.sendReceiptOnEmail(email, receiptOrderID(param), receiptCheckID(param), customer?.customerID ?: "", ::receiptSent)
        }
    }

    fun receiveReceiptTextRequestOnPOS(param: HashMap<String, Any?>) {
        val phone = param["phoneNumber"] as? String
        val customer = MPAddOrderManager.getCurrentCustomer()
        if (!phone.isNullOrEmpty() && customer != null && customer.mobilePhone.isNullOrEmpty()) {
            customer.mobilePhone = phone
            CouchbaseDBHelper.saveCustomerDocument(customer)
        }
        MPUtility.runInMainThread { QMessage.hideLoader() }
        if (!phone.isNullOrEmpty()) {
            MPExecutionManager.sendReceiptBySms(phone, receiptOrderID(param), receiptCheckID(param), customer?.customerID ?: "",
                customer?.let { "${it.firstName} ${it.lastName}".trim() } ?: "", ::receiptSent)
        }
    }

    /** The order and check of a receipt the CDS asks for: those it names, else the ones on the POS. */
    private fun receiptOrderID(param: HashMap<String, Any?>) = param["orderID"] as? String ?: MPAddOrderManager.getAnyInitiatedOrder()?.orderID ?: ""

    private fun receiptCheckID(param: HashMap<String, Any?>) = param["checkID"] as? String ?: MPAddOrderManager.getCurrentCheckID() ?: ""

    private fun receiptSent(message: String) {
        QMessage.hideLoader()
        if (message.isNotEmpty()) QMessage.showToast(message)
    }

    /** A customer signing in on the CDS: found by phone number and attached to the order. */
    fun receiveCustomerLoginRequestOnPOS(param: HashMap<String, Any?>) {
        val phone = param["phoneNumber"] as? String ?: ""
        val customer = if (phone.isEmpty()) null else CouchbaseDBHelper4.getCustomerByPhoneNumber(phone)
        val response = attachCustomer(customer)
        val cds = internalCDS()
        MPUtility.runInMainThread {
            if (cds != null) cds.sendCustomerLoginResponseFromPOSToCDS(response)
            else sendCustomerLoginResponseFromPOSToCDS(response)
        }
    }

    /** A customer signing up on the CDS: an existing customer with that phone number is reused. */
    fun receiveCustomerSignupFromCDSToPOS(param: HashMap<String, Any?>) {
        val phone = param["phoneNumber"] as? String ?: ""
        val customer = (if (phone.isEmpty()) null else CouchbaseDBHelper4.getCustomerByPhoneNumber(phone))
            ?: MPCustomerManager.createNewCustomer(param["firstName"] as? String ?: "", param["lastName"] as? String ?: "",
                param["email"] as? String ?: "", phone, null)
        val response = attachCustomer(customer)
        val cds = internalCDS()
        MPUtility.runInMainThread {
            if (cds != null) cds.sendCustomerSignupResponseFromPOSToCDS(response)
            else sendCustomerSignupResponseFromPOSToCDS(response)
        }
    }

    private fun attachCustomer(customer: CBCustomer?): HashMap<String, Any?> {
        signInSignUpInProgress = false
        if (customer == null) {
            return hashMapOf("code" to 404, "message" to localizedString(R.string.customer_not_found))
        }
        tempCustomerInfo = customer
        MPUtility.runInMainThread {
            MPOrderHelper.setCurrentCustomer(customer)
            MPAddOrderManager.refreshAllCalculation()
        }
        return hashMapOf("code" to 200, "customer" to customer.getHashMapFromObject(customer))
    }

    /**
     * Stores the signature image of a transaction under the app's files and returns the blob that
     * points at it.
     */
    fun getSignatureObject(transactionID: String, order: CBOrder?, payment: CBPayment?, signatureData: ByteArray?, checkID: String?): CBBlobObject? {
        if (signatureData == null) return null
        val attachmentID = "signature_${order?.orderID ?: payment?.orderID ?: ""}_${checkID ?: ""}_$transactionID"
        try {
            val dir = File(MPGlobalCache.globalContext.filesDir, "signatures")
            dir.mkdirs()
            File(dir, "$attachmentID.png").writeBytes(signatureData)
        } catch (e: Exception) {
            return null
        }
        val digest = MessageDigest.getInstance("SHA-1").digest(signatureData).joinToString("") { "%02x".format(it) }
        return CBBlobObject(content_type = "image/png", digest = "sha1-$digest", length = signatureData.size.toLong(), type = "blob", attachmentID = attachmentID)
    }
}
