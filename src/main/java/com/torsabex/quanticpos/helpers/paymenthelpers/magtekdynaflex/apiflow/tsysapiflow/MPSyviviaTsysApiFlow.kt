/*
 * Sends sales, token resales, refunds, voids, captures and tab adjustments to a payment gateway,
 * then reports the result. execute() runs a step machine in which each step method returns the
 * next Step, and the loop stops when a step returns null. Action steps check the request object,
 * build an MPServiceRequest into the shared serviceRequest field, and pass control to
 * EXECUTE_SERVICE_REQUEST. That step posts the request, then branches to API_SUCCESS,
 * API_SUCCESS_BYPASS (keep the request as an offline record) or API_ERROR. The apiResponse and
 * error fields collect the outcome, and execute returns them as a pair. The TLV helpers at the end
 * run on their own, apart from the step loop.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.tsysapiflow

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPGlobals
import com.torsabex.quanticpos.helpers.MPSyviviaEntryMethod
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.paymenthelpers.MPMagensaRequestObject
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.steps.Step
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.net.ConnectException
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.HttpException

/**
 * Carries one gateway request through the steps. The instance keeps state across steps, so each
 * flow should use a new instance.
 */
class MPSyviviaTsysApiFlow(val request: MPMagensaRequestObject) {

    /**
     * Set either from the first map of a successful gateway reply or by the bypass step. After a
     * bypass it holds isOffline = 1 and the serialized request.
     */
    var apiResponse: HashMap<String, Any>? = null
    /**
     * Any step may set this. execute returns it next to apiResponse. A non-null value means the
     * flow ended in failure or was refused. A bypass leaves it null unless something earlier set
     * it.
     */
    var error: MPError? = null
    /**
     * Set in performExecuteServiceRequest only when a payment or transaction request object
     * exists. performApiError checks isInitialized first. The success and bypass steps read it
     * inside try blocks, so an uninitialized access there ends in "Unknown Error".
     */
    private lateinit var requestLog: HashMap<String, Any>
    /**
     * The step that builds the request writes this, and performExecuteServiceRequest reads it.
     * Every path to EXECUTE_SERVICE_REQUEST relies on a builder having set it beforehand.
     */
    private var serviceRequest: MPServiceRequest? = null

    /**
     * Returns a pair of (apiResponse, error). Nothing here resets either field, so a second call
     * on the same instance starts with the values left by the first run.
     */
    suspend fun execute(): Pair<HashMap<String, Any>?, MPError?> {
        var stepToProcess: Step? = Step.CHECK_TRANSACTION_ACTION
        // Loops until some step yields null. EXIT_FLOW, unknown steps and early failures in
        // performVoid, performPayment and performCheckTransactionAction all map to null.
        while (stepToProcess != null) {
            showLogs("TsysFlowSteps", stepToProcess.name)
            stepToProcess = runStep(stepToProcess)
        }
        return Pair(apiResponse, error)
    }

    // region Run step
    private suspend fun runStep(step: Step): Step? {
        // Sends each Step to its handler. TIP_ADJUST and CAPTURE both run performCapture, which
        // reads currentAction to decide whether to add the tip amount.
        return when (step) {
            Step.CHECK_TRANSACTION_ACTION      -> performCheckTransactionAction()
            Step.PAYMENT           -> performPayment()
            Step.SALE_SWIPE        -> performSaleSwipe()
            Step.SALE_EMV          -> performSaleEmv()
            Step.TOKEN_RESALE      -> performTokenResale()
            Step.PARTIAL_REFUND    -> performPartialRefund()
            Step.FULL_REFUND       -> performFullRefund()
            Step.TAB_ADJUST        -> performTabAdjust()
            Step.TIP_ADJUST        -> performCapture()
            Step.CAPTURE           -> performCapture()
            Step.VOID              -> performVoid()
            Step.EXECUTE_SERVICE_REQUEST -> performExecuteServiceRequest()
            Step.API_SUCCESS       -> performApiSuccess()
            Step.API_SUCCESS_BYPASS -> performApiSuccessByPass()
            Step.API_ERROR         -> performApiError()
            Step.EXIT_FLOW         -> null
            else                   -> null

        }
    }

    /**
     * A tab adjust runs as a reference request for the difference between the current amount and
     * the tab amount. Before building it, the method may ask the user whether to continue offline.
     */
    private suspend fun performTabAdjust(): Step? {
        // Only an explicit false sends the flow to the capture path. A null isIncrementAuth falls
        // through to the adjustment request below.
        if (request.isIncrementAuth == false) { return Step.CAPTURE }
        // validateTransaction sets error whenever it refuses the request, unless the user declines
        // the offline prompt. In that case error keeps its earlier value.
        if (!validateTransaction()) { return Step.EXIT_FLOW }
        request.transObject?.let {
            val serviceRequest = MPServiceRequest()
            val gatewayCode = it.gtWayObject?.customerCode ?: ""
            val gatewayPassword = it.gtWayObject?.gatewayPassword ?: ""
            val gatewayUser = it.gtWayObject?.gatewayUser ?: ""
            // Only the increase is sent. For example, a current amount of 45.00 with a tab amount
            // of 40.00 gives 5.00, which getAmountDoubleDigitDecimal then formats.
            val amount = roundTo2Decimal(it.currentAmount.minus(it.tabAmount))
            val doubleDigit = amount.getAmountDoubleDigitDecimal()
            val processorName = it.gtWayObject?.processorName ?: ""
            val parentTransactionID = it.parentObject?.transaction?.transactionRef ?: ""
            val arrayParam: ArrayList<HashMap<String, Any>> = arrayListOf()

            val requestRefFor30migration = HashMap<String, Any>()
            requestRefFor30migration["AdditionalRequestData"] = ArrayList<Any>()
            val authenticationLoginFor30migration = HashMap<String, Any>()
            authenticationLoginFor30migration["CustomerCode"] = gatewayCode
            authenticationLoginFor30migration["Password"] = gatewayPassword
            authenticationLoginFor30migration["Username"] = gatewayUser
            requestRefFor30migration["Authentication"] = authenticationLoginFor30migration
            requestRefFor30migration["CustomerTransactionID"] = ""

            val transactionInput = HashMap<String, Any>()
            transactionInput["Amount"] = doubleDigit
            transactionInput["ClientCertAsBase64String"] = ""
            transactionInput["ClientCertPassword"] = ""
            transactionInput["ProcessorName"] = processorName
            transactionInput["TransactionInputDetails"] = ArrayList<Any>()
            transactionInput["TransactionType"] = 2
            transactionInput["ReferenceAuthCode"] = ""
            transactionInput["ReferenceTransactionID"] = parentTransactionID
            requestRefFor30migration["TransactionInput"] = transactionInput
            arrayParam.add(requestRefFor30migration)

            // Reference requests go to the ProcessReferenceID path and name the parent transaction
            // through ReferenceTransactionID. With no parent reference, an empty string is sent.
            serviceRequest.pathUrl = "ProcessReferenceID"
            serviceRequest.serviceURl = it.gtWayObject?.gateWayURL ?: ""
            serviceRequest.aryParams = arrayParam
            serviceRequest.userName = ""
            serviceRequest.password = ""
            this.serviceRequest = serviceRequest
            return Step.EXECUTE_SERVICE_REQUEST
        }
        // Reached only when transObject is null. No new request is built, so the execute step uses
        // whatever serviceRequest already holds, or fails with request_failed if it was never set.
        return Step.EXECUTE_SERVICE_REQUEST
    }

    /**
     * Returns true right away when the network is up. Offline, it returns true only if the
     * transaction passes isOfflineEligible and the user confirms the offline prompt.
     */
    private suspend fun validateTransaction(): Boolean {
        // With no foreground activity neither the network check nor the prompt can run, so the
        // request fails with request_failed.
        val activity = MPUtility.getTopActivity() ?: return failWith(R.string.request_failed)
        if (MPUtility.isNetworkAvailable(activity)) { return true }
        // When the check fails, message holds the string resource for the reason, such as
        // internet_offline or offline_max_amount_fail. failWith turns it into the error.
        val (offlineEligible, message) = isOfflineEligible()
        if (!offlineEligible) { return failWith(message) }

        // Ask on the main thread whether to go on offline and wait for the answer
        val resultChannel = Channel<Boolean>()
        // The dialog must run on the main thread. This coroutine is suspended on the channel until
        // showOfflineTxnConfirmation sends the user's choice. The channel has no buffer, so
        // receive waits for that one send.
        MainScope().launch {
            showOfflineTxnConfirmation(resultChannel)
        }
        return resultChannel.receive()
    }

    /**
     * Stores the localized message as the error and returns false, so validation checks can write
     * return failWith(...) in one line. performExecuteServiceRequest declares a local function of
     * the same name that returns API_ERROR instead.
     */
    fun failWith(msgRes: Int): Boolean {
        error = MPError(localizedString(msgRes))
        return false
    }

    /**
     * Returns (eligible, reason resource). The reason is 0 when eligible. The checks run in order:
     * a transaction object is present, the gateway allows offline work, the count limit holds, and
     * the amount limit holds.
     */
    fun isOfflineEligible(): Pair<Boolean, Int> {
        val transObj = request.transObject ?: return Pair(false, R.string.request_failed)
        // Only a gateway isOffline value of exactly 1 allows offline work. A null or any other
        // value means no.
        val gatewayISOffline = transObj.gtWayObject?.isOffline == 1
        if (!gatewayISOffline) { return Pair(false, R.string.internet_offline) }

        val allPaymentObj = CouchbaseDBHelper.getAllPaymentDocumentByLocationIdAndTerminalId(MPLocationManager.locationID, MPTerminalManager.terminalID)
        // Counts every transaction, in all payment documents stored for this location and
        // terminal, whose type equals PAY, ignoring case.
        var totalOfflineCount = allPaymentObj.sumBy { it.transactionList?.filter { it.transactionType.equals(MPTransactionType.PAY.rawValue, true) }?.size ?: 0 }
        val offlineTxnCount = transObj.gtWayObject?.offlineTxnCount ?: 0
        // A limit of 0 (or a missing one) turns off the count check. With a limit of 5, a stored
        // count of 5 or more refuses the request.
        if (offlineTxnCount != 0 && totalOfflineCount >= offlineTxnCount) { return Pair(false, R.string.offline_txn_count_fail) }

        val currentAmount = transObj.currentAmount.minus(transObj.tabAmount)
        // A missing maximum counts as 0.0, so any positive amount is refused. For example, 12.00 -
        // 2.00 = 10.00 against a 25.00 limit passes.
        if (currentAmount > (transObj.gtWayObject?.offlineTxnMaxAmount ?: 0.0)) { return Pair(false, R.string.offline_max_amount_fail) }

        return Pair(true, 0)
    }

    /**
     * Builds a reference request for the whole current amount against the parent transaction. With
     * no transaction object it sets error and returns null, which ends the loop at once.
     */
    private fun performVoid(): Step? {
        request.transObject?.let {
            val serviceRequest = MPServiceRequest()
            val gatewayCode = it.gtWayObject?.customerCode ?: ""
            val gatewayPassword = it.gtWayObject?.gatewayPassword ?: ""
            val gatewayUser = it.gtWayObject?.gatewayUser ?: ""
            val amount = roundTo2Decimal(it.currentAmount)
            val doubleDigit = amount.getAmountDoubleDigitDecimal()
            val processorName = it.gtWayObject?.processorName ?: ""
            val parentTransactionID = it.parentObject?.transaction?.transactionRef ?: ""
            val arrayParam: ArrayList<HashMap<String, Any>> = arrayListOf()

            val requestRefFor30migration = HashMap<String, Any>()
            requestRefFor30migration["AdditionalRequestData"] = ArrayList<Any>()
            val authenticationLoginFor30migration = HashMap<String, Any>()
            authenticationLoginFor30migration["CustomerCode"] = gatewayCode
            authenticationLoginFor30migration["Password"] = gatewayPassword
            authenticationLoginFor30migration["Username"] = gatewayUser
            requestRefFor30migration["Authentication"] = authenticationLoginFor30migration
            requestRefFor30migration["CustomerTransactionID"] = ""

            val transactionInput = HashMap<String, Any>()
            transactionInput["Amount"] = doubleDigit
            transactionInput["ClientCertAsBase64String"] = ""
            transactionInput["ClientCertPassword"] = ""
            transactionInput["ProcessorName"] = processorName
            transactionInput["TransactionInputDetails"] = ArrayList<Any>()
            transactionInput["TransactionType"] = 4
            transactionInput["ReferenceAuthCode"] = ""
            transactionInput["ReferenceTransactionID"] = parentTransactionID
            requestRefFor30migration["TransactionInput"] = transactionInput
            arrayParam.add(requestRefFor30migration)

            serviceRequest.pathUrl = "ProcessReferenceID"
            serviceRequest.serviceURl = it.gtWayObject?.gateWayURL ?: ""
            serviceRequest.aryParams = arrayParam
            serviceRequest.userName = ""
            serviceRequest.password = ""
            this.serviceRequest = serviceRequest
            return Step.EXECUTE_SERVICE_REQUEST
        }
        error = MPError("Request object not passed.")
        return null
    }

    /**
     * Runs for both TIP_ADJUST and CAPTURE. It needs a live network and a parent transaction that
     * is either online or an offline one that has already been executed.
     */
    private fun performCapture(): Step? {
        if (!MPUtility.isNetworkAvailable(MPUtility.getTopActivity()!!)) { //Check if network is available
            error = MPError(localizedString(R.string.internet_offline))
            return Step.EXIT_FLOW
        }

        request.transObject?.let {
            var isOffline = if (it.parentObject?.transaction?.isOffline == 1) true else false
            var isOfflineExecute = if (isOffline && it.parentObject?.transaction?.isExecuted == 2) true else false
            // Allowed when the parent's isOffline is null or 0, or when isOffline is 1 and
            // isExecuted is 2. For example, isOffline 1 with isExecuted 0 is refused.
            var transactionToAdjust: Boolean = if(isOfflineExecute == true) true else if (it.parentObject?.transaction?.isOffline == null || it.parentObject?.transaction?.isOffline == 0) true else false
            if(transactionToAdjust == true){
                // createCaptureRequest does not store the request itself, so this assignment is
                // what lets performExecuteServiceRequest find it.
                this.serviceRequest = createCaptureRequest()
            }else{
                error = MPError("Tip Adjust Cannot be completed as Original Transaction is not Completed Yet.")
                return Step.EXIT_FLOW
            }
            return Step.EXECUTE_SERVICE_REQUEST
        }
        error = MPError("Request object not passed.")
        return Step.EXIT_FLOW
    }

    private fun performTipAdjust(): Step? {
        request.transObject?.let {
            val serviceRequest = MPServiceRequest()
            val amount = roundTo2Decimal(it.currentAmount.minus(it.tabAmount))
            val doubleDigits = amount.getAmountDoubleDigitDecimal()
            val processorName = it.gtWayObject?.processorName
            val parentTransactionID = it.parentObject?.transaction?.transactionRef
            val magTransactionID: String? = it.parentObject?.transactionDetail?.magTransID
            val arrayParam: ArrayList<HashMap<String, Any?>> = arrayListOf()

            val tipAdjustRequestForCloudMirefen = HashMap<String, Any?>()
            tipAdjustRequestForCloudMirefen["tipAmount"] = doubleDigits
            tipAdjustRequestForCloudMirefen["referenceMagTranID"] = magTransactionID
            arrayParam.add(tipAdjustRequestForCloudMirefen)

            serviceRequest.pathUrl = "TIPADJUST"
            serviceRequest.serviceURl = it.gtWayObject?.gateWayURL ?: ""
            serviceRequest.aryParams = arrayParam as ArrayList<HashMap<String, Any>>
            serviceRequest.userName = ""
            serviceRequest.password = ""
            this.serviceRequest = serviceRequest
        }
        return Step.EXECUTE_SERVICE_REQUEST
    }

    /**
     * Runs for both PARTIALREFUND and TIPREFUND. The checks run in order, and the first one that
     * fails sets error and ends the flow: a foreground activity with network, the transaction
     * objects, the original transaction's completion state, no earlier partial refund, and user
     * confirmation.
     */
    private suspend fun performPartialRefund(): Step? {
        val activity = MPUtility.getTopActivity()
        if (activity == null || !MPUtility.isNetworkAvailable(activity)) {
            error = MPError(localizedString(R.string.internet_offline))
            return Step.EXIT_FLOW
        }
        // Validate request object
        val currentTranObj = request.transObject
        if (currentTranObj == null) {
            error = MPError("Request object not passed.")
            return Step.EXIT_FLOW
        }
        // Validate current transaction object
        val currentTransaction = currentTranObj.parentObject?.transaction
        if (currentTransaction == null) {
            error = MPError("Transaction object not found.")
            return Step.EXIT_FLOW
        }
        // Check if original transaction is completed or not
        val isValidTransaction = currentTransaction.isOffline == null || currentTransaction.isOffline == 0 ||(currentTransaction.isOffline == 1 && currentTransaction.isExecuted == 2)
        if (!isValidTransaction) {
            error = MPError("Refund Cannot be completed as Original Transaction is not Completed Yet.")
            return Step.EXIT_FLOW
        }
        // Check if the refund is already done
        val hasExistingRefund = currentTranObj.currentPayment?.transactionList?.any {
            transaction -> transaction.transactionType == MPTransactionType.REFUND.rawValue && transaction.parentTransactionID == currentTransaction.transactionID
        } == true
        if (hasExistingRefund) {
            error = MPError("This transaction has already been partially refunded once. No further partial refunds can be issued.")
            return Step.EXIT_FLOW
        }
        // Ask for confirmation from the user
        val shouldProceed = showPartialRefundConfirmation()
        if (!shouldProceed) {
            error = MPError("Partial refund was cancelled by the user.")
            return Step.EXIT_FLOW
        }
        // Create refund request
        this.serviceRequest = createRefundRequest()
        return Step.EXECUTE_SERVICE_REQUEST
    }


    /**
     * Checks network and the original transaction's completion state the same way as capture, then
     * builds the refund request. For a full refund, that request also carries any preTipAmount.
     */
    private fun performFullRefund(): Step? {
        if (!MPUtility.isNetworkAvailable(MPUtility.getTopActivity()!!)) { //Check if network is available
            error = MPError(localizedString(R.string.internet_offline))
            return Step.EXIT_FLOW
        }

        request.transObject?.let {
            var isOffline = if (it.parentObject?.transaction?.isOffline == 1) true else false
            var isOfflineExecute = if (isOffline && it.parentObject?.transaction?.isExecuted == 2) true else false
            var transactionToAdjust: Boolean = if(isOfflineExecute == true) true else if (it.parentObject?.transaction?.isOffline == null || it.parentObject?.transaction?.isOffline == 0) true else false
            if(transactionToAdjust == true){
                this.serviceRequest = createRefundRequest()
            }else{
                error = MPError("Refund Cannot be completed as Original Transaction is not Completed Yet.")
                return Step.EXIT_FLOW
            }
            return Step.EXECUTE_SERVICE_REQUEST
        }
        error = MPError("Request object not passed.")
        return Step.EXIT_FLOW
    }

    /**
     * Chooses how a payment is sent, in order of priority: card data from the reader, then a token
     * from the original transaction, then a stored card's token, then a token already on the
     * request.
     */
    private fun performPayment(): Step? {
        val payRequestObject = request.payReqObj
        if (payRequestObject == null) { // Validate request object
            error = MPError("Request object not passed.")
            return null
        }
        var nextStep: Step? = null
        if (payRequestObject.syviViaData != null) {
            // Only SWIPE goes to the swipe request. Every other entry method, including a null
            // one, goes to the EMV request.
            return if (payRequestObject.syviViaData?.entryMethod == MPSyviviaEntryMethod.SWIPE.rawValue) { Step.SALE_SWIPE } else { Step.SALE_EMV }
        } else {
            // A non-empty originalTransID is checked first, so it wins over cbCardDetail and any
            // token already set on the request.
            if(payRequestObject.originalTransID.count() > 0){
                val transactionDetails = CouchbaseDBHelper.getTransactionDetailForTransID(payRequestObject.originalTransID, MPLocationManager.locationID)
                if (transactionDetails != null) {
                    // A stored detail with no token still moves on to TOKEN_RESALE, with an empty
                    // token.
                    payRequestObject.token = transactionDetails.token ?: ""
                    nextStep = Step.TOKEN_RESALE
                } else {
                    // Returning null here (through nextStep) ends the loop directly, with the
                    // error set.
                    error = MPError("Syvivia data not passed.")
                    nextStep = null
                }
            }else if (payRequestObject.cbCardDetail != null) {
                payRequestObject.token = payRequestObject.cbCardDetail?.token ?: ""
                return Step.TOKEN_RESALE
            } else if (!payRequestObject.token.isBlank()) {
                return Step.TOKEN_RESALE
            }else{
                error = MPError("Syvivia data not passed.")
                return Step.EXIT_FLOW
            }
        }
        return nextStep
    }

    /**
     * Builds a ProcessData request from the card data with PaymentMode 1. It differs from
     * performSaleEmv only in that mode and in the amount display call.
     */
    private fun performSaleSwipe(): Step? {
        val payRequestObject = request.payReqObj!!
        val serviceRequest = MPServiceRequest()
        val gatewayCode = payRequestObject.gateway?.customerCode ?: ""
        val gatewayPassword = payRequestObject.gateway?.gatewayPassword ?: ""
        val gatewayUser = payRequestObject.gateway?.gatewayUser ?: ""
        val encryptedTrack1 = payRequestObject.syviViaData?.encryptedTrack1
        val amount = roundTo2Decimal(payRequestObject.amount)
        val doubleDigit = amount.getAmountDoubleDigitDecimal()
        val processorName = payRequestObject.gateway?.processorName ?: ""
        // Compares transType ignoring case. Only "sale" gives 1, and anything else gives 2.
        val transType: Int = if (payRequestObject.transType.toLower() == "sale") { 1 } else { 2 }
        // Starts the amount display on the main thread without waiting for it, so the request is
        // built and sent while the UI updates.
        CoroutineScope(Dispatchers.Main).launch {
            showSaleSwipeAmount(doubleDigit)
        }

        val arrayParam: ArrayList<HashMap<String, Any>> = arrayListOf()

        val requestRefFor30migration = HashMap<String, Any>()
        val authenticationLoginFor30migration = HashMap<String, Any>()
        authenticationLoginFor30migration["CustomerCode"] = gatewayCode
        authenticationLoginFor30migration["Password"] = gatewayPassword
        authenticationLoginFor30migration["Username"] = gatewayUser
        requestRefFor30migration["Authentication"] = authenticationLoginFor30migration

        val encryptionInfo = HashMap<String, Any>()
        encryptionInfo["EncryptionType"] = ""
        encryptionInfo["KSN"] =  ""
        encryptionInfo["NumberOfPaddedBytes"] = "0"

        val dataInput = HashMap<String, Any?>()
        dataInput["EncryptionInfo"] = encryptionInfo
        dataInput["Data"] = payRequestObject.syviViaData?.arqc
        dataInput["DataFormatType"] = 0
        dataInput["IsEncrypted"] = true
        dataInput["PaymentMode"] = 1
        requestRefFor30migration["DataInput"] = dataInput

        val transactionInput = HashMap<String, Any>()
        transactionInput["Amount"] = doubleDigit
        transactionInput["ProcessorName"] = processorName
        transactionInput["TransactionType"] = transType
        requestRefFor30migration["TransactionInput"] = transactionInput
        arrayParam.add(requestRefFor30migration)

        // The path, URL and parameters are set only when the gateway object exists. Without it,
        // the request keeps whatever defaults MPServiceRequest has.
        payRequestObject.gateway?.let { gateway ->
            serviceRequest.pathUrl = "ProcessData"
            serviceRequest.serviceURl = gateway.gateWayURL
            serviceRequest.aryParams = arrayParam
        }
        this.serviceRequest = serviceRequest
        return Step.EXECUTE_SERVICE_REQUEST
    }

    /**
     * Builds the same ProcessData request as performSaleSwipe but with PaymentMode 2, and shows
     * the amount through showSaleEmvAmount.
     */
    private fun performSaleEmv(): Step? {
        val payRequestObject = request.payReqObj!!
        val serviceRequest = MPServiceRequest()
        val gatewayCode = payRequestObject.gateway?.customerCode ?: ""
        val gatewayPassword = payRequestObject.gateway?.gatewayPassword ?: ""
        val gatewayUser = payRequestObject.gateway?.gatewayUser ?: ""
        val encryptedTrack1 = payRequestObject.syviViaData?.encryptedTrack1
        val amount = roundTo2Decimal(payRequestObject.amount)
        val doubleDigit = amount.getAmountDoubleDigitDecimal()
        val processorName = payRequestObject.gateway?.processorName ?: ""
        val transType: Int = if (payRequestObject.transType.toLower() == "sale") { 1 } else { 2 }
        CoroutineScope(Dispatchers.Main).launch {
            showSaleEmvAmount(doubleDigit)
        }

        val arrayParam: ArrayList<HashMap<String, Any>> = arrayListOf()

        val requestRefFor30migration = HashMap<String, Any>()
        val authenticationLoginFor30migration = HashMap<String, Any>()
        authenticationLoginFor30migration["CustomerCode"] = gatewayCode
        authenticationLoginFor30migration["Password"] = gatewayPassword
        authenticationLoginFor30migration["Username"] = gatewayUser
        requestRefFor30migration["Authentication"] = authenticationLoginFor30migration

        val encryptionInfo = HashMap<String, Any>()
        encryptionInfo["EncryptionType"] = ""
        encryptionInfo["KSN"] =  ""
        encryptionInfo["NumberOfPaddedBytes"] = "0"

        val dataInput = HashMap<String, Any?>()
        dataInput["EncryptionInfo"] = encryptionInfo
        dataInput["Data"] = payRequestObject.syviViaData?.arqc
        dataInput["DataFormatType"] = 0
        dataInput["IsEncrypted"] = true
        dataInput["PaymentMode"] = 2
        requestRefFor30migration["DataInput"] = dataInput

        val transactionInput = HashMap<String, Any>()
        transactionInput["Amount"] = doubleDigit
        transactionInput["ProcessorName"] = processorName
        transactionInput["TransactionType"] = transType
        requestRefFor30migration["TransactionInput"] = transactionInput
        arrayParam.add(requestRefFor30migration)

        payRequestObject.gateway?.let { gateway ->
            serviceRequest.pathUrl = "ProcessData"
            serviceRequest.serviceURl = gateway.gateWayURL
            serviceRequest.aryParams = arrayParam
        }
        this.serviceRequest = serviceRequest
        return Step.EXECUTE_SERVICE_REQUEST
    }

    /**
     * Charges a stored token through the ProcessToken path, with no card data. performPayment
     * fills in the token before this runs.
     */
    private fun performTokenResale(): Step? {
        val payRequestObject = request.payReqObj!!
        val serviceRequest = MPServiceRequest()
        val gatewayCode = payRequestObject.gateway?.customerCode ?: ""
        val gatewayPassword = payRequestObject.gateway?.gatewayPassword ?: ""
        val gatewayUser = payRequestObject.gateway?.gatewayUser ?: ""
        val token = payRequestObject.token
        val amount = roundTo2Decimal(payRequestObject.amount)
        val doubleDigit = amount.getAmountDoubleDigitDecimal()
        val processorName = payRequestObject.gateway?.processorName ?: ""
        val isSale = payRequestObject.transType.toLower() == "sale"
        CoroutineScope(Dispatchers.Main).launch {
            showTokenResaleAmount(doubleDigit)
        }

        val arrayParam: ArrayList<HashMap<String, Any>> = arrayListOf()
        val requestRefFor30migration = HashMap<String, Any>()
        val authenticationLoginFor30migration = HashMap<String, Any>()
        authenticationLoginFor30migration["CustomerCode"] = gatewayCode
        authenticationLoginFor30migration["Password"] = gatewayPassword
        authenticationLoginFor30migration["Username"] = gatewayUser
        requestRefFor30migration["Authentication"] = authenticationLoginFor30migration

        // The token sits at the top level of the request, next to Authentication, not inside
        // TransactionInput.
        requestRefFor30migration["Token"] = token

        val transactionInput = HashMap<String, Any>()
        transactionInput["Amount"] = doubleDigit
        transactionInput["ProcessorName"] = processorName
        transactionInput["TransactionType"] = if (isSale) { 1 } else { 2 }  // 1 = sale
        requestRefFor30migration["TransactionInput"] = transactionInput
        arrayParam.add(requestRefFor30migration)

        // As in the sale builders, the request is filled in only when the gateway exists.
        // Credentials are sent inside the body's Authentication map, and the service user name and
        // password are cleared.
        payRequestObject.gateway?.let {
            serviceRequest.pathUrl = "ProcessToken"
            serviceRequest.serviceURl = it.gateWayURL
            serviceRequest.aryParams = arrayParam
            serviceRequest.userName = ""
            serviceRequest.password = ""
        }
        this.serviceRequest = serviceRequest
        return Step.EXECUTE_SERVICE_REQUEST
    }

    /**
     * First step of every flow. It maps the requested action to its step, or sets "Request type
     * not supported." and returns null, which ends the loop before any network work.
     */
    private fun performCheckTransactionAction(): Step? {
        val result = when (request.requestType) {
            MPTransactionAction.PAYMENT     -> Step.PAYMENT
            // PARTIALREFUND and TIPREFUND both go through performPartialRefund, including its
            // one-refund limit and its confirmation prompt.
            MPTransactionAction.PARTIALREFUND,MPTransactionAction.TIPREFUND -> Step.PARTIAL_REFUND
            MPTransactionAction.FULLREFUND  -> Step.FULL_REFUND
            MPTransactionAction.TIPADD      -> Step.TIP_ADJUST
            MPTransactionAction.VOID_BALANCE -> Step.VOID
            MPTransactionAction.TAB_ADJUST -> Step.TAB_ADJUST
            else                            -> {
                error = MPError("Request type not supported.")
                null
            }
        }
        return result
    }

    /**
     * Builds the reference refund request for both refund paths. It stores the request in
     * serviceRequest itself and also returns it. Callers must have already checked that
     * transObject is non-null.
     */
    private fun createRefundRequest(): MPServiceRequest {
        val transactionDetailObject = request.transObject!!
        val serviceRequest = MPServiceRequest()
        val gatewayCode = transactionDetailObject.gtWayObject?.customerCode ?: ""
        val gatewayPassword = transactionDetailObject.gtWayObject?.gatewayPassword ?: ""
        val gatewayUser = transactionDetailObject.gtWayObject?.gatewayUser ?: ""
        val processorName = transactionDetailObject.gtWayObject?.processorName ?: ""
        val parentTransactionID = transactionDetailObject.parentObject?.transaction?.transactionRef ?: ""
        val arrayParam: ArrayList<HashMap<String, Any>> = arrayListOf()

        val requestRefFor30migration = HashMap<String, Any>()
        requestRefFor30migration["AdditionalRequestData"] = ArrayList<Any>()
        val authenticationLoginFor30migration = HashMap<String, Any>()
        authenticationLoginFor30migration["CustomerCode"] = gatewayCode
        authenticationLoginFor30migration["Password"] = gatewayPassword
        authenticationLoginFor30migration["Username"] = gatewayUser
        requestRefFor30migration["Authentication"] = authenticationLoginFor30migration
        requestRefFor30migration["CustomerTransactionID"] = ""

        val transactionInput = HashMap<String, Any>()
        transactionInput["ClientCertAsBase64String"] = ""
        transactionInput["ClientCertPassword"] = ""
        transactionInput["ProcessorName"] = processorName
        val transactionInputsArray = arrayListOf<HashMap<String, String>>()
        // A full refund also sends the tip taken before, when there is one
        val tipAmount: String? = when (transactionDetailObject.currentAction) {
            // The tip detail is added only when the action is FULLREFUND and preTipAmount is
            // present. For example, a preTipAmount of 4.5 adds the entry key tip with the
            // formatted 4.5.
            MPTransactionAction.FULLREFUND -> transactionDetailObject.preTipAmount?.let { roundTo2Decimal(it).getAmountDoubleDigitDecimal() }
            else -> null
        }
        if (tipAmount != null) {
            transactionInputsArray.add(hashMapOf("key" to "tip", "value" to tipAmount))
        }
        // The refund amount is always currentAmount rounded to two places. Any tip sent in the
        // details is in addition to it, not subtracted from it.
        val amountToSend = roundTo2Decimal(transactionDetailObject.currentAmount)
        transactionInput["Amount"] = amountToSend.getAmountDoubleDigitDecimal()
        transactionInput["TransactionInputDetails"] = transactionInputsArray
        transactionInput["TransactionType"] = 5
        transactionInput["ReferenceAuthCode"] = ""
        transactionInput["ReferenceTransactionID"] = parentTransactionID
        requestRefFor30migration["TransactionInput"] = transactionInput
        arrayParam.add(requestRefFor30migration)
        serviceRequest.pathUrl = "ProcessReferenceID"
        serviceRequest.serviceURl = transactionDetailObject.gtWayObject?.gateWayURL ?: ""
        serviceRequest.aryParams = arrayParam
        serviceRequest.userName = ""
        serviceRequest.password = ""
        this.serviceRequest = serviceRequest
        return serviceRequest
    }

    /**
     * Builds the reference capture request. For TIPADD, the amount is the parent's paid amount
     * plus its surcharge plus the new tip. TIPEDIT sends currentAmount. Other actions send no
     * Amount field.
     */
    private fun createCaptureRequest(): MPServiceRequest {
        var transactionDetailObject = request.transObject!!
        val serviceRequest = MPServiceRequest()
        val gatewayCode = transactionDetailObject.gtWayObject?.customerCode ?: ""
        val gatewayPassword = transactionDetailObject.gtWayObject?.gatewayPassword ?: ""
        val gatewayUser = transactionDetailObject.gtWayObject?.gatewayUser ?: ""
        val isTipAdd = when (transactionDetailObject.currentAction){ MPTransactionAction.TIPADD -> true ; else -> false}
        // For example, a tip of 3.00 on a parent that paid 20.00 with a 0.60 surcharge gives
        // 23.60. A missing paid amount or surcharge counts as 0.0.
        val amount = if(isTipAdd){
            transactionDetailObject.currentAmount + ((transactionDetailObject.parentObject?.transaction?.paidAmount ?: 0.0) + (transactionDetailObject.parentObject?.transaction?.surChargeFee ?: 0.0))
        }else{
            transactionDetailObject.currentAmount
        }
        val doubleDigits = roundTo2Decimal(amount).getAmountDoubleDigitDecimal()
        val processorName = transactionDetailObject.gtWayObject?.processorName ?: ""
        val parentTransactionID = transactionDetailObject.parentObject?.transaction?.transactionRef ?: ""
        CoroutineScope(Dispatchers.Main).launch {
            showCaptureRequestAmount(doubleDigits)
        }

        val arrayParam: ArrayList<HashMap<String, Any>> = arrayListOf()

        val requestRefFor30migration = HashMap<String, Any>()
        val authenticationLoginFor30migration = HashMap<String, Any>()
        authenticationLoginFor30migration["CustomerCode"] = gatewayCode
        authenticationLoginFor30migration["Password"] = gatewayPassword
        authenticationLoginFor30migration["Username"] = gatewayUser
        requestRefFor30migration["Authentication"] = authenticationLoginFor30migration
        requestRefFor30migration["CustomerTransactionID"] = ""

        val transactionInput = HashMap<String, Any>()
        // Only tip actions include Amount. A plain capture leaves it out, so the amount depends on
        // the referenced transaction alone.
        if(transactionDetailObject.currentAction == MPTransactionAction.TIPADD || transactionDetailObject.currentAction == MPTransactionAction.TIPEDIT){
            transactionInput["Amount"] = doubleDigits
        }
        transactionInput["ClientCertAsBase64String"] = ""
        transactionInput["ClientCertPassword"] = ""
        transactionInput["ProcessorName"] = processorName
        val transactionInputsArray = arrayListOf<HashMap<String, String>>()
        // For TIPADD the tip is sent again as a detail entry keyed tip, so the total and the tip
        // both reach the gateway.
        if(transactionDetailObject.currentAction == MPTransactionAction.TIPADD){
            val amountToSend = transactionDetailObject.currentAmount
            val amountText = roundTo2Decimal(amountToSend).getAmountDoubleDigitDecimal()
            transactionInputsArray.add(hashMapOf("key" to "tip", "value" to amountText))
        }
        transactionInput["TransactionInputDetails"] = transactionInputsArray
        transactionInput["TransactionType"] = 3
        transactionInput["ReferenceAuthCode"] = ""
        transactionInput["ReferenceTransactionID"] = parentTransactionID
        requestRefFor30migration["TransactionInput"] = transactionInput
        arrayParam.add(requestRefFor30migration)

        transactionDetailObject.gtWayObject?.let { gateway ->
            serviceRequest.pathUrl = "ProcessReferenceID"
            serviceRequest.serviceURl = gateway.gateWayURL
            serviceRequest.aryParams = arrayParam
        }
        // Unlike createRefundRequest, this does not write the serviceRequest field. performCapture
        // assigns the result.
        return serviceRequest
    }

    /**
     * Sends serviceRequest and chooses the next step. Offline or retryable failures can still
     * succeed as a bypass when the transaction is eligible for offline work. All other failures
     * set error and go to API_ERROR.
     */
    private suspend fun performExecuteServiceRequest(): Step? {
        // Shadows the class's failWith: it sets error the same way but returns API_ERROR, so a
        // guard can exit the step with a single return.
        fun failWith(messageResourceId: Int): Step {
            error = MPError(localizedString(messageResourceId))
            return Step.API_ERROR
        }

        val activity = MPUtility.getTopActivity() ?: return failWith(R.string.request_failed)
        val serviceReq = serviceRequest ?: return failWith(R.string.request_failed)

        // Create log entry
        val logData = request.payReqObj ?: request.transObject
        // The request is logged before the network check, so both the bypass and error steps can
        // pair their response log with it.
        logData?.let {
            requestLog = MPDeviceLogManager.createTransactionRequestLoging(it, serviceReq)
        }

        // With no network, the flow skips the offline eligibility check here and goes straight to
        // the bypass, which records the request as offline.
        if (!MPUtility.isNetworkAvailable(activity)) {
            return Step.API_SUCCESS_BYPASS
        }

        // Replaces the shared MPApiHelper.apiService with one built for this request's URL. Any
        // other caller of MPApiHelper uses whichever service was set last.
        MPApiHelper.apiService = RetrofitUtil.createUnformattedApiService(serviceReq.serviceURl)
        val params = serviceReq.aryParams ?: return failWith(R.string.request_failed)

        // A null result or any result type not handled here ends up in API_ERROR. Only the null
        // case also sets request_failed.
        return when (val useCaseResult = MPApiHelper.magensaRequest(params, serviceReq.pathUrl)) {
            null -> failWith(R.string.request_failed)

            is UseCaseResult.Success -> {
                // Only the first map of the parsed reply is kept. If parsing gives null or an
                // empty list, apiResponse stays null, and performApiSuccess then fails its cast
                // and reports "Unknown Error".
                MPUtility.stringToArrayHashMap(useCaseResult.data)?.firstOrNull()?.let {
                    apiResponse = it
                }
                Step.API_SUCCESS
            }

            is UseCaseResult.Error -> {
                // Each branch below either returns early with the bypass or sets step to
                // API_ERROR, so this starting value is never returned.
                var step: Step = Step.API_SUCCESS
                when (val exception = useCaseResult.exception) {
                    is HttpException -> {
                        // An HTTP error becomes a bypass only if the transaction passes
                        // isOfflineEligible and its status code is in CBConstants.RETRY_CODES.
                        // Both conditions must hold.
                        if (isOfflineEligible().first && CBConstants.RETRY_CODES.contains(exception.code())) {
                            return Step.API_SUCCESS_BYPASS
                        }
                        // Message priority: a non-blank error body first, then the HTTP exception
                        // message, then request_failed. Reading the body consumes it.
                        error = MPError(exception.response()?.errorBody()?.string()?.takeIf { it.isNotBlank() }
                            ?: exception.message() ?: localizedString(R.string.request_failed))
                        step = Step.API_ERROR
                    }

                    is SocketTimeoutException, is ConnectException -> {
                        // Timeouts and refused connections do not look at any status code. Offline
                        // eligibility alone decides whether they become a bypass.
                        if (isOfflineEligible().first) {
                            return Step.API_SUCCESS_BYPASS
                        }
                        error = MPError(exception.message ?: localizedString(R.string.request_failed))
                        step = Step.API_ERROR
                    }

                    else -> {
                        error = MPError(exception.message ?: localizedString(R.string.request_failed))
                        step = Step.API_ERROR
                    }
                }
                step
            }

            else -> Step.API_ERROR
        }
    }

    /**
     * Logs the failure when a request log exists, then returns EXIT_FLOW at once. The UI reset
     * below runs later on the main thread, so execute may return before the dialog appears.
     */
    private fun performApiError(): Step? {
        // Log API error response
        if (::requestLog.isInitialized) {
            MPDeviceLogManager.createTransactionResponseLoging(error, requestLog)
        }
        MainScope().launch {
            // Reset entered amount and refresh UI
            MPPaymentManager.enteredAmount = 0.0
            // Clears the amount the user entered and refreshes the tendered amount on the pay
            // screen, so a failed attempt leaves no amount behind.
            MPPaymentManager.refreshPayScreenTenderedAmount()
            // Show error alert to the user
            error?.displayMessage?.toCapsWords()?.let {
                // The dialog is shown only when error has a display message. The text is passed
                // through toCapsWords first.
                MPDialogManager.showSmallMessageDialog(
                    message = it
                )
            }
            // Clear restock details
            MPPaymentManager.dictReStock = null
            QMessage.hideLoader()
        }
        return Step.EXIT_FLOW
    }

    /**
     * Treats only a TransactionOutput with IsTransactionApproved equal to Boolean true as success.
     * A missing map, a failed cast or a missing log ends up in the catch as "Unknown Error".
     */
    private fun performApiSuccess(): Step? {
        try {
            MPDeviceLogManager.createTransactionResponseLoging(apiResponse, requestLog)
            // The unchecked cast expects the parsed JSON to hold TransactionOutput as a
            // LinkedTreeMap. A null or different type throws and is handled by the catch.
            val transactionOutputApiResponse = apiResponse?.get("TransactionOutput") as LinkedTreeMap<String, Any?>
            // Compares with Boolean true, so a string value such as "true" counts as not approved.
            if (transactionOutputApiResponse["IsTransactionApproved"] == true) {
                return Step.EXIT_FLOW
            } else {
                // Uses the gateway's TransactionMessage when it is a String, and otherwise falls
                // back to request_failed.
                error = MPError(transactionOutputApiResponse["TransactionMessage"] as? String ?: localizedString(R.string.request_failed))
                return Step.API_ERROR
            }
        } catch (ex: Exception) {
            error = MPError("Unknown Error")
            return Step.API_ERROR
        }
    }

    /**
     * Reports success without a gateway approval. It marks the result isOffline = 1 and attaches
     * the full request as JSON, so the caller can store and send it later.
     */
    private fun performApiSuccessByPass(): Step? {
        try {
            // The HTTP and timeout bypass paths return before apiResponse is set, so it is usually
            // null here and a new map is created.
            if(apiResponse == null){
                apiResponse = hashMapOf()
            }
            apiResponse?.put("isOffline", 1)
            // Serializes the whole serviceRequest with the shared parser, gateway credentials
            // included, as the request text to replay later.
            apiResponse?.put("requestText", MPGlobals.mpJsonParser.toJson(serviceRequest))
            MPDeviceLogManager.createTransactionResponseLoging(apiResponse, requestLog)
            return Step.EXIT_FLOW
        } catch (ex: Exception) {
            error = MPError("Unknown Error")
            return Step.API_ERROR
        }
    }
    // endregion

    /**
     * TLV parser: a tag is four hex characters, or six when the third byte is DF.
     */
    fun parseTLVMap(tlvHex: String): Map<String, String> {
        // Tags here are usually two bytes (four hex characters). The check below makes a tag three
        // bytes when the third byte is DF. Lengths are single bytes, and a later duplicate tag
        // replaces the earlier one.
        val map = mutableMapOf<String, String>()
        var index = 0
        // Reads only while more than eight hex characters remain from the current index. For
        // example, "AABB0112" (eight characters) gives an empty map, while "AABB021234" gives AABB
        // -> 1234.
        while (index < tlvHex.length - 8) {
            val tagStart = index
            // Looks ahead past the first two tag bytes. For "AABBDF..." the tag becomes "AABBDF"
            // and its length byte follows it.
            val tagSubstring = tlvHex.substring(tagStart + 4, tagStart + 6)
            val tag = if (tagSubstring == "DF") {
                tlvHex.substring(tagStart, tagStart + 6)
            } else {
                tlvHex.substring(tagStart, tagStart + 4)
            }
            index += tag.length
            val lenHex = tlvHex.substring(index, index + 2)
            val len = lenHex.toInt(16)
            index += 2
            // len counts bytes, so the value takes len * 2 hex characters. A length byte of 02
            // reads four characters.
            val value = tlvHex.substring(index, index + len * 2)
            map[tag] = value
            index += len * 2
        }
        return map
    }

    /**
     * TLV parser with two-byte tags (DF, 9F, FA, F9) and long-form lengths.
     */
    fun parseTLVSmart(hex: String): Map<String, String> {
        // Tags are one byte, or two when the first byte is DF, 9F, FA or F9 (any letter case).
        // Lengths use the short or long BER form. The parser stops quietly at the first entry that
        // does not fit.
        val map = mutableMapOf<String, String>()
        var index = 0

        // Needs at least four hex characters left, enough for a one-byte tag and a length byte. A
        // shorter trailing piece is ignored.
        while (index + 4 <= hex.length) {
            var tag = hex.substring(index, index + 2)
            index += 2

            if (tag.uppercase() in listOf("DF", "9F", "FA", "F9")) {
                tag += hex.substring(index, index + 2)
                index += 2
            }

            // Stops when a two-byte tag uses up the input and no length byte is left.
            if (index + 2 > hex.length) break
            var length = hex.substring(index, index + 2).toInt(16)
            index += 2

            // Long form: the low seven bits give how many length bytes follow. For example, 82
            // 0104 means two bytes, so a length of 260 bytes, or 520 hex characters.
            if (length > 0x7F) {
                val numLenBytes = length - 0x80
                length = hex.substring(index, index + numLenBytes * 2).toInt(16)
                index += numLenBytes * 2
            }

            // A value longer than the remaining input ends parsing, and all entries read so far
            // are returned.
            if (index + length * 2 > hex.length) break
            val value = hex.substring(index, index + length * 2)
            index += length * 2

            // A repeated tag replaces the earlier value, so only the last one is kept.
            map[tag] = value
        }

        return map
    }

    /**
     * Searches a list of entry maps with "tag" and "value" keys, not the maps that the two parsers
     * above return. It gives the value of the first matching tag, or null when none matches.
     */
    fun getTLVValue(result: List<Map<String, String>>, tagToFind: String): String? {
        return result.firstOrNull { it["tag"] == tagToFind }?.get("value")
    }

    companion object
}
