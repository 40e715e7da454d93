package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

// Quest payment flow: builds the void and tip adjust service requests and
// handles the responses of tip and capture transactions.
object MPQuestHelper {

    /**
     * One cached pool shared by every call. Each launch builds a throwaway scope, so the work is
     * not cancelled when a screen goes away, and completions are not posted back to the main
     * thread here.
     */
    private val threadPool: ExecutorCoroutineDispatcher = Executors.newCachedThreadPool().asCoroutineDispatcher()

    fun doCodeToVoidATransaction(payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch {
            voidATransactionTask(payReqObject, completion)
        }
    }

    /**
     * Builds the request that voids a Quest transaction
     */
    internal fun createQuestVoidRequest(request: MPPaymentRequestObject): MPServiceRequest {
        val apiParamsObj = MPServiceRequest()

        val gateway = request.gateway

        // Without a gateway the request comes back with no URL, params or headers.
        if (gateway != null) {
            // Slashes are added around the segment. Base "B" becomes "B/rest/v2/transactions/".
            var paymentUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateway.gateWayURL)
            paymentUrl += "rest/v2/transactions"
            val transactionUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentUrl)

            apiParamsObj.serviceURl = transactionUrl
            apiParamsObj.requestParams = hashMapOf(
                "type" to "void",
                "id" to request.orgRefNum,
                "software-type" to getSoftwareType(),
                "software-type-version" to MPDeviceSettingManager.getBuildVersionName(),
            )

            // Falls back to 60 when the gateway has no timeout.
            apiParamsObj.timeoutInterval = gateway.requestTimeOut ?: 60
            apiParamsObj.requestHeaders = hashMapOf(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "api-key" to gateway.apiPublicKey
            )
        }

        return apiParamsObj
    }

    /**
     * Builds the request that adjusts the tip of a Quest transaction
     */
    internal fun createQuestAdjustRequest(request: MPTransactionObject): MPServiceRequest {
        val apiParamsObj = MPServiceRequest()

        // Returns an empty request, with no URL or params, when the model has no gateway object.
        val gateway = request.gtWayObject ?: return apiParamsObj

        var paymentUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateway.gateWayURL)
        paymentUrl += "rest/v2/transactions"
        val transactionUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentUrl)

        apiParamsObj.serviceURl = transactionUrl
        // The pre-sale surcharge is sent as part of the tip. For example, 5.00 tip + 0.15
        // surcharge gives "tip-amount" 5.15.
        val tipAmount = ((request.preTipAmount ?: 0.0) + (request.preSurcharge ?: 0.0))

        // The reference becomes the path segment. Without a parent transaction it is empty, and
        // the request targets the collection URL itself.
        val transactionRef = request.parentObject?.transaction?.transactionRef.orEmpty()
        apiParamsObj.requestParams = hashMapOf(
            "tip-amount" to getAmountDoubleDigitDecimal(roundTo2Decimal(tipAmount)),
            "software-type" to getSoftwareType(),
            "software-type-version" to MPDeviceSettingManager.getBuildVersionName()
        )
        apiParamsObj.pathUrl = transactionRef

        apiParamsObj.timeoutInterval = gateway.requestTimeOut ?: 60
        apiParamsObj.requestHeaders = hashMapOf(
            "Content-Type" to "application/json",
            "Accept" to "application/json",
            "api-key" to gateway.apiPublicKey
        )

        return apiParamsObj
    }

    fun tipAdjustTransaction(payRequestObject: MPPaymentRequestObject, tipListener: TipPromptListener) {

        QMessage.showLoader("Please wait while adding tip...")
        val parentModel = MPTransactionObject()
        val tipModel = MPTransactionObject()
        tipModel.isForceTip = parentModel.isForceTip
        tipModel.ccTerminalModel = payRequestObject.transDetail?.ccTerminalModel ?: ""
        tipModel.ccTerminalType = payRequestObject.transDetail?.ccTerminalType ?: ""
        // An existing tip is edited rather than added again.
        if (!payRequestObject.olderTipExists) {
            tipModel.currentAction = MPTransactionAction.TIPADD
        } else {
            tipModel.currentAction = MPTransactionAction.TIPEDIT
        }
        parentModel.currentPayment = payRequestObject.payment
        parentModel.currentOrder = payRequestObject.order
        parentModel.isNoTip = payRequestObject.isNoTip

        // Matches the stored gateway name case-insensitively. A missing name or no match gives
        // NONE.
        parentModel.gateway = MPPaymentGateway.values().firstOrNull { it.rawValue.toUpper() == payRequestObject.trans?.gateWay?.toUpper() }
                ?: MPPaymentGateway.NONE
        parentModel.transaction = payRequestObject.trans

        parentModel.transactionDetail = payRequestObject.transDetail
        parentModel.actualPaidAmount = payRequestObject.transDetail?.amount ?: 0.0
        parentModel.paymentType = payRequestObject.trans?.paymentType ?: ""
        parentModel.currentAmount = payRequestObject.trans?.actualPaidAmount ?: 0.0
        parentModel.referenceNumber = payRequestObject.trans?.referenceNumber ?: ""
        tipModel.parentObject = parentModel


        tipModel.paymentType = parentModel.paymentType
        tipModel.currentAmount = payRequestObject.preTipAmount ?: 0.0
        tipModel.actualPaidAmount = payRequestObject.preTipAmount ?: 0.0
        tipModel.transactionType = MPTransactionType.TIPADD
        tipModel.preTipAmount = payRequestObject.preTipAmount
        tipModel.preTipSurcharge = payRequestObject.tipSurCharge
        tipModel.gateway = parentModel.gateway
        tipModel.checkID = payRequestObject.payment?.checkID ?: ""
        tipModel.isNoTip = parentModel.isNoTip
        tipModel.currentOrder = parentModel.currentOrder
        tipModel.currentPayment = parentModel.currentPayment
        tipModel.referenceNumber = parentModel.referenceNumber
        val objGateway = MPPaymentManager.getTransactionGatewayObjectFromModel(tipModel)
        tipModel.gtWayObject = objGateway
        tipModel.parentObject?.gtWayObject = objGateway
        tipModel.tipAdjust = true
        val activty = MPUtility.topActivity
        // Falls back to the global context when the top activity is not an MPBaseScreen. The later
        // `as Context` cast throws if that is null or not a Context.
        val ctx: Any? = activty as? MPBaseScreen ?: MPGlobalCache.globalContext

        tipModel.gtWayObject = objGateway
        tipModel.gatewayID = objGateway?.gatewayID
        tipModel.gateway = MPPaymentGateway.QUEST
        payRequestObject.gateway = objGateway
        // A null result without an error still releases the pending restock.
        doCodeToCreateTipTransaction(tipModel, payRequestObject) { o, e ->
            QMessage.hideLoader()
            if (e == null) {
                if (o != null) {
                    tipModel.responseObject = o
                    handleAdjustResponse(ctx as Context, tipModel, tipListener)

                } else {
                    // Restock is applied and then cleared, so the same entry is not restocked
                    // twice.
                    MPPaymentManager.dictReStock?.let {
                        MPAddOrderManager.markQuantityReStockWithItemID(it)
                    }
                    MPPaymentManager.dictReStock = null
                }
            } else {
                // On failure the entered amount is reset and the pay screen refreshed before the
                // error is shown.
                MPPaymentManager.enteredAmount = 0.0
                MPPaymentManager.refreshPayScreenTenderedAmount()
                MPDialogManager.showSmallMessageDialog(message = e.displayMessage)
                MPPaymentManager.dictReStock?.let {
                    MPAddOrderManager.markQuantityReStockWithItemID(it)
                }
                MPPaymentManager.dictReStock = null
            }
        }

    }

    private fun handleAdjustResponse(contx: Context, model: MPTransactionObject, tipListener: TipPromptListener) {
        val obj = MPPaymentManager.createATransactionDocument(model)
        MPPaymentManager.handleCallbackAfterTipAddPayment(contx, obj, tipListener)
    }

    /**
     * Runs the tip transaction on the helper's thread pool
     */
    private fun doCodeToCreateTipTransaction(tipModel: MPTransactionObject, payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch {
            tipTransactionTask(tipModel, payReqObject, completion)
        }
    }


    /**
     * for already authorized items
     */
    fun createQuestAlreadyAuthorizedRequest(model: MPTransactionObject, payModel: MPPayModel?) {
        // Surcharge and the tax-free amount are computed on the magnitude, so a negative
        // currentAmount is handled as positive.
        var amount = abs(model.currentAmount)
        val paymentRequest = MPPaymentRequestObject().apply {
            modelObject = model
            // Placeholder only. It is replaced by the rounded tendered total once validation
            // succeeds.
            this.amount = model.parentObject?.transaction?.paidAmount ?: 0.0
            gateway = model.gtWayObject
            applySurcharge = payModel?.applySurcharge ?: true
            this.originalTransID = model.originalTransDID
            orderID = MPAddOrderManager.currentOrder?.orderID.orEmpty()
            checkID = MPAddOrderManager.currentCheck?.checkID.orEmpty()
        }


        if (MPCommonFunctions.isNonCashWithoutTax()) {
            // Throws if there is no current check.
            amount = MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!, amount)
        }

        var surChargeAmount = 0.0
        // Surcharge applies only to SALE with tenderType other than 9. A null payModel gives a
        // null action, so no surcharge is added.
        if (payModel?.currentAction == MPSaleScreenAction.SALE && payModel?.tenderType != 9) {
            surChargeAmount = MPCommonFunctions.getSurchargeAmount(amount, gatewayID = paymentRequest.gateway?.gatewayID)
        }

        MPPaymentManager.completionValidateSurch = null
        // The callback lives in a shared field. Clearing it on entry makes it run at most once.
        // Assigning it just before validation replaces any pending callback.
        MPPaymentManager.completionValidateSurch = { it, response ->
            MPPaymentManager.completionValidateSurch = null
            val res = response as Boolean
            if (res) {
                payModel?.noTip = it.isNoTip
                payModel?.tipAmount = it.preTipAmount ?: 0.0
                payModel?.tipSurcharge = it.tipSurCharge ?: 0.0
                it.surChargeAmount = surChargeAmount
                val finalChargeAmount = (it.tipSurCharge ?: 0.0) + (it.surChargeAmount ?: 0.0)

                // Total charged is base amount + tip + tip surcharge + sale surcharge. For
                // example, 20.00 + 3.00 + 0.09 + 0.60 = 23.69.
                model.parentObject?.transaction?.paidAmount = it.amount + (it.preTipAmount ?: 0.0) + finalChargeAmount

                val tenderedAmount = model.parentObject?.transaction?.paidAmount ?: 0.0
                // Rounded to 2 decimals before it is sent to the capture.
                paymentRequest.amount = roundTo2Decimal(tenderedAmount)

                QMessage.showLoader(localizedString(R.string.please_wait_while_paying))

                // Surcharge, tip and reference are copied onto the model before capture so the
                // transaction document records them.
                model.preSurcharge = it.surChargeAmount
                model.preTipSurcharge = it.tipSurCharge ?: 0.0
                model.preTipAmount = it.preTipAmount ?: 0.0

                model.isNoTip = it.isNoTip
                model.referenceNumber = it.refNumber

                doCodeToCreateCaptureTransaction(model, paymentRequest) { o, e ->
                    if (e == null) {
                        if (o != null) {
                            val respData = hashMapOf<String, Any>(
                                "apiResponse" to o, "requestModel" to model
                            )
                            // Uses the pay model's context when present. Otherwise the global
                            // context is cast, which throws if it is not a Context.
                            val ctx: Context = payModel?.ctx ?: MPGlobalCache.globalContext as Context
                            createQuestTransactionDocument(ctx, model, respData, model.originalTransDID)

                        } else {
                            MPPaymentManager.dictReStock?.let {
                                MPAddOrderManager.markQuantityReStockWithItemID(it)
                            }
                            MPPaymentManager.dictReStock = null
                        }
                    } else {
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPDialogManager.showSmallMessageDialog(message = e.displayMessage)
                        MPPaymentManager.dictReStock?.let {
                            MPAddOrderManager.markQuantityReStockWithItemID(it)
                        }
                        MPPaymentManager.dictReStock = null
                    }
                }
            }
        }
        // Validation decides whether the stored callback proceeds. On a false result nothing
        // further runs.
        MPPaymentManager.validateSurchargeAmount(paymentRequest, MPPaymentManager.completionValidateSurch)

    }
}
