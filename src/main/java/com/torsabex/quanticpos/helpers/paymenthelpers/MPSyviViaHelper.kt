package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentProcessor
import com.torsabex.quanticpos.helpers.MPSyviviaEMVStatus
import com.torsabex.quanticpos.helpers.MPSyviviaEntryMethod
import com.torsabex.quanticpos.helpers.MPSyviviaSwiperType
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.createdocument.CreateDocumentFlow
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.txnflow.MPSyviviaDynaFlexFlow
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Magensa payments read on a Syvivia (MagTek) reader: reads the card, builds the Magensa request
 * bodies for each processor (the same bodies the DynaFlex api flows send), sends them and saves the
 * transaction documents of the answers.
 * TSYS sends amounts as "12.34"; Fenterio and First Data as whole cents ("1234").
 */
object MPSyviViaHelper {

    // Reads the card on the reader set on the request; the completion gets the request with its
    // syviViaData, or the reader's error.
    fun createSyviviaRequestToGetSwipeData(payReqObj: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
        // A DynaFlex reads the card through its own transaction flow on the connected device.
        if (payReqObj.syviviaSwiperType == MPSyviviaSwiperType.DYNAFLEX) {
            CoroutineScope(Dispatchers.IO).launch {
                MPSyviviaDynaFlexFlow(payReqObj, MPSyviviaManager.device).execute { cardData, error ->
                    payReqObj.syviViaData = cardData
                    CoroutineScope(Dispatchers.Main).launch {
                        if (cardData != null && error == null) completion(payReqObj, null)
                        else completion(null, error ?: MPError(localizedString(R.string.request_failed)))
                    }
                }
            }
            return
        }
        payReqObj.syviviaSwiperType?.let { MPSyviviaManager.setSwiperType(it) }
        MPSyviviaManager.setCompletionBlock { cardData, error ->
            if (error != null) {
                completion(null, error)
                return@setCompletionBlock
            }
            payReqObj.syviViaData = cardData as? MPSyviviaCardData
            completion(payReqObj, null)
        }
        if (MPSyviviaManager.startEMV(payReqObj.amount) != MPSyviviaEMVStatus.success) {
            MPSyviviaManager.removeCompletionBlock()
            completion(null, MPError(localizedString(R.string.request_failed)))
        }
    }

    // The pay screen's card sale on the Magensa gateway, built as the bar tab's authorisation is: the card read on
    // the reader, then the sale sent to the gateway's processor, for the tendered amount or the check's balance.
    fun onMagensaCreditPayment(model: MPPayModel, request: MPPaymentRequestObject) {
        val ctx = model.ctx ?: return
        request.amount = MPPaymentManager.payScreenTopViewAmount.takeIf { it > 0.0 && it <= MPAddOrderManager.currentCheckBalance }
            ?: MPAddOrderManager.currentCheckBalance
        request.entryType = MPPaymentCreditEntryType.CREDIT
        request.transType = "sale"
        request.syviviaSwiperType = MPSyviviaManager.getSwipeTypeFromTerminalModel(request.gateway?.ccTerminalModel ?: "")
        val magensaObj = MPMagensaRequestObject().apply {
            processor = MPPaymentProcessor.values().find { it.rawValue == request.gateway?.processor ?: "" } ?: MPPaymentProcessor.NONE
            requestType = MPTransactionAction.PAYMENT
            payReqObj = request
        }
        // A saved card charged again (Resale) is sold by the token of its earlier transaction, with no card read.
        if (request.originalTransID.isNotEmpty()) {
            CoroutineScope(Dispatchers.IO).launch { runManualTokenSaleFlow(magensaObj, request, ctx) }
            return
        }
        createSyviviaRequestToGetSwipeData(request) { _, error ->
            if (error != null) {
                QMessage.hideLoader()
                QMessage.showToast(error.displayMessage)
                return@createSyviviaRequestToGetSwipeData
            }
            CoroutineScope(Dispatchers.IO).launch { runMagensaTokenSale(magensaObj, request, ctx) }
        }
    }

    // A tip on a Magensa sale: the sale captured with the tip on the gateway's processor, then the
    // tip stored and the listener told.
    fun tipAdjustMagensaTransaction(request: MPPaymentRequestObject, listener: TipPromptListener) {
        val ctx = request.ctx ?: return
        val model = MPExecutionManager.createTipTransactionModel(request.order, request.checkID, request.trans) ?: return
        model.currentAmount = request.preTipAmount ?: 0.0
        model.actualPaidAmount = model.currentAmount
        model.totalTipAmount = model.currentAmount
        model.preTipAmount = request.preTipAmount
        model.preTipSurcharge = request.tipSurCharge
        val magensaObj = MPMagensaRequestObject().apply {
            processor = MPPaymentProcessor.values().find { it.rawValue == model.gtWayObject?.processor ?: "" } ?: MPPaymentProcessor.NONE
            requestType = MPTransactionAction.TIPADD
            transObject = model
        }
        QMessage.showLoader("Please wait while adding tip...")
        CoroutineScope(Dispatchers.IO).launch { runMagensaTipRequest(magensaObj, ctx, listener) }
    }

    // Sends the request that the processor and request type call for; the completion gets the
    // approved response map or the error.
    fun createMagensaRequest(magensaObj: MPMagensaRequestObject, completion: (Any?, MPError?) -> Unit) {
        val request = getMagensaServiceRequest(magensaObj)
        if (request?.aryParams == null) {
            completion(null, MPError("Request type not supported."))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            sendMagensaServiceRequest(request, completion)
        }
    }

    private fun getMagensaServiceRequest(magensaObj: MPMagensaRequestObject): MPServiceRequest? {
        val payReq = magensaObj.payReqObj
        val trans = magensaObj.transObject
        val isEmv = payReq?.syviViaData?.entryMethod == MPSyviviaEntryMethod.EMV.rawValue
        return when (magensaObj.requestType) {
            MPTransactionAction.PAYMENT -> payReq?.let {
                val isToken = it.token.isNotEmpty() && it.syviViaData == null
                when (magensaObj.processor) {
                    MPPaymentProcessor.FENTERIO -> if (isEmv) MPApiHelper.magensaFenterioSaleEMVRequest(it) else MPApiHelper.magensaFenterioSaleSwipeRequest(it)
                    MPPaymentProcessor.TSYS -> when {
                        isToken -> MPApiHelper.magensaTSYSTokenResaleRequest(it)
                        isEmv -> MPApiHelper.magensaTSYSSaleEMVRequest(it)
                        else -> MPApiHelper.magensaTSYSSaleSwipeRequest(it)
                    }
                    MPPaymentProcessor.FIRSTDATA -> if (isEmv) MPApiHelper.magensaFirstDataAuthEMVRequest(it) else MPApiHelper.magensaFirstDataAuthSwipeRequest(it)
                    else -> null
                }
            }
            MPTransactionAction.FULLREFUND, MPTransactionAction.PARTIALREFUND, MPTransactionAction.TIPREFUND -> trans?.let {
                when (magensaObj.processor) {
                    MPPaymentProcessor.FENTERIO -> MPApiHelper.magensaFenterioRefundRequest(it)
                    MPPaymentProcessor.TSYS -> MPApiHelper.magensaTSYSRefundRequest(it)
                    MPPaymentProcessor.FIRSTDATA -> MPApiHelper.magensaFirstDataRefundRequest(it)
                    else -> null
                }
            }
            MPTransactionAction.VOID_BALANCE -> trans?.let {
                when (magensaObj.processor) {
                    MPPaymentProcessor.TSYS -> MPApiHelper.magensaTSYSVoidRequest(it)
                    MPPaymentProcessor.FIRSTDATA -> MPApiHelper.magensaFirstDataVoidRequest(it)
                    else -> null
                }
            }
            MPTransactionAction.TIPADD, MPTransactionAction.TAB_ADJUST -> trans?.let {
                val incremental = magensaObj.requestType == MPTransactionAction.TAB_ADJUST && magensaObj.isIncrementAuth
                when (magensaObj.processor) {
                    MPPaymentProcessor.TSYS -> if (incremental) MPApiHelper.magensaTSYSIncrementalAuthRequest(it) else MPApiHelper.magensaTSYSCaptureRequest(it)
                    MPPaymentProcessor.FIRSTDATA -> if (incremental) MPApiHelper.magensaFirstDataIncrementalAuthRequest(it) else MPApiHelper.magensaFirstDataCaptureRequest(it)
                    else -> null
                }
            }
            else -> null
        }
    }

    // Saves the payment document of a Magensa answer ("apiResponse", "requestModel") and goes on
    // with the payment; an original transaction DID ties it to that transaction.
    fun createMagensaTransactionDocument(ctx: Context, data: HashMap<String, Any>, originalTransDID: String = "") {
        val payReq = data["requestModel"] as? MPPaymentRequestObject
        if (originalTransDID.isNotEmpty()) payReq?.originalTransID = originalTransDID
        val request = MPMagensaRequestObject().apply {
            payReqObj = payReq
            requestType = MPTransactionAction.PAYMENT
        }
        @Suppress("UNCHECKED_CAST")
        val transaction = CreateDocumentFlow(request, payReq, data["apiResponse"] as? HashMap<String, Any?>, null).execute(null)
        QMessage.hideLoader()
        transaction?.let { MPPaymentManager.handleCallBackAfterPayment(ctx, it) }
    }

    // Saves the tip document of a Magensa capture answer and tells the tip listener.
    fun createMagensaTipTransactionDocument(ctx: Context, response: HashMap<String, Any>, model: MPTransactionObject, tipListener: TipPromptListener) {
        val request = MPMagensaRequestObject().apply {
            transObject = model
            requestType = MPTransactionAction.TIPADD
        }
        CreateDocumentFlow(request, null, HashMap<String, Any?>(response), model).execute(null)
        QMessage.hideLoader()
        MPPaymentManager.handleCallbackAfterTipAddPayment(ctx, model, tipListener)
    }

    // ---- request bodies ----

    fun magensaFenterioSaleJsonEMVRequest(rqst: MPPaymentRequestObject) = dataInputBody(rqst, 2, centsOf(rqst.amount))

    fun magensaFenterioSaleJsonSwipeRequest(rqst: MPPaymentRequestObject) = dataInputBody(rqst, 1, centsOf(rqst.amount))

    fun magensaFenterioRefundRequest(rqst: MPTransactionObject) = tokenBody(rqst, centsOf(rqst.currentAmount), 5)

    fun magensaTSYSAuthJsonEMVRequest(rqst: MPPaymentRequestObject) = dataInputBody(rqst, 2, dollarsOf(rqst.amount))

    fun magensaTSYSAuthJsonSwipeRequest(rqst: MPPaymentRequestObject) = dataInputBody(rqst, 1, dollarsOf(rqst.amount))

    // Only the difference to the tab amount is authorized again.
    fun magensaTsysIncrementalJsonRequest(rqst: MPTransactionObject) = referenceBody(rqst, dollarsOf(rqst.currentAmount - rqst.tabAmount), 2)

    fun magensaTsysTokenResaleJsonRequest(rqst: MPPaymentRequestObject): ArrayList<HashMap<String, Any>> {
        val body = hashMapOf<String, Any>(
            "Authentication" to authentication(rqst.gateway),
            "Token" to rqst.token,
            "TransactionInput" to hashMapOf<String, Any>(
                "Amount" to dollarsOf(rqst.amount),
                "ProcessorName" to (rqst.gateway?.processorName ?: ""),
                "TransactionType" to 1
            )
        )
        return arrayListOf(body)
    }

    // A tip add sends the tip as a detail of the capture.
    fun magensaTsysCaptureJsonRequest(rqst: MPTransactionObject): ArrayList<HashMap<String, Any>> {
        val details = arrayListOf<HashMap<String, String>>()
        if (rqst.currentAction == MPTransactionAction.TIPADD) details.add(hashMapOf("key" to "tip", "value" to dollarsOf(rqst.currentAmount)))
        return referenceBody(rqst, null, 3, details)
    }

    // A full refund also sends the tip taken before, when there is one.
    fun magensaTsysRefundJsonRequest(rqst: MPTransactionObject): ArrayList<HashMap<String, Any>> {
        val details = arrayListOf<HashMap<String, String>>()
        val tip = rqst.preTipAmount
        if (rqst.currentAction == MPTransactionAction.FULLREFUND && tip != null) details.add(hashMapOf("key" to "tip", "value" to dollarsOf(tip)))
        return referenceBody(rqst, dollarsOf(rqst.currentAmount), 5, details)
    }

    fun magensaTsysVoidJsonRequest(rqst: MPTransactionObject) = referenceBody(rqst, dollarsOf(rqst.currentAmount), 4)

    fun magensaFirstDataAuthJsonEMVRequest(rqst: MPPaymentRequestObject) = dataInputBody(rqst, 2, centsOf(rqst.amount))

    fun magensaFirstDataAuthJsonSwipeRequest(rqst: MPPaymentRequestObject) = dataInputBody(rqst, 1, centsOf(rqst.amount))

    fun magensaFirstDataIncrementalJsonRequest(rqst: MPTransactionObject) = tokenBody(rqst, centsOf(rqst.currentAmount - rqst.tabAmount), 2)

    fun magensaFirstDataRefundJsonRequest(rqst: MPTransactionObject) = tokenBody(rqst, centsOf(rqst.currentAmount), 5)

    // A tip add captures the tip and the original amount together.
    fun magensaFirstDataCaptureJsonRequest(rqst: MPTransactionObject): ArrayList<HashMap<String, Any>> {
        val amount = if (rqst.currentAction == MPTransactionAction.TIPADD) rqst.currentAmount + (rqst.origTransAmnt ?: 0.0) else rqst.currentAmount
        return tokenBody(rqst, centsOf(amount), 3)
    }

    fun magensaFirstDataVoidJsonRequest(rqst: MPTransactionObject) = tokenBody(rqst, centsOf(rqst.currentAmount), 4)

    private fun centsOf(amount: Double): String = (amount.roundTo2Decimal() * 100).roundToInt().toString()

    private fun dollarsOf(amount: Double): String = getAmountDoubleDigitDecimal(roundTo2Decimal(amount))

    private fun authentication(gateway: CBPaymentGateway?) = hashMapOf<String, Any>(
        "CustomerCode" to (gateway?.customerCode ?: ""),
        "Password" to (gateway?.gatewayPassword ?: ""),
        "Username" to (gateway?.gatewayUser ?: "")
    )

    // The reader's data: PaymentMode 1 is a swipe, 2 an EMV read; TransactionType 1 a sale, 2 an auth.
    private fun dataInputBody(rqst: MPPaymentRequestObject, paymentMode: Int, amount: String): ArrayList<HashMap<String, Any>> {
        val dataInput = hashMapOf<String, Any>(
            "EncryptionInfo" to hashMapOf("EncryptionType" to "", "KSN" to "", "NumberOfPaddedBytes" to "0"),
            "Data" to (rqst.syviViaData?.arqc ?: ""),
            "DataFormatType" to 0,
            "IsEncrypted" to true,
            "PaymentMode" to paymentMode
        )
        val body = hashMapOf<String, Any>(
            "Authentication" to authentication(rqst.gateway),
            "DataInput" to dataInput,
            "TransactionInput" to hashMapOf<String, Any>(
                "Amount" to amount,
                "ProcessorName" to (rqst.gateway?.processorName ?: ""),
                "TransactionType" to if (rqst.transType.toLower() == "sale") 1 else 2
            )
        )
        return arrayListOf(body)
    }

    // Refers to the parent transaction by its reference ID (TSYS).
    private fun referenceBody(rqst: MPTransactionObject, amount: String?, transactionType: Int, details: ArrayList<HashMap<String, String>> = arrayListOf()): ArrayList<HashMap<String, Any>> {
        val transactionInput = hashMapOf<String, Any>(
            "ClientCertAsBase64String" to "",
            "ClientCertPassword" to "",
            "ProcessorName" to (rqst.gtWayObject?.processorName ?: ""),
            "TransactionInputDetails" to details,
            "TransactionType" to transactionType,
            "ReferenceAuthCode" to "",
            "ReferenceTransactionID" to (rqst.parentObject?.transaction?.transactionRef ?: "")
        )
        amount?.let { transactionInput["Amount"] = it }
        val body = hashMapOf<String, Any>(
            "AdditionalRequestData" to ArrayList<Any>(),
            "Authentication" to authentication(rqst.gtWayObject),
            "CustomerTransactionID" to "",
            "TransactionInput" to transactionInput
        )
        return arrayListOf(body)
    }

    // Refers to the parent transaction by its token and stored response (Fenterio, First Data).
    private fun tokenBody(rqst: MPTransactionObject, amount: String, transactionType: Int): ArrayList<HashMap<String, Any>> {
        val parentDetail = rqst.parentObject?.transactionDetail
        val body = hashMapOf<String, Any>(
            "AdditionalRequestData" to arrayListOf(hashMapOf("key" to "PayloadResponse", "value" to (parentDetail?.respString ?: ""))),
            "Authentication" to authentication(rqst.gtWayObject),
            "CustomerTransactionID" to "",
            "Token" to (parentDetail?.token ?: ""),
            "TransactionInput" to hashMapOf<String, Any>(
                "Amount" to amount,
                "ClientCertAsBase64String" to "",
                "ClientCertPassword" to "",
                "ProcessorName" to (rqst.gtWayObject?.processorName ?: ""),
                "TransactionInputDetails" to ArrayList<Any>(),
                "TransactionType" to transactionType
            )
        )
        return arrayListOf(body)
    }
}
