package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.isValidUrl
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlin.math.roundToInt

// Builds and runs the Dejavoo payment flows: tip adjustment, request construction, and full or tip refunds.
object MPDejavooHelper {

    /*
     Dejavoo Tip Adjust
    */

    fun tipAdjustDejavooTransaction(payRequestObject: MPPaymentRequestObject, tipListener: TipPromptListener) {

        QMessage.showLoader("Please wait while adding tip...")

        val transactionObject = MPTransactionObject()
        val tipObject = MPTransactionObject()

        tipObject.ccTerminalModel = payRequestObject.transDetail?.ccTerminalModel ?: ""
        tipObject.ccTerminalType = payRequestObject.transDetail?.ccTerminalType ?: ""
        // The action is TIPEDIT only when a tip was already recorded. The transaction type below
        // stays TIPADD in both cases.
        if (!payRequestObject.olderTipExists) {
            tipObject.currentAction = MPTransactionAction.TIPADD
        } else {
            tipObject.currentAction = MPTransactionAction.TIPEDIT
        }
        transactionObject.currentPayment = payRequestObject.payment
        transactionObject.currentOrder = payRequestObject.order
        transactionObject.noTip = payRequestObject.isNoTip
        val transGateway = payRequestObject.trans?.gateWay?.toUpper()
        // Matches the stored gateway name case-insensitively. A null or unknown name falls back to
        // NONE.
        transactionObject.gateway = MPPaymentGateway.values().firstOrNull { it.rawValue.toUpper() == transGateway } ?: MPPaymentGateway.NONE
        transactionObject.transaction = payRequestObject.trans
        transactionObject.transactionDetail = payRequestObject.transDetail
        transactionObject.actualPaidAmount = payRequestObject.transDetail?.amount ?: 0.00
        transactionObject.paymentType = payRequestObject.trans?.paymentType ?: ""
        transactionObject.currentAmount = payRequestObject.trans?.actualPaidAmount ?: 0.00
        transactionObject.referenceNumber = payRequestObject.trans?.referenceNumber ?: ""

        tipObject.parentObject = transactionObject
        tipObject.paymentType = transactionObject.paymentType
        // On the tip object, both amounts are the tip itself, not the sale total. They are zero
        // when no tip was given.
        tipObject.currentAmount = payRequestObject.preTipAmount ?: 0.00
        tipObject.actualPaidAmount = payRequestObject.preTipAmount ?: 0.00
        tipObject.transactionType = MPTransactionType.TIPADD
        tipObject.preTipAmount = payRequestObject.preTipAmount
        tipObject.preTipSurcharge = payRequestObject.tipSurCharge
        tipObject.gateway = transactionObject.gateway
        tipObject.checkID = payRequestObject.payment?.checkID ?: ""
        tipObject.noTip = transactionObject.noTip
        tipObject.currentOrder = transactionObject.currentOrder
        tipObject.currentPayment = transactionObject.currentPayment
        tipObject.referenceNumber = transactionObject.referenceNumber


        // Looks up the gateway config from the tip object's terminal fields. It is then shared
        // with the parent and the request so every layer uses the same config and gatewayID.
        val gtObject = MPPaymentManager.getTransactionGatewayObjectFromModel(tipObject)
        tipObject.gtWayObject = gtObject
        tipObject.parentObject?.gtWayObject = gtObject
        tipObject.tipAdjust = true
        // The context is taken before the request starts because the top activity may change by
        // the time the callback runs.
        val context = MPUtility.topActivity ?: MPGlobalCache.globalContext
        tipObject.gtWayObject = gtObject
        tipObject.gatewayID = gtObject?.gatewayID
        // The tip object is always sent as DEJAVOO, whatever gateway the parent resolved to above.
        tipObject.gateway = MPPaymentGateway.DEJAVOO
        payRequestObject.gateway = gtObject
        doCodeToCreateTipTransaction(tipObject) { status, message ->
            QMessage.hideLoader()
            // When there is neither a response nor an error, the caller's pending restock entries
            // are restored and cleared, just as on failure.
            if (message == null) {
                if (status != null) {
                    tipObject.responseObject = status
                    handleAdjustResponse(context as Context, tipObject, tipListener)
                } else {
                    MPPaymentManager.dictReStock?.let {
                        MPAddOrderManager.markQuantityReStockWithItemID(it)
                    }
                    MPPaymentManager.dictReStock = null
                }
            } else {
                // On failure, the tendered amount is reset and the pay screen refreshed before the
                // error is shown.
                MPPaymentManager.enteredAmount = 0.00
                MPPaymentManager.refreshPayScreenTenderedAmount()
                MPDialogManager.showSmallMessageDialog(message = message.displayMessage)
                MPPaymentManager.dictReStock?.let {
                    MPAddOrderManager.markQuantityReStockWithItemID(it)
                }
                MPPaymentManager.dictReStock = null
            }
        }
    }

    private fun doCodeToCreateTipTransaction(tipModel: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        val rqst = createTransactTipAdjustRequest(tipModel)
        val dictTransaction = MPDeviceLogManager.createTransactionRequestLoging(tipModel, rqst)
        // The request log entry is created before this check, so a bad gateway URL is still
        // logged. It then fails with "Gateway not setup" and no network call is made.
        if (!rqst.serviceURl.isValidUrl()) {
            completion(null, MPError("Gateway not setup"))
            return
        }
        commonAPIPOSTRequestwithCallback(rqst) { status, message ->
            MPDeviceLogManager.createTransactionResponseLoging(status, dictTransaction, error = message)
            if (message == null) {
                // An approved result passes the raw response map on. A decline is reported only
                // when it carries a display message.
                if (status != null && status is Map<*, *>) {
                    val transactionResult = isDejavooTransactionApproved(status)
                    if (transactionResult.first) {
                        completion(status, null)
                    } else if (transactionResult.second?.displayMessage != null) {
                        completion(null, transactionResult.second)
                    }
                } else {
                    completion(null, MPError("Failed."))
                    QMessage.hideLoader()
                }
            } else if (message.displayMessage.isEmpty()) {
                completion(null, MPError("Failed."))
                QMessage.hideLoader()
            } else {
                completion(null, message)
                QMessage.hideLoader()
            }
        }
    }

    private fun createTransactTipAdjustRequest(model: MPTransactionObject): MPServiceRequest {
        val rqst = MPServiceRequest()
        var parameters = HashMap<String, Any?>()
        model.gtWayObject?.let { gtw ->
            val licenseKey = gtw.apiURL
            val tpn = gtw.serialNumber
            // The slash is ensured before "api/v2" is appended. A null apiURL leaves just
            // "api/v2", which fails the URL check at the call site.
            rqst.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(licenseKey ?: "") + "api/v2"
            rqst.pathUrl = "iposTransact"
            val mapStoreinfo = HashMap<String, Any>()
            mapStoreinfo["merchantId"] = tpn ?: ""
            // Each request gets a fresh 20-character uppercase reference id.
            mapStoreinfo["transactionReferenceId"] = MPUtility.getRandomString(20).toUpper()
            parameters["merchantAuthentication"] = mapStoreinfo
            // Gift payments are adjusted against the stored card token with type 12. Every other
            // payment type goes through the branch below, which uses type 7 and the parent's trace
            // number as rrn.
            if (model.parentObject?.transaction?.paymentType == MPOrderPayType.GIFT.rawValue) {
                val mapPayinfo = mutableMapOf<String, Any?>()
                mapPayinfo["transactionType"] = 12
                // Sends the tip plus its surcharge in cents, rounded to two decimals first so
                // float error can't shift a cent. For example, a 5.00 tip with a 0.15 surcharge
                // becomes 515. Either value counts as zero when null.
                mapPayinfo["amount"] = (((model.preTipAmount ?: 0.00) + (model.preTipSurcharge ?: 0.00)).roundTo2Decimal() * 100).roundToInt()
                mapPayinfo["cardToken"] = model.parentObject?.transactionDetail?.token
                parameters["transactionRequest"] = mapPayinfo
            } else {
                val mapPayinfo = HashMap<String, Any>()
                mapPayinfo["transactionType"] = 7
                mapPayinfo["amount"] = (((model.preTipAmount ?: 0.00) + (model.preTipSurcharge ?: 0.00)).roundTo2Decimal() * 100).roundToInt()
                mapPayinfo["rrn"] = model.parentObject?.transaction?.traceNumber ?: ""
                parameters["transactionRequest"] = mapPayinfo
            }
            rqst.requestParams = parameters
            rqst.timeoutInterval = gtw.requestTimeOut ?: 60
            val requestHeader = hashMapOf(
                "token" to gtw.apiSecretKey,
                "Accept" to "application/json"
            )
            rqst.requestHeaders = requestHeader
        }
        return rqst
    }

    private fun createDejavooTipAdjustRequest(model: MPTransactionObject): MPServiceRequest {
        val rqst = MPServiceRequest()

        var parameters = HashMap<String, Any?>()
        model.gtWayObject?.let { gtw ->
            val licenseKey = gtw.gateWayURL
            val tpn = gtw.serialNumber
            val orderTotalWithAdjustments = model.currentAmount
            val orderTotaltaken = model.parentObject?.transaction?.paidAmount ?: 0.00

            rqst.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(licenseKey ?: "") + "spin/v2/Payment"
            rqst.pathUrl = "TipAdjust"
            parameters["Authkey"] = gtw.gatewayPassword ?: ""
            val customFields = HashMap<String, Any?>()
            customFields["oID"] = model.currentOrder?.orderID
            customFields["cID"] = model.checkID
            customFields["oRefNum"] = model.currentOrder?.refNumber
            parameters["CustomFields"] = customFields
            parameters["Tpn"] = tpn ?: ""
            // Amount is the parent's paid amount and TipAmount is this object's currentAmount,
            // both rounded to two decimals.
            parameters["Amount"] = orderTotaltaken.roundTo2Decimal()
            parameters["TipAmount"] = orderTotalWithAdjustments.roundTo2Decimal()
            parameters["PaymentType"] = "Credit"
            // PaymentType stays Credit unless the parent's entry method is "debit", compared in
            // lower case.
            val transactionRef = model.parentObject?.transaction?.entryMethod?.toLower()
            if (transactionRef == "debit") {
                parameters["PaymentType"] = "Debit"
            }
            parameters["ReferenceId"] = model.parentObject?.transaction?.transactionRef ?: ""
            parameters["PrintReceipt"] = "No"
            parameters["GetReceipt"] = "No"

            gtw.readerPrinter?.let {
                // Receipts print on both sides only when readerPrinter is 1. Otherwise nothing is
                // printed or returned.
                if (it == 1) {
                    parameters["PrintReceipt"] = "Both"
                }
            }
            parameters["CaptureSignature"] = false
            parameters["GetExtendedData"] = true

            // IsvId is sent only when set, so an empty value never reaches the gateway.
            if (!gtw.isvNumber.isNullOrEmpty()) {
                parameters["IsvId"] = gtw.isvNumber
            }

            rqst.requestParams = parameters
            rqst.timeoutInterval = gtw.requestTimeOut ?: 60

            val requestHeader = hashMapOf(
                "Accept" to "application/json"
            )
            rqst.requestHeaders = requestHeader
        }

        return rqst
    }

    private fun handleAdjustResponse(contx: Context, model: MPTransactionObject, tipListener: TipPromptListener) {
        val transactionObject = MPPaymentManager.createATransactionDocument(model)
        MPPaymentManager.handleCallbackAfterTipAddPayment(contx, transactionObject, tipListener)
    }

    /*
    Dejavoo Full Refund / Tip Refund
    */
    fun perforemDejavooFullRefundRequest(model: MPTransactionObject, completion: (result: Boolean, errorMsg: String, model: MPTransactionObject) -> Unit) {
        QMessage.showLoader(R.string.processing_refund.localizedString + "...")
        // When the batch is still open, the sale is voided, but only if the payment holds no
        // REFUND transaction already linked to this parent. When the batch is closed, a refund
        // request is sent instead.
        isBatchOpenForTransaction(model.parentObject?.transaction) {
            if (it) {
                val mapV = model.currentPayment?.transactionList?.find {trs ->
                    trs.transactionType == MPTransactionType.REFUND.rawValue && trs.parentTransactionID == model.parentObject?.transaction?.transactionID
                }
                if (mapV != null) {
                    QMessage.hideLoader()
                    completion(false, "", model)
                    QMessage.showErrorMessagePrompt("This transaction has already been refunded once. No further refunds can be issued.")
                } else {
                    createDejavooVoidSaleRequest(model, completion)
                }

            } else {
                createDejavooRefundRequest(model, completion)
            }
        }
    }

    fun performejavooTipRefundRequest(model: MPTransactionObject, completion: (result: Boolean, errorMsg: String, model: MPTransactionObject) -> Unit) {
        QMessage.showLoader(R.string.processing_refund.localizedString + "...")
        // A tip refund is refused while the batch is open. It only proceeds as a refund request
        // once the batch is closed.
        isBatchOpenForTransaction(model.parentObject?.transaction) {
            if (it) {
                completion(false, "", model)
                QMessage.hideLoader()
                QMessage.showErrorMessagePrompt("Tip refund is not allowed in open batch.")
            } else {
                createDejavooRefundRequest(model, completion)
            }
        }
    }

}
