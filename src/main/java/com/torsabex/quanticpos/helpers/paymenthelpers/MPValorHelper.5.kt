package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.mirefen.valorsdk.api.ValorSdk
import com.torsabex.mirefen.valorsdk.api.ValorSdkFactory
import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.mirefen.valorsdk.model.SdkConfig
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import com.torsabex.quanticpos.utils.mapper.convertToSdkGateway
import com.torsabex.quanticpos.utils.mapper.convertToSdkRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.absoluteValue

object MPValorHelper {

    // handleAdjustResponse
    private fun handleAdjustResponse(contx: Context, model: MPTransactionObject, tipListener: TipPromptListener?) {
        // The transaction document is built before the tip callback, so the listener receives the
        // saved form.
        val newModal = MPPaymentManager.createATransactionDocument(model)
        MPPaymentManager.handleCallbackAfterTipAddPayment(
            contx, newModal, tipListener
        )
    }
    // end handleAdjustResponse

    // doCodeToCreateTipTransaction
    private fun doCodeToCreateTipTransaction(
        transactionModel: MPTransactionObject,
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        MPPaxHelperManager.setInTransactionMode(true)
        // The adjust amount is the tip plus its surcharge, rounded to 2 decimals, e.g. 2.50 + 0.10
        // = 2.60; a missing value counts as 0.
        payReqObject.amount = (transactionModel.preTipAmount ?: 0.0).plus(transactionModel.preSurcharge ?: 0.0).roundTo2Decimal()
        payReqObject.orgRefNum = transactionModel.parentObject?.transaction?.transactionRef ?: ""
        transactionModel.parentObject?.transaction?.transactionNumber

        val config = SdkConfig(
            webCallURL = payReqObject.gateway?.gateWayURL,
            webCallURLTer = payReqObject.gateway?.gateWayURL,
            stateServiceTimeout = 60L,
            payment = payReqObject.gateway?.requestTimeOut?.toLong() ?: 300L,
            payment_timoeut_sec = payReqObject.gateway?.requestTimeOut?.toLong() ?: 300L
        )

        // A new SDK instance is built for every call from this gateway's URL and timeouts.
        val sdk: ValorSdk = ValorSdkFactory.create(isDebug = true, config = config, true)
        val requestPayload = payReqObject.gateway.convertToSdkGateway()
        val jsonString = requestPayload

        var dicRequestParams = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, jsonString.toJsonString())

        // The SDK call runs on the IO dispatcher, but every completion call is switched back to
        // Main, so callers may touch UI directly.
        CoroutineScope(Dispatchers.IO).launch {
            val objSDKResponse = sdk.adjust(requestPayload)

            if (objSDKResponse.isSuccess) {
                MPDeviceLogManager.addValorTransactionLogENtry(payReqObject, dicRequestParams)

                val adjustResult = objSDKResponse.getOrNull()?.adjustResultOrNull
                // A missing adjust result maps to -1, so it falls into the generic decline branch.
                val resultCode = adjustResult?.resultCode ?: -1

                // Only the non-zero and failure paths clear transaction mode inside this method.
                if (resultCode == 0) {
                    payReqObject.apiResponse = objSDKResponse.getOrNull().toJsonString()
                    withContext(Dispatchers.Main) {
                        completion(payReqObject, null)
                    }
                } else if (resultCode == 15) {
                    withContext(Dispatchers.Main) {
                        makeSccCall(objSDKResponse.getOrNull()?.error)
                        completion(null, null)
                    }

                    // On this path transaction mode is cleared only after the Main-thread
                    // completion has returned, unlike the generic decline below, which clears it
                    // first.
                    MPPaxHelperManager.setInTransactionMode(false)
                } else {
                    MPPaxHelperManager.setInTransactionMode(false)
                    withContext(Dispatchers.Main) {
                        completion(null, null)
                    }
                }
            } else {
                MPPaxHelperManager.setInTransactionMode(false)
                MPDeviceLogManager.addLoggingEntryError(dicRequestParams)
                withContext(Dispatchers.Main) {
                    // On SDK failure the result is 3 and the error is set; callers check the error
                    // before the result, so the 3 is never read as a payment object.
                    completion(3, MPError(errorMessage = objSDKResponse.exceptionOrNull()?.message ?: ""))
                }
            }
        }
    }
    // end doCodeToCreateTipTransaction

    // createValorAlreadyAuthorizedRequest
    fun createValorAlreadyAuthorizedRequest(model: MPTransactionObject, payModel: MPPayModel?) {
        val payReqObject = MPPaymentRequestObject()
        payReqObject.modelObject = model
        payReqObject.amount = model.parentObject?.transaction?.paidAmount ?: 0.0
        payReqObject.gateway = model.gtWayObject
        // When no pay model is given, a surcharge is applied by default.
        payReqObject.applySurcharge = payModel?.applySurcharge ?: true
        payReqObject.originalTransID = model.originalTransDID
        payReqObject.orderID = MPAddOrderManager.currentOrder?.orderID ?: ""
        payReqObject.checkID = MPAddOrderManager.currentCheck?.checkID ?: ""
        var surcharge = 0.0

        // The absolute value keeps a negative current amount from producing a negative surcharge
        // base.
        var enteredAmount = model.currentAmount.absoluteValue
        if (MPCommonFunctions.isNonCashWithoutTax()) {
            // This throws if no check is open while non-cash-without-tax is enabled.
            enteredAmount = MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!, enteredAmount)
        }

        // Tender type 9 gets no surcharge
        if (payModel?.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
            surcharge = MPCommonFunctions.getSurchargeAmount(enteredAmount, gatewayID = payReqObject.gateway?.gatewayID)
        }

        // Everything below runs only when validation succeeds; otherwise no loader is shown and no
        // capture is sent.
        MPPaymentManager.validateSurchargeAmount(payReqObject) { newPayReqObject, result ->
            if (result) {
                payModel?.apply {
                    noTip = newPayReqObject.isNoTip
                    tipAmount = newPayReqObject.preTipAmount ?: 0.0
                    tipSurcharge = newPayReqObject.tipSurCharge ?: 0.0
                }

                newPayReqObject.surChargeAmount = surcharge

                // The paid amount is the base plus tip, tip surcharge and sale surcharge, e.g.
                // 20.00 + 3.00 + 0.09 + 0.60 = 23.69; the next line rounds it before it is sent.
                model.parentObject?.transaction?.paidAmount = newPayReqObject.amount +
                        (newPayReqObject.preTipAmount ?: 0.0) + ((newPayReqObject.tipSurCharge ?: 0.0) + (newPayReqObject.surChargeAmount ?: 0.0))

                payReqObject.amount = (model.parentObject?.transaction?.paidAmount ?: 0.0).roundTo2Decimal()

                QMessage.showLoader(R.string.please_wait_while_paying.localizedString())

                model.apply {
                    preSurcharge = newPayReqObject.surChargeAmount
                    preTipSurcharge = newPayReqObject.tipSurCharge ?: 0.0
                    preTipAmount = newPayReqObject.preTipAmount ?: 0.0
                    noTip = newPayReqObject.isNoTip
                    referenceNumber = newPayReqObject.refNumber
                }

                doCodeToCreateCaptureTransaction(model, payReqObject) { result, error ->
                    if (error == null) {
                        // A null result without an error is a decline, so reserved items are put
                        // back in stock.
                        if (result != null) {

                            // Build the response for the transaction document
                            val dictTransactionRequestToSave: HashMap<String, Any> = HashMap()
                            dictTransactionRequestToSave["requestModel"] = model
                            dictTransactionRequestToSave["apiResponse"] = result

                            // Falls back to the global context when the pay model has none.
                            val ctx: Context = payModel?.ctx ?: MPGlobalCache.globalContext
                            createValorTransactionDocument(
                                ctx = ctx,
                                transactionModel = model,
                                resp = dictTransactionRequestToSave,
                                originalTransID = model.originalTransDID
                            )
                        } else {
                            // Restock the items
                            MPPaymentManager.dictReStock?.let { MPAddOrderManager.markQuantityReStockWithItemID(it) }
                            // The restock map is cleared so the same items are never restocked
                            // twice.
                            MPPaymentManager.dictReStock = null
                        }
                    } else {
                        // Handle error
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPDialogManager.showSmallMessageDialog(message = error.displayMessage)

                        // Restock the items
                        MPPaymentManager.dictReStock?.let { MPAddOrderManager.markQuantityReStockWithItemID(it) }
                        MPPaymentManager.dictReStock = null
                    }
                }
            }
        }
    }
    // end createValorAlreadyAuthorizedRequest

    // doCodeToCreateCaptureTransaction
    fun doCodeToCreateCaptureTransaction(
        tipModel: MPTransactionObject,
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        MPPaxHelperManager.setInTransactionMode(true)
        payReqObject.gateway = tipModel.gtWayObject
        // An existing ref ID is reused, and a new UUID is generated only when it is empty.
        payReqObject.refID = tipModel.refID.ifEmpty { MPUtility.getUniqueUuid() }

        val origTransID = tipModel.parentObject?.transaction?.transactionNumber ?: ""
        payReqObject.orgRefNum = tipModel.parentObject?.transaction?.transactionRef ?: ""

        val config = SdkConfig(
            webCallURL = payReqObject.gateway?.gateWayURL,
            webCallURLTer = payReqObject.gateway?.gateWayURL,
            stateServiceTimeout = 60L,
            payment = payReqObject.gateway?.requestTimeOut?.toLong() ?: 300L,
            payment_timoeut_sec = payReqObject.gateway?.requestTimeOut?.toLong() ?: 300L
        )

        val sdk: ValorSdk = ValorSdkFactory.create(isDebug = true, config = config, true)
        val requestPayload = payReqObject.convertToSdkRequest()

        val jsonString = requestPayload.toJsonString()
        var dicRequestParams = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, jsonString)

        CoroutineScope(Dispatchers.IO).launch {
            val objSDKResponse = sdk.capture(requestPayload)

            if (objSDKResponse.isSuccess) {
                MPDeviceLogManager.addValorTransactionLogENtry(payReqObject, dicRequestParams)

                val captureResult = objSDKResponse.getOrNull()?.captureResultOrNull
                val resultCode = captureResult?.resultCode ?: -1

                if (resultCode == 0) {
                    payReqObject.apiResponse = objSDKResponse.getOrNull().toJsonString()
                    withContext(Dispatchers.Main) {
                        completion(payReqObject, null)
                    }
                }
                else if (resultCode == 15) {
                    withContext(Dispatchers.Main) {
                        makeSccCall(objSDKResponse.getOrNull()?.error)
                        completion(null, null)
                    }
                    MPPaxHelperManager.setInTransactionMode(false)
                }
                else {
                    MPPaxHelperManager.setInTransactionMode(false)
                    withContext(Dispatchers.Main) {
                        completion(null, null)
                    }
                }
            } else {
                MPPaxHelperManager.setInTransactionMode(false)
                MPDeviceLogManager.addLoggingEntryError(dicRequestParams)
                withContext(Dispatchers.Main) {
                    completion(3, MPError(errorMessage = objSDKResponse.exceptionOrNull()?.message ?: ""))
                }
            }
        }
    }
    // end doCodeToCreateCaptureTransaction
}
