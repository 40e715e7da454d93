package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.MPCCGatewayTerminalType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

object MPAMPAgentHelper {

    // Dispatcher on which terminal requests are sent
    private val threadPoolPax: ExecutorCoroutineDispatcher = Executors.newCachedThreadPool().asCoroutineDispatcher()


    /***
     * Capture an already authorized transaction
     */
    fun createAMPAlreadyAuthorizedRequest(model: MPTransactionObject, payModel: MPPayModel?) {

        //Amount

        var amount = abs(model.currentAmount)

        val requestObj: MPPaymentRequestObject = MPPaymentRequestObject().apply {

            this.modelObject = model
            // Placeholder amount for validation; it is replaced by the recomputed total once
            // validation passes.
            this.amount = model.parentObject?.transaction?.paidAmount ?: 0.0
            this.gateway = model.gtWayObject
            // With no pay model, surcharge defaults to on.
            this.applySurcharge = payModel?.applySurcharge ?: true
            this.originalTransID = model.originalTransDID
            this.orderID = MPAddOrderManager.currentOrder?.orderID ?: ""
            this.checkID = MPAddOrderManager.currentCheck?.checkID ?: ""

        }
        // When non-cash amounts exclude tax, the surcharge is based on the pre-tax amount; this
        // needs a current check or it throws.
        if (MPCommonFunctions.isNonCashWithoutTax())
            amount = MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!, amount)

        // Surcharge applies only to a SALE with tenderType other than 9; every other case, and a
        // null payModel, surcharges 0.0.
        val surchargeAmount = if (payModel != null && payModel.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
            requestObj.gateway.let {
                MPCommonFunctions.getSurchargeAmount(amount, false, it?.gatewayID)
            }
        } else
            0.0

        // The callback clears itself on entry, so a second validation result cannot re-run the
        // capture.
        MPPaymentManager.completionValidateSurch = null
        MPPaymentManager.completionValidateSurch = { newPayReqObject, result ->
            val isValid = result as Boolean
            MPPaymentManager.completionValidateSurch = null

            if (isValid) {
                //Set The Tip & Other Details
                payModel?.noTip = newPayReqObject.isNoTip
                payModel?.tipAmount = newPayReqObject.preTipAmount ?: 0.0
                payModel?.tipSurcharge = newPayReqObject.tipSurCharge ?: 0.0

                // The locally computed surcharge replaces whatever the validated request carries,
                // so the charged total always uses it.
                newPayReqObject.surChargeAmount = surchargeAmount

                val totalTipSurcharge = (newPayReqObject.tipSurCharge ?: 0.0) + (newPayReqObject.surChargeAmount ?: 0.0)

                // Total charged is base plus tip plus tip surcharge plus surcharge, e.g. 20.00 +
                // 3.00 + 0.09 + 0.60 = 23.69.
                model.parentObject?.transaction?.paidAmount = (newPayReqObject.amount + (newPayReqObject.preTipAmount ?: 0.0) + totalTipSurcharge)

                requestObj.amount = roundTo2Decimal(model.parentObject?.transaction?.paidAmount ?: 0.0)

                QMessage.showLoader(localizedString(R.string.please_wait_while_paying))

                model.preSurcharge = newPayReqObject.surChargeAmount
                model.preTipSurcharge = newPayReqObject.tipSurCharge ?: 0.0
                model.preTipAmount = newPayReqObject.preTipAmount ?: 0.0
                model.noTip = newPayReqObject.isNoTip
                model.referenceNumber = newPayReqObject.refNumber

                // Every path that fails to create a document restocks, then clears the restock map
                // so items are not restocked twice.
                doCodeToCreateCaptureTransaction(model) { response, error ->

                    //Create Transaction Document on Success

                    if (error == null) {


                        if (response != null) {
                            val dictResponse: HashMap<String, Any> = hashMapOf("apiResponse" to response, "requestModel" to model)
                            // Falls back to the global context, and this cast throws if that is
                            // not a Context.
                            val ctx: Context = payModel?.ctx ?: MPGlobalCache.globalContext as Context
                            // The request model here is the same object as the transaction model,
                            // so the copy inside sets fields from themselves.
                            createAmpTransactionDocument(ctx, model, dictResponse, model.originalTransDID)
                        } else {
                            //Restock
                            MPPaymentManager.dictReStock?.let {
                                MPAddOrderManager.markQuantityReStockWithItemID(it)
                            }
                            MPPaymentManager.dictReStock = null
                        }
                    } else {
                        // Reset the tendered amount so the pay screen does not keep the failed
                        // amount.
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPDialogManager.showSmallMessageDialog(message = error.displayMessage)

                        //Restock
                        MPPaymentManager.dictReStock?.let {
                            MPAddOrderManager.markQuantityReStockWithItemID(it)
                        }

                        MPPaymentManager.dictReStock = null

                    }

                }


            }//Validation Passed

        }//End Of Validation Of Surcharge
        MPPaymentManager.validateSurchargeAmount(requestObj, MPPaymentManager.completionValidateSurch)
    }


    /**
     * Copies tip and surcharge from the request model, which may be either a payment request or a
     * transaction object, and stamps the result as an AMP credit card payment. A null model only
     * restocks. The loader is hidden on both paths.
     */
    fun createAmpTransactionDocument(ctx: Context, transactionModel: MPTransactionObject?, resp: HashMap<String, Any>, originalTransID: String = "") {

        //Create
        val response = resp["apiResponse"]
        if (transactionModel != null) {

            (resp["requestModel"] as? MPPaymentRequestObject)?.let {
                transactionModel.preTipAmount = it.preTipAmount
                transactionModel.preSurcharge = it.surChargeAmount
                transactionModel.preTipSurcharge = it.tipSurCharge
                transactionModel.noTip = it.isNoTip
            }
            (resp["requestModel"] as? MPTransactionObject)?.let {
                transactionModel.preTipAmount = it.preTipAmount
                transactionModel.preSurcharge = it.preSurcharge
                transactionModel.preTipSurcharge = it.preTipSurcharge
                transactionModel.noTip = it.isNoTip
            }
            transactionModel.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
            transactionModel.gateway = MPPaymentGateway.AMP
            // The captured payment leaves no open tab balance.
            transactionModel.tabAmount = 0.0
            transactionModel.responseObject = response
            transactionModel.currentAction = MPTransactionAction.PAYMENT
            transactionModel.originalTransDID = originalTransID

            val dictResponse = MPPaymentManager.createATransactionDocument(transactionModel)

            MPPaymentManager.paymentObject = dictResponse.currentPayment

            MPPaymentManager.handleCallBackAfterPayment(ctx, dictResponse)
        } else {
            //Restock
            MPPaymentManager.dictReStock?.let {
                MPAddOrderManager.markQuantityReStockWithItemID(it)
            }
            MPPaymentManager.dictReStock = null
        }
        QMessage.hideLoader()

    }


    /***
     * Make a tip adjust transaction
     */
    fun tipAdjustTransaction(payRequestObject: MPPaymentRequestObject, tipListener: TipPromptListener) {

        QMessage.showLoader("Please wait while adding tip...")
        val parentTrans = MPTransactionObject()
        val tipObject = MPTransactionObject()
        // parentTrans was just created, so this copies that class's default rather than anything
        // from the request.
        tipObject.forceTip = parentTrans.forceTip
        tipObject.ccTerminalModel = payRequestObject?.transDetail?.ccTerminalModel ?: ""
        tipObject.ccTerminalType = payRequestObject?.transDetail?.ccTerminalType ?: ""
        // A tip already on the payment makes this an edit rather than an add; transactionType
        // stays TIPADD either way.
        if (!payRequestObject.olderTipExists) {
            tipObject.currentAction = MPTransactionAction.TIPADD
        } else {
            tipObject.currentAction = MPTransactionAction.TIPEDIT
        }

        parentTrans.currentPayment = payRequestObject.payment
        parentTrans.currentOrder = payRequestObject.order
        parentTrans.noTip = payRequestObject.isNoTip
        // Gateway name is matched case-insensitively; no match gives NONE.
        parentTrans.gateway = MPPaymentGateway.values().firstOrNull { it.rawValue.toUpper() == payRequestObject.trans?.gateWay?.toUpper() }
                ?: MPPaymentGateway.NONE
        parentTrans.transaction = payRequestObject.trans
        parentTrans.transactionDetail = payRequestObject.transDetail
        parentTrans.actualPaidAmount = payRequestObject.transDetail?.amount ?: 0.0

        parentTrans.paymentType = payRequestObject.trans?.paymentType ?: ""
        parentTrans.currentAmount = payRequestObject.trans?.actualPaidAmount ?: 0.0
        parentTrans.referenceNumber = payRequestObject.trans?.referenceNumber ?: ""

        tipObject.parentObject = parentTrans
        tipObject.paymentType = parentTrans.paymentType
        // Tip amount alone is what gets sent; a missing tip becomes 0.0.
        tipObject.currentAmount = payRequestObject.preTipAmount ?: 0.0
        tipObject.actualPaidAmount = payRequestObject.preTipAmount ?: 0.0
        tipObject.transactionType = MPTransactionType.TIPADD
        tipObject.preTipAmount = payRequestObject.preTipAmount
        tipObject.preTipSurcharge = payRequestObject.tipSurCharge
        tipObject.gateway = parentTrans.gateway
        tipObject.checkID = payRequestObject?.payment?.checkID ?: ""
        tipObject.noTip = parentTrans.noTip
        tipObject.currentOrder = parentTrans.currentOrder
        tipObject.currentPayment = parentTrans.currentPayment
        tipObject.referenceNumber = parentTrans.referenceNumber

        // The resolved gateway object is shared by the tip and its parent so both point to the
        // same terminal.
        val gateWayFromModel = MPPaymentManager.getTransactionGatewayObjectFromModel(tipObject)
        tipObject.gtWayObject = gateWayFromModel
        tipObject.parentObject?.gtWayObject = gateWayFromModel
        tipObject.tipAdjust = true

        //UI
        val topActivity = MPUtility.getTopActivity()
        // Prefers the top screen for dialogs, else the global context, which is cast to Context
        // later.
        val contx = if (topActivity is MPBaseScreen) topActivity else MPGlobalCache.globalContext

        tipObject.gtWayObject = gateWayFromModel
        tipObject.gatewayID = gateWayFromModel?.gatewayID
        // The tip is always sent as AMP, whatever gateway the parent resolved to.
        tipObject.gateway = MPPaymentGateway.AMP
        payRequestObject.gateway = gateWayFromModel
        // The loader is hidden first so that neither outcome leaves it on screen.
        doCodeToCreateTipTransaction(tipObject, payRequestObject) { response, error ->
            QMessage.hideLoader()
            if (error == null) {

                if (response != null) {
                    tipObject.responseObject = response
                    handleAdjustResponse(contx as Context, tipObject, tipListener)
                } else {
                    MPPaymentManager.dictReStock?.let {
                        MPAddOrderManager.markQuantityReStockWithItemID(it)
                    }
                    MPPaymentManager.dictReStock = null

                }

            } else {
                MPPaymentManager.enteredAmount = 0.0
                MPPaymentManager.refreshPayScreenTenderedAmount()
                MPDialogManager.showSmallMessageDialog(message = error.displayMessage)

                //Restock
                MPPaymentManager.dictReStock?.let {
                    MPAddOrderManager.markQuantityReStockWithItemID(it)
                }

                MPPaymentManager.dictReStock = null

            }


        }
    }


    /**
     * Records the adjusted tip as a transaction document and hands the result to the tip listener.
     */
    private fun handleAdjustResponse(contx: Context, model: MPTransactionObject, tipListener: TipPromptListener) {

        val dictResponse = MPPaymentManager.createATransactionDocument(model)
        MPPaymentManager.handleCallbackAfterTipAddPayment(contx, dictResponse, tipListener)
    }


    /***
     * Helper To Create the Tip Transaction Over WLAN or USB
     */
    private fun doCodeToCreateTipTransaction(tipModel: MPTransactionObject, payRequestObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {

        // Terminal types other than WLAN and USB send nothing and do not invoke completion.
        if (payRequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {

            CoroutineScope(threadPoolPax).launch {
                sendTipTransactionOverWlan(tipModel, payRequestObject, completion)
            }

        } else if (payRequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {

            // The USB request and its log entry are built on the calling thread; only the send
            // moves to the pool.
            val dictRequest = MPAMPSerialHelper.createAMPUSBTipAdjustRequest(tipModel)
            val dictLog = MPDeviceLogManager.createTransactionRequestLoging(payRequestObject, dictRequest.toJsonString())
            CoroutineScope(threadPoolPax).launch {
                sendTipTransactionOverUsb(dictRequest, dictLog, completion)
            }
        }

    }

}
