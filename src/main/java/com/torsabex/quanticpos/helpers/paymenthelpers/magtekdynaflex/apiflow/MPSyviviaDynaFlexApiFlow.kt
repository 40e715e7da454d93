/*
 * Runs a card payment as a small state machine: execute starts at VALIDATE_TRANSACTION and keeps
 * handing the current Step to runStep, whose handler returns the next Step until one yields null.
 * Unigate and Fenterio only build an MPServiceRequest, which EXECUTE_SERVICE_REQUEST sends over
 * Retrofit and API_SUCCESS then checks for approval. TSYS and FirstData get a response map back
 * directly and go straight to document creation. Handlers pass state to later steps through the
 * fields serviceRequest, apiResponse, error and requestLog. Success ends in CREATE_DOCUMENT, which
 * builds the transaction and invokes the stored completion; error steps update the UI on the main
 * scope and exit.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPPaymentProcessor
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.paymenthelpers.MPMagensaRequestObject
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.elavonapiflow.MPSyviviaFenterioApiFlow
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.firstdataapiflow.MPSyviviaFirstDataApiFlow
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.tsysapiflow.MPSyviviaTsysApiFlow
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.unigateapiflow.MPSyviviaUnigateApiFlow
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.createdocument.CreateDocumentFlow
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.steps.Step
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Orchestrates DynaFlex Magensa flow:
 * - Walks Steps
 * - Executes only the required API for the chosen processor
 * - Finalizes UI on error and invokes completion once the document is created
 */
class MPSyviviaDynaFlexApiFlow(
    val request: MPMagensaRequestObject? = null,
    val newPayReq: MPPaymentRequestObject? = null,
    val model: MPTransactionObject? = null,
) {
    /**
     * Set by the Unigate and Fenterio handlers and read by performExecuteServiceRequest; if it is
     * still null there, the flow goes to API_ERROR with a generic message.
     */
    private var serviceRequest: MPServiceRequest? = null
    /**
     * Holds the latest failure; a step writes it before returning API_ERROR or ERROR, and those
     * handlers show its displayMessage.
     */
    private var error: MPError? = null
    /**
     * Parsed response map, written by the TSYS and FirstData handlers or by the service-request
     * step, then read by performApiSuccess and passed to CreateDocumentFlow.
     */
    var apiResponse: HashMap<String, Any>? = null
    /**
     * Assigned only in the service-request steps; API_SUCCESS is returned only after that
     * assignment, while API_ERROR can be reached earlier (for example from CHECK_PROCESSOR), hence
     * the isInitialized guard in performApiError.
     */
    private lateinit var requestLog: HashMap<String, Any>
    /**
     * Kept as a field so performCreateDocument, several steps later, can hand the finished
     * transaction back to the caller.
     */
    var completion: ((MPTransactionObject) -> Unit)? = null

    suspend fun execute(barTabRequestDto: BarTabRequestDto? = null, completion: ((model: MPTransactionObject) -> Unit)) {
        // The flag stays true for the whole walk; the finally block resets it even if a step
        // throws.
        MPPaxHelperManager.inTransactionMode = true
        this.completion = completion
        var step: Step? = Step.VALIDATE_TRANSACTION
        try {
            // Example Unigate path: VALIDATE_TRANSACTION → CHECK_PROCESSOR → UNIGATE_PROCESSOR →
            // EXECUTE_SERVICE_REQUEST → API_SUCCESS → CREATE_DOCUMENT → EXIT_FLOW, which maps to
            // null and ends the loop.
            while (step != null) {
                showLogs("apiFlowSteps", step.name)
                step = runStep(step, barTabRequestDto)
            }
        } finally {
            MPPaxHelperManager.inTransactionMode = false
        }
    }

    /**
     * Maps each Step to its handler; the dto is only forwarded to CREATE_DOCUMENT, and any Step
     * not listed, EXIT_FLOW included, returns null.
     */
    private suspend fun runStep(step: Step, dto: BarTabRequestDto?): Step? {
        return when (step) {
            Step.TSYS -> performTsysProcessor()
            Step.FIRST_DATA -> performFirstDataProcessor()

            Step.CHECK_PROCESSOR -> performCheckProcessor()
            Step.VALIDATE_TRANSACTION -> performValidateTransaction()
            Step.EXECUTE_SERVICE_REQUEST -> performExecuteServiceRequest()
            Step.API_SUCCESS -> performApiSuccess()
            Step.API_ERROR -> performApiError()
            Step.ERROR -> performError()
            Step.CREATE_DOCUMENT -> performCreateDocument(dto)

            Step.DUMMY_DATA -> performDummyData()
            Step.UNIGATE_PROCESSOR -> performUnigateProcessor()
            Step.FENTERIO -> performFenterioProcessor()
            // EXIT_FLOW ends the loop
            else -> null
        }
    }

    private fun performValidateTransaction(): Step {
        // The loader shown here is hidden by the error handlers; the success path does not hide it
        // in this class.
        QMessage.showLoader(localizedString(R.string.processing_transaction))
        val arqc = request?.transObject?.syviviaData?.arqc

        return Step.CHECK_PROCESSOR
    }

    private fun performCreateDocument(dto: BarTabRequestDto?): Step {
        val order = CreateDocumentFlow(request, newPayReq, apiResponse, model)
        val transactionObject = order.execute(dto)
        // The !! means a null result from CreateDocumentFlow throws here instead of invoking
        // completion.
        completion?.invoke(transactionObject!!)
        return Step.EXIT_FLOW
    }

    private fun performApiError(): Step {
        // 1) Create the response logs from the error object
        if (::requestLog.isInitialized) MPDeviceLogManager.createTransactionResponseLoging(error, requestLog)

        // UI work is launched on the main dispatcher and not awaited, so the step returns
        // EXIT_FLOW immediately and the loop ends before the dialog appears.
        MainScope().launch {
            // Clears the entered amount and the restock dictionary so the pay screen starts fresh
            // after a failed charge.
            MPPaymentManager.enteredAmount = 0.0
            MPPaymentManager.refreshPayScreenTenderedAmount()
            // When error or its displayMessage is null, no dialog is shown, but the loader is
            // still hidden.
            val errorMessage = error?.displayMessage?.toCapsWords()
            errorMessage?.let { MPDialogManager.showSmallMessageDialog(message = it) }
            MPPaymentManager.dictReStock = null
            QMessage.hideLoader()
        }
        return Step.EXIT_FLOW
    }

    private fun performError(): Step {
        MainScope().launch {
            val errorMessage = error?.displayMessage?.toCapsWords()
            errorMessage?.let { MPDialogManager.showSmallMessageDialog(message = it) }
            QMessage.hideLoader()
        }
        return Step.EXIT_FLOW
    }


    private fun performApiSuccess(): Step {
        // 1) Create the response logs for better debugging/monitoring
        MPDeviceLogManager.createTransactionResponseLoging(apiResponse, requestLog)

        // 2) Drill into transactionOutput and read the flag
        val txOutput = apiResponse?.get("transactionOutput") as? Map<String, Any>
        // A missing transactionOutput, a missing flag, or a non-Boolean value all count as not
        // approved.
        val isApproved = txOutput?.get("isTransactionApproved") as? Boolean ?: false

        return if (isApproved) {
            Step.CREATE_DOCUMENT
        } else {
            // 3) Check the transactionMessage field for error details
            val transactionMessage = txOutput?.get("transactionMessage") as? String
            // Falls back to the generic request_failed text when the processor gives no
            // transactionMessage.
            val errorMsg = transactionMessage ?: localizedString(R.string.request_failed)
            error = MPError(errorMsg)
            Step.API_ERROR
        }
    }

    // region ====================== FLOW ROUTING ========================

    private fun performDummyData(): Step {
        // Forces the processor to TSYS so that CHECK_PROCESSOR routes to the TSYS step.
        request?.processor = MPPaymentProcessor.TSYS
        return Step.CHECK_PROCESSOR
    }

    /**
     * Builds the Unigate request; a null request object comes back as API_ERROR with the flow's
     * error object.
     */
    private fun performUnigateProcessor(): Step {
        // Unigate and Fenterio only build a service request here, and the HTTP call happens in
        // EXECUTE_SERVICE_REQUEST. A null request is replaced by a default object.
        return MPSyviviaUnigateApiFlow(request ?: MPMagensaRequestObject()).execute()
            .let { (serviceRequestObject, errorObj) ->
                if (serviceRequestObject != null) {
                    serviceRequest = serviceRequestObject
                    Step.EXECUTE_SERVICE_REQUEST
                } else {
                    error = errorObj
                    Step.API_ERROR
                }
            }
    }

    /**
     * A null errorObj is treated as success whatever the response, and the flow moves straight to
     * CREATE_DOCUMENT with no approval check; failures go to ERROR, which shows the message
     * without resetting payment state.
     */
    private suspend fun performTsysProcessor(): Step {
        return MPSyviviaTsysApiFlow(request ?: MPMagensaRequestObject()).execute()
            .let { (apiResponse, errorObj) ->
                if (errorObj == null) {
                    this.apiResponse = apiResponse
                    Step.CREATE_DOCUMENT
                } else {
                    error = errorObj
                    Step.ERROR
                }
            }
    }

    /**
     * Same contract as the Unigate step: a non-null service request continues to
     * EXECUTE_SERVICE_REQUEST, otherwise the flow goes to API_ERROR.
     */
    private fun performFenterioProcessor(): Step {
        return MPSyviviaFenterioApiFlow(request ?: MPMagensaRequestObject()).execute()
            .let { (serviceRequestObject, errorObj) ->
                if (serviceRequestObject != null) {
                    serviceRequest = serviceRequestObject
                    Step.EXECUTE_SERVICE_REQUEST
                } else {
                    error = errorObj
                    Step.API_ERROR
                }
            }
    }

    /**
     * Mirrors the TSYS step on success; on failure it stores the error and returns EXIT_FLOW
     * directly, so neither error handler runs.
     */
    private suspend fun performFirstDataProcessor(): Step {
        return MPSyviviaFirstDataApiFlow(request ?: MPMagensaRequestObject()).execute()
            .let { (apiResponse, errorObj) ->
                if (errorObj == null) {
                    this.apiResponse = apiResponse
                    Step.CREATE_DOCUMENT
                } else {
                    error = errorObj
                    Step.EXIT_FLOW
                }
            }
    }

    private suspend fun performExecuteServiceRequest(): Step {
        // The run block's return leaves the whole function, so a missing request skips logging and
        // the network call.
        val sr = serviceRequest ?: run {
            error = MPError(localizedString(R.string.request_failed))
            return Step.API_ERROR
        }

        // Log the request and point the API service at the processor URL
        requestLog = MPDeviceLogManager.createTransactionRequestLoging(request!!, sr)
        val api = RetrofitUtil.createUnformattedApiService(sr.serviceURl)
        MPApiHelper.setApiService(api)

        // A null aryParams makes the when subject null, which falls to the else branch and returns
        // API_ERROR without updating error.
        return when (val result = sr.aryParams?.let { MPApiHelper.magensaRequest(it, sr.pathUrl) }) {
            is UseCaseResult.Success<*> -> {
                // The body string is parsed and copied into a HashMap; a failed parse leaves
                // apiResponse null, which performApiSuccess reads as not approved.
                val map: HashMap<String, Any>? = MPUtility
                    .getStringToHashMap(result.data as String)
                    ?.let { HashMap(it) }
                apiResponse = map
                Step.API_SUCCESS
            }
            is UseCaseResult.Error -> {
                error = MPError(result.exception.message.toString())
                Step.API_ERROR
            }
            else -> Step.API_ERROR
        }
    }

    /**
     * Same flow as performExecuteServiceRequest, except the API service uses basic auth with the
     * request's credentials and only one payload is sent, through magensaRequestDynaflex.
     */
    private suspend fun performExecuteServiceRequestUnigate(): Step {
        val sr = serviceRequest ?: run {
            error = MPError(localizedString(R.string.request_failed))
            return Step.API_ERROR
        }

        // Log the request and point the API service at the processor URL with basic auth
        requestLog = MPDeviceLogManager.createTransactionRequestLoging(request!!, sr)
        val api = RetrofitUtil.createUnformattedApiServiceWithBasicAuth(sr.serviceURl,sr.userName,sr.password)
        MPApiHelper.setApiService(api)

        // Only the first element of aryParams is sent as the request body.
        val firstPayload = (sr.aryParams?.get(0) ?: emptyMap<String, Any>()) as HashMap<String, Any?>
        val result = MPApiHelper.magensaRequestDynaflex(firstPayload, sr.pathUrl)

        return when (result) {
            is UseCaseResult.Success<*> -> {
                val map: HashMap<String, Any>? = MPUtility
                    .getStringToHashMap(result.data as String)
                    ?.let { HashMap(it) }
                apiResponse = map
                Step.API_SUCCESS
            }

            is UseCaseResult.Error -> {
                error = MPError(result.exception.message.toString())
                Step.API_ERROR
            }

            else -> Step.API_ERROR
        }
    }

    /**
     * Picks the processor-specific step; a null request, null processor or any other processor
     * value produces API_ERROR with "Processor not supported."
     */
    private fun performCheckProcessor(): Step {
        return when (request?.processor) {
            MPPaymentProcessor.UNIGATE   -> Step.UNIGATE_PROCESSOR
            MPPaymentProcessor.TSYS      -> Step.TSYS
            MPPaymentProcessor.FENTERIO    -> Step.FENTERIO
            MPPaymentProcessor.FIRSTDATA -> Step.FIRST_DATA
            else -> {
                error = MPError("Processor not supported.")
                Step.API_ERROR
            }
        }
    }


    // endregion =================================================================
}
