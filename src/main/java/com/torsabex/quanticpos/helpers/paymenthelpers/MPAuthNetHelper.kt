/*
 * Sends auth.net card payments, tips, refunds and voids through the app's API and turns the
 * answers into transaction documents. Sales start in createAuthNetManualCreditSaleRequest (portal
 * page shown in a dialog) or createAuthNetTokenSaleRequest (stored token), each only after
 * MPPaymentManager confirms the surcharge through the shared completionValidateSurch callback. Tip
 * adjusts start in createTipAdjustTransaction. Refund, tip, token sale and void requests are each
 * built into an MPServiceRequest, logged, and sent on one background thread after
 * MPApiHelper.apiService is pointed at their base URL. createTransactionDetailFromAuthNetResponse
 * later reads the stored responseObject through parseAuthNetCCResponse and splits the charged
 * total into base amount, tip and surcharge.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.views.MPOrderScreen
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors
import java.net.URLEncoder

/**
 * Keeps only threadPool as its own state; the flows below work through shared state in
 * MPPaymentManager, MPApiHelper and MPPaxHelperManager.
 */
object MPAuthNetHelper
{
    // Sends an already built void request on Dispatchers.IO and calls completion on the main
    // thread for success or error. An Empty result, or any other kind, calls no completion at all.
    // The model overload further down calls this after it has set MPApiHelper.apiService for the
    // request.
    fun requestToAuthNetVoidAuth(
        request: MPServiceRequest,
        reqLogObject: HashMap<String, Any>,
        model: MPTransactionObject,
        completion: (Any?, MPError?) -> Unit
    )
    {
        CoroutineScope(Dispatchers.IO).launch {
            // The void goes out through the same MPApiHelper.authNetTipRequest call that
            // authNetTokenSaleTask uses; only the request contents differ.
            when (val result  =  MPApiHelper.authNetTipRequest(request))
            {
                is UseCaseResult.Success ->
                {
                    // The handlers hide loaders and run callers' UI code, so both outcomes switch
                    // to the main dispatcher before handling.
                    withContext(Dispatchers.Main)
                    {
                        handleAuthNetVoidSuccess(result, reqLogObject, model, completion)
                    }
                }

                is UseCaseResult.Error ->
                {
                    withContext(Dispatchers.Main)
                    {
                        handleAuthNetVoidError(result, reqLogObject, completion)
                    }
                }

                UseCaseResult.Empty ->
                {

                }
                else -> {}
            }
        }
    }

    // The void answer: the model keeps it as its response, then it is read like every auth.net answer.
    private fun handleAuthNetVoidSuccess(
        result: UseCaseResult.Success<HashMap<String, Any>>,
        reqLogObject: HashMap<String, Any>,
        model: MPTransactionObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        // Stored before the status check, so the answer stays on the model even when the void is
        // declined.
        model.responseObject = result.data
        handleAuthNetResponse(result.data, reqLogObject, completion)
    }

    // An auth.net answer: status 1 is approved; any other status carries its msg (or "failed").
    private fun handleAuthNetResponse(data: HashMap<String, Any>, reqLogObject: HashMap<String, Any>, completion: (Any?, MPError?) -> Unit) {
        // The raw answer is logged against the request's log map before the status decides the
        // outcome.
        MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject)
        // When fromAnyToInt gives null the caller gets the unknown-error message. In every branch
        // completion receives the data map itself, so callers see the raw answer even alongside an
        // error.
        when (fromAnyToInt(data["status"])) {
            1 -> completion(data, null)
            null -> completion(data, MPError(localizedString(R.string.unknown_error)))
            else -> completion(data, MPError((data["msg"] as? String).takeUnless { it.isNullOrEmpty() } ?: localizedString(R.string.failed)))
        }
    }

    // A failed call: the exception is logged and handed on with its message.
    private fun handleAuthNetVoidError(result: UseCaseResult.Error, reqLogObject: HashMap<String, Any>, completion: (Any?, MPError?) -> Unit) {
        MPDeviceLogManager.createTransactionResponseLoging(result.exception, reqLogObject)
        // Completion receives the exception as its first argument and its message as the error;
        // the global loader is hidden only after completion returns.
        completion(result.exception, MPError(result.exception.message ?: ""))
        QMessage.hideLoader()
    }

    // The token sale goes out like the other auth.net posts (headers, body, path of the request).
    private suspend fun authNetTokenSaleTask(
        request: MPServiceRequest,
        reqLogObject: HashMap<String, Any>,
        model: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit
    ) {
        // Runs inside the caller's coroutine on threadPool and switches to Main only to hand off
        // the answer; Empty or other results call no completion.
        when (val result = MPApiHelper.authNetTipRequest(request)) {
            is UseCaseResult.Success -> withContext(Dispatchers.Main) { handleAuthNetResponse(result.data, reqLogObject, completion) }
            is UseCaseResult.Error -> withContext(Dispatchers.Main) { handleAuthNetVoidError(result, reqLogObject, completion) }
            else -> {}
        }
    }

    // One named background thread wrapped as a coroutine dispatcher; the refund, tip, token sale
    // and void launches below all run their coroutine bodies on this same thread.
    private val threadPool = Executors.newSingleThreadExecutor { r -> Thread(r, "my-auth.net-background-thread") }.asCoroutineDispatcher()

/**
 * Function for creating authNet manual credit sale Request
 *
 * @param ctx - Context used to create the transaction document after the AuthNet payment dialog completes
 * @param payReqObj - The payment request model for the manual credit card entry
 *
 * */

    fun createAuthNetManualCreditSaleRequest(ctx: Context, payReqObj: MPPaymentRequestObject) {

        // The charge starts as the amount typed on the pay screen less any bar tab adjustment:
        // 50.00 entered with 10.00 adjusting gives 40.00, and a null entry counts as 0.
        payReqObj.amount = (MPPaymentManager.enteredAmount ?: 0.0) - MPPaymentManager.barTabAdjustingAmount
        // originalAmount keeps this figure from before surcharge and tip are added.
        payReqObj.originalAmount = payReqObj.amount

        // completionValidateSurch is a shared slot: it is cleared, set to this flow's callback,
        // and the callback empties it again as soon as it runs, so a callback from an earlier flow
        // is not left behind.
        MPPaymentManager.completionValidateSurch = null
        MPPaymentManager.completionValidateSurch = { newPayReq, bConfirmed ->
            MPPaymentManager.completionValidateSurch = null
            if (bConfirmed) {
                // On confirmation the surcharge, tip surcharge and pre-tip are added onto
                // newPayReq.amount, nulls counting as 0: 40.00 + (1.20 + 0.30) + 5.00 = 46.50.
                // This total is the amount written into the portal URL.
                val native_total = (newPayReq.surChargeAmount ?: 0.0) + (newPayReq.tipSurCharge ?: 0.0)
                newPayReq.amount += native_total + (newPayReq.preTipAmount ?: 0.0)

                var authNetUrl = ""

                // A portal URL is built only when the gateway has both commChannel and locationID,
                // preferring the SSO posApiURL and falling back to customPortalURL; with neither,
                // authNetUrl stays empty and the else branch below resets the entered amount
                // instead of opening a dialog.
                if (payReqObj.gateway?.commChannel.isNullOrEmpty() == false && payReqObj.gateway?.locationID.isNullOrEmpty() == false) {
                    when {
                        MPSSOManager.ssoAuthObject?.posApiURL.isNullOrEmpty() == false -> {
                            val connID = MPCommonFunctions.bucketNameForAPIConnection
                            val portalUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.posApiURL ?: "")
                            // Values are joined unescaped into one query string, Base64 encoded,
                            // stripped of the line breaks Base64.DEFAULT inserts, then URL-encoded
                            // because Base64 output can contain '+', '/' and '='; the result is
                            // the single param value of authnetpayment.
                            val parameter = "locationID=" + payReqObj.gateway?.locationID + "&commChannel=" + payReqObj.gateway?.commChannel +
                                    "&connID=" + connID + "&osType=Android" + "&amount=" + newPayReq.amount.roundTo2Decimal()
                            val encParameter = Base64.encodeToString(parameter.toByteArray(), Base64.DEFAULT)
                            authNetUrl = portalUrl + "authnetpayment?param=" + URLEncoder.encode(encParameter.replace("\n", ""), "UTF-8")
                        }
                        MPSSOManager.ssoAuthObject?.customPortalURL.isNullOrEmpty() == false -> {
                            val connID = MPCommonFunctions.bucketNameForAPIConnection
                            val portalUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.customPortalURL ?: "")
                            // Same parameter encoding as the posApiURL branch, only against the
                            // custom portal base.
                            val parameter = "locationID=" + payReqObj.gateway?.locationID + "&commChannel=" + payReqObj.gateway?.commChannel +
                                    "&connID=" + connID + "&osType=Android" + "&amount=" + newPayReq.amount.roundTo2Decimal()
                            val encParameter = Base64.encodeToString(parameter.toByteArray(), Base64.DEFAULT)
                            authNetUrl = portalUrl + "authnetpayment?param=" + URLEncoder.encode(encParameter.replace("\n", ""), "UTF-8")
                        }
                    }
                }

                if (authNetUrl.isNotEmpty()) {
                    // inTransactionMode is raised while the payment dialog is open and cleared by
                    // both dialog callbacks.
                    MPPaxHelperManager.inTransactionMode = true
                    // First callback: the message's obj is the portal's answer; handling is posted
                    // to the main looper and, when obj is present, it becomes a transaction
                    // document with newPayReq as the request model. inTransactionMode is cleared
                    // at once, before that posted work runs.
                    MPDialogManager.showAuthNetPaymentDialog(authNetUrl, payReqObj, { message ->
                        Handler(Looper.getMainLooper()).post {
                            val obj = message?.obj
                            if (obj != null) {
                                val model = hashMapOf<String, Any>("apiResponse" to obj, "requestModel" to newPayReq)
                                createAuthNetTransactionDocument(ctx, model)
                            }
                        }
                        MPPaxHelperManager.inTransactionMode = false
                    }, {
                        // Second callback: no document is made; the entered amount goes back to 0
                        // and the pay screen's tendered amount is refreshed.
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPPaxHelperManager.inTransactionMode = false
                    })
                } else {
                    MPPaymentManager.enteredAmount = 0.0
                    MPPaymentManager.refreshPayScreenTenderedAmount()
                }
            }
        }
        // Starts the flow: the surcharge check runs first and the callback above carries the rest,
        // so nothing is charged unless it reports bConfirmed.
        MPPaymentManager.validateSurchargeAmount(payReqObj, MPPaymentManager.completionValidateSurch)
    }

/**
 *  Method for process authNet-tokenized-sale Request
 * @param payReqObject The model object containing details from UI to form to service call parameter
 * */
    fun createAuthNetTokenSaleRequest(payReqObject: MPPaymentRequestObject) {
        // Same starting amount as the manual sale: entered amount less the bar tab adjustment,
        // null entry as 0.
        payReqObject.amount = (MPPaymentManager.enteredAmount ?: 0.0) - MPPaymentManager.barTabAdjustingAmount
        payReqObject.originalAmount = payReqObject.amount
        MPPaymentManager.completionValidateSurch = null
        MPPaymentManager.completionValidateSurch = { newPayReq, bConfirmed ->
            MPPaymentManager.completionValidateSurch = null
            if (bConfirmed) {
                val native_total = (newPayReq.surChargeAmount ?: 0.0) + (newPayReq.tipSurCharge ?: 0.0)
                // The total goes onto payReqObject, whose token and amount build the request:
                // 40.00 + 5.00 tip + 1.50 surcharges = 46.50.
                payReqObject.amount = newPayReq.amount + (newPayReq.preTipAmount ?: 0.0) + native_total

                QMessage.showLoader(localizedString(R.string.processing_card_on_file))
                // The loader shown just before is hidden first in the callback. A success with a
                // body writes a transaction document with newPayReq as the request model and the
                // top activity, or the global context, as ctx; a null body or an error shows a
                // toast.
                requestToAuthNetTokenSale(payReqObject, { any, error ->
                    QMessage.hideLoader()
                    if (error == null) {
                        if (any != null) {
                            val authRequest = hashMapOf<String, Any>("apiResponse" to any, "requestModel" to newPayReq)
                            createAuthNetTransactionDocument(MPUtility.getTopActivity() ?: MPGlobalCache.globalContext, authRequest)
                        } else {
                            QMessage.showToast(localizedString(R.string.failed))
                        }
                    } else {
                        QMessage.showToast(error.displayMessage)
                    }
                })
            } else {
                // Declined surcharge: nothing is sent; the entered amount is cleared and the pay
                // screen refreshed.
                MPPaymentManager.enteredAmount = 0.0
                MPPaymentManager.refreshPayScreenTenderedAmount()
            }
        }
        MPPaymentManager.validateSurchargeAmount(payReqObject, MPPaymentManager.completionValidateSurch)
    }

    /**
     * Creates the payment transaction document from an auth.net sale response
     * @param resp holds the service response under "apiResponse" and the request model under "requestModel"
     * @param originalTransID The parent transaction DID of the model
     * */

    private fun createAuthNetTransactionDocument(ctx: Context, resp: HashMap<String, Any>, originalTransID: String = "") {
        val res = resp["apiResponse"]
        val trans = resp["requestModel"]
        // The gateway ID depends on the request model's type: MPPaymentRequestObject gives
        // gateway.gatewayID, MPTransactionObject gives gatewayID, anything else falls to an empty
        // string below.
        val payMethod = when (trans) {
            is MPPaymentRequestObject -> {
                trans.gateway?.gatewayID
            }
            is MPTransactionObject -> {
                trans.gatewayID
            }
            else -> {
                null
            }
        }

        // createTransactionObject may return null; in that case no document is written and
        // dictReStock is cleared.
        val transactionModel = MPPaymentManager.createTransactionObject(originalTransID, payMethod
                ?: "")
        if (transactionModel != null) {
            // These pre-* fields are the ones createTransactionDetailFromAuthNetResponse reads
            // when it splits the charged total into base amount, tip and surcharge.
            if (trans is MPPaymentRequestObject) {
                transactionModel.preTipAmount = trans.preTipAmount
                transactionModel.preSurcharge = trans.surChargeAmount
                transactionModel.preTipSurcharge = trans.tipSurCharge
            } else if (trans is MPTransactionObject) {
                transactionModel.preTipAmount = trans.preTipAmount
                transactionModel.preSurcharge = trans.preSurcharge
                transactionModel.preTipSurcharge = trans.preTipSurcharge
                // The parent link is copied only when the order is authorized (isAuthorized == 1).
                val isAuthorized = (trans.currentOrder?.isAuthorized == 1)
                if (isAuthorized) {
                    transactionModel.parentObject = trans.parentObject
                }
            }
            transactionModel.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
            transactionModel.gateway = MPPaymentGateway.AUTHNET
            // tabAmount 0 keeps the default branch of the detail builder, which adds tabAmount to
            // the amount, from changing it.
            transactionModel.tabAmount = 0.0
            transactionModel.responseObject = res
            transactionModel.currentAction = MPTransactionAction.PAYMENT

            transactionModel.originalTransDID = originalTransID

            // Order matters: the document is created first, its currentPayment becomes the
            // manager's paymentObject, and only then does handleCallBackAfterPayment run with it.
            val txObj = MPPaymentManager.createATransactionDocument(transactionModel)
            MPPaymentManager.paymentObject = txObj.currentPayment
            MPPaymentManager.handleCallBackAfterPayment(ctx, txObj)

        } else {
            MPPaymentManager.dictReStock
            MPPaymentManager.dictReStock = null
        }
    }

/**
 *  Method used to create transactionDetail for tip, payment and other transaction type from AuthNet Service Response
 * @param transObject The parent transaction object from which transactionDetail object create
 * @param transDet The transactionDetail object has to be populated with object and return to MPPaymentManager
 * Note: This method will calculate surcharge depending upon the credit paid and so on
 * */
    fun createTransactionDetailFromAuthNetResponse(transObject: MPTransactionObject, transDet: CBTransactionDetail): Pair<MPTransactionObject, CBTransactionDetail> {
        // Works on the passed objects in place (the vars take back the same references from the
        // parser) and returns them as (model, detail), the reverse order of
        // parseAuthNetCCResponse's pair. With no responseObject both come back untouched.
        var transactionModel = transObject
        var transactionDetail = transDet
        if (transactionModel.responseObject != null) {
            // A response that is not a HashMap casts to null; the parser then changes nothing and
            // only the adjustments below apply.
            val transResponse = transactionModel.responseObject as? HashMap<String, Any?>
            val (first, second) = parseAuthNetCCResponse(transactionDetail, transResponse, transactionModel)
            transactionDetail = first
            transactionModel = second
            // Each transaction type rewrites the parsed amount into the base figure it records and
            // sets surChargeFee to its matching share.
            if (transactionModel.transactionType == MPTransactionType.TIPADD) {
                transactionDetail.cashRewardCharge = transactionModel.tipCashCharge
                if (transactionModel.preTipAmount != null) {
                    transactionDetail.amount = transactionModel.preTipAmount
                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                        // With processor surcharging on, fee 3.30, parent paid 100.00 and tip
                        // 10.00 give 3.30 / 110.00 × 10.00 = 0.30; with a zero parent paid amount
                        // the parsed fee stays.
                        if (!transactionDetail.surChargeFee.isNilOrZero() && transactionDetail.surChargeFee!! > 0.0) {
                            if ((transactionModel.parentObject?.transaction?.paidAmount ?: 0.0) > 0.0) {
                                // scale the surcharge down to the tip's share of parent paid amount plus tip
                                val lastSurchargePercentage = transactionDetail.surChargeFee!! / ((transactionModel.parentObject?.transaction?.paidAmount
                                        ?: 0.0) + transactionModel.preTipAmount!!) * transactionModel.preTipAmount!!
                                transactionDetail.surChargeFee = lastSurchargePercentage.roundTo2Decimal()
                            }
                        }
                    } else {
                        // With processor surcharging off, the fee is the tip surcharge worked out
                        // before the request.
                        transactionDetail.surChargeFee = transactionModel.preTipSurcharge
                    }
                } else {
                    // Without a pre-tip figure, the tip is what the answer carries beyond the
                    // parent's paid amount: 115.00 − 100.00 = 15.00. This surcharged branch rounds
                    // and needs parentObject and its transaction non-null; the other branch treats
                    // a missing parent as 0.
                    if (!transactionDetail.surChargeFee.isNilOrZero() && transactionDetail.surChargeFee!! > 0.0) {
                        transactionDetail.amount = ((transactionDetail.amount
                                ?: 0.0) - (transactionModel.parentObject!!.transaction!!.paidAmount ?: 0.0)).roundTo2Decimal()
                    } else {
                        transactionDetail.amount = (transactionDetail.amount ?: 0.0) - (transactionModel.parentObject?.transaction?.paidAmount
                                ?: 0.0)
                    }
                }
            } else if (transactionModel.transactionType == MPTransactionType.REFUND) {
                transactionDetail.surChargeFee = transactionModel.preSurcharge
                // A partial refund records the amount minus its surcharge: 52.50 − 2.50 = 50.00.
                if (transactionModel.currentAction == MPTransactionAction.PARTIALREFUND) {
                    transactionDetail.surChargeFee = transactionModel.preSurcharge?.roundTo2Decimal()
                    transactionDetail.amount = ((transactionDetail.amount
                            ?: 0.0) - (transactionModel.preSurcharge ?: 0.0)).roundTo2Decimal()
                } else if (transactionModel.currentAction == MPTransactionAction.FULLREFUND && (transactionModel.parentObject?.transaction?.transactionID != null && MPPaymentManager.getTipTransactions(transactionModel.currentPayment?.transactionList, transactionModel.parentObject?.transaction?.transactionID!!) != null)) {
                    transactionDetail.surChargeFee = transactionModel.preSurcharge
                    val linkedTip = MPPaymentManager.getTipTransactions(transactionModel.currentPayment?.transactionList, transactionModel.parentObject?.transaction?.transactionID!!)
                    val tipPaid = (linkedTip?.paidAmount ?: 0.0) + (linkedTip?.surChargeFee ?: 0.0)
                    transactionDetail.amount = transactionModel.currentAmount - (transactionModel.preSurcharge
                            ?: 0.0) - tipPaid
                } else if (transactionModel.currentAction == MPTransactionAction.FULLREFUND && transactionModel.preSurcharge != null) {
                    transactionDetail.amount = transactionModel.currentAmount - transactionModel.preSurcharge!!
                } else {
                    transactionDetail.amount = transactionModel.currentAmount
                }
            } else if (transactionModel.transactionType == MPTransactionType.TIPREFUND) {
                // Tip refund: a partial refund takes the tip surcharge off the parsed amount, a
                // full one uses currentAmount; the fee is the tip surcharge and the cash reward
                // charge comes from the parent transaction.
                transactionDetail.amount = if (transactionModel.currentAction != MPTransactionAction.FULLREFUND) {
                    (transactionDetail.amount ?: 0.0) - (transactionModel.preTipSurcharge ?: 0.0)
                } else {
                    transactionModel.currentAmount
                }
                transactionDetail.surChargeFee = transactionModel.preTipSurcharge
                transactionDetail.cashRewardCharge = transactionModel.parentObject?.transaction?.cashRewardCharge
            } else if (transactionModel.transactionType == MPTransactionType.VOID_BALANCE) {
                // VOID_BALANCE records currentAmount with the surcharge rounded to two places.
                transactionDetail.surChargeFee = transactionModel.preSurcharge?.roundTo2Decimal()
                transactionDetail.amount = transactionModel.currentAmount
            } else if (transactionModel.transactionType == MPTransactionType.VOID_BALANCE && transactionModel.currentAction == MPTransactionAction.VOID_BALANCE) {
                transactionDetail.amount = transactionModel.currentAmount
            } else {
                // Any other type adds the model's tabAmount to the parsed amount; the sale
                // document path sets tabAmount to 0.
                transactionDetail.amount = (transactionDetail.amount ?: 0.0) + transactionModel.tabAmount
            }
            // Entry method fields fall back to the model's values only when the parser left them
            // empty.
            if (transactionDetail.entryMethod.isNullOrEmpty()) {
                transactionDetail.entryMethod = transactionModel.entryMethod
            }
            if (transactionDetail.entryModeBitmap.isNullOrEmpty()) {
                transactionDetail.entryModeBitmap = transactionModel.entryModeBitmap
            }

            // Payments strip surcharge and tip out of the charged total. With credit surcharge or
            // the tip window enabled and any pre-figure set (or isNoTip), all are subtracted at
            // once: 46.50 − 1.20 − 0.30 − 5.00 = 40.00, fee 1.20.
            if (transactionModel.currentAction == MPTransactionAction.PAYMENT) {
                if (MPCommonFunctions.enableCreditSurcharge == 1 || transactionModel.gtWayObject?.enableTipWindow == 1) {
                    if (!transactionModel.preTipAmount.isNilOrZero() || !transactionModel.preSurcharge.isNilOrZero() || transactionModel.isNoTip) {
                        transactionDetail.amount = ((transactionDetail.amount
                                ?: 0.0) - (transactionModel.preSurcharge ?: 0.0) - (transactionModel.preTipSurcharge
                                ?: 0.0)) - (transactionModel.preTipAmount?.let { doubleValue -> doubleValue } ?: 0.0)
                        transactionDetail.surChargeFee = transactionModel.preSurcharge ?: 0.0
                    } else {
                        // Otherwise a positive preSurcharge is removed with any pre-tip, in the
                        // same way as the branch for the disabled settings below.
                        if ((transactionModel.preSurcharge ?: 0.0) > 0.0) {
                            var paidAmount = transactionDetail.amount ?: 0.0
                            if (transactionModel.preTipAmount != null) {
                                val preTip = transactionModel.preTipAmount ?: 0.0
                                //tip amount
                                paidAmount -= preTip
                                //surcharge calculation proportionately for percentage match
                                if ((transactionDetail.surChargeFee ?: 0.0) > 0.0) {
                                    val tipSurcharge = (transactionDetail.surChargeFee!! / (transactionDetail.amount
                                            ?: 0.0) * preTip).roundTo2Decimal()
                                    transactionDetail.surChargeFee = ((transactionDetail.surChargeFee ?: 0.0) - tipSurcharge).roundTo2Decimal()
                                }
                            }
                            val surCharge = (transactionModel.preSurcharge ?: 0.0)
                            transactionDetail.amount = (paidAmount - surCharge).roundTo2Decimal()
                            transactionDetail.surChargeFee = surCharge
                        }
                    }
                } else {
                    // A positive preSurcharge is removed along with any pre-tip: charged 110.00,
                    // tip 10.00 and preSurcharge 3.00 give amount 110.00 − 10.00 − 3.00 = 97.00,
                    // and surChargeFee ends as preSurcharge, 3.00.
                    if ((transactionModel.preSurcharge ?: 0.0) > 0.0) {
                        var paidAmount = transactionDetail.amount ?: 0.0
                        if (transactionModel.preTipAmount != null) {
                            val preTip = transactionModel.preTipAmount ?: 0.0
                            // tip amount
                            paidAmount -= preTip
                            //surcharge calculation proportionately for percentage match
                            if ((transactionDetail.surChargeFee ?: 0.0) > 0.0) {
                                val tipSurcharge = (transactionDetail.surChargeFee!! / (transactionDetail.amount
                                        ?: 0.0) * preTip).roundTo2Decimal()
                                transactionDetail.surChargeFee = ((transactionDetail.surChargeFee ?: 0.0) - tipSurcharge).roundTo2Decimal()
                            }
                        }
                        val surCharge = (transactionModel.preSurcharge ?: 0.0)
                        transactionDetail.amount = (paidAmount - surCharge).roundTo2Decimal()
                        transactionDetail.surChargeFee = surCharge
                    }
                }
            }

            // Returns are handled after the chain above and override what it set: amount is
            // currentAmount minus preSurcharge, fee is preSurcharge.
            if (transactionModel.transactionType == MPTransactionType.RETURN) {
                transactionDetail.surChargeFee = transactionModel.preSurcharge
                transactionDetail.amount = transactionModel.currentAmount - (transactionModel.preSurcharge ?: 0.0)
            }
            // The model's currentAmount and actualPaidAmount are set to the final detail amount, 0
            // when it is null.
            transactionModel.currentAmount = transactionDetail.amount ?: 0.0
            transactionModel.actualPaidAmount = transactionDetail.amount ?: 0.0

            // Requires currentOrder to be non-null. The stored detail for originalTransDID is used
            // when that ID is set and found; otherwise the parent's transactionDetail supplies
            // missing card data.
            val transactionDetailForTransID = CouchbaseDBHelper.getTransactionDetailForTransID(transactionModel.originalTransDID, transactionModel.currentOrder!!.locationID)
            val origTrDetail = if (transactionModel.originalTransDID.isNotEmpty() && transactionDetailForTransID != null) {
                transactionDetailForTransID
            } else {
                transactionModel.parentObject?.transactionDetail
            }
            //adding previous properties that not given from auth.net
            if (origTrDetail != null) {
                // Each card, token and entry field is filled only when the gateway answer left it
                // empty, so parsed values are kept.
                if (transactionDetail.account.isNullOrEmpty()) transactionDetail.account = origTrDetail.account
                if (transactionDetail.authCode.isNullOrEmpty()) transactionDetail.authCode = origTrDetail.authCode
                if (transactionDetail.cardHolderName.isNullOrEmpty()) transactionDetail.cardHolderName = origTrDetail.cardHolderName
                if (transactionDetail.cardType.isNullOrEmpty()) transactionDetail.cardType = origTrDetail.cardType
                if (transactionDetail.maskedCardNumber.isNullOrEmpty()) transactionDetail.maskedCardNumber = origTrDetail.maskedCardNumber
                if (transactionDetail.merchantID.isNullOrEmpty()) transactionDetail.merchantID = origTrDetail.merchantID
                if (transactionDetail.token.isNullOrEmpty()) transactionDetail.token = origTrDetail.token
                if (transactionDetail.tokenExpiry.isNullOrEmpty()) transactionDetail.tokenExpiry = origTrDetail.tokenExpiry
                if (transactionDetail.entryMethod.isNullOrEmpty()) transactionDetail.entryMethod = origTrDetail.entryMethod
                if (transactionDetail.entryModeBitmap.isNullOrEmpty()) transactionDetail.entryModeBitmap = origTrDetail.entryModeBitmap

                //giftCard
                if (transactionDetail.giftBalance.isNilOrZero()) transactionDetail.giftBalance = origTrDetail.giftBalance
                // The expiry is copied into both cardExpDate and expDate, as the parser does.
                if (transactionDetail.cardExpDate.isNullOrEmpty()) {
                    transactionDetail.cardExpDate = origTrDetail.cardExpDate
                    transactionDetail.expDate = transactionDetail.cardExpDate
                }
            }
        }
        return Pair(transactionModel, transactionDetail)
    }

    // Builds the refund request, logs it, points MPApiHelper's shared apiService at the request's
    // base URL, then launches authNetRefundTask on threadPool, in that order.
    fun requestToAuthNetRefund(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        val request = authNetRefundRequest(model)
        // The map returned by the request log is passed on to the task as its log object.
        val loggingID = MPDeviceLogManager.createTransactionRequestLoging(model, request)
        MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl)
        CoroutineScope(threadPool).launch {
            authNetRefundTask(request, loggingID, completion)
        }
    }

    // Same build, log, apiService and launch sequence as the refund, for a tip adjust.
    private fun requestToAuthNetTip(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        val request = authNetTipRequest(model)
        val loggingID = MPDeviceLogManager.createTransactionRequestLoging(model, request)
        MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl)
        CoroutineScope(threadPool).launch {
            authNetTipTask(request, loggingID, completion)
        }

    }

    // Same sequence for the token sale; the model is also passed on to the task.
    private fun requestToAuthNetTokenSale(model: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
        val request = authNetTokenPaymentRequest(model)
        val loggingID = MPDeviceLogManager.createTransactionRequestLoging(model, request)
        MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl)
        CoroutineScope(threadPool).launch {
            authNetTokenSaleTask(request, loggingID, model, completion)
        }
    }

    // Public entry for voids from a model: after the same build, log and apiService steps it hops
    // onto threadPool, and the request overload above then launches again on Dispatchers.IO, so
    // completion runs on the main thread.
    fun requestToAuthNetVoidAuth(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        val request = authNetVoidAuthRequest(model)
        val loggingID = MPDeviceLogManager.createTransactionRequestLoging(model, request)
        MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl)
        CoroutineScope(threadPool).launch {
            requestToAuthNetVoidAuth(request, loggingID, model, completion)
        }
    }

    /**
     * Method to parse auth.net response to the model and corresponding transactionDetail
     * */
    private fun parseAuthNetCCResponse(detail: CBTransactionDetail, dict: HashMap<String, Any?>?, transObject: MPTransactionObject): Pair<CBTransactionDetail, MPTransactionObject> {

        if (dict != null) {

            // Gson parses nested JSON objects as LinkedTreeMap, so only such maps are read and
            // other shapes are skipped. The maps are changed in place, and as the cast does not
            // copy, the changes land in the model's stored responseObject.
            val data = dict["data"] as? LinkedTreeMap<String, Any?>
            if (data != null) {
                val res = data["res"] as? LinkedTreeMap<String, Any?>
                if (res != null) {
                    // lift the nested "res" values up into data
                    res.forEach { item ->
                        data[item.key] = item.value
                    }
                    // After lifting, a request map that came inside res is copied to the top
                    // level, replacing any request already there, and read just below.
                    val resRequest = data["request"] as? LinkedTreeMap<String, Any?>
                    if (resRequest != null) {
                        dict["request"] = resRequest
                    }
                }
                val request = dict["request"] as? LinkedTreeMap<String, Any?>
                if (request != null) {
                    (request["ibxToken0"] as? String)?.let { token ->
                        detail.token = token
                    }
                    // Amount rule, used here and again for responseData: the gateway amount is
                    // kept unless the action is TIPADD or TIPEDIT and the type is TIPADD, when
                    // preTipAmount is used; a tip add whose request says 15.45 with preTipAmount
                    // 15.00 records 15.00.
                    val requestAmount = fromAnyToDouble(request["amount"])
                    if (requestAmount != null) {
                        detail.amount = if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                            requestAmount
                        } else if ((transObject.currentAction != MPTransactionAction.TIPADD && transObject.currentAction != MPTransactionAction.TIPEDIT) || transObject.transactionType != MPTransactionType.TIPADD) {
                            requestAmount
                        } else {
                            transObject.preTipAmount
                        }
                    } else {
                        fromAnyToDouble(request["amount"])?.let { retriedAmount ->
                            detail.amount = if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                retriedAmount
                            } else if ((transObject.currentAction != MPTransactionAction.TIPADD && transObject.currentAction != MPTransactionAction.TIPEDIT) || transObject.transactionType != MPTransactionType.TIPADD) {
                                retriedAmount
                            } else {
                                transObject.preTipAmount
                            }
                        }
                    }
                    (request["nameOnCard"] as? String)?.let { nameOnCard ->
                        detail.cardHolderName = nameOnCard
                    }
                    (request["expirationDate"] as? String)?.let { expirationDate ->
                        detail.cardExpDate = expirationDate
                        detail.expDate = expirationDate
                    }
                }
                (data["dataValue"] as? String)?.let { dataValue ->
                    detail.token = dataValue
                }

                // responseData is read after request, so its amount, under the same rule, replaces
                // the request amount, just as a dataValue string above replaced the ibxToken0
                // token.
                val responseData = data["responseData"] as? LinkedTreeMap<String, Any?>
                if (responseData != null) {
                    val responseAmount = fromAnyToDouble(responseData["amount"])
                    if (responseAmount != null) {
                        detail.amount = if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                            responseAmount
                        } else if ((transObject.currentAction != MPTransactionAction.TIPADD && transObject.currentAction != MPTransactionAction.TIPEDIT) || transObject.transactionType != MPTransactionType.TIPADD) {
                            responseAmount
                        } else {
                            transObject.preTipAmount
                        }
                    }
                    (responseData["cardType"] as? String)?.let { cardType ->
                        detail.cardType = cardType
                    }
                    val cardNumber = responseData["cardNumber"] as? String
                    // Only the last four characters are kept, and only when the number is longer
                    // than four: "XXXX1234" gives "1234"; four or fewer characters store nothing.
                    if (cardNumber != null && cardNumber.length > 4) {
                        detail.maskedCardNumber = cardNumber.takeLast(4)
                    }
                    (responseData["authCode"] as? String)?.let { authCode ->
                        detail.authCode = authCode
                    }
                    (responseData["transactionID"] as? String)?.let { transactionID ->
                        detail.transactionRef = transactionID
                    }
                    (responseData["description"] as? String)?.let { description ->
                        detail.respString = description
                    }
                    (responseData["responseCode"] as? String)?.let { responseCode ->
                        detail.respString = responseCode
                    }
                }
            }
        }
        // Returns the same objects passed in, as (detail, transObject). When both description and
        // responseCode are present, respString holds responseCode, since it is written last.
        return Pair(detail, transObject)
    }

/**
 * Builds the auth.net refund service request from the parent transaction of the given model
 */
    private fun authNetRefundRequest(request: MPTransactionObject): MPServiceRequest {

        // Refund body: amount is the refund plus its surcharge, 50.00 + 1.50 = 51.50. Inside the
        // nested apply blocks bare names resolve first against the parent's transaction; without a
        // parent transaction only connID, osType and partnerID are sent.
        val defaultRequest = MPServiceRequest()
        defaultRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.newAPIURL))
        defaultRequest.pathUrl = "api/authnetrefund";
        val refundParams = HashMap<String, Any?>()

        request.parentObject?.apply {
            transaction?.apply {
                refundParams["transactionID"] = transactionRef
                refundParams["gatewayID"] = gatewayID ?: ""
                // Missing order fields are sent as empty strings rather than left out.
                refundParams["locationID"] = request.currentOrder?.locationID?:""
                refundParams["orderID"] = request.currentOrder?.orderID ?: ""
                refundParams["commChannel"] = request.currentOrder?.commChannel ?: ""
                refundParams["cardNumber"] = cardNumber ?: ""
                refundParams["gatewayID"] = gatewayID ?: ""
                refundParams["amount"] = request.currentAmount + (request.preSurcharge ?: 0.0)
            }
        }
        refundParams["connID"] = MPCommonFunctions.bucketNameForAPIConnection
        refundParams["osType"] = "Android"
        refundParams["partnerID"] = MPCommonFunctions.portalAPIParterID
        defaultRequest.requestHeaders = MPSSOManager.commonApiHeader
        defaultRequest.requestParams = refundParams as HashMap<String, Any>
        return defaultRequest

    }

    // Tip body: amount is request.currentAmount as createAuthNetTipRequest leaves it, the tip plus
    // its surcharge unless that surcharge was zeroed: 10.00 + 0.30 = 10.30. Order IDs come from
    // currentOrder, the reference from the parent transaction.
    private fun authNetTipRequest(request: MPTransactionObject): MPServiceRequest {
        val defaultRequest = MPServiceRequest()
        defaultRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.newAPIURL))
        defaultRequest.pathUrl = "api/authnettip"
        val tipParams = HashMap<String, Any?>()

        request.parentObject?.apply {
            transaction?.apply {
                tipParams["transactionID"] = transactionRef
                tipParams["gatewayID"] = gatewayID ?: ""
                tipParams["locationID"] = request.currentOrder?.locationID?:""
                tipParams["orderID"] = request.currentOrder?.orderID ?: ""
                tipParams["commChannel"] = request.currentOrder?.commChannel ?: ""
                tipParams["amount"] = request.currentAmount
            }
        }
        // The tip body carries connID and partnerID but no osType, unlike the refund and void
        // bodies.
        tipParams["connID"] = MPCommonFunctions.bucketNameForAPIConnection
        tipParams["partnerID"] = MPCommonFunctions.portalAPIParterID

        defaultRequest.requestHeaders = MPSSOManager.commonApiHeader
        defaultRequest.requestParams = tipParams as HashMap<String, Any>
        return defaultRequest
    }

    // Token sale body: the stored token and payReq amount, which already includes tip and
    // surcharges, with location and channel taken from MPLocationManager rather than from an
    // order.
    private fun authNetTokenPaymentRequest(request: MPPaymentRequestObject): MPServiceRequest {
        val defaultRequest = MPServiceRequest()
        defaultRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.newAPIURL))

        val requestParam = HashMap<String, Any?>()
        requestParam["token"] = request.token
        requestParam["locationID"] = MPLocationManager.locationID
        requestParam["commChannel"] = MPLocationManager.commChannel
        requestParam["amount"] = request.amount
        defaultRequest.requestHeaders = MPSSOManager.commonApiHeader
        requestParam["partnerID"] = MPCommonFunctions.portalAPIParterID
        requestParam["connID"] = MPCommonFunctions.bucketNameForAPIConnection

        defaultRequest.requestParams = requestParam as HashMap<String, Any>
        return defaultRequest
    }

    // Void body: the parent transaction's token, reference and card number. amount is set twice
    // and the value sent is the last one, currentAmount plus preSurcharge: 40.00 + 1.20 = 41.20.
    private fun authNetVoidAuthRequest(request: MPTransactionObject): MPServiceRequest {

        val defaultRequest = MPServiceRequest()
        defaultRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.newAPIURL))
        defaultRequest.pathUrl = "api/authnetvoid";

        val voidParams = HashMap<String, Any?>()
        request.parentObject?.apply {
            transaction?.apply {
                voidParams["token"] = token ?: ""
                voidParams["transactionID"] = transactionRef ?: ""
                voidParams["locationID"] = request.currentOrder?.locationID?:""
                voidParams["commChannel"] = request.currentOrder?.commChannel ?: ""
                voidParams["cardNumber"] = cardNumber ?: ""
                voidParams["amount"] = request.currentAmount
                voidParams["amount"] = request.currentAmount + (request.preSurcharge ?: 0.0)
            }
        }
        defaultRequest.requestHeaders = MPSSOManager.commonApiHeader
        voidParams["partnerID"] = MPCommonFunctions.portalAPIParterID
        voidParams["osType"] = "Android"
        voidParams["connID"] = MPCommonFunctions.bucketNameForAPIConnection

        defaultRequest.requestParams = voidParams as HashMap<String, Any>
        return defaultRequest
    }

/**
 *  Method for creating transactionObject for tip adjustment
 * @param payRequestObject The model object containing details from UI to form to service call parameter
 * @param tipListener listener notified after the tip transaction is created
 * */

    fun createTipAdjustTransaction(payRequestObject: MPPaymentRequestObject, tipListener: TipPromptListener) {

        // Two models are built: parentTransModel for the paid transaction being tipped, filled
        // from payRequestObject, and transactionModel, the TIPADD child linked to it through
        // parentObject.
        var parentTransModel = MPTransactionObject()

        val transactionModel = MPTransactionObject()
        transactionModel.isForceTip = parentTransModel.isForceTip
        transactionModel.ccTerminalModel = payRequestObject.transDetail?.ccTerminalModel ?: ""
        transactionModel.ccTerminalType = payRequestObject.transDetail?.ccTerminalType ?: ""

        // On the document path createAuthNetTransactionDocument sets the action again, TIPADD or,
        // when tipApplied, TIPEDIT.
        if (!payRequestObject.olderTipExists) {
            transactionModel.currentAction = MPTransactionAction.TIPADD
        } else {
            transactionModel.currentAction = MPTransactionAction.TIPEDIT
        }
        parentTransModel.currentPayment = payRequestObject.payment
        parentTransModel.currentOrder = payRequestObject.order
        parentTransModel.isNoTip = payRequestObject.isNoTip

        // The gateway is matched to the transaction's gateWay string case-insensitively through
        // toUpper; no match gives NONE.
        parentTransModel.gateway = MPPaymentGateway.values().firstOrNull { mode -> mode.rawValue.toUpper() == payRequestObject.trans?.gateWay?.toUpper() }
                ?: MPPaymentGateway.NONE
        parentTransModel.transaction = payRequestObject.trans

        parentTransModel.transactionDetail = payRequestObject.transDetail
        // actualPaidAmount comes from the detail's amount, while currentAmount comes from the
        // transaction's actualPaidAmount.
        parentTransModel.actualPaidAmount = payRequestObject.transDetail?.amount ?: 0.0
        parentTransModel.paymentType = payRequestObject.trans?.paymentType ?: ""
        parentTransModel.currentAmount = payRequestObject.trans?.actualPaidAmount ?: 0.0
        parentTransModel.referenceNumber = payRequestObject.trans?.referenceNumber ?: ""

        transactionModel.parentObject = parentTransModel
        transactionModel.paymentType = parentTransModel.paymentType
        // The child's amount is the tip alone (0 when absent); the tip surcharge is kept apart in
        // preTipSurcharge.
        transactionModel.currentAmount = payRequestObject.preTipAmount ?: 0.0
        transactionModel.actualPaidAmount = payRequestObject.preTipAmount ?: 0.0
        transactionModel.transactionType = MPTransactionType.TIPADD
        transactionModel.preTipAmount = payRequestObject.preTipAmount
        transactionModel.preTipSurcharge = payRequestObject.tipSurCharge
        transactionModel.gateway = parentTransModel.gateway
        transactionModel.checkID = payRequestObject.payment?.checkID ?: ""
        transactionModel.isNoTip = parentTransModel.isNoTip

        transactionModel.currentOrder = parentTransModel.currentOrder
        transactionModel.currentPayment = parentTransModel.currentPayment
        transactionModel.referenceNumber = parentTransModel.referenceNumber

        // The same gateway object is stored on both child and parent.
        val gtwayObj = MPPaymentManager.getTransactionGatewayObjectFromModel(transactionModel)
        transactionModel.gtWayObject = gtwayObj
        transactionModel.parentObject?.gtWayObject = gtwayObj

        transactionModel.isTipAdjust = true

        // Context is the top activity when it is an MPOrderScreen, otherwise the global context.
        val ctx = (MPUtility.getTopActivity() as? MPOrderScreen) ?: MPGlobalCache.globalContext
        createAuthNetTipRequest(ctx, transactionModel, tipListener)
    }

    private fun createAuthNetTipRequest(ctx: Context, model: MPTransactionObject, listener: TipPromptListener) {
        // true when a credit card tip was already paid on the parent transaction
        val carPaidTip: Boolean = (model.paymentType == MPOrderPayType.CREDIT_CARD.rawValue) && model.parentObject?.transaction != null && model.currentPayment != null &&
                ((MPPaymentManager.getTipTransactions(model.currentPayment?.transactionList, model.parentObject?.transaction?.transactionID
                        ?: "")?.paidAmount ?: 0.0) > 0.0)
        // A zero TIPADD with no earlier card tip on the parent sends nothing: an empty response
        // map goes straight to the tip document, so it still produces one.
        if (model.currentAmount.isNilOrZero() && model.transactionType == MPTransactionType.TIPADD && !carPaidTip) {
            val res = HashMap<String, Any>()
            createAuthNetTransactionDocument(ctx, res, model, listener)
        } else {
            // origTransAmount starts at the parent's paid amount less what
            // getRefundableAmountForTransaction returns for it, 100.00 − 20.00 = 80.00, and is
            // stored as origTransAmnt.
            var origTransAmount: Double = model.parentObject?.transaction?.paidAmount ?: 0.0
            model.currentPayment?.let { it ->
                it.transactionList?.let { transactionList ->
                    origTransAmount -= MPPaymentManager.getRefundableAmountForTransaction(model.parentObject?.transaction?.transactionID ?: "", transactionList)
                }
            }
            QMessage.showLoader("${localizedString(R.string.processing_tip)}...")

            // With the flag at 0 the tip surcharge is added to the amount sent, 10.00 + 0.30 =
            // 10.30; otherwise it is zeroed so later splits subtract nothing for it.
            if (MPCommonFunctions.disableNonCashAdjustmentOnTip == 0) {
                model.currentAmount += (model.preTipSurcharge
                        ?: 0.0) // amount here means tip + surcharge
            } else {
                model.preTipSurcharge = 0.0
            }
            model.origTransAmnt = origTransAmount
            // The loader is hidden before any outcome. Only a map answer becomes a tip document;
            // an error, including a declined status, shows its message in a dialog, and a non-map
            // success does nothing.
            requestToAuthNetTip(model) { any, error ->

                QMessage.hideLoader()
                if (error == null) {
                    if (any is HashMap<*, *>) {
                        createAuthNetTransactionDocument(ctx, any as HashMap<String, Any>, model, listener)
                    }
                } else {
                    MPDialogManager.showSmallMessageDialog(message = error.displayMessage.toCapsWords())
                }
            }
        }
    }

    // Marks the model as an auth.net card tip carrying the response, creates the document,
    // publishes its payment as MPPaymentManager.paymentObject, then hands ctx, model and listener
    // to handleCallbackAfterTipAddPayment.
    private fun createAuthNetTransactionDocument(ctx: Context, response: HashMap<String, Any>, transactionModel: MPTransactionObject, listener: TipPromptListener) {

        transactionModel.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        transactionModel.gateway = MPPaymentGateway.AUTHNET
        transactionModel.responseObject = response
        transactionModel.currentAction = MPTransactionAction.TIPADD
        if (transactionModel.tipApplied) {
            transactionModel.currentAction = MPTransactionAction.TIPEDIT
        }

        val transObj = MPPaymentManager.createATransactionDocument(transactionModel)
        MPPaymentManager.paymentObject = transObj.currentPayment
        MPPaymentManager.handleCallbackAfterTipAddPayment(ctx, transactionModel, listener)
    }
}
