package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getGreaterThanZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import kotlin.math.abs

// This file shows part of the MPDejavooHelper object. This part holds the flow that sends an
// already-authorized Dejavoo request, the incremental-auth follow-up and their completion callbacks.
// Members used here and declared in other parts of the object:
//   private fun doCodeToCreateCaptureTransaction(tipModel: MPTransactionObject, payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit)
//   fun startDejavooOnlyIncrementalAuthRequest(tipObject: MPTransactionObject, completion: (Any?, MPError?) -> Unit)
//   private fun createDejavooTransactionDocument(ctx: Context, transactionModel: MPTransactionObject, resp: HashMap<String, Any>, originalTransID: String)
//   fun createDejavooIncrementalAuthTransactionDetail(previousMOdel: MPTransactionObject, response: Map<String, Any>)
object MPDejavooHelper {

    //MARK:- Payment Capture Already Authorized
    fun createDejavooAlreadyAuthorizedRequest(model: MPTransactionObject, payModel: MPPayModel?) {
        // The sign is dropped so that a negative current amount still yields a non-negative
        // surcharge base.
        var absAmount = abs(model.currentAmount)
        val payReqObject = MPPaymentRequestObject()
        payReqObject.modelObject = model
        payReqObject.amount = model.parentObject?.transaction?.paidAmount ?: 0.0
        payReqObject.gateway = model.gtWayObject
        payReqObject.applySurcharge = payModel?.applySurcharge ?: true
        payReqObject.originalTransID = model.originalTransDID
        payReqObject.orderID = MPAddOrderManager.currentOrder?.orderID ?: ""
        payReqObject.checkID = MPAddOrderManager.currentCheck?.checkID ?: ""
        // When the non-cash-without-tax rule applies, surcharge is based on the current check's
        // amount without tax. This requires a current check.
        if (MPCommonFunctions.isNonCashWithoutTax()) {
            absAmount =
                MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!, absAmount)
        }
        var surcharge = 0.0
        // Surcharge applies only to a SALE whose tender type is not 9. It is computed from the
        // possibly tax-excluded absolute amount, and it replaces whatever surcharge the validation
        // returns.
        surcharge = if (payModel?.currentAction == MPSaleScreenAction.SALE &&payModel.tenderType != 9) {
            MPCommonFunctions.getSurchargeAmount(
                amount = absAmount,gatewayID =  payReqObject.gateway?.gatewayID
            )
        } else {
            0.0
        }
        // Clears any handler still pending from an earlier request before installing this one.
        MPPaymentManager.completionValidateSurch = null
        // The handler sets itself to null before doing anything, so it runs at most once. It must
        // be assigned before validateSurchargeAmount below, which is handed this same handler.
        MPPaymentManager.completionValidateSurch = { newPayReqObject, isSuccess ->
            MPPaymentManager.completionValidateSurch = null
            if (isSuccess as Boolean) {
                payModel?.noTip = newPayReqObject.isNoTip
                payModel?.tipAmount = newPayReqObject.preTipAmount ?: 0.0
                payModel?.tipSurcharge = newPayReqObject.tipSurCharge ?: 0.0
                newPayReqObject.surChargeAmount = surcharge
                val totalSurcharge = (newPayReqObject.tipSurCharge ?: 0.0) + (newPayReqObject.surChargeAmount
                    ?: 0.0)
                // The paid amount is the base plus pre-tip plus both surcharges. For example,
                // 20.00 + 3.00 + (0.09 + 0.60) = 23.69.
                model.parentObject?.transaction?.paidAmount =
                    newPayReqObject.amount + (newPayReqObject.preTipAmount ?: 0.0) + totalSurcharge
                // The request amount is taken from the paid amount just set, rounded to 2
                // decimals, and replaces the value set before validation.
                payReqObject.amount = (model.parentObject?.transaction?.paidAmount
                    ?: 0.0).roundTo2Decimal()
                QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
                model.preSurcharge = newPayReqObject.surChargeAmount
                model.preTipSurcharge = newPayReqObject.tipSurCharge ?: 0.0
                model.preTipAmount = newPayReqObject.preTipAmount ?: 0.0
                model.noTip = newPayReqObject.isNoTip
                model.referenceNumber = newPayReqObject.refNumber
                var finalAuthAmount = 0.0
                var capture = false
                var itemIDList = CouchbaseDBHelper9.getTransactionDetailListForOrderID(
                    model.parentObject?.transactionDetail?.orderID ?: "",
                    model.parentObject?.transactionDetail?.locationID ?: ""
                )
                itemIDList =
                    ArrayList(itemIDList.filter { it.isIncremental == 1 })
                // With no incremental rows, the whole current amount is sent as the incremental
                // authorization.
                if (itemIDList.isEmpty()) {
                    finalAuthAmount = model.currentAmount
                    capture = true
                } else {
                    val lastObj = itemIDList.lastOrNull()
                    // If the last incremental row has no positive total, capture stays false and
                    // finalAuthAmount stays 0. The flow then goes straight to capture with no
                    // extra authorization.
                    if (lastObj != null &&
                        lastObj.totalIncremental != null &&
                        getGreaterThanZero(lastObj.totalIncremental)
                    ) {
                        // A further authorization is needed only when the authorized running total
                        // is below the current amount. For example, a total of 50.00 against 62.50
                        // requests 12.50 more.
                        if ((itemIDList.last().totalIncremental ?: 0.0) < model.currentAmount) {
                            finalAuthAmount = model.currentAmount - itemIDList.last().totalIncremental!!
                            capture = true
                        } else {
                            capture = false
                        }
                    }
                }
                // Amex cards, and cases with nothing extra to authorize, skip the incremental step
                // and go straight to capture in the else branch.
                if (model.parentObject?.transactionDetail?.cardType?.toLower() != "amex" && capture && finalAuthAmount > 0.0) {
                    val authTransObj = MPTransactionObject()
                    authTransObj.gtWayObject = model.gtWayObject
                    authTransObj.currentOrder = model.currentOrder
                    authTransObj.checkID = model.checkID
                    authTransObj.currentAmount = finalAuthAmount
                    // A fresh parent is built that carries over only the original trace number.
                    authTransObj.parentObject = MPTransactionObject()
                    authTransObj.parentObject?.transaction = CBTransaction().getObjectFromDictonary(hashMapOf())
                    authTransObj.parentObject?.transaction?.traceNumber =
                        model.parentObject?.transaction?.traceNumber
                    MPDejavooHelper.startDejavooOnlyIncrementalAuthRequest(authTransObj)
                    { response, error ->
                        if (error == null) {
                            if (response is Map<*, *>) {
                                val lastObj2 = itemIDList.lastOrNull()
                                if (lastObj2 != null &&
                                    getGreaterThanZero(lastObj2.totalIncremental)
                                ) {
                                    // The new total is the previous incremental total plus this
                                    // increment. When there was no prior positive total, it is the
                                    // gateway's authAmount plus the increment, for example 40.00 +
                                    // 12.50 = 52.50.
                                    authTransObj.totalTransAmount =
                                        lastObj2.totalIncremental!! + finalAuthAmount
                                } else if (authTransObj.gtWayObject != null) {
                                    authTransObj.totalTransAmount =
                                        finalAuthAmount + (authTransObj.gtWayObject!!.authAmount
                                            ?: 0.0)
                                }
                                MPDejavooHelper.createDejavooIncrementalAuthTransactionDetail(
                                    model,
                                    response as Map<String, Any>
                                )
                                MPDejavooHelper.doCodeToCreateCaptureTransaction(
                                    model, payReqObject
                                ) { apiResponse, errRes ->
                                    if (errRes == null) {
                                        if (apiResponse != null) {
                                            val dict = hashMapOf<String, Any>(
                                                "apiResponse" to apiResponse,
                                                "requestModel" to model
                                            )
                                            // Falls back to the global context when the pay model
                                            // has none.
                                            val ctx = payModel?.ctx ?: MPGlobalCache.globalContext as Context
                                            MPDejavooHelper.createDejavooTransactionDocument(
                                                ctx,
                                                model,
                                                dict,
                                                model.originalTransDID
                                            )
                                        } else {
                                            // A capture with no API response and no error restocks
                                            // the pending items. dictReStock is cleared afterwards
                                            // so the same restock is never applied twice.
                                            if (MPPaymentManager.dictReStock != null) {
                                                MPAddOrderManager.markQuantityReStockWithItemID(
                                                    MPPaymentManager.dictReStock!!
                                                )
                                            }
                                            MPPaymentManager.dictReStock = null
                                        }
                                    } else {
                                        // On capture failure, the entered amount is reset and the
                                        // pay screen refreshed before the error is shown. Pending
                                        // items are then restocked.
                                        MPPaymentManager.enteredAmount = 0.0
                                        MPPaymentManager.refreshPayScreenTenderedAmount()
                                        MPDialogManager.showSmallMessageDialog(
                                            message = errRes.displayMessage
                                        )
                                        if (MPPaymentManager.dictReStock != null) {
                                            MPAddOrderManager.markQuantityReStockWithItemID(
                                                MPPaymentManager.dictReStock!!
                                            )
                                        }
                                        MPPaymentManager.dictReStock = null
                                    }
                                    // The loader is hidden after every capture result, whether it
                                    // succeeded or failed.
                                    QMessage.hideLoader()
                                }
                            }
                        } else {
                            // If the incremental authorization fails, no capture is attempted. The
                            // loader is hidden and the error is shown.
                            QMessage.hideLoader()
                            QMessage.showErrorMessagePrompt(error.displayMessage.orEmpty())
                        }
                    }
                } else {
                    MPDejavooHelper.doCodeToCreateCaptureTransaction(
                        model, payReqObject
                    ) { apiResponse, errRes ->
                        if (errRes == null) {
                            if (apiResponse != null) {
                                val dict = hashMapOf<String, Any>(
                                    "apiResponse" to apiResponse,
                                    "requestModel" to model
                                )
                                val ctx = payModel?.ctx ?: MPGlobalCache.globalContext as Context
                                MPDejavooHelper.createDejavooTransactionDocument(
                                    ctx,
                                    model,
                                    dict,
                                    model.originalTransDID
                                )
                            } else {
                                if (MPPaymentManager.dictReStock != null) {
                                    MPAddOrderManager.markQuantityReStockWithItemID(MPPaymentManager.dictReStock!!)
                                }
                                MPPaymentManager.dictReStock = null
                            }
                        } else {
                            MPPaymentManager.enteredAmount = 0.0
                            MPPaymentManager.refreshPayScreenTenderedAmount()
                            MPDialogManager.showSmallMessageDialog(
                                message = errRes.displayMessage
                            )
                            if (MPPaymentManager.dictReStock != null) {
                                MPAddOrderManager.markQuantityReStockWithItemID(MPPaymentManager.dictReStock!!)
                            }
                            MPPaymentManager.dictReStock = null
                        }
                        QMessage.hideLoader()
                    }
                }
            }
        }
        MPPaymentManager.validateSurchargeAmount(
            payReqObject,
            MPPaymentManager.completionValidateSurch
        )
    }

}
