package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.pax.poslink.BatchRequest
import com.pax.poslink.BatchResponse
import com.pax.poslink.ManageRequest
import com.pax.poslink.ManageResponse
import com.pax.poslink.PaymentRequest
import com.pax.poslink.PaymentResponse
import com.pax.poslink.PosLink
import com.pax.poslink.ProcessTransResult
import com.pax.poslink.ReportRequest
import com.pax.poslink.ReportResponse
import com.pax.poslink.peripheries.POSLinkCashDrawer
import com.pax.poslink.peripheries.POSLinkScanner
import com.pax.poslink.peripheries.ProcessResult
import com.pax.poslink.poslink.POSLinkCreator
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.LeftTipPaxListener
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.model.datamodels.MPTipDM
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import java.util.concurrent.Executors
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

/**
 * State of the PAX terminal connection that the app shares: whether a transaction is running on
 * the terminal (the app then stays out of the PIN lock when it comes back to the foreground), the
 * POSLink session of that transaction, its listener, and the single thread that talks to the
 * terminal.
 */
object MPPaxHelperManager {

    @Volatile
    var inTransactionMode: Boolean = false
        @JvmName("inTransactionModeValue") get
        @JvmName("assignInTransactionMode") set

    fun isInTransactionMode(): Boolean = inTransactionMode

    /** The same flag, for the callers that read and set it as a property. */
    var isInTransactionMode: Boolean
        @JvmName("isInTransactionModeValue") get() = inTransactionMode
        @JvmName("assignIsInTransactionMode") set(value) {
            inTransactionMode = value
        }

    fun setInTransactionMode(value: Boolean) {
        inTransactionMode = value
    }

    /** The POSLink session of the running request; null when none runs. */
    var currentPOSLink: PosLink? = null
        @JvmName("currentPOSLinkValue") get
        @JvmName("assignCurrentPOSLink") set

    fun setCurrentPOSLink(posLink: PosLink?) {
        currentPOSLink = posLink
    }

    var paxListner: PaxGatewayListener? = null
        @JvmName("paxListnerValue") get
        @JvmName("assignPaxListner") set

    fun setPaxListner(listener: PaxGatewayListener?) {
        paxListner = listener
    }

    /** How many times the batch close was tried in a row. */
    var callBatchCloseCount: Int = 0

    /** The terminal answers one request at a time, so every call to it runs on this thread. */
    val threadPoolPax: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /** Asks the terminal to cancel the running request, if any. */
    fun cancelCurrentRequest() {
        try {
            currentPOSLink?.CancelTrans()
        } catch (e: Exception) {
        }
    }

    /** The app runs on a PAX device whose own terminal takes the payments and shows the customer screens. */
    fun isRunningOnDirectPaxAndPaxCDS(): Boolean = MPUtility.isRunningOnDirectPax() && MPUtility.isRunningOnPax()

    /** The value of <key>value</key> in the terminal's ExtData; empty when absent. */
    fun getExtValueForExtData(extData: String?, key: String): String {
        val data = extData ?: return ""
        val start = data.indexOf("<$key>")
        val end = data.indexOf("</$key>")
        if (start < 0 || end < start) return ""
        return data.substring(start + key.length + 2, end)
    }

    // ---- requests

    /** A fresh link to the terminal with the app's communication setting; null when none can be made. */
    private fun newPosLink(ctx: Context?): PosLink? =
        POSLinkCreator.createPoslink(ctx ?: MPGlobalCache.globalContext)?.also { it.SetCommSetting(MPGlobalCache.commSetting) }

    /** POSLink amounts are in cents: 12.34 goes as "1234". */
    private fun toCents(amount: Double): String = (amount * 100).roundToLong().toString()

    /** The batch close request the terminal takes. */
    val batchRequest: BatchRequest
        get() = BatchRequest().apply { TransType = BatchRequest.TRANS_BATCHCLOSE }

    /** A sale (an auth when the request opens a tab) of the request's amount, tender and reference. */
    fun getSaleRequest(payReq: MPPaymentRequestObject): PaymentRequest = PaymentRequest().apply {
        TenderType = payReq.tenderType
        TransType = if (payReq.isTabInitializeRequest) PaymentRequest.TRANS_AUTH else PaymentRequest.TRANS_SALE
        Amount = toCents(payReq.amount)
        ECRRefNum = payReq.refID.ifEmpty { MPUtility.generateRandomNo() }
    }

    /** An authorization (a post-auth when asked) of the amount on the tender, under the ECR reference. */
    fun getAuthRequest(isPostAuth: Boolean, amount: Double, tenderType: Int, ecrRefNum: String): PaymentRequest = PaymentRequest().apply {
        TenderType = tenderType
        TransType = if (isPostAuth) PaymentRequest.TRANS_POSTAUTH else PaymentRequest.TRANS_AUTH
        Amount = toCents(amount)
        ECRRefNum = ecrRefNum
    }

    /** A return of the amount on the tender, of the terminal's transaction [origRefNum]. */
    fun getReturnRequest(amount: Double, tenderType: Int, origRefNum: String): PaymentRequest = PaymentRequest().apply {
        TenderType = tenderType
        TransType = PaymentRequest.TRANS_RETURN
        Amount = toCents(amount)
        OrigRefNum = origRefNum
        ECRRefNum = MPUtility.generateRandomNo()
    }

    /** The terminal's two-button prompt (cash or card) shown on its customer screen. */
    fun getCashCreditPromptMangeRequest(button1: String, button2: String): ManageRequest = ManageRequest().apply {
        TransType = ManageRequest.TRANS_SHOWDIALOG
        Title = localizedString(R.string.select_payment_type)
        Button1 = button1
        Button2 = button2
    }

    /** Management requests that show something on the terminal's customer screen. */
    fun isCDSRequest(transType: Int): Boolean =
        transType == ManageRequest.TRANS_SHOWDIALOG || transType == ManageRequest.TRANS_INPUTTEXT || transType == ManageRequest.TRANS_RESET

    // ---- running them

    /** Runs the payment on the terminal; the outcome reaches the listener on the main thread. */
    fun startPaxPayment(ctx: Context?, payReqObject: MPPaymentRequestObject, request: PaymentRequest, listener: PaxGatewayListener) {
        MPPaymentGatewayManager.setCommTypeForPax(payReqObject.gateway)
        val context = ctx ?: MPGlobalCache.globalContext
        val posLink = newPosLink(context) ?: return
        currentPOSLink = posLink
        CoroutineScope(threadPoolPax).launch { runPaxPayment(payReqObject, posLink, request, context, listener) }
    }

    /**
     * A payment of the check that is still in progress (its request document at progressStatus 1,
     * as an interrupted sale leaves it) is first looked up in the terminal's local report under its
     * reference, so it is not taken twice; a new payment gets its request document and goes to the
     * terminal at once.
     */
    fun startPaxPaymentWithLocalReportCheck(ctx: Context?, payReqObject: MPPaymentRequestObject, request: PaymentRequest, listener: PaxGatewayListener) {
        MPPaymentGatewayManager.setCommTypeForPax(payReqObject.gateway)
        val context = ctx ?: MPGlobalCache.globalContext
        val gatewayID = payReqObject.gateway?.gatewayID ?: ""
        val pending = CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(payReqObject.orderID, payReqObject.checkID, gatewayID, 1, null, null)
        if (pending == null || pending.progressStatus != 1 || pending.transactionNumber.isEmpty()) {
            CouchbaseDBHelper.saveTransactionRequestDocument(newTransactionRequest(payReqObject, request))
            startPaxPayment(context, payReqObject, request, listener)
            return
        }
        request.ECRRefNum = pending.transactionNumber
        val posLink = newPosLink(context) ?: return
        val reportRequest = ReportRequest().apply {
            TransType = ReportRequest.TRANS_LOCALDETAILREPORT
            ECRRefNum = request.ECRRefNum
        }
        val reqLog = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, reportRequest)
        val checkListener = LocalReportCheckListener(reqLog, payReqObject, listener, request, context)
        localPaxListener = checkListener
        CoroutineScope(threadPoolPax).launch { checkLocalReport(posLink, reportRequest, checkListener) }
    }

    /** The request document of a new terminal payment, under the request's ECR reference. */
    private fun newTransactionRequest(payReqObject: MPPaymentRequestObject, request: PaymentRequest) = CBTransactionRequest().apply {
        docType = CBModelObjects.CB_DocType_TransactionRequest
        requestID = MPUtility.getUniqueUuid()
        dateCreated = MPUtility.getCurrentMilliSecond()
        locationID = payReqObject.locationID
        orderID = payReqObject.orderID
        checkID = payReqObject.checkID
        gatewayID = payReqObject.gateway?.gatewayID
        gateWay = payReqObject.gateway?.name ?: ""
        payType = payReqObject.payType
        transactionType = if (request.TransType == PaymentRequest.TRANS_AUTH) "auth" else "sale"
        amount = payReqObject.amount
        transactionNumber = request.ECRRefNum
        terminalID = MPTerminalManager.getTerminalID()
        deviceID = MPDeviceSettingManager.getInstalltionID()
        progressStatus = 1
        status = 1
    }

    /** The local report check waiting for its answer; cleared once it has handed on. */
    private var localPaxListener: PaxGatewayListener? = null

    fun setLocalPaxListeners(listener: PaxGatewayListener?) {
        localPaxListener = listener
    }

    /** Sends a management request (prompt, variable, reset ...) to the terminal. */
    fun managePaxPayment(posLink: PosLink, ctx: Context?, request: ManageRequest, listener: PaxGatewayListener) {
        currentPOSLink = posLink
        CoroutineScope(threadPoolPax).launch { PaxManageRequestRunner(posLink, request, listener, ctx).run() }
    }

    /** Shows the title and message on the terminal's customer screen; the handler gets whether it showed. */
    fun showMessageOnPaxCDS(posLink: PosLink, ctx: Context?, title: String, message: String, handler: (Boolean) -> Unit) {
        val request = ManageRequest().apply {
            TransType = ManageRequest.TRANS_SHOWDIALOG
            Title = title
            DefaultValue = message
        }
        val listener = ShowMessagePaxCdsListener(handler)
        paxListner = listener
        managePaxPayment(posLink, ctx, request, listener)
    }

    /** Puts the terminal's customer screen back to its idle state. */
    fun resetPaxCDS(posLink: PosLink, ctx: Context?, handler: (Boolean) -> Unit) {
        managePaxPayment(posLink, ctx, ManageRequest().apply { TransType = ManageRequest.TRANS_RESET }, ResetPaxCdsListener(handler))
    }

    private fun showInputPromptOnPax(title: String, listener: PaxGatewayListener) {
        val posLink = newPosLink(MPGlobalCache.globalContext) ?: return
        managePaxPayment(posLink, MPGlobalCache.globalContext, ManageRequest().apply {
            TransType = ManageRequest.TRANS_INPUTTEXT
            Title = title
        }, listener)
    }

    fun showEnterEmailPromptOnPax(callback: (String) -> Unit) =
        showInputPromptOnPax(localizedString(R.string.enter_email_id), EnterEmailPaxListener(callback))

    fun showEnterSMSPromptOnPax(callback: (String) -> Unit) =
        showInputPromptOnPax(localizedString(R.string.enter_phone_number), EnterSmsPaxListener(callback))

    /** The customer types a tip in cents on the terminal; the callback gets it in the currency. */
    fun showCustomTipPrompt(callback: (Double) -> Unit) =
        showInputPromptOnPax(localizedString(R.string.enter_tip_amount), CustomTipPaxListener(callback))

    /**
     * A tip added to a card payment after it was taken: the terminal adjusts the payment (its reference) to carry the
     * tip; LeftTipPaxListener records the tip and tells [tipListener].
     */
    fun tipAdjustTransaction(payReq: MPPaymentRequestObject, tipDM: MPTipDM, tipListener: TipPromptListener) {
        val trans = payReq.trans ?: tipDM.trans ?: return
        val detail = payReq.transDetail ?: return
        val request = PaymentRequest().apply {
            TenderType = if (payReq.tenderType == 2) PaymentRequest.TENDER_DEBIT else PaymentRequest.TENDER_CREDIT
            TransType = PaymentRequest.TRANS_ADJUST
            Amount = toCents(payReq.preTipAmount ?: 0.0)
            OrigRefNum = detail.transactionRef ?: detail.referenceNumber ?: ""
            ECRRefNum = MPUtility.generateRandomNo()
        }
        payReq.ctx = payReq.ctx ?: MPUtility.getTopActivity() ?: MPGlobalCache.globalContext
        QMessage.showLoader(localizedString(R.string.please_wait))
        val reqLog = MPDeviceLogManager.createTransactionRequestLoging(payReq, request)
        startPaxPayment(payReq.ctx, payReq, request,
            LeftTipPaxListener(reqLog, tipDM, detail, payReq.olderTipExists, payReq, payReq.order, trans, tipListener))
    }

    /** Closes the terminal's open batch; the outcome reaches the listener. */
    fun startBatchClose(ctx: Context, payRequestObject: MPPaymentRequestObject, request: BatchRequest, listener: PaxGatewayListener) {
        val topActivity: Context = MPUtility.getTopActivity() ?: ctx
        CoroutineScope(threadPoolPax).launch { runBatchClose(payRequestObject, request, listener, topActivity, ctx) }
    }

    /** Voids the transaction the local report found partially approved (the reversal of a partial payment). */
    fun performVoidReversal(payReqObject: MPPaymentRequestObject, response: ReportResponse, completion: (Any?, MPError?) -> Unit) {
        val request = PaymentRequest().apply {
            TenderType = payReqObject.tenderType
            TransType = PaymentRequest.TRANS_VOID
            OrigRefNum = response.RefNum
            ECRRefNum = MPUtility.generateRandomNo()
        }
        val reqLog = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request)
        startPaxPayment(MPGlobalCache.globalContext, payReqObject, request, VoidReversalGatewayListener(reqLog, completion))
    }

    /** Asks the terminal for the EBT balance of the check's EBT type. */
    fun createEBTBalanceRequest(checkType: String, callback: (Boolean, Double, String) -> Unit) {
        val payReqObject = MPPaymentRequestObject().apply {
            gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
            tenderType = PaymentRequest.TENDER_EBT
            payType = checkType
        }
        val request = PaymentRequest().apply {
            TenderType = PaymentRequest.TENDER_EBT
            TransType = PaymentRequest.TRANS_BALANCE
            ECRRefNum = MPUtility.generateRandomNo()
        }
        val reqLog = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request)
        sendEbtBalanceRequest(payReqObject, request, reqLog, callback)
    }

    // ---- answers

    fun isTransactionApproved(response: PaymentResponse?): Boolean = response?.ResultCode == PosLink.RESULT_OK

    /** The terminal's text for a failed answer (payment, management, batch or transport result). */
    fun getErrorMessageOnly(response: Any?): String = when (response) {
        is PaymentResponse -> response.ResultTxt.ifEmpty { response.Message }
        is ManageResponse -> response.ResultTxt
        is BatchResponse -> response.ResultTxt.ifEmpty { response.Message }
        is ReportResponse -> response.ResultTxt.ifEmpty { response.Message }
        is ProcessTransResult -> response.Msg ?: ""
        is Exception -> response.message ?: ""
        else -> ""
    }

    /** As getErrorMessageOnly, never empty. */
    fun getErrorMessage(response: Any?): String =
        getErrorMessageOnly(response).ifEmpty { localizedString(R.string.transaction_failed) }

    /** The balance an EBT balance inquiry answered, in the currency; null when it gave none. */
    fun parseEBTBalanceResponse(response: Any?): Double? =
        (response as? PaymentResponse)?.ApprovedAmount?.toDoubleOrNull()?.div(100)

    /** The card number and expiry (YYMM) of a swiped track: "PAN=YYMM..." or the bare number. */
    fun getGCParsableResponse(response: ManageResponse): Pair<String, String> {
        val track = response.Text.trim().trimStart(';', '%', 'B')
        val cardNumber = track.substringBefore('=').substringBefore('^')
        val rest = if (track.contains('=')) track.substringAfter('=') else ""
        return Pair(cardNumber, rest.take(4))
    }

    /** The child elements of the XML's root as tag -> text. */
    fun getMapFromXML(xml: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        Regex("<(\\w+)>([^<]*)</\\1>").findAll(xml).forEach { map[it.groupValues[1]] = it.groupValues[2] }
        return map
    }

    /** The POSLink tender code of a tender name (credit, debit, ebt, gift, cash); credit when unknown. */
    fun getTenderTypeFromString(tenderType: String): Int = when (tenderType.lowercase()) {
        "debit" -> PaymentRequest.TENDER_DEBIT
        "ebt", "ebtfood", "ebtcash", "ebt_food", "ebt_cash" -> PaymentRequest.TENDER_EBT
        "gift" -> PaymentRequest.TENDER_GIFT
        "cash" -> PaymentRequest.TENDER_CASH
        else -> PaymentRequest.TENDER_CREDIT
    }

    fun getTenderType(tenderType: String?): Int = getTenderTypeFromString(tenderType ?: "")

    /** The order pay type of a POSLink tender code. */
    fun getPaymentTypeByTenderType(tenderType: Int): String = when (tenderType) {
        PaymentRequest.TENDER_DEBIT -> MPOrderPayType.DEBIT_CARD.rawValue
        PaymentRequest.TENDER_EBT -> MPOrderPayType.EBT.rawValue
        PaymentRequest.TENDER_GIFT -> MPOrderPayType.GIFT.rawValue
        PaymentRequest.TENDER_CASH -> MPOrderPayType.CASH.rawValue
        else -> MPOrderPayType.CREDIT_CARD.rawValue
    }

    /** Records the terminal's answer on the check's open transaction request and sets its progress. */
    fun updateTransactionRequestDocument(transType: Int, orderID: String, checkID: String, response: Any?, progressStatus: Int) {
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT) ?: return
        val request = CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(orderID, checkID, gateway.gatewayID, 1, null, null) ?: return
        request.progressStatus = progressStatus
        if (request.respList == null) request.respList = arrayListOf()
        request.respList?.add("transType=$transType " + (response.toJsonString() ?: ""))
        CouchbaseDBHelper.saveTransactionRequestDocument(request)
    }

    /** An approved payment goes to the listener; a declined one is recorded and shown with retry or cancel. */
    fun handlePaxResponse(topActivity: Context, resp: PaymentResponse, request: PaymentRequest, payReqObject: MPPaymentRequestObject, listener: PaxGatewayListener) {
        listener.onPaymentResponse(resp)
        if (isTransactionApproved(resp)) {
            updateTransactionRequestDocument(request.TransType, payReqObject.orderID, payReqObject.checkID, resp, 2)
            listener.onPaxPaymentApproved(resp)
            return
        }
        updateTransactionRequestDocument(request.TransType, payReqObject.orderID, payReqObject.checkID, resp, 3)
        MPUtility.notifyError()
        QMessage.hideLoader()
        val message = getErrorMessage(resp)
        MPCDSManager.showInternalCDSLoader(message)
        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.retry), localizedString(R.string.cancel), message,
            localizedString(R.string.Error), DeclinedPaxPaymentListener(listener))
    }

    /** An approved batch close goes to the listener; a failed one offers a retry (completion(true)). */
    fun handleBatchResponse(topActivity: Context, resp: BatchResponse?, listener: PaxGatewayListener, completion: (Boolean) -> Unit) {
        QMessage.hideLoader()
        if (resp != null && resp.ResultCode == PosLink.RESULT_OK) {
            listener.onPaxBatchCloseApproved(resp)
            return
        }
        MPUtility.notifyError()
        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.retry), localizedString(R.string.cancel),
            getErrorMessage(resp), localizedString(R.string.Error), object : CommonListeners {
                override fun onPositive() = completion(true)
                override fun onNegative() {
                    completion(false)
                    listener.onError(resp)
                }
            })
    }

    /** Shows the terminal's error, clears the running payment and tells the listener it ended. */
    fun returnPaxError(errorMsg: String, ctx: Context?, listener: PaxGatewayListener) {
        setInTransactionMode(false)
        QMessage.hideLoader()
        MPCDSManager.showInternalCDSLoader(errorMsg)
        MPDialogManager.showSmallMessageDialog(null, localizedString(R.string.Error), errorMsg, ReturnPaxErrorListener(), ctx)
        listener.onPaxCancelled()
        paxListner = null
    }

    // ---- the device's own peripherals

    /** Scans with the PAX device's scanner; onScan gets the code, onDismiss runs when no scanner opens. */
    fun openPaxScanner(ctx: Context, onScan: (String) -> Unit, onDismiss: () -> Unit) {
        val scanner = POSLinkScanner.getPOSLinkScanner(ctx, POSLinkScanner.ScannerType.REAR)
        if (scanner.open().code != ProcessResult.CODE_OK) {
            onDismiss()
            return
        }
        scanner.start(PaxScanListener({ onScan(it ?: "") }, scanner))
    }


    /** Opens the cash drawer attached to the PAX device. */
    fun openPaxCashDrawer(ctx: Context) {
        POSLinkCashDrawer.getInstance(ctx).open()
    }

    /** The IP address saved for the terminal of this serial number; nothing is called when none is saved. */
    fun getIPFromSerialNumber(serialNumber: String, completion: (String) -> Unit) {
        MPPaymentGatewayManager.getAllPaymentGateways()
            ?.firstOrNull { it.serialNumber == serialNumber && it.ccTerminalIP.isNotEmpty() }
            ?.let { completion(it.ccTerminalIP) }
    }

    // ---- the transaction detail of an answer (MPExecutionManager.createPaxTransactionDocument)

    /** The terminal's answer (responseObject) on the transaction detail: approved amount (cents), codes and references. */
    fun getTransactionDetailFromPaxResponse(transObj: MPTransactionObject, transDet: CBTransactionDetail): Pair<MPTransactionObject, CBTransactionDetail> {
        val approved: String
        when (val resp = transObj.responseObject) {
            is PaymentResponse -> {
                approved = resp.ApprovedAmount
                transDet.authCode = resp.AuthCode
                transDet.referenceNumber = resp.RefNum
                // The terminal's reference names the transaction in a later return or void.
                transDet.transactionRef = resp.RefNum
                transDet.hostReferenceNum = resp.HostResponse
                transDet.batchID = resp.BatchNum
                transDet.responseCode = resp.ResultCode
                transDet.responseText = resp.ResultTxt
            }
            is ReportResponse -> {
                approved = resp.ApprovedAmount
                transDet.referenceNumber = resp.RefNum
                transDet.hostReferenceNum = resp.HostResponse
                transDet.responseCode = resp.ResultCode
                transDet.responseText = resp.ResultTxt
            }
            else -> return Pair(transObj, transDet)
        }
        transDet.amount = approved.toLongOrNull()?.let { it / 100.0 } ?: transObj.currentAmount
        // A partial approval pays only what the terminal approved; the rest stays due.
        transDet.amount?.takeIf { it >= 0.0 && it < transObj.currentAmount }?.let {
            transObj.currentAmount = it
            transObj.actualPaidAmount = it
        }
        (transObj.requestObject as? PaymentRequest)?.let {
            transDet.transactionNumber = it.ECRRefNum
            transDet.tenderType = getPaymentTypeByTenderType(it.TenderType)
        }
        transDet.entryModeBitmap = transObj.entryModeBitmap
        transDet.gatewayID = transObj.gtWayObject?.gatewayID
        return Pair(transObj, transDet)
    }
}
