/*
 * Runs tap-to-pay card payments, tip adjustments, voids and aborts through two channels: an
 * on-device SDK service (ToPService) and HTTP requests to the gateway's SPIN and iPOS endpoints.
 * For a payment, doCodeToCreatePreAuth saves a transaction request document, sends a small JSON
 * payload to ToPService.performTransaction and passes the SDK callbacks to package-level handlers
 * on the main thread. handleTapPaySuccessResponse and handleTapPayErrorResponse finish a result:
 * they set the document's progressStatus, append the raw reply to it, save it and can offer a
 * retry that restarts the whole flow. Every HTTP call goes through
 * commonAPIPOSTRequestwithCallback, which launches on the payment thread pool and stores the job
 * in currentJob, the object's only mutable field. isDejavooTransactionApproved judges HTTP
 * replies, and parseDejavooTapOnGlassResponse copies SDK result fields onto a transaction detail.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context

import com.bellera.app.top.uilayer.sdk.ToPService
import com.torsabex.mirefen.valorsdk.utils.Utils
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.isValidUrl
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.removeAllSpaces
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.helpers.urlDecoded
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.HttpException

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

object MPDejavooTapAndPayHelper {

    /**
     * Holds the most recent coroutine launched on the payment thread pool, by either
     * commonAPIPOSTRequestwithCallback or startLocalReportForpayment. Each launch overwrites it,
     * so it only ever refers to the latest call.
     */
    private var currentJob: Job? = null
    /**
     * Registers this device for an SDK session unless the stored session still passes
     * isDejavooSessionValid. It returns silently when no activity is on top, because ToPService is
     * built from that activity. It also returns silently when there is no credit payment gateway.
     * The registration itself runs in a fresh MainScope coroutine that nothing here keeps or
     * cancels.
     */
    fun registerDejavooTerminal() {
        val activity = MPUtility.getTopActivity() ?: return

        val prefs = Prefs.getInstance(MPGlobalCache.globalContext)
        // The DEJAVOO_SESSION_INFO key is also read by doCodeToCreatePreAuth, which sends its
        // session_key with each SDK transaction.
        val existingSession = prefs.getSomeHashMapValue("DEJAVOO_SESSION_INFO")

        if (isDejavooSessionValid(existingSession)) {
            showLogs("Dejavoo", "Session already valid, skipping registerDevice()")
            return
        }

        val service = ToPService(activity)
        val gw = MPPaymentGatewayManager.getCreditPaymentGateway() ?: return
        MainScope().launch {
            MPDejavooTapAndPayManager.registerDejavooTerminalSession(
                gw,
                service,
                prefs
            )
        }
    }
    /**
     * A session counts as valid only if all of these hold: a non-blank session_key, a non-blank
     * auth_token, a positive creation time, a positive expiry length, and the current time is
     * before creation plus expiry. Example: a creation time of 1,700,000,000 becomes
     * 1,700,000,000,000 ms, and an expiry of 7,200,000 gives a deadline of 1,700,007,200,000 ms.
     */
    private fun isDejavooSessionValid(session: Map<String, Any?>?): Boolean {
        if (session.isNullOrEmpty()) return false

        val sessionKey = session["session_key"] as? String
        if (sessionKey.isNullOrBlank()) return false

        val createdTsRaw = session["session_created_timestamp"]
        val expiryInMsRaw = session["session_expiry_in_ millseconds"]

        // Values from 1 to 999,999,999,999 are read as seconds and multiplied by 1000, so
        // 1,700,000,000 becomes 1,700,000,000,000 ms. Larger values pass through unchanged.
        // Unparseable strings and other types give 0, which the check below rejects. The same rule
        // is not applied to the expiry length, which is stored in milliseconds and read as is.
        fun toEpochMs(v: Any?): Long {
            val n = when (v) {
                is Number -> v.toLong()
                is String -> v.toLongOrNull() ?: 0L
                else -> 0L
            }

            // Normalize seconds -> ms if needed
            return if (n in 1..999_999_999_999L) n * 1000L else n
        }

        val createdTs = toEpochMs(createdTsRaw)
        // The expiry length accepts a Number or a numeric string. Any other value becomes 0 and
        // fails the check below.
        val expiryInMs = (expiryInMsRaw as? Number)?.toLong() ?: (expiryInMsRaw as? String)?.toLongOrNull() ?: 0L

        if (createdTs <= 0L || expiryInMs <= 0L) return false

        val nowMs = System.currentTimeMillis()
        val expiryAtMs = createdTs + expiryInMs

        // The session also needs an auth token
        val authToken = session["auth_token"] as? String
        if (authToken.isNullOrBlank()) return false

        // The comparison is strict, so at exactly the expiry instant the session is treated as
        // expired and registration runs again.
        return nowMs < expiryAtMs
    }

    /**
     * Starts an SDK card-present transaction: a SALE normally, or a PRE-AUTH when
     * isTabInitializeRequest is set. The steps run in a fixed order. First the NFC check, then the
     * request document is built and created. Next the HTTP-style request is built for the device
     * log, the loader is shown and the payload is built. The payload is logged into the document
     * and saved, and finally performTransaction is called. This method calls completion itself
     * only when NFC is off or for a resale; every other outcome reaches completion through the SDK
     * listener.
     */
    fun doCodeToCreatePreAuth(
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        // The NFC check runs only when an activity is on top; with none, the payment continues
        // without it.
        val activity = MPUtility.getTopActivity()
        if (activity != null) {
            val (enabled, msg) = MPUtility.getNfcStatus(activity)
            if (!enabled) {
                QMessage.hideLoader()
                val err = MPError(msg)
                MPDialogManager.showSmallMessageDialog(message = err.displayMessage)
                completion(null, err)
                return
            }
        }
        var refID = ""
        var transactionRequest: CBTransactionRequest? = null
        // This check runs before transType is overwritten below, so it sees the value the caller
        // supplied. A tab-initialize request gets a request document even when some of these
        // fields are empty.
        val isExistDataNull = payReqObject.orderID.isEmpty()
                || payReqObject.checkID.isEmpty()
                || payReqObject.transType.isEmpty()
                || payReqObject.locationID.isEmpty()
                || payReqObject.gateway?.name.isNullOrEmpty()
                || payReqObject.payType.isEmpty()

        if (!isExistDataNull || payReqObject.isTabInitializeRequest) {
            refID = MPUtility.getUniqueUuid()
            // One UUID becomes both the document's referenceNumber and payReqObject.refID.
            // createDejavooPaymentRequest and startLocalReportForpayment later rely on this
            // pairing to refer to the same payment.
            transactionRequest = CBTransactionRequest().getObjectFromDictonary(emptyMap())?.apply {
                locationID = payReqObject.locationID
                gateWay = payReqObject.gateway?.name.orEmpty()
                payType = payReqObject.payType
                transactionType = "pay"
                orderID = payReqObject.orderID
                checkID = payReqObject.checkID
                referenceNumber = refID
                appType = MPUtility.getAndroidAppType()
                amount = payReqObject.amount
                gatewayID = payReqObject.gateway?.gatewayID
                terminalID = MPTerminalManager.getTerminalObject()?.terminalID
                deviceID = MPDeviceSettingManager.getInstalltionID()
            }
            payReqObject.refID = refID
            transactionRequest?.balanceAmount = payReqObject.currentBalAmount
            transactionRequest?.docType = CBModelObjects.CB_DocType_TransactionRequest
            transactionRequest?.dateCreated = MPUtility.getCurrentMilliSecond()
            transactionRequest?.createdBy = MPEmployeeManager.getCurrentEmployeeID()
            transactionRequest?.requestID = MPUtility.getUniqueUuid()
            // progressStatus starts at 1. The handlers below set 2 after an approved SDK result
            // and 3 on a decline, a duplicate or a cancelled retry.
            transactionRequest?.progressStatus = 1
            transactionRequest?.status = 1
        }

        // createDejavooPaymentRequest maps "sale" to the Sale path and anything else to Auth. It
        // therefore depends on this assignment running first.
        if (payReqObject.isTabInitializeRequest) {
            payReqObject.transType = "auth"
        } else {
            payReqObject.transType = "sale"
        }
        transactionRequest?.let { MPPaymentManager.createTransactionRequestDocument(it) }

        // This request is built only so the device log has something to record. The money itself
        // moves through the SDK payload assembled below.
        val request = createDejavooPaymentRequest(payReqObject)
        // Card-on-file resale is refused on this path with a fixed error, before any loader is
        // shown.
        if (payReqObject.isFromResale) {
            completion(null, MPError("Card On file Not supported."))
            return
        }
        val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request)
        QMessage.showLoader(localizedString(R.string.please_wait_while_paying))

        // The payload carries only type and amount, and stays empty when the request has no
        // gateway. Surcharges are removed from the amount under the same gateway rules as
        // createDejavooPaymentRequest. A SALE also has the pre-tip subtracted, with a floor of
        // zero. Example with consumer choice on: amount 25.00, surcharge 0.75, tip surcharge 0.25
        // and pre-tip 4.00 give 25 − 0.75 − 0.25 − 4 = 20.00. A PRE-AUTH keeps the pre-tip inside
        // its amount.
        val payLoad = JSONObject()
        payReqObject.gateway?.let { gw ->
            var amount = payReqObject.amount
            val preTipAmount = payReqObject.preTipAmount ?: 0.0
            val tipSurcharge = payReqObject.tipSurCharge ?: 0.0
            val surChargeAmount = payReqObject.surChargeAmount ?: 0.0
            // With hideCashCardPrompt 2, consumer choice always strips both surcharges. If
            // consumer choice is off but credit surcharge is on, they are stripped only when
            // hideDualPrice is 1.
            if (gw.hideCashCardPrompt == 2 && MPCommonFunctions.enableConsumerChoice) {
                amount = amount - surChargeAmount - tipSurcharge
            } else if (gw.hideCashCardPrompt == 2 && MPCommonFunctions.enableCreditSurcharge == 1) {
                if (gw.hideDualPrice == 1) amount = amount - surChargeAmount - tipSurcharge
            }
            if (payReqObject.isTabInitializeRequest) {
                payLoad.put("type", "PRE-AUTH")
            } else {
                if (preTipAmount > 0.0) {
                    amount = (amount - preTipAmount).coerceAtLeast(0.0)
                }
                payLoad.put("type", "SALE")
            }
            // The amount goes into the payload as a raw Double; no two-decimal rounding is applied
            // on this path.
            payLoad.put("amount", amount)
        }

        // This reads the same DEJAVOO_SESSION_INFO entry that registerDejavooTerminal checks,
        // through a new Prefs instance. When the map or its key is missing, the session key sent
        // is empty and the call still goes ahead.
        val sessionHashMap =
            Prefs(MPGlobalCache.globalContext).getSessionHashMap("DEJAVOO_SESSION_INFO")

        val sessionKey = if (sessionHashMap != null) {
            with(Utils) { sessionHashMap.getStringIC("session_key") } ?: ""
        } else {
            ""
        }

        // The payload becomes the document's request log entry and the document is saved again. If
        // the payload cannot be converted to a map, the document is neither logged nor saved here.
        transactionRequest?.let { request ->
            val payloadMap = MPUtility.convertToHashMap(payLoad)
            payloadMap?.let {
                createTransactionRequestLog(it, request)
                CouchbaseDBHelper.saveTransactionRequestDocument(request)
            }
        }
        MainScope().launch {
            removeSecondaryDisplayAfterPreAuth()
        }
        // A fresh ToPService is built from whatever activity is on top now. The listener captures
        // the payment request, document, completion and log entry, so each callback can be tied
        // back to this attempt.
        MPUtility.getTopActivity()?.let {
            val service = ToPService(it)
            service.performTransaction(
                payLoad,
                sessionKey,
                preAuthTransactionListener(
                    payReqObject,
                    transactionRequest,
                    completion,
                    reqLogObject
                )
            )
        }
    }

    // The card-present screen's outcome: a result or an error goes to the folder's handlers on the
    // main thread; a lost session asks for a new registration.
    private fun preAuthTransactionListener(
        payReqObject: MPPaymentRequestObject,
        transRequest: CBTransactionRequest?,
        completion: (Any?, MPError?) -> Unit,
        reqLogObject: HashMap<String, Any>
    ) = object : ToPService.OnTransactionListener {
        // Each result is handed to its package-level handler inside a MainScope coroutine, so the
        // handler runs on the main thread whichever thread the SDK calls from.
        override fun onTransactionSuccess(result: JSONObject) {
            MainScope().launch {
                com.torsabex.quanticpos.helpers.paymenthelpers.onTransactionSuccess(result, payReqObject, transRequest, completion, reqLogObject)
            }
        }

        override fun onTransactionError(result: JSONObject) {
            MainScope().launch {
                com.torsabex.quanticpos.helpers.paymenthelpers.onTransactionError(result, payReqObject, transRequest, completion)
            }
        }

        // Unlike the two callbacks above, this one calls its handler directly on the thread the
        // SDK uses.
        override fun onRegisterNeeded(result: JSONObject) {
            com.torsabex.quanticpos.helpers.paymenthelpers.onRegisterNeeded(result, completion)
        }
    }

    /**
     * Builds an error from an SDK reply by taking the first value found in each fallback chain.
     * The message comes from message, error_message, error or status, else "Transaction failed.".
     * The code comes from error_code, code or status_code. The type comes from error_type or type.
     * Example: {status: "Timeout", code: "E5"} gives message "Timeout", errorCode "E5" and no
     * errorType. A blank code or type is not copied.
     */
    internal fun parseTapPayError(resp: Map<String, Any?>): MPError {
        val errorMessage = with(Utils) { resp.getStringIC("message") }
            ?: with(Utils) { resp.getStringIC("error_message") }
            ?: with(Utils) { resp.getStringIC("error") }
            ?: with(Utils) { resp.getStringIC("status") }
            ?: "Transaction failed."

        val errorCode = with(Utils) { resp.getStringIC("error_code") }
            ?: with(Utils) { resp.getStringIC("code") }
            ?: with(Utils) { resp.getStringIC("status_code") }

        val errorType = with(Utils) { resp.getStringIC("error_type") }
            ?: with(Utils) { resp.getStringIC("type") }

        return MPError(errorMessage).apply {
            if (!errorCode.isNullOrBlank()) this.errorCode = errorCode
            if (!errorType.isNullOrBlank()) this.errorType = errorType
        }
    }
    /**
     * Finishes a failed SDK transaction in three steps. It hides both loaders, appends the raw
     * error to the request document and saves it. It then settles the document before asking the
     * user to retry. Retry reruns doCodeToCreatePreAuth from the start, which makes a new
     * reference ID and a new document. Cancel passes the raw error map and the error to
     * completion.
     */
    internal fun handleTapPayErrorResponse(
        errorResp: Map<String, Any?>,
        apiError: MPError,
        payReqObject: MPPaymentRequestObject,
        transReq: CBTransactionRequest?,
        completion: (Any?, MPError?) -> Unit
    ) {

        MPCDSManager.hideInternalCDSLoader()
        QMessage.hideLoader()

        transReq?.let {
            createTransactionResponseLog(HashMap(errorResp), it, apiError.displayMessage)
            CouchbaseDBHelper.saveTransactionRequestDocument(it)
        }

        // Abort on API timeout; otherwise mark declines and duplicates incomplete
        if (apiError.errorCode == "1012" && apiError.errorType == "apitimeout") {
            callAbortTransactionAPI(payReqObject, transReq)
        } else {
            var isMarkInComplete = apiError.errorCode == "1015"

            if (apiError.errorCode == "1012") {
                // Spaces are removed only for the decline test. The duplicate phrase itself
                // contains spaces, so it is matched against the plain lowercase message.
                val parseMessage = removeAllSpaces(apiError.displayMessage).lowercase()
                val lowercaseMessage = apiError.displayMessage.lowercase()
                isMarkInComplete =
                    parseMessage.contains("decline") ||
                            lowercaseMessage.contains("duplicate transaction")
            }

            if (isMarkInComplete) {
                transReq?.progressStatus = 3
                transReq?.let { CouchbaseDBHelper.saveTransactionRequestDocument(it) }
            }
        }

        val specErrorMessage = apiError.displayMessage
        showRetryPrompt(specErrorMessage) { isRetry ->
            if (isRetry) {
                doCodeToCreatePreAuth(payReqObject, completion)
            } else {
                // On cancel, code 1012 is skipped here because that case already went through the
                // abort or the decline/duplicate branch above. Every other code marks the document
                // 3.
                if (apiError.errorCode != "1012") {
                    transReq?.progressStatus = 3
                    transReq?.let { CouchbaseDBHelper.saveTransactionRequestDocument(it) }
                }
                completion(errorResp, apiError)
            }
        }
    }

    // -------------------- Success validation (TapPay) --------------------
    private fun isDejavooTapPayApproved(resp: Map<String, Any?>): Pair<Boolean, MPError?> {
        // Approval here rests only on status equalling Approved in any letter case. Any other
        // status becomes the error text, and a missing status becomes "Declined.".
        val status = with(Utils) { resp.getStringIC("status") }
        return if (status?.equals("Approved", ignoreCase = true) == true) {
            true to null
        } else {
            false to MPError(status ?: "Declined.")
        }
    }
    // Reads the RRN under any of its key spellings.
    private fun rrnTapPay(resp: Map<String, Any?>): String? =
        with(Utils) { resp.getStringIC("rrn") }
            ?: with(Utils) { resp.getStringIC("RRN") }
            ?: with(Utils) { resp.getStringIC("Rrn") }

    /**
     * Handles an SDK success callback without trusting the callback alone: status must read
     * Approved. On approval, the document moves to progressStatus 2, its response is logged and it
     * is saved before completion. For a resale with a positive pre-tip and an RRN, a separate HTTP
     * tip adjust is sent first, and tip.tip_amount in the reply records its outcome. A
     * non-approved status offers a retry instead. On cancel, the document is marked 3 and
     * completion receives null with the error.
     */
    internal fun handleTapPaySuccessResponse(
        resp: Map<String, Any?>,
        payReqObject: MPPaymentRequestObject,
        transReq: CBTransactionRequest?,
        completion: (Any?, MPError?) -> Unit,
        reqLogObject: HashMap<String, Any>,
    ) {
        val validation = isDejavooTapPayApproved(resp)
        if (validation.first) {
            transReq?.let {
                it.progressStatus = 2
                createTransactionResponseLog(HashMap(resp), it, getParsedMessage(resp))
                CouchbaseDBHelper.saveTransactionRequestDocument(it)
            }
            val rrn = rrnTapPay(resp)
            // The tip adjust needs all three conditions: a resale, a pre-tip above zero and a
            // non-blank RRN. Without the RRN, control falls through to the zero-tip branch below.
            if (payReqObject.isFromResale && payReqObject.preTipAmount != null && payReqObject.preTipAmount!! > 0.0) {
                if (!rrn.isNullOrBlank()) {
                    val preTipAmount = payReqObject.preTipAmount!!
                    val tipSurcharge = payReqObject.tipSurCharge ?: 0.0
                    // Only the fields createDejavooTransactTipAdjustRequest reads are filled: the
                    // parent's traceNumber (the RRN), currentAmount and the gateway. Example:
                    // pre-tip 5.00 plus tip surcharge 0.50 gives currentAmount 5.5, which is sent
                    // as 550 cents.
                    val transTipObject = MPTransactionObject().apply {
                        this.parentObject = MPTransactionObject().apply {
                            transaction = CBTransaction().getObjectFromDictonary(emptyMap()).apply {
                                traceNumber = rrn
                            }
                        }
                        this.currentAmount = preTipAmount + tipSurcharge
                        this.preTipSurcharge = tipSurcharge
                        this.gtWayObject = payReqObject.gateway
                        this.currentAction = MPTransactionAction.TIPADD
                    }
                    val requestForTipAdjust =
                        createDejavooTransactTipAdjustRequest(transTipObject)
                    // Log the tip-adjust request
                    val reqLogForTipAddRequest =
                        MPDeviceLogManager.createTransactionRequestLoging(
                            payReqObject,
                            requestForTipAdjust,
                        )
                    commonAPIPOSTRequestwithCallback(requestForTipAdjust) { tipResp, tipErr ->
                        MPDeviceLogManager.createTransactionResponseLoging(
                            tipResp,
                            reqLogForTipAddRequest,
                            error = tipErr,
                        )
                        // A failed tip never fails the sale. Completion still receives the
                        // approved reply with no error, and only tip_amount changes. Example: the
                        // 5.00 plus 0.50 tip, once approved, writes "5.5"; a failure writes "0".
                        val isSuccess = tipErr == null && (tipResp as? Map<String, Any>)?.let {
                            isDejavooTransactionApproved(it).first
                        } ?: false

                        // toMutableMap copies resp, and any existing tip map is copied as well, so
                        // the caller's map stays unchanged and only tip_amount is overwritten.
                        val mutableResp = resp.toMutableMap()
                        val tipMap =
                            (mutableResp["tip"] as? Map<String, Any>)?.toMutableMap()
                                ?: mutableMapOf()
                        tipMap["tip_amount"] =
                            if (isSuccess) (preTipAmount + tipSurcharge).toString()
                            else "0"
                        mutableResp["tip"] = tipMap

                        completion(mutableResp, null)
                        QMessage.hideLoader()
                    }
                    return
                }
            }


            // No sync tip path: ensure tip_amount=0
            if (payReqObject.isFromResale && payReqObject.preTipAmount != null && payReqObject.preTipAmount!! > 0.0) {
                // This branch is reached for a resale with a pre-tip but no RRN. It reports
                // tip_amount "0" so the tip is not recorded as applied.
                val mutableResp = resp.toMutableMap()
                val tipMap =
                    (mutableResp["tip"] as? Map<String, Any>)?.toMutableMap() ?: mutableMapOf()
                tipMap["tip_amount"] = "0"
                mutableResp["tip"] = tipMap
                completion(mutableResp, null)
                MPCDSManager.hideInternalCDSLoader()
                QMessage.hideLoader()
                return
            }


            completion(resp, null)
            MPCDSManager.hideInternalCDSLoader()
            QMessage.hideLoader()

        } else {
            val errObj = validation.second ?: MPError("Parsed Error Response")
            val copyErr = errObj
            MPCDSManager.hideInternalCDSLoader()
            QMessage.hideLoader()
            val specifiedMsg = errObj.displayMessage ?: ""
            // The document is logged and marked 3 only after the user chooses cancel. Retry leaves
            // it untouched and starts a new attempt with a new document.
            showRetryPrompt(specifiedMsg) { isRetry ->
                if (isRetry) {
                    doCodeToCreatePreAuth(payReqObject, completion)
                } else {
                    transReq?.let {
                        it.progressStatus = 3
                        createTransactionResponseLog(HashMap(resp), it, getParsedMessage(resp))
                        CouchbaseDBHelper.saveTransactionRequestDocument(it)
                    }
                    completion(null, copyErr)
                }
            }
        }
    }
    // Asks the user whether to retry after an error.
    fun showRetryPrompt(msg: String, callback: (Boolean) -> Unit) {
        // Shows a two-button dialog with the localized Error string as its title and msg as its
        // body. The retry button maps to true and the cancel button to false through the
        // CommonListeners callbacks.
        val spMessage = localizedString(R.string.Error)
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.retry),
            localizedString(R.string.cancel),
            msg,
            spMessage,
            object :CommonListeners{
                override fun onPositive() {
                    callback(true)
                }

                override fun onNegative() {
                    callback(false)
                }
            }
        )
    }



    // Creates a payment request for Dejavoo and returns an MPServiceRequest configured accordingly.
    // payReq: Payment request info (order/check IDs, amount, gateway, etc.).
    // Returns: The constructed MPServiceRequest.
    private fun createDejavooPaymentRequest(payReq: MPPaymentRequestObject): MPServiceRequest {

        val serviceRequest = MPServiceRequest()
        val requestParams = HashMap<String, Any?>()

        // Read gateway inside the function
        val gateway = payReq.gateway
        gateway?.let { gw ->

            val gatewayURL =
                MPCommonFunctions.appendBaseURLSlashIfNotExist(gw.gateWayURL)
            val serialNumber = gw.serialNumber

            var amount = payReq.amount
            val preTipAmount = payReq.preTipAmount ?: 0.0
            var tipSurcharge = payReq.tipSurCharge ?: 0.0
            val surChargeAmount = payReq.surChargeAmount ?: 0.0

            // Configure service endpoint and path based on transaction type
            serviceRequest.serviceURl = "${gatewayURL}spin/v2/Payment"
            if (payReq.transType == "sale") {
                serviceRequest.pathUrl = "Sale"
            } else {
                serviceRequest.pathUrl = "Auth"
            }

            // Deduct surcharge/tip from amount based on gateway/consumer rules
            if (gw.hideCashCardPrompt == 2 && MPCommonFunctions.enableConsumerChoice) {
                amount = amount - surChargeAmount - tipSurcharge
                tipSurcharge = 0.0
            } else if (gw.hideCashCardPrompt == 2 && MPCommonFunctions.enableCreditSurcharge == 1) {
                if (gw.hideDualPrice == 1) {
                    amount = amount - surChargeAmount - tipSurcharge
                    tipSurcharge = 0.0
                }
            }

            // Build payload fields
            requestParams["Authkey"] = gw.gatewayPassword ?: ""
            requestParams["CustomFields"] = HashMap<String, Any?>().apply {
                put("oID", payReq.orderID)
                put("cID", payReq.checkID)
                put("oRefNum", payReq.refNumber)
                if (payReq.removeSurcharge == 1) put("FeeRemoved", true)
            }
            requestParams["Tpn"] = serialNumber
            requestParams["Amount"] = roundTo2Decimal(amount)
            // TipAmount is sent only for a positive pre-tip. Amount here still contains the
            // pre-tip, whereas the SDK SALE payload subtracts it.
            if (preTipAmount > 0.0) {
                requestParams["TipAmount"] = roundTo2Decimal(preTipAmount + tipSurcharge)
            }

            // Payment type mapping
            var paymentType = MPPaymentCreditEntryType.CREDIT
            requestParams["PaymentType"] = "Credit"

            if (payReq.entryType != MPPaymentCreditEntryType.NONE) {
                paymentType = payReq.entryType
            }
            if (paymentType == MPPaymentCreditEntryType.CREDIT) {
                requestParams["PaymentType"] = "Credit"
            } else if (paymentType == MPPaymentCreditEntryType.DEBIT) {
                requestParams["PaymentType"] = "Debit"
            }

            val ebtType = payReq.customFields?.get("ebtType") as? String
            if (payReq.payType == MPOrderPayType.EBT.rawValue) {
                requestParams["PaymentType"] = "EBT_Food"
                if (ebtType == "ebtfood") {
                    requestParams["PaymentType"] = "EBT_Food"
                } else if (ebtType == "ebtcash") {
                    requestParams["PaymentType"] = "EBT_Cash"
                }
            }

            // refID has already been set by doCodeToCreatePreAuth when this runs, so ReferenceId
            // matches the saved document's referenceNumber.
            requestParams["ReferenceId"] = payReq.refID
            requestParams["PrintReceipt"] = "No"
            requestParams["GetReceipt"] = "No"
            // Receipts are never requested back; printing is turned on for Both only when the
            // gateway's readerPrinter is 1.
            if (gw.readerPrinter == 1) {
                requestParams["PrintReceipt"] = "Both"
            }
            requestParams["CaptureSignature"] = false
            requestParams["GetExtendedData"] = true

            // Generic types are erased at runtime, so this cast succeeds even though the map may
            // hold null values, such as a missing serial number.
            serviceRequest.requestParams = requestParams as HashMap<String, Any>

            // Set timeout
            serviceRequest.timeoutInterval = (gw.requestTimeOut ?: 60).toLong()

            // Set headers
            serviceRequest.requestHeaders = hashMapOf(
                "Accept" to "application/json"
            )

        }

        // With no gateway, the request comes back with no URL, parameters, timeout or headers set.
        return serviceRequest
    }

    // Queries the Dejavoo status of a pending payment request.
    private fun startLocalReportForpayment(
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        val gateway = payReqObject.gateway
        // Resale requests are refused here together with any request missing an identifier or the
        // gateway name.
        val isExistDataNull =
            payReqObject.orderID.isEmpty() ||
                    payReqObject.checkID.isEmpty() ||
                    payReqObject.transType.isEmpty() ||
                    payReqObject.locationID.isEmpty() ||
                    gateway?.name.isNullOrEmpty() ||
                    payReqObject.payType.isEmpty() ||
                    payReqObject.isFromResale

        if (isExistDataNull) {
            completion(null, MPError(localizedString(R.string.unknown_error)))
            return
        }

        // The lookup type is "auth" for tabs and "pay" otherwise, and it is combined with the
        // order, check, gateway name, pay type and location. Without a stored document, the call
        // stops with an unknown-error completion.
        val transReq = CouchbaseDBHelper.getTransactionRequest(
            payReqObject.orderID,
            payReqObject.checkID,
            if (payReqObject.isTabInitializeRequest) {
                "auth"
            } else {
                "pay"
            },
            gateway?.name.orEmpty(),
            1,
            payReqObject.payType,
            payReqObject.locationID,
        )

        if (transReq == null || payReqObject.gateway == null) {
            completion(null, MPError(localizedString(R.string.unknown_error)))
            return
        }
        // refID is replaced by the stored reference number, so the Status request asks about the
        // original payment rather than a new one.
        payReqObject.refID = transReq.referenceNumber
        val request = createDejavooPaymentLocalRequest(payReqObject)
        val reqLogObject = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request)

        if (!isValidUrl(request.serviceURl)) {
            return
        }
        val logMap = MPUtility.convertToHashMap(request)
        logMap?.let {
            createTransactionRequestLog(it, transReq)
            CouchbaseDBHelper.saveTransactionRequestDocument(transReq)
        }

        QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
        MPCDSManager.showInternalCDSLoader("Please follow instructions on the reader")

        // startLocalReportCoroutine does the status work on the payment pool, and its job replaces
        // currentJob.
        currentJob = CoroutineScope(MPUtility.getThreadPaymentPool()).launch {
            startLocalReportCoroutine(
                request,
                reqLogObject,
                transReq,
                payReqObject,
                completion
            )
        }
    }

    /**
     * Sends a void/reverse for the amount and RRN given in paramRequest. An approved reply
     * completes with the reply, unless paramRequest carries a displayMessage; then the caller
     * receives that message as an error instead. An unapproved reply that is still a map is passed
     * on as a reply with no error, so callers must inspect it. A reply that is not a map arrives
     * with "Parsed Error Response". Both loaders are hidden after completion.
     */
    internal fun startReverseOrVoidRequest(
        paramRequest: Map<String, Any?>,
        completion: (Any?, MPError?) -> Unit,
    ) {
        val request = createDejavooTransactReverseOrVoidRequest(paramRequest)
        val reqLog = MPDeviceLogManager.createTransactionRequestLoging(paramRequest, request)
        commonAPIPOSTRequestwithCallback(request) { resp, err ->
            MPDeviceLogManager.createTransactionResponseLoging(
                resp,
                reqLog,
                error = err,
            )
            if (resp is Map<*, *> && (isDejavooTransactionApproved(resp as Map<String, Any>).first)) {
                val customMsg = paramRequest["displayMessage"] as? String
                if (customMsg.isNullOrEmpty()) {
                    completion(resp, null)
                } else completion(null, MPError(customMsg))
            } else {
                if (resp is Map<*, *>) {
                    completion(resp, null)
                } else completion(resp, MPError("Parsed Error Response"))
            }
            QMessage.hideLoader()
            MPCDSManager.hideInternalCDSLoader()
        }
    }

    /**
     * Builds an iPOS api/v2 request. Each call gets a fresh random 20-character
     * transactionReferenceId, and the amount is sent in whole cents (12.50 becomes 1250). Without
     * a gateway map or apiURL, it returns a request with no URL, so
     * commonAPIPOSTRequestwithCallback checks that URL before sending.
     */
    private fun createDejavooTransactReverseOrVoidRequest(
        paramRequest: Map<String, Any?>,
    ): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val apiRequest = HashMap<String, Any?>()
        val gatewayObject = (paramRequest["gateway"] as? Map<String, Any?>)?.let {
            CBPaymentGateway().getObjectFromDictonary(it)
        }
        if (gatewayObject == null) return serviceRequest
        serviceRequest.timeoutInterval = (gatewayObject.requestTimeOut ?: 60).toLong()

        // Determine API endpoint
        val gatewayUrl = gatewayObject.apiURL
        if (gatewayUrl.isNullOrEmpty()) return serviceRequest

        // Set other service request properties

        val apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(gatewayUrl)

        serviceRequest.serviceURl = "${apiURL}api/v2"

        serviceRequest.pathUrl = "iposTransact"

        val merchantAuthentication = LinkedHashMap<String, Any?>()
        merchantAuthentication["merchantId"] = gatewayObject.serialNumber
        merchantAuthentication["transactionReferenceId"] = MPUtility.getRandomString(20)
        apiRequest["merchantAuthentication"] = merchantAuthentication

        val transactionAmt = fromAnyToDouble(paramRequest["amount"]) ?: 0.0
        val rrn = paramRequest["rrn"] as? String ?: ""
        apiRequest["merchantAuthentication"] = merchantAuthentication

        val transactionRequest = HashMap<String, Any?>()
        transactionRequest["transactionType"] = 2 // void or reverse
        transactionRequest["amount"] =
            (roundTo2Decimal(transactionAmt) * 100).roundToInt()
        transactionRequest["rrn"] = rrn
        apiRequest["transactionRequest"] = transactionRequest

        // Set request parameters and headers
        serviceRequest.requestParams = apiRequest as HashMap<String, Any>

        serviceRequest.requestHeaders = hashMapOf(
            "token" to (gatewayObject.apiSecretKey
                ?: ""),
            "Accept" to "application/json"
        )

        return serviceRequest
    }

   /**
    * Sends AbortTransaction without reporting anything to the caller. The request document is
    * transReq or, when that is null, the stored "pay" document for the same order. When a document
    * is found, both the abort request and its response are appended to it and saved.
    */
   private fun callAbortTransactionAPI(
        payReq: MPPaymentRequestObject,
        transReq: CBTransactionRequest?,
    ) {
        val request = createDejavooAbortRequest(payReq)
        val reqData =
            MPDeviceLogManager.createTransactionRequestLoging(payReq, request)

        var transReqVar: CBTransactionRequest? = transReq
        if (transReqVar == null) {
            val gateway = payReq.gateway
            transReqVar = CouchbaseDBHelper.getTransactionRequest(
                payReq.orderID,
                payReq.checkID,
                "pay",
                gateway?.name.orEmpty(),
                1,
                payReq.payType,
                payReq.locationID
            )
        }

        transReqVar?.let { reqTrans ->
            val reqDict = MPUtility.convertToHashMap(request)
            reqDict?.let {
                createTransactionRequestLog(it, reqTrans)
                CouchbaseDBHelper.saveTransactionRequestDocument(reqTrans)
            }
        }

        commonAPIPOSTRequestwithCallback(request) { respData, err ->
            MPDeviceLogManager.createTransactionResponseLoging(
                respData,
                reqData,
                error = err
            )
            transReqVar?.let {
                createTransactionResponseLog(respData, it, err?.displayMessage)
                CouchbaseDBHelper.saveTransactionRequestDocument(it)
            }
        }
    }

    /**
     * Uses the SPIN AbortTransaction path with the order, check and reference number as custom
     * fields. ReferenceId is a new UUID, not payReq.refID.
     */
    private fun createDejavooAbortRequest(
        payReq: MPPaymentRequestObject,
    ): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val apiRequest = HashMap<String, Any?>()
        payReq.gateway?.let { gateway ->
            serviceRequest.serviceURl =
                "${MPCommonFunctions.appendBaseURLSlashIfNotExist(gateway.gateWayURL)}spin/v2/Payment"
            serviceRequest.pathUrl = "AbortTransaction"
            apiRequest["Authkey"] = gateway.gatewayPassword ?: ""
            val customFields = HashMap<String, Any?>()
            customFields["oID"] = payReq.orderID
            customFields["cID"] = payReq.checkID
            customFields["oRefNum"] = payReq.refNumber
            apiRequest["CustomFields"] = customFields
            apiRequest["Tpn"] = gateway.serialNumber
            apiRequest["ReferenceId"] = MPUtility.getUniqueUuid()
            serviceRequest.requestParams = apiRequest as HashMap<String, Any>

            serviceRequest.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()
            serviceRequest.requestHeaders = hashMapOf(
                "Accept" to "application/json"
            )
        }
        return serviceRequest
    }

    // Builds a tip-add (TIPADD) request for Dejavoo TapAndPay and returns MPServiceRequest.
    // model: The MPTransactionObject that holds the data.
    internal fun createDejavooTransactTipAdjustRequest(model: MPTransactionObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val apiRequest = HashMap<String, Any?>()

        // Without a gateway object or apiURL, an empty request is returned and the caller's URL
        // check stops it.
        val gatewayObject = model.gtWayObject ?: return serviceRequest
        val apiURL = gatewayObject.apiURL ?: ""
        if (apiURL.isEmpty()) {
            return serviceRequest
        }
        val apiSecretKey = gatewayObject.apiSecretKey ?: ""
        val serialNumber = gatewayObject.serialNumber ?: ""

        val paidAmount = model.currentAmount //Current amount with tip surcharge if applicable // tip amount
        serviceRequest.serviceURl =
            "${MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)}api/v2"
        serviceRequest.pathUrl = "iposTransact"

        val merchantAuthentication = LinkedHashMap<String, String?>()

        merchantAuthentication["merchantId"] = gatewayObject.serialNumber
        // The reference ID is a new random 20-character string, upper-cased, on every call.
        merchantAuthentication["transactionReferenceId"] =
            toUpper(MPUtility.getRandomString(20))

        apiRequest["merchantAuthentication"] = merchantAuthentication

        // Gift payments use transactionType 12 with the parent's card token; all other payments
        // use 7 with the parent's traceNumber as rrn. Both send currentAmount in cents, for
        // example 5.5 becomes 550.
        if (model.parentObject?.transaction?.paymentType == MPOrderPayType.GIFT.rawValue) {

            val transactionRequest = LinkedHashMap<String, Any?>()

            transactionRequest["transactionType"] = 12
            transactionRequest["amount"] =
                (roundTo2Decimal(paidAmount) * 100).roundToInt()
            val cardToken = model.parentObject?.transaction?.token
            transactionRequest["cardToken"] = cardToken
            apiRequest["transactionRequest"] = transactionRequest

        } else {

            val transactionRequest = LinkedHashMap<String, Any>()

            transactionRequest["transactionType"] = 7 // for Adjust
            transactionRequest["amount"] =
                (roundTo2Decimal(paidAmount) * 100).roundToInt()
            val transactionRef = model.parentObject?.transaction?.traceNumber.orEmpty()
            transactionRequest["rrn"] = transactionRef
            apiRequest["transactionRequest"] = transactionRequest

        }

        // Set request parameters and headers
        serviceRequest.requestParams = apiRequest as HashMap<String, Any>

        serviceRequest.timeoutInterval = (gatewayObject.requestTimeOut ?: 60).toLong()
        serviceRequest.requestHeaders = hashMapOf(
            "token" to apiSecretKey,
            "Accept" to "application/json",
        )

        return serviceRequest


    }

    // Builds an iPOS transaction status request for the payment's reference ID.
    private fun createTransactStatusRequest(model: MPPaymentRequestObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val apiRequest = HashMap<String, Any?>()

        // Unlike the action requests, this one uses api/v1 and sends the payment's own refID as
        // transactionReferenceId rather than a random ID.
        model.gateway?.let { gw ->
            val apiURL = gw.apiURL ?: ""
            val serialNumber = gw.serialNumber

            serviceRequest.serviceURl =
                "${MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)}api/v1"
            serviceRequest.pathUrl = "iposTransactStatus"

            val merchantAuthentication = HashMap<String, String?>()
            merchantAuthentication["merchantId"] = gw.serialNumber
            merchantAuthentication["transactionReferenceId"] = model.refID
            apiRequest["merchantAuthentication"] = merchantAuthentication

            serviceRequest.requestParams = apiRequest as HashMap<String, Any>


            serviceRequest.timeoutInterval = (gw.requestTimeOut ?: 60).toLong()
            serviceRequest.requestHeaders = hashMapOf(
                "token" to gw.apiSecretKey,
                "Accept" to "application/json", // Accept: application/json
            )
        }
        return serviceRequest
    }


    // Builds a local (on-device) payment request to query status and returns MPServiceRequest.
    // payReq: Payment request info (gateway TPN/localID and reference fields are read from here).
    private fun createDejavooPaymentLocalRequest(payReq: MPPaymentRequestObject): MPServiceRequest {

        val serviceRequest = MPServiceRequest()
        val requestParams = HashMap<String, Any?>()
        payReq.gateway?.let { gw ->
            val serialNumber = gw.serialNumber ?: ""
            val gatewayURL =
                MPCommonFunctions.appendBaseURLSlashIfNotExist(gw.gateWayURL ?: "")
            val referenceID = payReq.refID

            serviceRequest.serviceURl = "${gatewayURL}spin/v2/Payment"

            requestParams["Authkey"] = gw.gatewayPassword ?: ""
            requestParams["Tpn"] = serialNumber

            requestParams["ReferenceId"] = referenceID

            // The Status path sends no amount, only the auth key, TPN, reference and a payment
            // type chosen by the same rules as createDejavooPaymentRequest.
            serviceRequest.pathUrl = "Status"

            var paymentType = MPPaymentCreditEntryType.CREDIT
            requestParams["PaymentType"] = "Credit"

            if (payReq.entryType != MPPaymentCreditEntryType.NONE) {
                paymentType = payReq.entryType
            }
            if (paymentType == MPPaymentCreditEntryType.CREDIT) {
                requestParams["PaymentType"] = "Credit"
            } else if (paymentType == MPPaymentCreditEntryType.DEBIT) {
                requestParams["PaymentType"] = "Debit"
            }

            val ebtType = payReq.customFields?.get("ebtType") as? String
            if (payReq.payType == MPOrderPayType.EBT.rawValue) {
                requestParams["PaymentType"] = "EBT_Food"
                if (ebtType == "ebtfood") {
                    requestParams["PaymentType"] = "EBT_Food"
                } else if (ebtType == "ebtcash") {
                    requestParams["PaymentType"] = "EBT_Cash"
                }
            }


            serviceRequest.timeoutInterval = (gw.requestTimeOut ?: 60).toLong()
            serviceRequest.requestParams = requestParams as HashMap<String, Any>
            serviceRequest.requestHeaders = hashMapOf("Accept" to "application/json")

        }

        return serviceRequest
    }
    /**
     * Judges an HTTP reply in one of two shapes. With GeneralResponse, ResultCode 0 can approve, 1
     * and 2 always fail, and any other value falls through to "Parsing Failed.". Without
     * GeneralResponse, an errors list is checked first and then an iposhpresponse object. The
     * result is (true, null) on approval or (false, error). The error's errorCode may carry a
     * StatusCode, 1110, 422 or waitresponse for callers to test.
     */
    fun isDejavooTransactionApproved(response: Map<String, Any?>): Pair<Boolean, MPError?> {

        var mpError: MPError?

        // Parse GeneralResponse

        val general = response["GeneralResponse"] as? Map<String, Any?>
        if (general != null) {

            val hostResponseCode = general["HostResponseCode"] as? String
            val resultCode = general["ResultCode"] as? String
            val statusCode = general["StatusCode"] as? String
            val hostResponseMessage = general["HostResponseMessage"] as? String
            val detailedMessage = general["DetailedMessage"] as? String
            val respMSg = general["RespMSG"] as? String

            when (resultCode) {

                "0" -> {

                    // Insufficient fund case
                    if (
                        statusCode == "0001" &&
                        MPConfigurationManager.getConfigurationIntValueForKey(
                            "reversePartialApprovalPayment",
                            0
                        ) == 1
                    ) {

                        mpError = MPError("Insufficient fund. Payment Declined.")
                        mpError.errorCode = "1110"
                        return false to mpError
                    }

                    // Any of these host codes approves regardless of StatusCode.
                    if (hostResponseCode in listOf("00", "08", "10", "11", "85")) return true to null
                    if (hostResponseCode in listOf("000", "002", "003", "703", "708", "785")) return true to null
                    if (hostResponseCode in listOf("00", "10", "85", "76")) return true to null

                    // StatusCode 0000 with a "Wait for response" detail fails with errorCode
                    // waitresponse, which callers can tell apart from a decline. A plain 0000
                    // approves.
                    if (
                        statusCode == "0000" &&
                        !detailedMessage.isNullOrEmpty() &&
                        detailedMessage.contains("Wait for response", true)
                    ) {

                        val waitError = MPError(detailedMessage)
                        waitError.errorCode = "waitresponse"

                        return false to waitError
                    }

                    // Pure success
                    if (statusCode == "0000") {
                        return true to null
                    }

                    // Any other ResultCode 0 reply fails with DetailedMessage, else
                    // HostResponseMessage, else an empty message.
                    val parseMsg =
                        if (!detailedMessage.isNullOrEmpty()) detailedMessage else hostResponseMessage

                    val error = MPError(parseMsg ?: "")

                    return false to error
                }

                "1" -> {

                    // -------- Special hold-call fraud case --------
                    if (
                        hostResponseCode == "41" &&
                        (statusCode == "1012" || statusCode == "1000")
                    ) {

                        val detailedLower = detailedMessage?.let { toLower(it) } ?: ""
                        val respMsgLower = hostResponseMessage?.let { toLower(it) } ?: ""

                        val detailedFraud = detailedLower.contains("hold-call", true)
                        val respFraud =
                            !detailedFraud && respMsgLower.contains("hold-call", true)

                        if (detailedFraud || respFraud) {

                            val errMsg =
                                (if (detailedMessage.isNullOrEmpty()) "" else detailedMessage)

                            mpError = MPError(errMsg)

                            mpError.errorCode =
                                if (MPConfigurationManager.getConfigurationIntValueForKey(
                                        "markFraudAlertTransactionDeclined",
                                        0
                                    ) == 1
                                ) {
                                    "422"
                                } else {
                                    statusCode ?: ""
                                }

                            return false to mpError
                        }
                    }

                    // -------- Fraud or hold-call in the host message --------
                    val containsFraudInHostMsg =
                        hostResponseMessage?.let { toLower(it) }?.contains("hold-call") == true ||
                                hostResponseMessage?.let { toLower(it) }
                                    ?.contains("fraud") == true

                    if (containsFraudInHostMsg) {

                        val errMsg =
                            (if (hostResponseMessage.isNullOrEmpty()) "" else hostResponseMessage)

                        mpError = MPError(errMsg)

                        mpError.errorCode =
                            if (MPConfigurationManager.getConfigurationIntValueForKey(
                                    "markFraudAlertTransactionDeclined",
                                    0
                                ) == 1
                            ) {
                                "422"
                            } else {
                                statusCode ?: "0"
                            }

                        return false to mpError
                    }

                    // -------- Fraud or hold-call in the detailed message --------
                    val containsFraudInDetailedMsg =
                        detailedMessage?.let { toLower(it) }
                            ?.contains("hold-call") == true ||
                                detailedMessage?.let { toLower(it) }
                                    ?.contains("fraud") == true

                    if (containsFraudInDetailedMsg) {

                        val errMsg =
                            (if (detailedMessage.isNullOrEmpty()) "" else detailedMessage)

                        mpError = MPError(errMsg)

                        mpError.errorCode =
                            if (MPConfigurationManager.getConfigurationIntValueForKey(
                                    "markFraudAlertTransactionDeclined",
                                    0
                                ) == 1
                            ) {
                                "422"
                            } else {
                                statusCode ?: "0"
                            }

                        return false to mpError
                    }

                    // -------- Duplicate transaction case --------
                    if (statusCode == "1012") {

                        val containsReprintPrev =
                            detailedMessage?.let { toLower(it) }
                                ?.contains(toLower("REPRINT PREV")) == true

                        if (containsReprintPrev) {

                            val dupMsg =
                                "This appears to be a duplicate transaction. Please wait one minute before attempting the transaction again, or use a different card."

                            mpError = MPError(dupMsg)
                            mpError.errorCode = statusCode

                            return false to mpError
                        }
                    }

                    // -------- Default failure case --------
                    var parseErrorMessage = detailedMessage ?: ""

                    if (parseErrorMessage.isEmpty() && !respMSg.isNullOrEmpty()) {
                        parseErrorMessage = urlDecoded(respMSg)
                    }

                    if (parseErrorMessage.isEmpty()) {
                        parseErrorMessage =
                            statusCode?.let { dejavooErrorTexts[it] } ?: ""
                    }

                    mpError = MPError(parseErrorMessage)
                    mpError.errorCode = statusCode ?: ""
                    return false to mpError
                }

                "2" -> {

                    // ResultCode 2 uses DetailedMessage, else the dejavooSpinTexts entry, else
                    // "Spin Error". Example: StatusCode 2008 with no detail gives "Terminal in
                    // use.".
                    var errorMessage = detailedMessage ?: ""

                    if (errorMessage.isEmpty()) {
                        errorMessage = if (statusCode != null) {
                            dejavooSpinTexts[statusCode] ?: "Spin Error"
                        } else {
                            "Spin Error"
                        }
                    }

                    mpError = MPError(errorMessage)
                    mpError.errorCode = statusCode ?: ""

                    return false to mpError
                }
            }
        } else {

            // Without GeneralResponse, only the first entry of errors is used: its message first,
            // then its field name.
            val errors = response["errors"] as? List<*>
            if (!errors.isNullOrEmpty()) {

                val errorDict = errors[0] as Map<*, *>
                val message = errorDict["message"] as? String
                val field = errorDict["field"] as? String
                val msg = message ?: (field ?: "")

                mpError = MPError(msg)
                return false to mpError
            }

            if (response["iposhpresponse"] is Map<*, *>) {

                val iposhpresponse =
                    response["iposhpresponse"] as Map<String, Any?>
                // iposhpresponse approves on responseCode "200" or on a nested Response.RespCode
                // of 00 or 000. RespCode 10 and 002 also approve, unless
                // reversePartialApprovalPayment is 1; then they fail with code 1110.
                if ((iposhpresponse["responseCode"] as? String) == "200") {
                    return true to null
                }

                if (iposhpresponse["Response"] is Map<*, *>) {
                    val respCode =
                        (iposhpresponse["Response"] as Map<String, Any?>)["RespCode"] as? String

                    if (respCode == "00") {
                        return true to null
                    }
                    if (respCode == "000") {
                        return true to null
                    }
                }

                if (iposhpresponse["Response"] is Map<*, *>) {
                    val respCode =
                        (iposhpresponse["Response"] as Map<String, Any?>)["RespCode"] as? String

                    if (respCode == "10" || respCode == "002") {
                        if (MPConfigurationManager.getConfigurationIntValueForKey(
                                "reversePartialApprovalPayment",
                                0
                            ) == 1
                        ) {
                            val error = MPError("Insufficient fund. Payment Declined.").apply {
                                errorCode = "1110"
                            }
                            return false to error
                        }
                        return true to null
                    }
                }

                val responseMessage = iposhpresponse["responseMessage"] as? String
                val errResponseMessage = iposhpresponse["errResponseMessage"] as? String
                // Both messages are joined on a new line when both exist. Example: "Declined" and
                // " Invalid card " become "Declined\nInvalid card". An empty responseMessage
                // yields errResponseMessage alone, untrimmed.
                val msg = when {
                    errResponseMessage == null -> responseMessage ?: ""
                    responseMessage.isNullOrEmpty() -> errResponseMessage
                    else -> "$responseMessage\n${errResponseMessage.trim()}"
                }

                mpError = MPError(msg)
                return false to mpError
            }
        }

        // Unknown unexpected parsing case

        val fallbackMsg = "Parsing Failed."

        // Reached when GeneralResponse has an unlisted ResultCode, or when a reply has none of the
        // shapes examined above.
        mpError = MPError(fallbackMsg)
        return false to mpError
    }

    /**
     * Texts for StatusCode values under ResultCode 1. isDejavooTransactionApproved uses one only
     * when the reply has no message of its own, while parseErrorMessage prefers it over
     * DetailedMessage.
     */
    private val dejavooErrorTexts: Map<String, String> = mapOf(
        "1000" to "Terminal is busy.",
        "1001" to "Not Found.",
        "1002" to "Unsupported Service.",
        "1003" to "Not Supported.",
        "1004" to "Not Allowed.",
        "1005" to "Low Battery.",
        "1006" to "Internal Error.",
        "1007" to "Format Error.",
        "1008" to "Wrong Payment or Transaction Type.",
        "1009" to "Authentication Failed.",
        "1010" to "Missing Reference ID.",
        "1011" to "Duplicate Reference ID.",
        "1012" to "Cancelled.",
        "1013" to "Bad Request.",
        "1014" to "Communication Error.",
        "1015" to "Declined.",
        "1016" to "Payment Type Mismatch.",
        "1017" to "Incorrect Merchant ID.",
        "1018" to "PINpad Communication Error.",
        "1019" to "No Debit Keys Loaded.",
        "1020" to "No Open batch.",
        "1021" to "Pending SnF Transaction.",
        "1022" to "Untipped Transactions Remaining.",
        "1023" to "Open Tab.",
    )

    /**
     * Texts for SPIN StatusCode values. They serve ResultCode 2 here, and parseErrorMessage uses
     * them whenever ResultCode is not 1.
     */
    private val dejavooSpinTexts: Map<String, String> = mapOf(
        "2003" to "Register not found.",
        "2007" to "The Operation has timed out.",
        "2008" to "Terminal in use.",
        "2009" to "Transaction not found.",
        "2010" to "Communication error.",
        "2011" to "Terminal is not available.",
    )

    /**
     * Adds or edits a tip on a completed transaction through an iPOS adjust. tipModel mirrors the
     * original payment and becomes the parent of obj. obj is the adjust itself: TIPADD when no
     * earlier tip exists, TIPEDIT otherwise. The resolved gateway object is written onto obj, its
     * parent and payRequestObject before sending. A reply with a body creates the adjusted
     * transaction document and informs tipListener. An empty reply or an error applies and clears
     * any pending restock dictionary, and an error also resets the entered amount and shows its
     * message.
     */
    fun tipAdjustDejavooTransaction(payRequestObject: MPPaymentRequestObject, tipListener: TipPromptListener) {

        QMessage.showLoader("Please wait while adding tip...")

        val tipModel = MPTransactionObject().apply {
            currentPayment = payRequestObject.payment
            currentOrder = payRequestObject.order
            isNoTip = payRequestObject.isNoTip
            // The gateway enum is matched against the transaction's gateWay by upper-cased raw
            // value, falling back to NONE. obj is later set to DEJAVOO regardless of this match.
            gateway = MPPaymentGateway.entries.find {
                toUpper(it.rawValue) == payRequestObject.trans?.gateWay?.let { gateWay -> toUpper(gateWay) }
            } ?: MPPaymentGateway.NONE
            transaction = payRequestObject.trans
            transactionDetail = payRequestObject.transDetail
            actualPaidAmount = payRequestObject.transDetail?.amount ?: 0.0
            paymentType = payRequestObject.trans?.paymentType ?: ""
            currentAmount = payRequestObject.trans?.actualPaidAmount ?: 0.0
            referenceNumber = payRequestObject.trans?.referenceNumber ?: ""
        }

        val obj = MPTransactionObject().apply {
            ccTerminalModel = payRequestObject.transDetail?.ccTerminalModel ?: ""
            ccTerminalType = payRequestObject.transDetail?.ccTerminalType ?: ""
            if (!payRequestObject.olderTipExists) {
                currentAction = MPTransactionAction.TIPADD
            } else {
                currentAction = MPTransactionAction.TIPEDIT
            }
            parentObject = tipModel
            paymentType = tipModel.paymentType
            // The tip is both currentAmount and actualPaidAmount of the adjust, but
            // createTransactTipAdjustRequest sends preTipAmount plus preTipSurcharge.
            currentAmount = payRequestObject.preTipAmount ?: 0.0
            actualPaidAmount = payRequestObject.preTipAmount ?: 0.0
            transactionType = MPTransactionType.TIPADD
            preTipAmount = payRequestObject.preTipAmount
            preTipSurcharge = payRequestObject.tipSurCharge
            gateway = tipModel.gateway
            checkID = payRequestObject.payment?.checkID ?: ""
            isNoTip = tipModel.isNoTip
            currentOrder = tipModel.currentOrder
            currentPayment = tipModel.currentPayment
            referenceNumber = tipModel.referenceNumber
        }

        val tipGateWayObject = MPPaymentManager.getTransactionGatewayObjectFromModel(obj)
        obj.gtWayObject = tipGateWayObject
        obj.parentObject?.gtWayObject = tipGateWayObject
        obj.isTipAdjust = true

        // The context is captured before the asynchronous call. handleAdjustResponse therefore
        // gets the activity that was on top when the tip started, or the global context if none
        // was.
        val context = MPUtility.getTopActivity() ?: MPGlobalCache.globalContext
        obj.apply {
            gtWayObject = tipGateWayObject
            gatewayID = tipGateWayObject?.gatewayID
            gateway = MPPaymentGateway.DEJAVOO
        }
        payRequestObject.gateway = tipGateWayObject
        doCodeToCreateTipTransaction(obj) { resp, err ->
            QMessage.hideLoader()

            // A success without a body does the same restock cleanup as an error but shows no
            // message.
            if (err == null) {
                if (resp != null) {
                    obj.responseObject = resp
                    handleAdjustResponse(context, obj,tipListener)
                } else {
                    MPPaymentManager.getDictReStock()
                        ?.let { MPAddOrderManager.markQuantityReStockWithItemID(it) }
                    MPPaymentManager.setDictReStock(null)
                }
            } else {
                MPPaymentManager.setEnteredAmount(0.0)
                MPPaymentManager.refreshPayScreenTenderedAmount()
                MPDialogManager.showSmallMessageDialog(message = err.displayMessage)
                MPPaymentManager.getDictReStock()
                    ?.let { MPAddOrderManager.markQuantityReStockWithItemID(it) }
                MPPaymentManager.setDictReStock(null)
            }
        }
    }

    /**
     * Sends the adjust built by createTransactTipAdjustRequest. Completion is called in two cases:
     * approved, with (response, null), or declined with an error that has a displayMessage, with
     * (null, error). Transport errors show a dialog or a "Failed." toast and hide the loader
     * without calling completion.
     */
    private fun doCodeToCreateTipTransaction(tipModel: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        val request = createTransactTipAdjustRequest(tipModel)
        val req = MPDeviceLogManager.createTransactionRequestLoging(
            tipModel,
            request,
        )
        // Validate the gateway URL before sending
        if (!isValidUrl(request.serviceURl)) {
            completion(null, MPError("Gateway not setup"))
            return
        }
        commonAPIPOSTRequestwithCallback(request) { resp, error ->
            MPDeviceLogManager.createTransactionResponseLoging(
                resp, req, error = error,
            )
            if (error == null && resp is Map<*, *>) {
                val validation = isDejavooTransactionApproved(resp as Map<String, Any>)
                if (validation.first) {
                    completion(resp, null)
                } else {
                    if (validation.second?.displayMessage != null) {
                        completion(null, validation.second)
                    }
                }
            } else if (!error?.displayMessage.isNullOrEmpty()) {
                MPDialogManager.showSmallMessageDialog(message = error?.displayMessage ?: "")
                QMessage.hideLoader()
            } else {
                QMessage.showToast("Failed.")
                QMessage.hideLoader()
            }
        }
    }


    // Builds an iPOS tip-adjust request for an existing transaction.
    // model: Tip adjust transaction object containing gateway and tip amounts.
    private fun createTransactTipAdjustRequest(model: MPTransactionObject): MPServiceRequest {


        val serviceRequest = MPServiceRequest()
        val apiRequest = HashMap<String, Any>()

        model.gtWayObject?.let {
            val gateway = it
            val apiURL = gateway.apiURL ?: ""
            val serialNumber = gateway.serialNumber ?: ""
            serviceRequest.serviceURl =
                "${MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)}api/v2"
            serviceRequest.pathUrl = "iposTransact"

            val merchantAuthentication = HashMap<String, String?>()

            merchantAuthentication["merchantId"] = gateway.serialNumber
            merchantAuthentication["transactionReferenceId"] =
                toUpper(MPUtility.getRandomString(20))

            apiRequest["merchantAuthentication"] = merchantAuthentication

            // Unlike createDejavooTransactTipAdjustRequest, the amount here is preTipAmount plus
            // preTipSurcharge rather than currentAmount. Gift payments also take the token from
            // the parent's transactionDetail. Example: tip 4.00 plus surcharge 0.12 gives 412
            // cents.
            if (model.parentObject?.transaction?.paymentType == MPOrderPayType.GIFT.rawValue) {

                val transactionRequest = LinkedHashMap<String, Any?>()


                transactionRequest["transactionType"] = 12
                transactionRequest["amount"] =
                    (roundTo2Decimal((model.preTipAmount ?: 0.0) + (model.preTipSurcharge
                        ?: 0.0)) * 100).roundToInt()
                val cardToken = model.parentObject?.transactionDetail?.token
                transactionRequest["cardToken"] = cardToken
                apiRequest["transactionRequest"] = transactionRequest

            } else {

                val transactionRequest = HashMap<String, Any>()

                val requestedMap = transactionRequest

                requestedMap["transactionType"] = 7 // for Adjust
                requestedMap["amount"] =
                    (roundTo2Decimal((model.preTipAmount ?: 0.0) + (model.preTipSurcharge
                        ?: 0.0)) * 100).roundToInt()
                val traceNumber = model.parentObject?.transaction?.traceNumber.orEmpty()
                requestedMap["rrn"] = traceNumber
                apiRequest["transactionRequest"] = transactionRequest

            }

            // Set request parameters and headers
            serviceRequest.requestParams = apiRequest

            serviceRequest.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()
            serviceRequest.requestHeaders = hashMapOf(
                "token" to gateway.apiSecretKey,
                "Accept" to "application/json", // Accept: application/json
            )

        }


        return serviceRequest
    }

    // Builds a SPIN TipAdjust request for a Dejavoo terminal.
    // model: Transaction object that contains tip and parent transaction details.
    // Returns: The constructed MPServiceRequest configured for Dejavoo Payment/TipAdjust.
    private fun createDejavooTipAdjustRequest(model: MPTransactionObject): MPServiceRequest {

        val serviceRequest = MPServiceRequest()
        val requestParams = HashMap<String, Any?>()

        model.gtWayObject?.let { gateway ->
            val serialNumber = gateway.serialNumber ?: ""
            val gatewayURL =
                MPCommonFunctions.appendBaseURLSlashIfNotExist(gateway.gateWayURL ?: "")
            val tipAmount = model.currentAmount

            // Amount is the parent transaction's paidAmount and TipAmount is currentAmount, both
            // rounded to two decimals. ReferenceId is the parent's transactionRef.
            val paidAmount = model.parentObject?.transaction?.paidAmount ?: 0.0

            serviceRequest.serviceURl = "${gatewayURL}spin/v2/Payment"
            serviceRequest.pathUrl = "TipAdjust"

            // Core fields
            requestParams["Authkey"] = gateway.gatewayPassword ?: ""

            requestParams["CustomFields"] = HashMap<String, Any?>().apply {
                put("oID", model.currentOrder?.orderID)
                put("cID", model.checkID)
                put("oRefNum", model.currentOrder?.refNumber)
            }

            requestParams["Tpn"] = serialNumber
            requestParams["Amount"] = roundTo2Decimal(paidAmount)
            requestParams["TipAmount"] = roundTo2Decimal(tipAmount)
            requestParams["PaymentType"] = "Credit"

            // Debit is chosen only when the parent's entryMethod reads debit in any letter case;
            // otherwise Credit is kept.
            if (model.parentObject?.transaction?.entryMethod?.let { toLower(it) } == "debit") {
                requestParams["PaymentType"] = "Debit"
            }

            requestParams["ReferenceId"] =
                model.parentObject?.transaction?.transactionRef.orEmpty()

            // Printing options
            requestParams["PrintReceipt"] = "No"
            requestParams["GetReceipt"] = "No"

            if (gateway.readerPrinter == 1) {
                requestParams["PrintReceipt"] = "Both"
            }

            requestParams["CaptureSignature"] = false
            requestParams["GetExtendedData"] = true

            serviceRequest.requestParams = requestParams as HashMap<String, Any>

            serviceRequest.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()

            serviceRequest.requestHeaders = hashMapOf(
                "Accept" to "application/json"
            )
        }

        return serviceRequest
    }

    // Stores the adjusted transaction and notifies the tip listener.
    // contx: Context used for UI updates / refresh.
    // obj: Updated transaction object after tip processing.
    // tipListener: Receives the result of the tip add.
    private fun handleAdjustResponse(contx: Context, obj: MPTransactionObject, tipListener: TipPromptListener) {
        // obj.responseObject is set by the caller before this runs, so the document is created
        // from the adjusted reply.
        val transDocument = MPPaymentManager.createATransactionDocument(obj)
        MPPaymentManager.handleCallbackAfterTipAddPayment(contx, transDocument, tipListener)

    }


    /**
     * Turns a failed HTTP call into a triple of message, code and the raw body or exception as
     * JSON. For an HTTP error with an errors list, the first entry's message or field is used. For
     * a GeneralResponse, the mapped text for StatusCode wins over DetailedMessage, which in turn
     * wins over the exception message. Example: ResultCode 1, StatusCode 1009 and detail "Bad key"
     * give "Authentication Failed." with code 1009. Other paths leave the code as an empty string
     * rather than null.
     */
    internal fun parseErrorMessage(exception: Exception): Triple<String, String?, String?> {
        var errorMsg = "Failed"
        var errorCode: String? = ""
        var errStr: String? = ""

        when (exception) {
            is HttpException -> {
                val json = MPUtility.getHashMapFromError(exception)
                if (json != null) {
                    val errorsList = json["errors"] as? List<*>
                    if (!errorsList.isNullOrEmpty()) {
                        val errorObj = (json["errors"] as List<Map<String, Any>>)[0]
                        errorMsg = errorObj["message"] as? String
                            ?: (errorObj["field"] as? String ?: "")
                    } else if (json["GeneralResponse"] is Map<*, *>) {
                        val general = json["GeneralResponse"] as Map<String, Any?>
                        var detailedMsg = general["DetailedMessage"] as? String
                        val statusCode = general["StatusCode"] as? String
                        val resultCode = general["ResultCode"] as? String
                        if (statusCode != null) {
                            // The table is chosen by ResultCode alone: 1 uses dejavooErrorTexts,
                            // and any other value, including null, uses dejavooSpinTexts.
                            detailedMsg = if (resultCode == "1") {
                                dejavooErrorTexts[statusCode] ?: detailedMsg
                            } else {
                                dejavooSpinTexts[statusCode] ?: detailedMsg
                            }
                        }
                        errorCode = statusCode
                        errorMsg = if (!detailedMsg.isNullOrEmpty()) {
                            detailedMsg
                        } else {
                            exception.message ?: errorMsg
                        }
                    } else {
                        errorMsg = exception.message ?: errorMsg
                    }
                    errStr = toJsonString(json)
                } else {
                    errorMsg = exception.message ?: errorMsg
                    errStr = toJsonString(exception)
                }

            }

            is SocketTimeoutException -> {
                // Timeouts and unknown hosts both get code 1012, the code that
                // handleTapPayErrorResponse and dejavooErrorTexts ("Cancelled.") treat specially.
                errorMsg = "Transaction cancelled due to timeout."
                errorCode = "1012"
                errStr = toJsonString(exception)
            }

            is UnknownHostException -> {
                errorMsg = "No internet connection. Please check your connection and try again."
                errorCode = "1012"
                errStr = toJsonString(exception)
            }

            else -> {
                errorMsg = exception.message ?: errorMsg
                errStr = toJsonString(exception)
            }
        }
        return Triple(errorMsg, errorCode, errStr)
    }

    // Determines whether the error should mark the payment as invalid.
    internal fun isInvalidTransaction(errorCodes: String?): Boolean {
        // Any non-empty code counts as invalid except 2009, 1001 and 422. Null or empty returns
        // false.
        return !errorCodes.isNullOrEmpty() &&
                errorCodes != "2009" &&
                errorCodes != "1001" &&
                errorCodes != "422"
    }

    // Extracts error message and error code from Dejavoo/TapOnGlass SDK errors.
    // response: SDK error object (Map or JSONObject) containing error details.
    // Returns: Pair where first = error message, second = error code (or null).
    private fun getParsedSDKMessage(response: Any?): Pair<String, String?> {
        var errorMessage = ""
        var errorCode: String? = ""
        when (response) {
            is Map<*, *> -> {
                errorMessage = response["error_message"] as? String ?: ""
                errorCode = response["error_code"] as? String
            }
            is JSONObject -> {
                // Only fields under a nameValuePairs entry of the converted map are read. Without
                // that entry, the message and code keep their empty defaults.
                val responseDictionary = MPUtility.convertToHashMap(response)
                val nameValuePairs = responseDictionary?.get("nameValuePairs") as? Map<String, Any?>
                if (nameValuePairs != null) {
                    errorMessage = nameValuePairs["error_message"] as? String ?: ""
                    errorCode = fromAnyToInt(nameValuePairs["error_code"])?.toString() ?: ""
                }
            }
        }
        return Pair(errorMessage, errorCode)
    }


    /**
     * Returns error_message only when it is a String inside a map; every other input gives an
     * empty string. The handlers here pass it as the custom message when logging SDK replies.
     */
    fun getParsedMessage(response: Any): String {
        if (response is Map<*, *>) {
            return response["error_message"] as? String ?: ""
        }
        return ""
    }



    /**
     * Copies an SDK result map onto detail, changing detail and transObject in place and returning
     * those same two objects. The steps run in a fixed order so later sources only fill gaps.
     * last_4_digits beats mask_pan, which beats transactionResult.maskedPan. rrn beats
     * transactionResult.transactionId. Missing keys leave existing fields alone, except apiType,
     * responseText and surChargeFee, which are always written.
     */
    fun parseDejavooTapOnGlassResponse(
        detail: CBTransactionDetail,
        dict: Map<String, Any?>,
        transObject: MPTransactionObject,
    ): Pair<CBTransactionDetail, MPTransactionObject> {

        fun asString(v: Any?): String? = when (v) {
            null -> null
            is String -> v
            is Number -> v.toString()
            is Boolean -> v.toString()
            else -> v.toString()
        }

        fun asMap(v: Any?): Map<String, Any?>? = v as? Map<String, Any?>

        // Parses numbers and currency strings such as "$1,234.50"
        fun toDoubleCurrencySafe(v: Any?): Double? = when (v) {
            null -> null
            is Number -> v.toDouble()
            is String -> {
                val trimmed = v.trim()
                if (trimmed.isEmpty()) {
                    null
                } else {
                    // Example: " $1,234.50 " trims to "$1,234.50", cleans to "1234.50" and parses
                    // as 1234.5. A lone "$" cleans to empty and gives null.
                    val cleaned = trimmed
                        .replace("$", "")
                        .replace(",", "")
                        .trim()
                    if (cleaned.isEmpty()) null else cleaned.toDoubleOrNull()
                }
            }
            else -> v.toString().trim().toDoubleOrNull()
        }

        fun any(key: String): Any? = dict[key]

        fun str(key: String): String? = asString(any(key))

        fun map(key: String): Map<String, Any?>? = asMap(any(key))

        fun double(key: String): Double? = toDoubleCurrencySafe(any(key))

        // 1) Basic status
        val status = str("status")
        detail.apiType = "dejavoo_new"
        detail.responseText = status

        // approved or success in any letter case becomes 00. A missing status keeps the previous
        // code, and any other value becomes XX.
        detail.responseCode = when (status?.lowercase()) {
            "approved", "success" -> "00"
            null -> detail.responseCode
            else -> "XX"
        }

        // 2) Refs / ids
        str("transaction_id")?.let {
            detail.transactionRef = it
            detail.responseTransRef = it
            detail.referenceNumber = it
        }
        str("rrn")?.let { detail.traceNumber = it }
        str("invoice_no")?.let { detail.invoiceNumber = it }

        // 3) Approval / auth
        str("approval_code")?.let {
            detail.authCode = it
            detail.approvalCode = it
        }

        // 4) Amount
        // Prefer actual_amount, fallback to amount_paid, then sum_amount
        val actualAmount = double("actual_amount")
        val amountPaid = double("amount_paid")
        val sumAmount = double("sum_amount")

        // The first amount present wins. Example: with actual_amount missing and amount_paid
        // "$20.00", the result is 20.0 even when sum_amount is set.
        val baseAmount = when {
            actualAmount != null -> actualAmount
            amountPaid != null -> amountPaid
            sumAmount != null -> sumAmount
            else -> null
        }

        if (baseAmount != null) {
            // For a tip add or edit, the detail amount becomes preTipAmount, not the card amount.
            // Every other action uses the parsed amount. preTipAmount is read here before step 7
            // can overwrite it with the SDK's tip. Return transactions leave detail.amount
            // unchanged.
            val resolvedAmount =
                if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                    baseAmount
                } else if ((transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT)
                    && transObject.transactionType == MPTransactionType.TIPADD
                ) {
                    transObject.preTipAmount
                } else baseAmount

            if (!transObject.isForReturn) {
                detail.amount = resolvedAmount
            }
        }

        // 5) Card info (optional)
        str("card_type")?.let { detail.cardType = it }
        str("last_4_digits")?.let { detail.maskedCardNumber = it }
        str("mask_pan")?.let { mask -> if (detail.maskedCardNumber.isNullOrEmpty()) detail.maskedCardNumber = mask }

        // 6) Short summary of transaction title, type and mode
        val respStr = listOfNotNull(
            str("transaction_title")?.let{"title=$it"},
            str("transaction_type")?.let{"type=$it"},
            str("transaction_mode")?.let{"mode=$it"},
        ).joinToString(", ")

        if (respStr.isNotBlank()) detail.respString = respStr

        // 7) Tip (top-level "tip" object)
        val tip = map("tip")
        val tipAmount = toDoubleCurrencySafe(tip?.get("tip_amount"))
        // Any parseable tip_amount, including the "0" written by handleTapPaySuccessResponse, sets
        // tipIncluded to 1 and replaces preTipAmount.
        if (tipAmount != null) {
            transObject.tipIncluded = 1
            transObject.tipAppliedAmount = tipAmount
            transObject.preTipAmount = tipAmount
            detail.tipAmount = tipAmount
        }

        // 8) Fee / surcharge (top-level "fee" object)
        val fee = map("fee")
        val feeAmount = toDoubleCurrencySafe(fee?.get("fee_amount"))
        val feeBase = toDoubleCurrencySafe(fee?.get("fee_base"))
        // fee_amount is used when above zero, else fee_base, else 0.0. Example: fee_amount 0 and
        // fee_base 1.25 give 1.25.
        detail.surChargeFee = (feeAmount ?: 0.0).takeIf { it > 0 } ?: (feeBase ?: 0.0)

        // 9) Card token + meta inside transactionResult
        val tr = map("transactionResult")
        if (tr != null) {
            tr["applicationLabel"]?.toString()?.let { detail.applicationName = it }
            tr["issuerIdentificationNumber"]?.toString()?.let { detail.cardBin = it }

            (tr["customMessage"] as? Map<String, Any?>)?.get("CTK")?.toString()?.let {
                detail.token = it
            }

            // This key is read exactly as written and copied into aid.
            tr["g0067ggg00670067g"]?.toString()?.let { detail.aid = it }
            tr["maskedPan"]?.toString()?.let {
                if (detail.maskedCardNumber.isNullOrEmpty()) detail.maskedCardNumber = it
            }
            tr["transactionId"]?.toString()?.let { txnId ->
                if (detail.traceNumber.isNullOrEmpty()) detail.traceNumber = txnId
            }

        }
        return Pair(detail, transObject)
    }

    /**
     * Every HTTP call here goes through this method. An invalid URL calls back at once, on the
     * caller's thread, with "Gateway not setup.". Otherwise the manager's performPostRequest runs
     * in a new payment-pool coroutine whose job replaces currentJob. Which thread runs the
     * callback then depends on that manager.
     */
    private fun commonAPIPOSTRequestwithCallback(
        rqst: MPServiceRequest,
        callbackDejavoo: (Any?, MPError?) -> Unit,
    ) {

        if (!isValidUrl(rqst.serviceURl)) {
            callbackDejavoo(null, MPError("Gateway not setup."))
            return
        }
        currentJob = CoroutineScope(MPUtility.getThreadPaymentPool()).launch {
            MPDejavooTapAndPayManager.performPostRequest(rqst, callbackDejavoo)
        }


    }

    /**
     * Appends one entry to respList per call, creating the list on first use. The entry is the
     * response as JSON, followed by "##customMessage = " and the message when one is given.
     * Example: a null response with message "Timeout" adds "##customMessage = Timeout". Saving is
     * left to the caller, and every caller here saves right after.
     */
    fun createTransactionResponseLog(
        response: Any?,
        transRequest: CBTransactionRequest,
        message: String?,
    ) {
        var logMessage = ""
        response?.let {
            toJsonString(it)?.let { json ->
                logMessage += "" + json
            }
        }
        if (message != null) {
            logMessage += "##customMessage = $message"
        }
        if (transRequest.respList == null) {
            transRequest.respList = ArrayList()
        }
        transRequest.respList?.add(logMessage)
    }

    /**
     * Appends the request as JSON to reqList, creating the list when it is null. A failed
     * serialisation adds an empty entry. Like the response log, saving is left to the caller.
     */
    private fun createTransactionRequestLog(
        requsts: Map<String, Any?>,
        transRequest: CBTransactionRequest,
    ) {
        if (transRequest.reqList == null) {
            transRequest.reqList = ArrayList()
        }
        transRequest.reqList?.add(toJsonString(requsts) ?: "")
    }

}
