/*
 * Turns a card-reader API response into a stored transaction document, choosing the document type
 * from the request's transaction action. execute starts at CHECK_TRANSACTION_ACTION and calls
 * runStep in a loop; each step returns the next Step, and a null step ends the loop. The check
 * step picks one branch, and the PAYMENT branch can hand off to the bar tab auth branch. Most
 * branches fill a transaction object with credit card, gateway and response fields, have
 * MPPaymentManager create the document and publish its current payment. The branch's outcome is
 * kept in finalResult, which execute returns.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.createdocument

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.paymenthelpers.MPMagensaRequestObject
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.MPDynaFlexResponseParser
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.BarTabRequestDto
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.steps.Step
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject

/**
 * request supplies requestType and transObject, newPayReq feeds the PAYMENT and TAB_ADJUST
 * branches, and apiResponse becomes each document's responseObject.
 */
class CreateDocumentFlow(
    val request        : MPMagensaRequestObject?,
    val newPayReq      : MPPaymentRequestObject?,
    val apiResponse    : Map<String, Any?>?,
    val model          : MPTransactionObject?,
) {
    /**
     * Written by whichever branch runs; stays null when the request type is unsupported, so one
     * instance serves one run of execute.
     */
    private var finalResult: MPTransactionObject? = null
    /**
     * Set only by the check step for an unsupported or null request type; execute still returns
     * only finalResult.
     */
    private var error: MPError? = null

    /**
     * @param barTabRequestDto needed for CREATE_AUTH_DOC branch
     * @return updatedTransObj or null
     */
    fun execute(barTabRequestDto: BarTabRequestDto?): MPTransactionObject? {
        var currentStep = Step.CHECK_TRANSACTION_ACTION

        while (true) {
            showLogs("CreateDocumentFlow", currentStep.name)
            // Document branches return EXIT_FLOW, and runStep maps EXIT_FLOW to null, which breaks
            // the loop. For example a PAYMENT request runs CHECK_TRANSACTION_ACTION,
            // CREATE_PAYMENT_DOC, then EXIT_FLOW, logging all three names.
            currentStep = runStep(currentStep, barTabRequestDto) ?: break
        }
        return finalResult
    }

    /**
     * barTabRequestDto is passed only to the auth branch; the other branches read the constructor
     * values.
     */
    private fun runStep(step: Step, barTabRequestDto: BarTabRequestDto?): Step? = when (step) {
        Step.CHECK_TRANSACTION_ACTION    -> performCheckTransactionAction()
        Step.CREATE_PAYMENT_DOC          -> performCreatePaymentDoc()
        Step.CREATE_AUTH_DOC             -> performCreateAuthDoc(barTabRequestDto)
        Step.CREATE_TIP_ADJUST_DOC       -> performCreateTipAdjustDoc()
        Step.CREATE_TAB_ADJUST_DOC       -> performCreateTabAdjustDoc()
        Step.CREATE_VOID_DOC             -> performCreateVoidDoc()
        Step.CREATE_PARTIAL_REFUND_DOC   -> performCreatePartialRefundDoc()
        Step.CREATE_FULL_REFUND_DOC      -> performCreateFullRefundDoc()
        else -> null  // EXIT_FLOW or unknown
    }

    private fun performCheckTransactionAction(): Step? {
        // A null request falls to the else case, records the error and returns null, ending the
        // flow with a null result.
        return when (request?.requestType) {
            MPTransactionAction.PAYMENT         -> Step.CREATE_PAYMENT_DOC
            MPTransactionAction.TIPADD          -> Step.CREATE_TIP_ADJUST_DOC
            MPTransactionAction.VOID_BALANCE    -> Step.CREATE_VOID_DOC
            MPTransactionAction.TAB_ADJUST      -> Step.CREATE_TAB_ADJUST_DOC
            // TIPREFUND shares the partial refund branch, which records the action as
            // PARTIALREFUND.
            MPTransactionAction.PARTIALREFUND,
            MPTransactionAction.TIPREFUND       -> Step.CREATE_PARTIAL_REFUND_DOC
            MPTransactionAction.FULLREFUND      -> Step.CREATE_FULL_REFUND_DOC
            else -> { error = MPError("Request type not supported."); null }
        }
    }

    // ── Branch: VOID_BALANCE ───────────────────────────────────────────
    private fun performCreateVoidDoc(): Step? {
        // Throws if request or its transObject is null; the void, tip and refund branches all need
        // this object.
        val modelObj = request!!.transObject!!
        // bar tab transactions are returned without creating a void document
        if (modelObj.isForBarTab) {
            // A bar tab object is returned as is; no document is created and setPaymentObject is
            // not called.
            finalResult = modelObj
            return Step.EXIT_FLOW
        }
        modelObj.paymentType     = MPOrderPayType.CREDIT_CARD.rawValue
        modelObj.gateway         = MPPaymentGateway.MAGENSA
        modelObj.responseObject  = apiResponse
        modelObj.currentAction   = MPTransactionAction.VOID_BALANCE
        finalResult = MPPaymentManager.createATransactionDocument(modelObj)
        // Publishes the payment of the new document; if the document call returns null, null is
        // passed on.
        MPPaymentManager.setPaymentObject(finalResult?.currentPayment)
        return Step.EXIT_FLOW
    }

    // ── Branch: TAB_ADJUST ─────────────────────────────────────────────
    private fun performCreateTabAdjustDoc(): Step? {
        // Throws if apiResponse is null, unlike the PAYMENT branch, which accepts a null response.
        val map = hashMapOf<String, Any?>(
            "apiResponse"  to apiResponse!!,
            "requestModel" to newPayReq
        )
        val requestModel = map["requestModel"]
        val apiResp      = map["apiResponse"]

        // Both cases read the same parent gateway ID; when newPayReq is null, the ID is null.
        val gatewayIDStr: String? = when (requestModel) {
            is MPPaymentRequestObject ->
                request?.transObject?.parentObject?.gatewayID
            is MPTransactionObject    ->
                request?.transObject?.parentObject?.gatewayID
            else -> null
        }

        // A missing original transaction ID is passed as an empty string.
        val initiateTransactionObject =
            MPPaymentManager.createTransactionObject(newPayReq?.originalTransID ?: "", gatewayIDStr)

        when (requestModel) {
            is MPPaymentRequestObject -> {
                // Takes the enum name of the parent's gateway and later matches it against
                // rawValue; when no value matches, NONE is used.
                val rawGw   = request?.transObject?.parentObject?.gateway?.name
                    ?: MPPaymentGateway.NONE.rawValue
                initiateTransactionObject?.preTipAmount      = requestModel.preTipAmount
                initiateTransactionObject?.preSurcharge      = requestModel.surChargeAmount
                initiateTransactionObject?.preTipSurcharge   = requestModel.tipSurCharge
                initiateTransactionObject?.isNoTip           = requestModel.isNoTip
                initiateTransactionObject?.gateway = MPPaymentGateway.values().find {
                    it.rawValue == rawGw
                } ?: MPPaymentGateway.NONE
                initiateTransactionObject?.syviviaData        = requestModel.syviViaData
                initiateTransactionObject?.syviviaSwiperType  = requestModel.syviviaSwiperType
                initiateTransactionObject?.entryMethod       = requestModel.syviViaData?.entryMethod ?: ""
            }
            is MPTransactionObject -> {
                initiateTransactionObject?.preTipAmount     = requestModel.preTipAmount
                initiateTransactionObject?.preSurcharge     = requestModel.preSurcharge
                initiateTransactionObject?.preTipSurcharge  = requestModel.preTipSurcharge
            }
        }

        // Replaces whatever gateway the match above chose, so the document always carries MAGENSA.
        initiateTransactionObject?.gateway        = MPPaymentGateway.MAGENSA
        initiateTransactionObject?.paymentType    = MPOrderPayType.CREDIT_CARD.rawValue
        initiateTransactionObject?.responseObject = apiResp
        initiateTransactionObject?.tabAmount      = 0.0
        // The tab adjust is stored as a PAYMENT with no tab amount; its pay transactions are
        // relabelled below.
        initiateTransactionObject?.currentAction      = MPTransactionAction.PAYMENT
        initiateTransactionObject?.originalTransDID   = newPayReq?.originalTransID ?: ""

        // Throws if createTransactionObject returned null.
        finalResult = MPPaymentManager.createATransactionDocument(initiateTransactionObject!!)
        MPPaymentManager.setPaymentObject(finalResult?.currentPayment)

        // mark the "pay" transactions of the resulting payment as incremental auths
        val paymentTemp = finalResult?.currentPayment
        val transList   = paymentTemp?.transactionList
            ?.map {
                // The match ignores case. A list of "PAY" and "tipAdd" entries becomes "incAuth"
                // and "tipAdd", and the other entries are kept as they are.
                if (it.transactionType.equals("pay", true))
                    it.copy(transactionType = "incAuth")
                else it
            }
            ?.let { ArrayList(it) }

        // Null when the result has no current payment, and then neither the database nor the
        // payment manager is updated.
        val paymentObject = paymentTemp?.copy(
            transactionList = transList
        )

        // The stored document and the current payment object both get the relabelled list.
        paymentObject?.let {
            CouchbaseDBHelper.updatePaymentDocument(it)
            // Replaces the payment object published before the relabelling, so callers see the
            // "incAuth" types.
            MPPaymentManager.setPaymentObject(it)
        }

        return Step.EXIT_FLOW
    }

    // ── Branch: TIP_ADJUST ─────────────────────────────────────────────
    private fun performCreateTipAdjustDoc(): Step? {
        val modelObj = request!!.transObject!!

        modelObj.paymentType     = MPOrderPayType.CREDIT_CARD.rawValue
        modelObj.gateway         = MPPaymentGateway.MAGENSA
        modelObj.responseObject  = apiResponse

        // an already applied tip is edited instead of added
        modelObj.currentAction = MPTransactionAction.TIPADD
        // A tip that is already applied is recorded as TIPEDIT instead of TIPADD.
        if (modelObj.tipApplied) {
            modelObj.currentAction = MPTransactionAction.TIPEDIT
        }

        finalResult = MPPaymentManager.createATransactionDocument(modelObj)
        MPPaymentManager.setPaymentObject(finalResult?.currentPayment)
        return Step.EXIT_FLOW
    }

    // ── Branch: PARTIALREFUND / TIPREFUND ──────────────────────────────
    private fun performCreatePartialRefundDoc(): Step? {
        val modelObj = request!!.transObject!!
        modelObj.paymentType     = MPOrderPayType.CREDIT_CARD.rawValue
        modelObj.gateway         = MPPaymentGateway.MAGENSA
        modelObj.responseObject  = apiResponse
        modelObj.currentAction   = MPTransactionAction.PARTIALREFUND

        finalResult = MPPaymentManager.createATransactionDocument(modelObj)
        MPPaymentManager.setPaymentObject(finalResult?.currentPayment)
        return Step.EXIT_FLOW
    }

    // ── Branch: FULLREFUND ─────────────────────────────────────────────
    private fun performCreateFullRefundDoc(): Step? {
        val modelObj = request!!.transObject!!
        modelObj.paymentType     = MPOrderPayType.CREDIT_CARD.rawValue
        modelObj.gateway         = MPPaymentGateway.MAGENSA
        modelObj.responseObject  = apiResponse

        modelObj.currentAction   = MPTransactionAction.FULLREFUND
        finalResult = MPPaymentManager.createATransactionDocument(modelObj)
        MPPaymentManager.setPaymentObject(finalResult?.currentPayment)
        return Step.EXIT_FLOW
    }

    /**
     * Builds a fresh bar tab auth object; a null barTabRequestDto gives amounts of 0.0 and no
     * syvivia data.
     */
    private fun performCreateAuthDoc(barTabRequestDto: BarTabRequestDto?): Step? {
        val initialAuthRequestModel = MPTransactionObject().apply {
            currentAmount    = barTabRequestDto?.barTabAmount ?: 0.0
            transactionType  = MPTransactionType.PAY
            isForBarTab      = true
            actualPaidAmount = barTabRequestDto?.barTabAmount ?: 0.0
            paymentType      = MPOrderPayType.CREDIT_CARD.rawValue
            gateway          = MPPaymentGateway.MAGENSA
            responseObject   = apiResponse
            gtWayObject      = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
            syviviaData       = barTabRequestDto?.syviviaData
        }

        // The detail document is created before locationID, createdBy and gatewayID are set on it
        // below.
        initialAuthRequestModel.transactionDetail =
            MPPaymentManager.createGlobalTransactionDetailDocument(initialAuthRequestModel)
        // The safe cast gives null when apiResponse is null or is not a HashMap, and the parser
        // then receives null.
        val responseObj = initialAuthRequestModel.responseObject as? HashMap<String, Any?>
        initialAuthRequestModel.transactionDetail?.forBarTab = 1
        initialAuthRequestModel.transactionDetail?.locationID = MPLocationManager.locationID
        initialAuthRequestModel.transactionDetail?.createdBy = MPEmployeeManager.currentEmployee?.empID ?: ""

        // Terminal model and type are copied only when a credit gateway is found.
        MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.let {
            initialAuthRequestModel.ccTerminalModel = it.ccTerminalModel
            initialAuthRequestModel.ccTerminalType = it.ccTerminalType
        }
        initialAuthRequestModel.transactionDetail?.gatewayID = initialAuthRequestModel.gtWayObject?.gatewayID

        // Takes effect only when the new object already has a parent.
        initialAuthRequestModel.parentObject?.gtWayObject = initialAuthRequestModel.gtWayObject

        // Throws if no transaction detail was created. The parser returns a pair: the detail to
        // store and the transaction to return.
        val gtWayObj = MPDynaFlexResponseParser().parse(
            initialAuthRequestModel.transactionDetail!!,
            initialAuthRequestModel, responseObj
        )
        // The parsed detail is stored before the parsed transaction becomes the flow's result.
        CouchbaseDBHelper.updateTransactionDetailDocument(gtWayObj.first)
        finalResult = gtWayObj.second
        return Step.EXIT_FLOW
    }

    // ── Branch: PAYMENT ────────────────────────────────────────────────
    private fun performCreatePaymentDoc(): Step? {
        // Case-sensitive: only a transType of exactly "auth" diverts to the bar tab auth branch,
        // and no payment document is created for it.
        if (request?.payReqObj?.transType == "auth") return Step.CREATE_AUTH_DOC
        val map = hashMapOf<String, Any?>(
            "apiResponse"  to apiResponse,
            "requestModel" to newPayReq
        )

        val apiResponseValue = map["apiResponse"]
        val requestModel    = map["requestModel"]

        val parentObj     = MPTransactionObject()
        // Falls back to a blank object if the manager cannot build one.
        val objectToUpdate = MPPaymentManager.createTransactionObject("", newPayReq?.gatewayID)
            ?: MPTransactionObject()
        // Throws if newPayReq is null; from here on the code reads newPayReq without null checks.
        objectToUpdate.referenceNumber = newPayReq!!.refNumber
        // parentObj is a new empty transaction object.
        objectToUpdate.parentObject    = parentObj // to store the first object in this

        when (requestModel) {
            is MPPaymentRequestObject -> {
                objectToUpdate.preTipAmount    = requestModel.preTipAmount
                objectToUpdate.preSurcharge    = requestModel.surChargeAmount
                objectToUpdate.preTipSurcharge = requestModel.tipSurCharge
                objectToUpdate.isNoTip         = requestModel.isNoTip
            }
            is MPTransactionObject -> {
                objectToUpdate.preTipAmount    = requestModel.preTipAmount
                objectToUpdate.preSurcharge    = requestModel.preSurcharge
                objectToUpdate.preTipSurcharge = requestModel.preTipSurcharge
                objectToUpdate.isNoTip         = requestModel.isNoTip
            }
        }
        objectToUpdate.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        objectToUpdate.gateway            = MPPaymentGateway.MAGENSA
        objectToUpdate.ccTerminalModel    = "DYNAFLEX"
        objectToUpdate.tabAmount          = 0.0
        objectToUpdate.responseObject     = apiResponseValue
        objectToUpdate.currentAction      = MPTransactionAction.PAYMENT
        objectToUpdate.originalTransDID   = newPayReq.originalTransID
        objectToUpdate.applySurcharge     = newPayReq.applySurcharge
        // A null gateway or app type compares unequal, so gtWayObject is replaced only for a "web"
        // gateway in any letter case.
        if (newPayReq.gateway?.appType.equals("web", ignoreCase = true)) {
            objectToUpdate.gtWayObject = newPayReq.gateway
        }

        // The fully filled object becomes the payment document, and its current payment is
        // published on the next line.
        finalResult = MPPaymentManager.createATransactionDocument(objectToUpdate)
        MPPaymentManager.setPaymentObject(finalResult?.currentPayment)
        return Step.EXIT_FLOW
    }
}
