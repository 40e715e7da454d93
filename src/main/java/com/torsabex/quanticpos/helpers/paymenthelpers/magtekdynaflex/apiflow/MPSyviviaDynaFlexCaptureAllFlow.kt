/*
 * Captures, one at a time, the pending incremental authorizations in a set of payments. Each
 * capture goes to that transaction's payment gateway, and the outcome is stored locally. execute
 * drives a small state machine in which each step method returns the next Step and a null ends the
 * loop. The capture step builds the work list and resets currentIndex. The request step sends the
 * item at currentIndex, and the success or error step persists its result and calls proceedToNext.
 * proceedToNext advances the index or, after the last item, shows a summary and exits, while
 * apiResponse, error and requestLog carry one request's data into the step that handles its
 * outcome.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.MPPaymentProcessor
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPCaptureAllTransaction
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.steps.Step
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * paymentList is both the source of the capture list and where First Data tokens are looked up;
 * processor picks between the token request and the reference-ID request.
 */
class MPSyviviaDynaFlexCaptureAllFlow(
    val paymentList: ArrayList<CBPayment>,
    val processor: String?
) {

    /**
     * Index into captureAllList of the item being captured; reset to 0 when the list is built and
     * advanced only by proceedToNext.
     */
    private var currentIndex: Int = 0
    private var captureAllList = ArrayList<MPCaptureAllTransaction>()
    private var serviceRequest: MPServiceRequest? = null
    /**
     * Holds the first parsed object of the latest successful response, read by performApiSuccess
     * and overwritten by each request.
     */
    var apiResponse: Map<String, Any?>? = null
    private var error: MPError? = null
    /**
     * Set while each request is built, before either outcome step reads it to pair the response
     * log with its request.
     */
    private lateinit var requestLog: HashMap<String, Any>
    private var magTransactionId: String? = ""
    /**
     * Overwritten for every transaction while the list is built, so afterwards it holds the last
     * one's token; the First Data request looks its own token up again.
     */
    private var token: String = ""

    /**
     * Always starts at CAPTURE, so each call rebuilds the list from paymentList; it suspends
     * across network and database calls.
     */
    suspend fun execute(magTransactionId: String?) {
        var currentStep: Step? = Step.CAPTURE
        // The loop ends only when a step returns null, which EXIT_FLOW and any step without a
        // branch do.
        while (currentStep != null) {
            currentStep = runStep(currentStep, magTransactionId)
        }
    }

    private suspend fun runStep(step: Step, magTransactionId: String?): Step? {
        return when (step) {
            Step.CHECK_PROCESSOR -> performCheckProcessor()
            Step.CAPTURE -> performCaptureAll(magTransactionId)
            Step.EXECUTE_SERVICE_REQUEST ->
                performExecuteServiceRequest()
            Step.API_SUCCESS -> performApiSuccess()
            Step.API_ERROR -> performApiError()
            // EXIT_FLOW hides the loader on the main thread and returns null to stop the loop.
            // Steps with no branch here, such as FENTERIO or FIRST_DATA, also end the flow.
            Step.EXIT_FLOW -> {
                // Flow ended
                MainScope().launch {
                    QMessage.hideLoader()
                }
                null
            }
            else -> null
        }
    }

    /**
     * Sends a token-based capture for one item and maps the outcome to API_SUCCESS or API_ERROR,
     * sharing outcome handling with the reference-ID path.
     */
    private suspend fun performFirstDataCaptureAll(captureAllTransaction: MPCaptureAllTransaction,serviceGateway: CBPaymentGateway): Step {

        // The loader is launched on the main scope without waiting, so the request below does not
        // depend on when the loader appears.
        MainScope().launch {
            QMessage.showLoader("Capturing Ref#"+captureAllTransaction.refNumber)
        }
        val customerID = serviceGateway.customerCode ?: ""
        val password = serviceGateway.gatewayPassword ?: ""
        val userName = serviceGateway.gatewayUser ?: ""
        // The amount is sent as whole cents in text: 25.1 rounds to 25.10, and times 100 gives
        // about 2510.0, where roundToInt absorbs floating error such as 2509.9999 to give "2510".
        val amount = (captureAllTransaction.captureAmount.roundTo2Decimal().times(100)).roundToInt().toString()
        val merchantName = serviceGateway.processorName ?: ""
        val transRef = captureAllTransaction.transRef

        val aryParams = ArrayList<HashMap<String, Any?>>()
        val objParams = hashMapOf<String, Any?>()

        // The stored response string of the original authorization goes under key PayloadResponse;
        // it is empty when the order detail had no row for this transaction.
        val additionalRequestDataList = arrayListOf(

            hashMapOf(
                "key" to "PayloadResponse",
                "value" to captureAllTransaction.rspString
            )
        )
        objParams["AdditionalRequestData"] = additionalRequestDataList


        objParams["Authentication"] = hashMapOf<String, Any?>().apply {
            this["CustomerCode"] = customerID
            this["Password"] = password
            this["Username"] = userName
        }
        objParams["CustomerTransactionID"] = ""
        // Matches both paymentID and transactionID in paymentList, falling back to an empty string
        // when either match or the token is missing.
        token = paymentList.firstOrNull { it.paymentID == captureAllTransaction.paymentID }?.transactionList
            ?.firstOrNull { it.transactionID == captureAllTransaction.transactionID }?.token ?: ""
        objParams["Token"] = token
        objParams["TransactionInput"] = hashMapOf<String, Any?>().apply {
            this["Amount"] = amount
            this["ClientCertAsBase64String"] = ""
            this["ClientCertPassword"] = ""
            this["ProcessorName"] = merchantName
            this["TransactionType"] = 3
        }


        aryParams.add(objParams)
        val serviceRequest = MPServiceRequest().apply {
            serviceGateway?.let {
                this.pathUrl = "ProcessToken"
                this.serviceURl = it.gateWayURL
                this.aryParams = aryParams as ArrayList<HashMap<String, Any>>
            }
        }
        this.serviceRequest = serviceRequest
        this.requestLog = MPDeviceLogManager.createTransactionRequestLoging(captureAllTransaction, serviceRequest)
        // Replaces the API service with one built for this gateway's URL, so the request below
        // must come after this call.
        MPApiHelper.setApiService(RetrofitUtil.createUnformattedApiService(serviceRequest.serviceURl))
        val transResponse: UseCaseResult<String>? = serviceRequest.aryParams?.let {
            MPApiHelper.magensaRequest(
                it,
                "${serviceRequest.pathUrl}"
            )
        }
        return when (transResponse) {
            is UseCaseResult.Success -> {
                val result = transResponse.data as String
                // Parses the body as an array of maps and keeps only its first entry; an empty or
                // unparseable body leaves apiResponse null, which performApiSuccess treats as not
                // approved.
                apiResponse = MPUtility.stringToArrayHashMap(result)?.firstOrNull()
                Step.API_SUCCESS
            }

            is UseCaseResult.Error -> {
                // The failure message is kept in error for performApiError to log and persist.
                error = MPError(transResponse.exception.message ?: "Unknown Error")
                Step.API_ERROR
            }

            else -> Step.API_ERROR
        }
    }

    /**
     * Maps the processor name, compared in lower case, to the next step; any other value,
     * including null, records an error and goes to API_ERROR.
     */
    private fun performCheckProcessor(): Step {
        val nextStep = when (processor?.lowercase()) {
            MPPaymentProcessor.UNIGATE.rawValue -> Step.CAPTURE
            MPPaymentProcessor.TSYS.rawValue -> Step.CAPTURE
            MPPaymentProcessor.FENTERIO.rawValue -> Step.FENTERIO
            MPPaymentProcessor.FIRSTDATA.rawValue -> Step.FIRST_DATA
            else -> {
                error = MPError("Processor not supported.")
                return Step.API_ERROR
            }
        }

        return nextStep
    }

    /**
     * Stores magTransactionId, rebuilds the list and starts at index 0; an empty list exits at
     * once with no summary dialog.
     */
    private suspend fun performCaptureAll(magTransactionId: String?): Step {
        this.magTransactionId = magTransactionId
        captureAllList = createCaptureAllList(magTransactionId)
        currentIndex = 0
        return if (captureAllList.isNotEmpty()) {
            Step.EXECUTE_SERVICE_REQUEST
        } else {
            Step.EXIT_FLOW
        }
    }

    /**
     * Builds one item per qualifying transaction, in payment order and then transaction order;
     * payments without a transaction list are skipped.
     */
    private suspend fun createCaptureAllList(magTransactionId: String?): ArrayList<MPCaptureAllTransaction> {
        val capturedList = ArrayList<MPCaptureAllTransaction>()

        for (pmt in paymentList) {
            val allTrans = pmt.transactionList ?: continue

            val toCapture = allTrans.filter { trans ->
                val captureStatus = trans.isCaptured ?: 2
                // A missing isCaptured counts as 2, so both untried and previously failed
                // transactions qualify; transactionType must be pay in any letter case.
                captureStatus == 2 && trans.transactionType.equals("pay", true)
            }

            for (trans in toCapture) {
                // Worked example: paid 40.00 plus surcharge 1.20 gives 41.20, a 10.00 refund
                // leaves 31.20, and a 5.00 tip transaction brings captureAmount to 36.20 with
                // tipAmnt 5.00.
                var amount = (trans.surChargeFee ?: 0.0) + (trans.paidAmount ?: 0.0)
                // The order's details are read from the database for each filtered transaction,
                // before the incAuth check, and supply rspString below.
                val checkDetail = CouchbaseDBHelper.getTransactionDetailForOrderID(pmt.orderID, pmt.locationID)

                // Only incremental authorizations are captured
                if (!trans.responseTransType.equals("incAuth", true)) continue
                // Refunded amounts for this transaction are subtracted. A fully refunded
                // authorization nets to 0.00 at cent precision and is skipped.
                amount -= MPPaymentManager.getRefundedAmountForTransIDFromTransList(trans.transactionID, allTrans)
                if (amount.roundTo2Decimal() == 0.0) continue

                // The tip is the surcharge plus paid amount of the tip-add transaction linked to
                // this one, or 0.0 when there is none.
                val tipAmount = MPPaymentManager.getTipAddTransactions(allTrans, trans.transactionID)
                    ?.let { (it.surChargeFee ?: 0.0) + (it.paidAmount ?: 0.0) } ?: 0.0
                amount += tipAmount

                val captureTxn = MPCaptureAllTransaction().apply {
                    orderID = pmt.orderID
                    checkID = pmt.checkID
                    transactionID = trans.transactionID
                    paymentID = pmt.paymentID
                    gateway = trans.gateWay
                    transRef = trans.transactionRef ?: ""
                    orderNumber = pmt.orderNumber
                    refNumber = pmt.refNumber
                    rspString = checkDetail.firstOrNull { it.transactionID == trans.transactionID }?.respString ?: ""
                    this.magTxnId = magTransactionId ?: ""
                    this@MPSyviviaDynaFlexCaptureAllFlow.token = trans.token ?: ""
                    captureAmount = amount
                    // tipAmnt is always set here, to 0.0 when there is no tip, so the reference-ID
                    // request always carries a tip detail.
                    tipAmnt = tipAmount
                    gatewayID = trans.gatewayID ?: ""
                }

                capturedList.add(captureTxn)
            }
        }

        return capturedList
    }


    /**
     * Sends the capture for the item at currentIndex, switching to the First Data path by
     * processor, and returns the step that records the outcome.
     */
    private suspend fun performExecuteServiceRequest(): Step {

        // An index past the end of the list ends the flow without a summary.
        val capturAllTransaction = captureAllList.getOrNull(currentIndex) ?: return Step.EXIT_FLOW
        val serviceGateway = MPPaymentGatewayManager.getCurrentGatewayByID(capturAllTransaction.gatewayID)
        // A missing gateway is recorded as a failed capture and no request is sent, so this item
        // still appears in the summary.
        if (serviceGateway == null) {
            capturAllTransaction.isCaptured = 2
            capturAllTransaction.errorMesssge = "Gateway Not Found"
            updateTransaction(capturAllTransaction)
            return proceedToNext()
        }
        // This check compares processor exactly as given, without lowering its case.
        if(processor == MPPaymentProcessor.FIRSTDATA.rawValue){
            return performFirstDataCaptureAll(capturAllTransaction,serviceGateway)
        }
        MainScope().launch {
            QMessage.showLoader("Capturing Ref#"+capturAllTransaction.refNumber)
        }
        val customerID = serviceGateway.customerCode ?: ""
        val password = serviceGateway.gatewayPassword ?: ""
        val userName = serviceGateway.gatewayUser ?: ""
        val amount = (capturAllTransaction.captureAmount.roundTo2Decimal().times(100)).roundToInt().toString()
        val merchantName = serviceGateway.processorName ?: ""
        val transRef = capturAllTransaction.transRef

        val aryParams = ArrayList<HashMap<String, Any?>>()
        val objParams = hashMapOf<String, Any?>()

        objParams["Authentication"] = hashMapOf<String, Any?>().apply {
            this["CustomerCode"] = customerID
            this["Password"] = password
            this["Username"] = userName
        }
        objParams["CustomerTransactionID"] = ""
        objParams["TransactionInput"] = hashMapOf<String, Any?>().apply {
            this["Amount"] = amount
            this["ClientCertAsBase64String"] = ""
            this["ClientCertPassword"] = ""
            this["ProcessorName"] = merchantName
            val transactionInputDetailList = arrayListOf<Map<String, String>>()
            if(capturAllTransaction.tipAmnt != null){
                // The tip is sent in cents like the amount, so 5.00 becomes "500" and a zero tip
                // is sent as "0".
                val tipAmnt = (capturAllTransaction.tipAmnt!!.roundTo2Decimal().times(100)).roundToInt().toString().trim()
                transactionInputDetailList.add(hashMapOf("key" to "tip", "value" to tipAmnt))
            }

            this["TransactionInputDetails"] = transactionInputDetailList
            this["TransactionType"] = 3
            this["ReferenceAuthCode"] = ""
            // The capture points at the original authorization by its transaction reference, which
            // is empty when the transaction had none.
            this["ReferenceTransactionID"] = transRef
        }


        aryParams.add(objParams)
        val serviceRequest = MPServiceRequest().apply {
            this.pathUrl = "ProcessReferenceID"
            this.serviceURl = serviceGateway.gateWayURL
            // The cast only changes the declared type arguments; since generics are erased at
            // runtime, no element is checked here.
            this.aryParams = aryParams as ArrayList<HashMap<String, Any>>
        }
        this.serviceRequest = serviceRequest
        this.requestLog = MPDeviceLogManager.createTransactionRequestLoging(capturAllTransaction, serviceRequest)
        MPApiHelper.setApiService(RetrofitUtil.createUnformattedApiService(serviceRequest.serviceURl))
        val transResponse: UseCaseResult<String>? = serviceRequest.aryParams?.let {
            MPApiHelper.magensaRequest(
                it,
                "${serviceRequest.pathUrl}"
            )
        }
        return when (transResponse) {
            is UseCaseResult.Success -> {
                val result = transResponse.data as String
                apiResponse = MPUtility.stringToArrayHashMap(result)?.firstOrNull()
                Step.API_SUCCESS
            }

            is UseCaseResult.Error -> {
                error = MPError(transResponse.exception.message ?: "Unknown Error")
                Step.API_ERROR
            }

            else -> Step.API_ERROR
        }
    }

    /**
     * Logs the response against its request, then marks the current item 1 when approved and 2
     * otherwise, persists it and advances.
     */
    private fun performApiSuccess(): Step {
        val item = captureAllList[currentIndex]

        MPDeviceLogManager.createTransactionResponseLoging(
            this.apiResponse,
            this.requestLog
        )

        val transactionOutput = apiResponse?.get("TransactionOutput") as? Map<*, *>
        // A missing TransactionOutput, a missing key or a non-Boolean value all count as not
        // approved.
        val isApproved = (transactionOutput?.get("IsTransactionApproved") as? Boolean ?: false)

        if (isApproved) {
            item.isCaptured = 1
            item.errorMesssge = "Captured."
        } else {
            item.isCaptured = 2
            // The gateway's message becomes the failure reason, with a localized fallback when it
            // is absent.
            item.errorMesssge = (transactionOutput?.get("TransactionMessage") as? String)
                ?: localizedString(R.string.request_failed)
        }

        updateTransaction(item)
        return proceedToNext()
    }

    /**
     * Handles both failed calls and the unsupported-processor case: it logs error against the
     * request, marks the item 2, persists it and advances.
     */
    private fun performApiError(): Step {
        val item = captureAllList[currentIndex]

        MPDeviceLogManager.createTransactionResponseLoging(
            this.error,
            this.requestLog
        )

        item.isCaptured = 2
        item.errorMesssge = error?.displayMessage ?: "Error occurred"
        updateTransaction(item)
        return proceedToNext()
    }

    /**
     * Moves to the next item or, after the last one, shows the summary before EXIT_FLOW hides the
     * loader.
     */
    private fun proceedToNext(): Step {
        currentIndex++
        return if (currentIndex < captureAllList.size) {
            Step.EXECUTE_SERVICE_REQUEST
        } else {
            showCaptureSummary()
            Step.EXIT_FLOW
        }
    }

    /**
     * Sends only the status code and message as a partial update of the stored transaction,
     * addressed by paymentID and transactionID.
     */
    private fun updateTransaction(item: MPCaptureAllTransaction) {
        val objTrans = hashMapOf<String, Any?>(
            "isCaptured" to item.isCaptured,
            "errorMesssge" to item.errorMesssge
        )
        CouchbaseDBHelper2.updatePartialPaymentTransctionDocumentDocument(
            item.paymentID, item.transactionID, objTrans
        )
    }

    /**
     * Shows a success dialog when no item has status 2, and otherwise an HTML table of the failed
     * items. Both are posted to the main looper so they run on the UI thread whatever thread the
     * flow is on.
     */
    private fun showCaptureSummary() {
        val failedList = captureAllList.filter { it.isCaptured == 2 }

        if (failedList.isEmpty()) {
            Handler(Looper.getMainLooper()).post {
                MPDialogManager.showSmallMessageDialog(message = localizedString(R.string.all_transactions_got_captured))
            }
            return
        }

        val html = buildString {
            append("<html><body><table><tr><th>Ref#</th><th>Amount</th><th>Reason</th></tr>")
            failedList.forEach { t ->
                append("<tr>")
                // Reference and reason are HTML-escaped because the reason can be gateway text;
                // the amount is numeric and is inserted as is.
                append("<td>${TextUtils.htmlEncode(t.refNumber.toString())}</td>")
                append("<td>${t.captureAmount.roundTo2Decimal()}</td>")
                append("<td>${TextUtils.htmlEncode(t.errorMesssge.toString())}</td>")
                append("</tr>")
            }
            append("</table></body></html>")
        }

        Handler(Looper.getMainLooper()).post {
            MPDialogManager.showWebViewReportView(html)
        }
    }
}
