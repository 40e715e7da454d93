/*
 * Runs card sales, tip adjustments and refunds through a TSYS portal and turns each portal reply
 * into local transaction records. Sales start in createTsysManualCreditSaleRequest or
 * createTsysTokenSaleRequest. Each takes the entered amount minus the bar-tab adjustment and lets
 * MPPaymentManager.validateSurchargeAmount settle surcharge and tip through a shared completion
 * field; it then either opens a web payment dialog or calls the tsyssale API. Tips go through
 * createTipAdjustTransaction, which builds a tip transaction tied to a freshly filled parent
 * object; refunds are sent by requestToTSYSRefund. Each portal call replaces the shared
 * MPApiHelper.apiService, runs on one background dispatcher and answers through a (data, error)
 * completion. createTransactionDetailFromTSYSResponse then splits the reply's amount into base,
 * surcharge and tip by transaction type and fills missing card fields from earlier records.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.getJsonObject
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.views.MPOrderScreen

import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Executors
import java.net.URLEncoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Keeps no payment state of its own apart from the dispatcher below; amounts, callbacks and
 * gateway settings are read from and written to MPPaymentManager, MPLocationManager, MPSSOManager
 * and MPApiHelper.
 */
object MPTSYSHelper {

    /**
     * Coroutines launched by the token sale, tip and refund requests in this object all run on
     * this one named thread. The executor is private and nothing in this object shuts it down, so
     * the thread lives as long as the object.
     */
    private val threadPool = Executors.newSingleThreadExecutor { r -> Thread(r, "my-tsys-background-thread") }.asCoroutineDispatcher()

    /**----------------------------------------------------------------------------------------------**/
    /**------------Create Tsys credit sale manual entered card----------------------------------------**/
    /**----------------------------------------------------------------------------------------------**/
    fun createTsysManualCreditSaleRequest(ctx: Context, payReqObj: MPPaymentRequestObject) {
        // The amount to charge is the entered amount minus the part already covered by the bar
        // tab, with a null entry counted as 0. For example, 50.00 entered with 20.00 adjusting
        // gives 30.00.
        val amountEntered = (MPPaymentManager.enteredAmount ?: 0.0) - MPPaymentManager.barTabAdjustingAmount
        payReqObj.amount = amountEntered
        // originalAmount keeps this base before validation adds any tip or surcharge, while amount
        // is raised to the full total inside the callback.
        payReqObj.originalAmount = amountEntered

        // Any completion left over from an earlier request is dropped before the new one is
        // installed. The new one clears the shared field as its first step, so the field holds a
        // callback only while a validation is pending.
        MPPaymentManager.completionValidateSurch = null
        MPPaymentManager.completionValidateSurch = { newPayReq, createTrans ->
            MPPaymentManager.completionValidateSurch = null
            if (createTrans) {
                // The charged total is the base plus tip surcharge, surcharge and pre-tip, each
                // null counted as 0. For example, base 30.00, surcharge 0.90, tip 5.00 and tip
                // surcharge 0.15 give 36.05.
                newPayReq.amount = newPayReq.amount + ((newPayReq.tipSurCharge?.toDouble()
                        ?: 0.0) + (newPayReq.surChargeAmount?.toDouble()
                        ?: 0.0) + (newPayReq.preTipAmount?.toDouble() ?: 0.0))
                // The web payment page can be built only when the gateway has a non-empty comm
                // channel and location ID and the SSO object supplies at least one base URL. The
                // when below tries the POS API URL first, so it wins over the custom portal URL
                // when both are present.
                val commChannel = payReqObj.gateway?.commChannel.isNullOrEmpty() == false
                val locationID = payReqObj.gateway?.locationID.isNullOrEmpty() == false
                val posAPIUrl = MPSSOManager.ssoAuthObject?.posApiURL.isNullOrEmpty() == false
                val customPortalURL = MPSSOManager.ssoAuthObject?.customPortalURL.isNullOrEmpty() == false
                // Stays empty when neither case of the when matches; the check below treats an
                // empty URL as no page to open.
                var webServiceBaseURL = ""
                when {
                    commChannel && locationID && posAPIUrl -> {
                        val connID = MPCommonFunctions.bucketNameForAPIConnection
                        webServiceBaseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.posApiURL
                                ?: "")
                        // The query string carries location, channel, connection ID, platform and
                        // the total rounded to two decimals. The whole string is Base64 encoded
                        // and then URL encoded into the single param value of the tsyspos page.
                        val paramData = "locationID=${payReqObj.gateway?.locationID}&commChannel=${payReqObj.gateway?.commChannel
                                ?: null}&connID=$connID&osType=Android&amount=${newPayReq.amount.roundTo2Decimal()}"
                        val paramBytes = paramData.toByteArray()
                        // Base64.DEFAULT wraps long output and ends it with a line break. The
                        // newlines are removed before URL encoding, so the param value holds only
                        // Base64 characters, percent-encoded where needed.
                        val base64 = Base64.encodeToString(paramBytes, Base64.DEFAULT)
                        webServiceBaseURL += "tsyspos?param=${URLEncoder.encode(base64.replace("\n", ""), "UTF-8")}"
                    }
                    // Builds the same tsyspos request as the case above, only rooted at the custom
                    // portal URL.
                    commChannel && locationID && customPortalURL -> {
                        val connID = MPCommonFunctions.bucketNameForAPIConnection
                        webServiceBaseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.customPortalURL
                                ?: "")
                        val paramData = "locationID=${payReqObj.gateway?.locationID}&commChannel=${payReqObj.gateway?.commChannel
                                ?: null}&connID=$connID&osType=Android&amount=${newPayReq.amount.roundTo2Decimal()}"
                        val paramBytes = paramData.toByteArray()
                        val base64 = Base64.encodeToString(paramBytes, Base64.DEFAULT)
                        webServiceBaseURL += "tsyspos?param=${URLEncoder.encode(base64.replace("\n", ""), "UTF-8")}"
                    }
                }
                // An empty URL ends the attempt without a dialog; the entered amount is zeroed and
                // the tendered display refreshed, the same reset the dialog's second callback
                // does.
                if (webServiceBaseURL.isNotEmpty()) {
                    // Transaction mode is switched on for the lifetime of the dialog and switched
                    // off again in both of its callbacks.
                    MPPaxHelperManager.setInTransactionMode(true)
                    // The first lambda receives the dialog's result. The second resets the entered
                    // amount to 0 and refreshes the pay screen, so nothing from this attempt stays
                    // tendered.
                    MPDialogManager.showTsysPaymentDialog(webServiceBaseURL, payReqObj, {
                        // Document creation is queued on the main looper, so it runs after this
                        // callback has returned; transaction mode is therefore already switched
                        // off by the time the document is written.
                        Handler(Looper.getMainLooper()).post {
                            // A result without obj creates no document. Otherwise the raw portal
                            // response and the request model are handed on together in the map
                            // that createTsysTransactionDocument expects.
                            it?.obj?.let { apiResponse ->
                                val responseDict = hashMapOf<String, Any?>()
                                responseDict["apiResponse"] = apiResponse
                                // The request handed back by validation, with the tip and
                                // surcharge it settled, is stored as the request model, and the
                                // document takes its pre-tip and surcharge values from it.
                                responseDict["requestModel"] = newPayReq
                                createTsysTransactionDocument(ctx, responseDict)
                            }
                        }
                        MPPaxHelperManager.setInTransactionMode(false)
                    }, {
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPPaxHelperManager.setInTransactionMode(false)
                    })
                } else {
                    MPPaymentManager.enteredAmount = 0.0
                    MPPaymentManager.refreshPayScreenTenderedAmount()
                }
            }
        }
        MPPaymentManager.validateSurchargeAmount(payReqObj, MPPaymentManager.completionValidateSurch)
    }

    /**----------------------------------------------------------------------------------------------**/
    /**------------Create transaction and transactiondetail of tsys api response----------------------**/
    /**----------------------------------------------------------------------------------------------**/
    private fun createTsysTransactionDocument(ctx: Context, resp: HashMap<String, Any?>, originalTransID: String = "") {
        // Expects the map built by the sale paths: apiResponse holds the raw portal data and
        // requestModel holds an MPPaymentRequestObject or an MPTransactionObject. Any other model
        // type leaves the merchant ID and card detail null.
        val apiResponse: Any? = resp["apiResponse"]
        val requestModel: Any? = resp["requestModel"]
        var merchantID: String? = null
        var cardDetail: CBCardDetail? = null
        if (requestModel is MPPaymentRequestObject) {
            merchantID = requestModel.gateway?.gatewayID
            cardDetail = requestModel.cbCardDetail
        } else {
            if (requestModel is MPTransactionObject) {
                merchantID = requestModel.gatewayID
            }
        }
        // An empty merchant ID is passed when none was found. When createTransactionObject returns
        // null no document is written and only the pending restock data is cleared.
        val transObj = MPPaymentManager.createTransactionObject(originalTransID, merchantID
                ?: "")
        transObj?.cardDetail = cardDetail
        if (transObj != null) {
            // Tip and surcharge values are copied from whichever model type came in; the two types
            // keep the surcharge under different field names.
            when (requestModel) {
                is MPPaymentRequestObject -> {
                    transObj.preTipAmount = requestModel.preTipAmount
                    transObj.preSurcharge = requestModel.surChargeAmount
                    transObj.preTipSurcharge = requestModel.tipSurCharge
                }
                is MPTransactionObject -> {
                    transObj.preTipAmount = requestModel.preTipAmount
                    transObj.preSurcharge = requestModel.preSurcharge
                    transObj.preTipSurcharge = requestModel.preTipSurcharge
                    // The parent object is carried over only when the current order's isAuthorized
                    // flag is 1.
                    if (requestModel.currentOrder?.isAuthorized?.toInt() == 1) {
                        transObj.parentObject = requestModel.parentObject
                    }
                }
            }
            transObj.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
            transObj.gateway = MPPaymentGateway.TSYS
            // tabAmount is zeroed, so the fallback branch of
            // createTransactionDetailFromTSYSResponse adds nothing to the portal amount for these
            // sales.
            transObj.tabAmount = 0.0
            // The raw response stays on the object; createTransactionDetailFromTSYSResponse parses
            // it from responseObject.
            transObj.responseObject = apiResponse
            transObj.currentAction = MPTransactionAction.PAYMENT
            transObj.originalTransDID = originalTransID
            // The payment taken from the new document is set as the current payment before
            // handleCallBackAfterPayment runs with the new transaction.
            val trans = MPPaymentManager.createATransactionDocument(transObj)
            MPPaymentManager.setPaymentObject(trans.currentPayment)
            MPPaymentManager.handleCallBackAfterPayment(ctx, trans)
        } else {
            MPPaymentManager.dictReStock = null
        }
    }

    /**----------------------------------------------------------------------------------------------**/
    /**------------Create transaction detail from tsys response---------------------------------------**/
    /**----------------------------------------------------------------------------------------------**/
    fun createTransactionDetailFromTSYSResponse(transObject: MPTransactionObject, transDet: CBTransactionDetail): Pair<MPTransactionObject, CBTransactionDetail> {
        // transDetail is the same object as transDet and is changed in place. trans is reassigned
        // to the model returned by parsing, which is the same object that was passed in.
        var trans = transObject
        val transDetail = transDet
        // Without a response object nothing is changed and both inputs are returned as they came.
        if (transObject.responseObject != null) {
            // The response is cast unchecked to the LinkedTreeMap Gson produces for a JSON object.
            // Parsing first fills card fields and the amount the portal reported; the branches
            // below then split that amount.
            val data = parseTSYSCCResponse(transDetail, trans.responseObject as LinkedTreeMap<String, Any?>, trans)
            trans = data.second
            // For a tip add the detail amount becomes the tip alone, taken from the pre-tip amount
            // when one exists.
            if (trans.transactionType == MPTransactionType.TIPADD) {
                transDetail.cashRewardCharge = trans.tipCashCharge
                if (trans.preTipAmount != null) {
                    transDetail.amount = trans.preTipAmount
                    // With surcharge on the processor, the fee the portal reported is prorated
                    // onto the tip by the tip's share of parent paid amount plus tip. For example,
                    // parent paid 100.00, tip 20.00 and a reported fee of 3.60 give 3.60 / 120.00
                    // = 0.03, so the fee becomes 0.60.
                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                        if (!transDetail.surChargeFee.isNilOrZero() && (transDetail.surChargeFee ?: 0.0) > 0.0) {
                            val baseTotal = (trans.parentObject?.transaction?.paidAmount ?: 0.0)
                            // A parent paid amount of 0 skips the proration and keeps the reported
                            // fee as it is.
                            if (baseTotal > 0.0) {
                                val totalAmount = (trans.parentObject?.transaction?.paidAmount
                                        ?: 0.0) + (trans.preTipAmount ?: 0.0)
                                val surfeePerc = (transDetail.surChargeFee ?: 0.0) / totalAmount
                                transDetail.surChargeFee = (surfeePerc * (trans.preTipAmount
                                        ?: 0.0)).roundTo2Decimal()
                            }
                        }
                    } else {
                        // Without processor surcharge, the tip surcharge calculated before the
                        // request is stored as the fee.
                        transDetail.surChargeFee = trans.preTipSurcharge
                    }
                } else {
                    // Without a pre-tip amount the tip is the portal amount minus the parent's
                    // paid amount; for example 120.00 reported on a 100.00 payment gives 20.00.
                    // Only the positive-fee case rounds, and there parentObject and its
                    // transaction must be non-null or the !! throws.
                    if (!transDetail.surChargeFee.isNilOrZero() && (transDetail.surChargeFee ?: 0.0) > 0.0) {
                        transDetail.amount = ((transDetail.amount ?: 0.0) - (trans.parentObject!!.transaction!!.paidAmount
                                ?: 0.0)).roundTo2Decimal()
                    } else {
                        transDetail.amount = ((transDetail.amount ?: 0.0) - (trans.parentObject?.transaction?.paidAmount
                                ?: 0.0))
                    }
                }
            } else if (trans.transactionType == MPTransactionType.REFUND) {
                // For refunds the fee is first set to the pre-refund surcharge. Partial refunds
                // then take that surcharge out of the returned amount; for example 52.00 returned
                // with a 2.00 surcharge stores 50.00 and a fee of 2.00.
                transDetail.surChargeFee = trans.preSurcharge
                if (trans.currentAction == MPTransactionAction.PARTIALREFUND) {
                    transDetail.surChargeFee = trans.preSurcharge?.roundTo2Decimal()
                    transDetail.amount = ((transDetail.amount ?: 0.0) - (trans.preSurcharge
                            ?: 0.0)).roundTo2Decimal()
                } else if (trans.currentAction == MPTransactionAction.FULLREFUND && MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                    transDetail.surChargeFee = trans.preSurcharge
                    if (trans.currentAction == MPTransactionAction.FULLREFUND) {
                        if (trans.parentObject?.transaction?.batchClosed == 1 && trans.parentObject?.transaction?.transactionID != null && MPPaymentManager.getTipTransactions(trans.currentPayment?.transactionList, trans.parentObject?.transaction?.transactionID!!) != null) {
                            val tip = MPPaymentManager.getTipTransactions(trans.currentPayment?.transactionList, trans.parentObject?.transaction?.transactionID!!)!!
                            val tipAmount = ((tip.paidAmount
                                    ?: 0.0) - (tip.surChargeFee ?: 0.0))
                            transDetail.amount = ((transDetail.amount ?: 0.0) - (trans.preSurcharge
                                    ?: 0.0) - tipAmount)
                        } else {
                            transDetail.amount = trans.currentAmount
                        }
                    } else {
                        transDetail.amount = trans.currentAmount
                    }
                } else if (trans.currentAction == MPTransactionAction.FULLREFUND) {
                    transDetail.surChargeFee = trans.preSurcharge?.roundTo2Decimal()
                    if (trans.currentAction == MPTransactionAction.FULLREFUND) {
                        // Without processor surcharge, a tip found under the parent transaction is
                        // removed together with its fee. For example, 125.00 returned, surcharge
                        // 3.00 and a tip paid 20.00 with fee 0.60 give 101.40. The parent
                        // transaction's transactionID must be non-null or the !! throws.
                        if (MPPaymentManager.getTipTransactions(trans.currentPayment?.transactionList, trans.parentObject?.transaction?.transactionID!!) != null) {
                            val tip = MPPaymentManager.getTipTransactions(trans.currentPayment?.transactionList, trans.parentObject?.transaction?.transactionID!!)!!
                            val tipAmount = ((tip.paidAmount
                                    ?: 0.0) + (tip.surChargeFee ?: 0.0))
                            transDetail.amount = ((transDetail.amount ?: 0.0) - (trans.preSurcharge
                                    ?: 0.0).roundTo2Decimal() - (tipAmount).roundTo2Decimal())
                        } else {
                            // When no tip exists, only the surcharge, if there is one, is taken
                            // off the returned amount.
                            if (trans.currentAction == MPTransactionAction.FULLREFUND) {
                                if (trans.preSurcharge != null) {
                                    transDetail.amount = (transDetail.amount ?: 0.0) - trans.preSurcharge!!.roundTo2Decimal()
                                }
                            }
                        }
                    }
                }
            } else if (trans.transactionType == MPTransactionType.TIPREFUND) {
                // Tip refunds other than a full refund take the tip surcharge off the returned
                // amount; a full tip refund stores the requested currentAmount instead. The fee
                // becomes the tip surcharge and the cash reward charge is copied from the parent
                // transaction.
                if (trans.currentAction != MPTransactionAction.FULLREFUND) {
                    transDetail.amount = ((transDetail.amount
                            ?: 0.0) - (trans.preTipSurcharge ?: 0.0))
                } else {
                    transDetail.amount = trans.currentAmount
                }
                transDetail.surChargeFee = trans.preTipSurcharge
                transDetail.cashRewardCharge = trans.parentObject?.transaction?.cashRewardCharge
            } else if (trans.transactionType == MPTransactionType.VOID_BALANCE) {
                // A balance void stores the requested amount and the rounded pre-surcharge as the
                // fee.
                transDetail.surChargeFee = trans.preSurcharge?.roundTo2Decimal()
                transDetail.amount = trans.currentAmount
            } else if (trans.transactionType == MPTransactionType.VOID_BALANCE && trans.currentAction == MPTransactionAction.VOID_BALANCE) {
                transDetail.amount = trans.currentAmount
            } else {
                // Any other transaction type adds tabAmount to the portal amount; the sales
                // created in this object set tabAmount to 0.
                transDetail.amount = (transDetail.amount ?: 0.0) + trans.tabAmount
            }
            // The entry method and bitmap on the transaction fill only what the response left
            // empty.
            if (transDetail.entryMethod.isNullOrEmpty()) {
                transDetail.entryMethod = trans.entryMethod
            }
            if (transDetail.entryModeBitmap.isNullOrEmpty()) {
                transDetail.entryModeBitmap = trans.entryModeBitmap
            }
            // For payments with credit surcharge or tip window enabled, and a tip, a surcharge or
            // an explicit no-tip present, the portal total is split back to the base. Surcharge,
            // tip surcharge and tip are all subtracted, so 36.05 with surcharge 0.90, tip
            // surcharge 0.15 and tip 5.00 leaves 30.00 and a fee of 0.90.
            if (trans.currentAction == MPTransactionAction.PAYMENT) {
                if ((MPCommonFunctions.enableCreditSurcharge == 1 || trans.gtWayObject?.enableTipWindow == 1) &&
                        (!trans.preTipAmount.isNilOrZero() || !trans.preSurcharge.isNilOrZero() || trans.isNoTip == true)) {
                    val changeAdjSurcHar = trans.preSurcharge
                            ?: 0.0
                    val changeAdjTipAmount = trans.preTipSurcharge
                            ?: 0.0
                    transDetail.amount = ((transDetail.amount ?: 0.0).minus(changeAdjSurcHar)).minus(changeAdjTipAmount)
                    if (trans.preTipAmount != null) transDetail.amount = (transDetail.amount ?: 0.0) - trans.preTipAmount!!
                    transDetail.surChargeFee = changeAdjSurcHar
                } else if ((trans.preSurcharge
                                ?: 0.0) > 0) {
                    // Otherwise, with only a positive pre-surcharge, the stored amount is the
                    // reported amount minus the tip and the pre-surcharge, rounded, and the fee
                    // ends as the pre-surcharge. For example, 36.00 with tip 5.00 and surcharge
                    // 0.90 gives 30.10.
                    var adjustedAmount = transDetail.amount ?: 0.0
                    trans.preTipAmount?.let { preTip ->
                        adjustedAmount -= preTip
                        if ((transDetail.surChargeFee
                                        ?: 0.0) > 0) {
                            val tipSurcharge = (transDetail.surChargeFee!! / (transDetail.amount ?: 0.0) * preTip).roundTo2Decimal()
                            transDetail.surChargeFee = ((transDetail.surChargeFee ?: 0.0) - tipSurcharge).roundTo2Decimal()
                        }
                    }
                    val preSurcharge = trans.preSurcharge ?: 0.0
                    transDetail.amount = (adjustedAmount - preSurcharge).roundTo2Decimal()
                    transDetail.surChargeFee = preSurcharge
                }
            }
            // Returns do not use the portal amount: the stored amount is the requested amount less
            // its surcharge, and the fee is that surcharge.
            if (trans.transactionType == MPTransactionType.RETURN) {
                transDetail.surChargeFee = trans.preSurcharge
                transDetail.amount = trans.currentAmount - (trans.preSurcharge ?: 0.0)
            }
            // The final detail amount is written back as both the current and the actual paid
            // amount, so the transaction and its detail carry the same figure.
            trans.currentAmount = transDetail.amount ?: 0.0
            trans.actualPaidAmount = transDetail.amount ?: 0.0

            var orderTransDtl: CBTransactionDetail? = null
            // The stored detail of the original transaction is the first source for missing card
            // fields, with the parent's detail as fallback. currentOrder must be non-null here.
            // The lookup runs even with an empty originalTransDID, but its result is used only
            // when that ID is non-empty.
            val transDetailLatest = CouchbaseDBHelper.getTransactionDetailForTransID(trans.originalTransDID, trans.currentOrder!!.locationID)
            if (trans.originalTransDID.isNotEmpty() && transDetailLatest != null) {
                orderTransDtl = transDetailLatest
            } else {
                if (trans.parentObject?.transactionDetail != null) {
                    orderTransDtl = trans.parentObject?.transactionDetail
                }
            }

            // Each field is copied only when the detail has it null or empty, so values already
            // set by parsing stay in this block; copying the card expiry also sets expDate to the
            // same value.
            if (orderTransDtl != null) {
                if (transDetail.account.isNullOrEmpty()) {
                    transDetail.account = orderTransDtl.account
                }
                if (transDetail.authCode.isNullOrEmpty()) {
                    transDetail.authCode = orderTransDtl.authCode
                }
                if (transDetail.cardHolderName.isNullOrEmpty()) {
                    transDetail.cardHolderName = orderTransDtl.cardHolderName
                }
                if (transDetail.cardType.isNullOrEmpty()) {
                    transDetail.cardType = orderTransDtl.cardType
                }
                if (transDetail.maskedCardNumber.isNullOrEmpty()) {
                    transDetail.maskedCardNumber = orderTransDtl.maskedCardNumber
                }
                if (transDetail.merchantID.isNullOrEmpty()) {
                    transDetail.merchantID = orderTransDtl.merchantID
                }
                if (transDetail.token.isNullOrEmpty()) {
                    transDetail.token = orderTransDtl.token
                }
                if (transDetail.tokenExpiry.isNullOrEmpty()) {
                    transDetail.tokenExpiry = orderTransDtl.tokenExpiry
                }
                if (transDetail.entryMethod.isNullOrEmpty()) {
                    transDetail.entryMethod = orderTransDtl.entryMethod
                }
                if (transDetail.entryModeBitmap.isNullOrEmpty()) {
                    transDetail.entryModeBitmap = orderTransDtl.entryModeBitmap
                }
                // Gift balance counts as missing when it is null or zero, so a zero balance is
                // replaced by the source's value.
                if (transDetail.giftBalance.isNilOrZero()) {
                    transDetail.giftBalance = orderTransDtl.giftBalance
                }
                if (transDetail.cardExpDate.isNullOrEmpty()) {
                    transDetail.cardExpDate = orderTransDtl.cardExpDate
                    transDetail.expDate = transDetail.cardExpDate
                }
            }
        }

        return Pair(trans, transDetail)
    }

    /**----------------------------------------------------------------------------------------------**/
    /**------------Create and send tsys token payment request to the portal----------------------------**/
    /**----------------------------------------------------------------------------------------------**/
    private fun requestToTSYSTokenSale(model: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
        // Builds the sale request and logs it before sending; the log entry is completed with the
        // response body only in the HTTP-success branch.
        val serviceRequest = tsysTokenPaymentRequest(model)
        val requestLogInModel = MPDeviceLogManager.createTransactionRequestLoging(model, serviceRequest)

        // The shared MPApiHelper.apiService is replaced by a client built for this URL, with the
        // request's timeoutInterval used for connect, write and read.
        MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(serviceRequest.serviceURl, connectTimeoutInSec = serviceRequest.timeoutInterval, writeTimeoutInSec = serviceRequest.timeoutInterval, readTimeoutInSec = serviceRequest.timeoutInterval)
        CoroutineScope(threadPool).launch {
            try {
                // Sends a GET with the request params and the key headers built in
                // tsysTokenPaymentRequest.
                val response = MPApiHelper.apiService!!.get(serviceRequest.serviceURl, serviceRequest.requestParams, serviceRequest.requestHeaders)
                if (response.isSuccessful && response.body() != null) {
                    MPDeviceLogManager.createRequestResponseLoging(requestLogInModel, serviceRequest, response.body())
                    val apiRespDict = response.body()
                    val status = apiRespDict?.get("success")
                    // Gson reads JSON numbers in a LinkedTreeMap as Double, so success is compared
                    // with 1.0; a boolean true is accepted as well.
                    if (status == 1.toDouble() || status == true) {
                        // A data field that is not an object yields null data with no error; the
                        // token sale caller shows its generic failure toast for that.
                        val dataDict = apiRespDict?.get("data") as? LinkedTreeMap<String, Any?>
                        completion(dataDict, null)
                        return@launch
                    } else {
                        // The error text joins errMessage and errCode with a space and trims the
                        // result, so one missing part leaves no stray space and both missing give
                        // an empty message.
                        val displayMessage = "${apiRespDict?.get("errMessage") ?: ""} ${apiRespDict?.get("errCode") ?: ""}".trim()
                        completion(null, MPError(MPError.getGenericErrorMessage(displayMessage)).also { it.displayMessage = displayMessage })
                        return@launch
                    }
                } else {
                    // When the response is not successful or has no body, the same two fields are
                    // read from the error body instead.
                    val errorBody = response.errorBody()
                    val dataDictErr = errorBody?.getJsonObject<LinkedTreeMap<String, Any?>>()
                    val displayMessage = "${dataDictErr?.get("errMessage") ?: ""} ${dataDictErr?.get("errCode") ?: ""}".trim()
                    completion(null, MPError(MPError.getGenericErrorMessage(displayMessage)).also { it.displayMessage = displayMessage })
                }
            } catch (er: Exception) {
                // Any exception, from the network call or from reading the body, becomes an error
                // with the exception's message and an empty display message.
                completion(null, MPError(er.localizedMessage).also { it.displayMessage = "" })
            }
        }
    }

    /**----------------------------------------------------------------------------------------------**/
    /**------------Create TSYS token payment request to the portal------------------------------------**/
    /**----------------------------------------------------------------------------------------------**/
    private fun tsysTokenPaymentRequest(request: MPPaymentRequestObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val url = CBConstants.webServiceBaseURL
        // The URL is the base from CBConstants with a trailing slash ensured and apis/tsyssale
        // appended.
        serviceRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(url) + "apis/tsyssale"
        // The body carries the saved token, expiry and card holder with location, channel, partner
        // and connection IDs. amount is the full total, since createTsysTokenSaleRequest adds tip
        // and surcharges to it before calling.
        val body = hashMapOf<String, Any?>()
        body["token"] = request.token
        body["locationID"] = MPLocationManager.locationID
        body["commChannel"] = MPLocationManager.commChannel
        body["amount"] = request.amount
        body["expDate"] = request.expDate
        body["cardHolder"] = request.cardHolderName
        body["partnerID"] = MPCommonFunctions.portalAPIParterID
        body["connID"] = MPCommonFunctions.bucketNameForAPIConnection
        // The cast to a map of non-null values is unchecked; null entries, such as a missing
        // expiry, stay in the map.
        serviceRequest.requestParams = body as HashMap<String, Any>
        val apiNameSecrate = MPCommonFunctions.portalAPIAPIKeySecret
        // The pair from portalAPIAPIKeySecret is sent as headers, first as apiKey and second as
        // apiSecret.
        serviceRequest.requestHeaders = hashMapOf("apiSecret" to apiNameSecrate.second, "apiKey" to apiNameSecrate.first)
        return serviceRequest
    }

    /**----------------------------------------------------------------------------------------------**/
    /**------------Parse tsys response and set in transaction detail, transaction object--------------**/
    /**----------------------------------------------------------------------------------------------**/
    private fun parseTSYSCCResponse(detail: CBTransactionDetail, dict: LinkedTreeMap<String, Any?>, model: MPTransactionObject): Pair<CBTransactionDetail, MPTransactionObject> {
        (dict["merchantID"] as? String)?.let { detail.merchantID = it }
        (dict["cardHolderName"] as? String)?.let { detail.cardHolderName = it }
        (dict["expDate"] as? String)?.let {
            // Each key above and below is copied only when present with the expected type; absent
            // or differently typed values leave the detail field as it was.
            detail.expDate = it
            detail.cardExpDate = it
        }
        (dict["cardNumber"] as? String)?.let { detail.maskedCardNumber = it }
        (dict["token"] as? String)?.let { detail.token = it }
        (dict["cardType"] as? String)?.let { detail.cardType = getCardTypeFfromShortName(it) }
        (dict["responseCode"] as? String)?.let { detail.responseCode = it }
        (dict["authCode"] as? String)?.let { detail.authCode = it }
        (dict["transactionID"] as? String)?.let { detail.transactionRef = it }

        (dict["tip"] as? String)?.let {
            // The tip string becomes the amount only for a TIPADD action; a string that does not
            // convert gives 0.
            if (model.currentAction == MPTransactionAction.TIPADD)
                detail.amount = it.fromAnyToDouble() ?: 0.0
        }

        // returnedAmount is accepted in any form fromAnyToDouble converts and sets the amount only
        // for tip refund, partial refund, full refund and return-refund actions.
        dict["returnedAmount"].fromAnyToDouble()?.let {
            if (model.currentAction == MPTransactionAction.TIPREFUND ||
                    model.currentAction == MPTransactionAction.PARTIALREFUND ||
                    model.currentAction == MPTransactionAction.FULLREFUND ||
                    model.currentAction == MPTransactionAction.RETURN_REFUND) {
                detail.amount = it
            }
        }

        (dict["taskID"] as? String)?.let { detail.traceNumber = it }
        (dict["transactionTimestamp"] as? String)?.let {}
        (dict["hostReferenceNumber"] as? String)?.let { detail.hostReferenceNum = it }
        (dict["transResponse"] as? LinkedTreeMap<String, Any?>)?.let { transDict ->
            (transDict["transactionTimestamp"] as? String)?.let {}
            (transDict["hostReferenceNumber"] as? String)?.let { detail.hostReferenceNum = it }
            (transDict["hostResponseCode"] as? String)?.let { detail.approvalCode = it }
            (transDict["taskID"] as? String)?.let { detail.traceNumber = it }
            // processedAmount inside transResponse is the last amount source, so when present it
            // overrides both the tip and the returned amount. hostReferenceNumber and taskID
            // inside transResponse likewise override the top-level values.
            transDict["processedAmount"].fromAnyToDouble()?.let {
                detail.amount = it
            }
            val totalAmount = transDict["totalAmount"].fromAnyToDouble()
        }
        // Card fields are then completed from the parent and from the stored original detail,
        // which can overwrite what the response gave.
        setRemainingDataFromParent(model, detail)
        return Pair(detail, model)
    }

    /**----------------------------------------------------------------------------------------------**/
    /**------------Convert card short code to card type names-----------------------------------------**/
    /**----------------------------------------------------------------------------------------------**/
    private fun getCardTypeFfromShortName(shortName: String): String {
        // Matches the portal's card code case-insensitively; an unknown code is returned
        // unchanged. For example "V" gives "VISA" and "Z" stays "Z".
        return when {
            shortName.toLower() == "v" -> "VISA"
            shortName.toLower() == "m" -> "MASTERCARD"
            shortName.toLower() == "x" -> "AMERICAN EXPRESS"
            shortName.toLower() == "j" -> "JCB"
            shortName.toLower() == "r" -> "DISCOVER"
            shortName.toLower() == "paypal" -> "PAYPAL"
            shortName.toLower() == "unionpay" -> "UNIONPAY INTERNATIONAL"
            shortName.toLower() == "ebt" -> "EBT"
            shortName.toLower() == "g" -> "GIFT CARD"
            shortName.toLower() == "d" -> "UNKNOWN"
            else -> shortName
        }
    }

    /**----------------------------------------------------------------------------------------------**/
    /**------------Set remaining data like cardno, cardholdername etc.--------------------------------**/
    /**----------------------------------------------------------------------------------------------**/
    private fun setRemainingDataFromParent(model: MPTransactionObject, detail: CBTransactionDetail) {
        // Values from the parent's detail fill only an empty card type, account or holder name.
        if (model.parentObject?.transactionDetail != null) {
            model.parentObject?.transactionDetail?.let {
                if (detail.cardType.isNullOrEmpty()) {
                    detail.cardType = it.cardType
                }
                if (detail.account.isNullOrEmpty()) {
                    detail.account = it.account
                }
                if (detail.cardHolderName.isNullOrEmpty()) {
                    detail.cardHolderName = it.cardHolderName
                }
            }
        }

        // When an original transaction ID exists and its stored detail is found, that detail's
        // card fields replace the current ones unconditionally, including any the response set.
        val transactionDetailLatest = if (model.originalTransDID.isNotEmpty()) CouchbaseDBHelper.getTransactionDetailForTransID(model.originalTransDID, MPLocationManager.locationID) else null
        if (transactionDetailLatest != null) {
            detail.apply {
                account = transactionDetailLatest.account
                cardHolderName = transactionDetailLatest.cardHolderName
                cardType = transactionDetailLatest.cardType
                maskedCardNumber = transactionDetailLatest.maskedCardNumber
                merchantID = transactionDetailLatest.merchantID
                token = transactionDetailLatest.token
                tokenExpiry = transactionDetailLatest.tokenExpiry
            }
        } else {
            // Otherwise the request's card detail, if any, overwrites holder, type, masked number
            // (its last four) and token; missing values become empty strings, except card type,
            // which may become null.
            if (model.cardDetail != null) {
                detail.cardHolderName = model.cardDetail?.holderName ?: ""
                detail.cardType = model.cardDetail?.cardType
                detail.maskedCardNumber = model.cardDetail?.lastFour ?: ""
                detail.token = model.cardDetail?.token ?: ""
            }
        }
    }

    /**----------------------------------------------------------------------------------------------**/
    /**------------Create Tsys credit sale for saved card--------------------------------------------**/
    /**----------------------------------------------------------------------------------------------**/
    fun createTsysTokenSaleRequest(ctx: Context, payReqObject: MPPaymentRequestObject) {
        // Uses the same base amount rule as the manual sale: entered amount minus the bar-tab
        // adjustment, with null counted as 0.
        val amountEntered = (MPPaymentManager.enteredAmount ?: 0.0) - MPPaymentManager.barTabAdjustingAmount
        payReqObject.amount = amountEntered
        payReqObject.originalAmount = amountEntered

        MPPaymentManager.completionValidateSurch = null
        MPPaymentManager.completionValidateSurch = { newPayReq, createTrans ->
            MPPaymentManager.completionValidateSurch = null
            if (createTrans) {
                // The full total is written onto payReqObject, which is the object sent to
                // tsyssale; the document still uses newPayReq as its request model.
                payReqObject.amount = newPayReq.amount + (newPayReq.preTipAmount?.toDouble()
                        ?: 0.0) + ((newPayReq.tipSurCharge?.toDouble()
                        ?: 0.0) + (newPayReq.surChargeAmount?.toDouble() ?: 0.0))
                // On success with data the document is created as in the manual sale. Null data
                // shows the generic failure text and an error shows its display message; the
                // loader is hidden first in every case.
                requestToTSYSTokenSale(payReqObject) { resp, er ->
                    QMessage.hideLoader()
                    if (er == null) {
                        resp?.let {
                            val responseDict = hashMapOf<String, Any?>()
                            responseDict["apiResponse"] = it
                            responseDict["requestModel"] = newPayReq
                            createTsysTransactionDocument(ctx, responseDict)
                        } ?: run {
                            QMessage.showToast(R.string.failed.localizedString())
                        }
                    } else {
                        QMessage.showToast(er.displayMessage)
                    }
                }
            } else {
                // When validation declines, no request is sent; the entered amount is reset and
                // the tender display refreshed.
                MPPaymentManager.enteredAmount = 0.0
                MPPaymentManager.refreshPayScreenTenderedAmount()
            }
        }
        MPPaymentManager.validateSurchargeAmount(payReqObject, MPPaymentManager.completionValidateSurch)
    }

    /**----------------------------------------------------------------------------------------------**/
    /**------------Tip for TSYS card-----------------------------------------------------------------**/
    /**----------------------------------------------------------------------------------------------**/
    fun createTipAdjustTransaction(payRequestObject: MPPaymentRequestObject, tipListener: TipPromptListener) {
        // parentTransObj is a fresh object filled from the payment request to stand for the
        // original sale; trans is the tip transaction attached to it as its parent object.
        val parentTransObj = MPTransactionObject()
        val trans = MPTransactionObject()
        trans.isForceTip = parentTransObj.isForceTip
        trans.ccTerminalModel = payRequestObject.transDetail?.ccTerminalModel ?: ""
        trans.ccTerminalType = payRequestObject.transDetail?.ccTerminalType ?: ""
        // An earlier tip makes the action TIPEDIT and otherwise TIPADD; transactionType stays
        // TIPADD either way.
        if (payRequestObject.olderTipExists.not()) {
            trans.currentAction = MPTransactionAction.TIPADD
        } else {
            trans.currentAction = MPTransactionAction.TIPEDIT
        }
        parentTransObj.currentPayment = payRequestObject.payment
        parentTransObj.currentOrder = payRequestObject.order
        parentTransObj.isNoTip = payRequestObject.isNoTip
        // The gateway is matched case-insensitively by raw value against the stored transaction's
        // gateway, falling back to NONE when nothing matches.
        parentTransObj.gateway = MPPaymentGateway.values().find { it.rawValue.toUpper() == payRequestObject.trans?.gateWay?.toUpper() } ?: MPPaymentGateway.NONE
        parentTransObj.transaction = payRequestObject.trans
        parentTransObj.transactionDetail = payRequestObject.transDetail
        // actualPaidAmount comes from the detail's amount, while currentAmount comes from the
        // transaction's actualPaidAmount.
        parentTransObj.actualPaidAmount = payRequestObject.transDetail?.amount ?: 0.0
        parentTransObj.paymentType = payRequestObject.trans?.paymentType ?: ""
        parentTransObj.currentAmount = payRequestObject.trans?.actualPaidAmount ?: 0.0
        parentTransObj.referenceNumber = payRequestObject.trans?.referenceNumber ?: ""

        trans.parentObject = parentTransObj
        trans.paymentType = parentTransObj.paymentType
        // The tip transaction's amount is the requested tip, 0 when none, and createTsysTipRequest
        // uses it to decide whether the portal is called at all.
        trans.currentAmount = payRequestObject.preTipAmount ?: 0.00
        trans.actualPaidAmount = payRequestObject.preTipAmount ?: 0.0
        trans.transactionType = MPTransactionType.TIPADD
        trans.preTipAmount = payRequestObject.preTipAmount
        trans.preTipSurcharge = payRequestObject.tipSurCharge
        trans.gateway = parentTransObj.gateway
        trans.checkID = payRequestObject.payment?.checkID ?: ""
        trans.isNoTip = parentTransObj.isNoTip
        trans.currentOrder = parentTransObj.currentOrder
        trans.currentPayment = parentTransObj.currentPayment
        trans.referenceNumber = parentTransObj.referenceNumber
        // The gateway object is resolved once from the tip transaction and shared with its parent.
        trans.gtWayObject = MPPaymentManager.getTransactionGatewayObjectFromModel(trans)
        trans.parentObject?.gtWayObject = trans.gtWayObject
        trans.isTipAdjust = true

        // The order screen is used as context when it is the top activity; any other top activity
        // falls back to the global context.
        var ctx: Context? = null
        when (val ac = MPUtility.getTopActivity()) {
            is MPOrderScreen -> ctx = ac
            else -> ctx = MPGlobalCache.globalContext
        }
        createTsysTipRequest(ctx, trans, tipListener)
    }

    /**----------------------------------------------------------------------------------------------**/
    /**------------Adjust Tsys tip transaction--------------------------------------------------------**/
    /**----------------------------------------------------------------------------------------------**/
    private fun createTsysTipRequest(ctx: Context, model: MPTransactionObject, listener: TipPromptListener) {
        // For credit card payments with a parent transaction and a current payment, the flag is
        // true when getTipTransactions finds a tip with a positive paid amount under the parent's
        // transaction ID.
        var isBatchClosedWithTip = false
        if (model.paymentType == MPOrderPayType.CREDIT_CARD.rawValue) {
            if (model.parentObject?.transaction != null && model.currentPayment != null) {
                isBatchClosedWithTip = ((MPPaymentManager.getTipTransactions(model.currentPayment?.transactionList, model.parentObject?.transaction!!.transactionID)?.paidAmount
                        ?: 0.0) > 0)
            }
        }

        // A zero tip on a TIPADD with no paid tip already recorded skips the portal and writes the
        // document with an empty response.
        if (model.currentAmount.isNilOrZero() && model.transactionType == MPTransactionType.TIPADD && isBatchClosedWithTip.not()) {
            createATsysTipTransactionDocument(ctx, LinkedTreeMap(), model, listener)
        } else {
            // origTransAmnt is the parent's paid amount minus what
            // getRefundableAmountForTransaction returns for it; for example 100.00 paid and 10.00
            // returned gives 90.00.
            var refundableAmount = model.parentObject?.transaction?.paidAmount ?: 0.0

            if (model.currentPayment?.transactionList != null) {
                refundableAmount -= MPPaymentManager.getRefundableAmountForTransaction(model.parentObject?.transaction?.transactionID
                        ?: "", model.currentPayment!!.transactionList!!)
            }

            // The loader shown here is hidden in the completion, whatever the outcome.
            QMessage.showLoader(R.string.processing_tip.localizedString() + "...")

            // When the non-cash adjustment on tips is not disabled, the tip surcharge is added to
            // the amount sent, so a 5.00 tip with 0.15 sends 5.15. Otherwise the tip surcharge is
            // set to 0, so later splits subtract nothing for it.
            if (MPCommonFunctions.disableNonCashAdjustmentOnTip == 0) {
                model.currentAmount = model.currentAmount + (model.preTipSurcharge ?: 0.0)
            } else {
                model.preTipSurcharge = 0.0
            }
            model.origTransAmnt = refundableAmount
            requestToTSYSTip(model) { resp, er ->
                QMessage.hideLoader()
                if (er == null) {
                    // Only object-shaped data creates the document; any other successful payload
                    // ends after the loader is hidden, with no message.
                    if (resp is LinkedTreeMap<*, *>){
                        val responseDict:LinkedTreeMap<String, Any?> = resp as LinkedTreeMap<String, Any?>
                        createATsysTipTransactionDocument(ctx, responseDict, model, listener)
                    }
                } else {
                    // Errors are shown in a small dialog with the message words capitalized.
                    MPDialogManager.showSmallMessageDialog(message = er.displayMessage.toCapsWords())
                }
            }
        }
    }

    /**----------------------------------------------------------------------------------------------**/
    /**------------Create Tsys tip transaction and transaction detail--------------------------------**/
    /**----------------------------------------------------------------------------------------------**/
    private fun createATsysTipTransactionDocument(ctx: Context, response: LinkedTreeMap<String, Any?>?, transactionModel: MPTransactionObject, listener: TipPromptListener) {
        // The response may be empty for a zero tip. The action becomes TIPEDIT when the model
        // already has a tip applied and TIPADD otherwise, replacing what
        // createTipAdjustTransaction set.
        transactionModel.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        transactionModel.gateway = MPPaymentGateway.TSYS
        transactionModel.responseObject = response
        transactionModel.currentAction = MPTransactionAction.TIPADD
        if (transactionModel.tipApplied) {
            transactionModel.currentAction = MPTransactionAction.TIPEDIT
        }
        // The document is written and its payment made current before
        // handleCallbackAfterTipAddPayment receives the model and the listener.
        val trans = MPPaymentManager.createATransactionDocument(transactionModel)
        MPPaymentManager.setPaymentObject(trans.currentPayment)
        MPPaymentManager.handleCallbackAfterTipAddPayment(ctx, transactionModel, listener)
    }

    /**----------------------------------------------------------------------------------------------**/
    /**------------Send tip request to the API-------------------------------------------------------**/
    /**----------------------------------------------------------------------------------------------**/
    private fun requestToTSYSTip(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        // Unlike the token sale, the request is logged as JSON, and the response log is written
        // for success and failure alike, from the body or else the error body.
        val serviceRequest = tsysTipRequest(model)
        val requestParamJson = serviceRequest.toJsonString()
        val requestLogInModel = MPDeviceLogManager.createTransactionRequestLoging(model, requestParamJson)
        // No timeout arguments are passed here, unlike the token sale client.
        MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(serviceRequest.serviceURl)
        CoroutineScope(threadPool).launch {
            try {
                // The tip adjustment is sent as a POST with the params and key headers built in
                // tsysTipRequest.
                val response = MPApiHelper.apiService!!.post(serviceRequest.serviceURl, serviceRequest.requestParams, serviceRequest.requestHeaders)
                val apiDataString = response?.body()?.toJsonString() ?: response?.errorBody()?.toJsonString()
                MPDeviceLogManager.createRequestResponseLoging(requestLogInModel, serviceRequest, apiDataString)
                if (response.isSuccessful && response.body() != null) {
                    val apiRespDict = response.body()
                    val status = apiRespDict?.get("success")
                    if (status == 1.toDouble() || status == true) {
                        // data is passed on untyped; createTsysTipRequest accepts it only when it
                        // is a LinkedTreeMap.
                        val result = apiRespDict?.get("data")
                        completion(result, null)
                        return@launch
                    } else {
                        val displayMessage = "${apiRespDict?.get("errMessage") ?: ""} ${apiRespDict?.get("errCode") ?: ""}".trim()
                        completion(null, MPError(MPError.getGenericErrorMessage(displayMessage)).also { it.displayMessage = displayMessage })
                        return@launch
                    }
                } else {
                    val errorBody = response.errorBody()
                    val dataDictErr = errorBody?.getJsonObject<LinkedTreeMap<String, Any?>>()
                    // Error bodies are read first for errorMessage and, if that yields blank text,
                    // again for errMessage.
                    var displayMessage = "${dataDictErr?.get("errorMessage") ?: ""} ${dataDictErr?.get("errCode") ?: ""}".trim()
                    if (displayMessage.isBlank()) {
                        displayMessage = "${dataDictErr?.get("errMessage") ?: ""} ${dataDictErr?.get("errCode") ?: ""}".trim()
                    }
                    completion(null, MPError(MPError.getGenericErrorMessage(displayMessage)).also { it.displayMessage = displayMessage })
                }
            } catch (er: Exception) {
                completion(null, MPError(er.localizedMessage).also { it.displayMessage = "" })
            }
        }
    }

    /**----------------------------------------------------------------------------------------------**/
    /**------------Create tsys tip request for the portal---------------------------------------------**/
    /**----------------------------------------------------------------------------------------------**/
    private fun tsysTipRequest(request: MPTransactionObject): MPServiceRequest {
        // Without a parent transaction the body holds only partner and connection IDs and
        // serviceURl is not set here.
        val serviceRequest = MPServiceRequest()
        val webServiceBaseURL = CBConstants.webServiceBaseURL
        val serviceURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(webServiceBaseURL)

        var body = hashMapOf<String, Any?>()
        if (request.parentObject != null && request.parentObject?.transaction != null) {
            // The parent's transactionRef identifies the sale to adjust; an empty string is sent
            // when it is missing.
            val transID = request.parentObject?.transaction?.transactionRef ?: ""
            val tid = request.parentObject?.transaction?.traceNumber
            serviceRequest.serviceURl = "${serviceURL}apis/tsystipadjustment"
            // The amount sent already includes the tip surcharge when createTsysTipRequest added
            // it.
            val currentAmount = request.currentAmount.roundTo2Decimal()
            // A point is always the decimal separator, whatever the default locale. For example,
            // 10.5 becomes "10.50".
            val tip = String.format(Locale.US, "%.2f", currentAmount)
            body = hashMapOf("partnerID" to MPCommonFunctions.portalAPIParterID,
                    "tip" to tip,
                    "commChannel" to MPLocationManager.commChannel,
                    "locationID" to MPLocationManager.locationID,
                    "transactionID" to transID)
        }

        // partnerID and connID are written on both paths, so connID is present even when no parent
        // transaction exists.
        body["partnerID"] = MPCommonFunctions.portalAPIParterID
        body["connID"] = MPCommonFunctions.bucketNameForAPIConnection
        serviceRequest.requestParams = body as HashMap<String, Any>
        val apiNameSecrate = MPCommonFunctions.portalAPIAPIKeySecret
        // The pair from portalAPIAPIKeySecret is sent as apiKey (first) and apiSecret (second)
        // headers.
        serviceRequest.requestHeaders = hashMapOf("apiKey" to apiNameSecrate.first, "apiSecret" to apiNameSecrate.second)

        return serviceRequest
    }

    /**----------------------------------------------------------------------------------------------**/
    /**------------Send tsys refund request to the API------------------------------------------------**/
    /**----------------------------------------------------------------------------------------------**/
    fun requestToTSYSRefund(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        // The caller supplies a model whose parent transaction identifies the sale and whose
        // currentAmount is the base to refund; the completion runs on the background dispatcher.
        val serviceRequest = tsysRefundRequest(model)
        val requestParamJson = serviceRequest.toJsonString()
        val requestLogInModel = MPDeviceLogManager.createTransactionRequestLoging(model, requestParamJson)

        MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(serviceRequest.serviceURl)
        CoroutineScope(threadPool).launch {
            try {
                // Refunds are sent as a GET with the key headers, like the token sale.
                val response = MPApiHelper.apiService!!.get(serviceRequest.serviceURl, serviceRequest.requestParams, serviceRequest.requestHeaders)
                val apiDataString = response?.body()?.toJsonString() ?: response?.errorBody()?.toJsonString()
                MPDeviceLogManager.createRequestResponseLoging(requestLogInModel, serviceRequest, apiDataString)

                if (response.isSuccessful && response.body() != null) {
                    val apiRespDict = response.body()
                    val status = apiRespDict?.get("success")
                    if (status == 1.toDouble() || status == true) {
                        // Data that is not an object becomes null data with no error; the caller
                        // decides how to treat it.
                        val result = apiRespDict?.get("data") as? LinkedTreeMap<String, Any?>
                        completion(result, null)
                        return@launch
                    } else {
                        val displayMessage = "${apiRespDict?.get("errMessage") ?: ""} ${apiRespDict?.get("errCode") ?: ""}".trim()
                        completion(null, MPError(MPError.getGenericErrorMessage(displayMessage)).also { it.displayMessage = displayMessage })
                        return@launch
                    }
                } else {
                    val errorBody = response.errorBody()
                    val dataDictErr = errorBody?.getJsonObject<LinkedTreeMap<String, Any?>>()
                    var displayMessage = "${dataDictErr?.get("errorMessage") ?: ""} ${dataDictErr?.get("errCode") ?: ""}".trim()
                    if (displayMessage.isBlank()) {
                        displayMessage = "${dataDictErr?.get("errMessage") ?: ""} ${dataDictErr?.get("errCode") ?: ""}".trim()
                    }
                    completion(null, MPError(MPError.getGenericErrorMessage(displayMessage)).also { it.displayMessage = displayMessage })
                }
            } catch (er: Exception) {
                completion(null, MPError(er.localizedMessage).also { it.displayMessage = "" })
            }
        }
    }

    /**----------------------------------------------------------------------------------------------**/
    /**------------Create tsys refund request for the portal------------------------------------------**/
    /**----------------------------------------------------------------------------------------------**/
    private fun tsysRefundRequest(request: MPTransactionObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val webServiceBaseURL = CBConstants.webServiceBaseURL
        val serviceURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(webServiceBaseURL)

        var body = hashMapOf<String, Any?>()
        if (request.parentObject != null && request.parentObject?.transaction != null) {
            val transID = request.parentObject?.transaction?.transactionRef ?: ""
            val tid = request.parentObject?.transaction?.traceNumber
            serviceRequest.serviceURl = "${serviceURL}apis/tsysrefund"
            // The refund sent is the base plus the pre-surcharge, formatted with two decimals and
            // a point, so 50.00 with a 2.00 surcharge sends 52.00. For a partial refund,
            // createTransactionDetailFromTSYSResponse takes that surcharge back off the returned
            // amount.
            val currentAmount = (request.currentAmount + (request.preSurcharge ?: 0.0)).roundTo2Decimal()
            val refAmount = String.format(Locale.US, "%.2f", currentAmount)
            body = hashMapOf("partnerID" to MPCommonFunctions.portalAPIParterID,
                    "amount" to refAmount,
                    "commChannel" to MPLocationManager.commChannel,
                    "locationID" to MPLocationManager.locationID,
                    "transactionID" to transID)
        }

        body["partnerID"] = MPCommonFunctions.portalAPIParterID
        body["connID"] = MPCommonFunctions.bucketNameForAPIConnection
        serviceRequest.requestParams = body as HashMap<String, Any>
        val apiNameSecrate = MPCommonFunctions.portalAPIAPIKeySecret
        serviceRequest.requestHeaders = hashMapOf("apiKey" to apiNameSecrate.first, "apiSecret" to apiNameSecrate.second)

        return serviceRequest
    }
}
