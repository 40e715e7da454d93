/*
 * Redeems a ConnectPay account balance against the current check, issues refunds and maps gateway
 * responses onto stored transaction details. A redemption runs as a chain: redeemFromConnectPay
 * picks the amount and checks inventory; a balance request follows; a dialog shows the balance; on
 * confirm a redeem request is sent; the response becomes a persisted transaction through
 * MPPaymentManager. Balance, redeem and refund calls are all built the same way, with a Basic auth
 * header and the gateway URL plus an account number, and run on IO coroutines. The object keeps no
 * state of its own but reads and writes shared fields on MPPaymentManager and MPAddOrderManager,
 * notably dictReStock. getTransactionDetailFromConnectPayResponse later reconciles amounts,
 * surcharges and card fields for each transaction type.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.connectpay.MPConnectPayBalanceDialog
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
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Credentials

object MPConnectPayHelper {

    /**
     * Picks the redeem amount from the pay screen, falling back to and capped by the check
     * balance. For example, a top-view amount of 0 with a balance of 25 gives 25, and a top-view
     * amount of 40 with a balance of 25 also gives 25.
     */
    fun redeemFromConnectPay(accountNumber: String) {
        var amount: Double = MPPaymentManager.payScreenTopViewAmount

        if (amount == 0.0) {
            amount = MPAddOrderManager.currentCheckBalance
        }
        if (amount > MPAddOrderManager.currentCheckBalance) {
            amount = MPAddOrderManager.currentCheckBalance
        }

        // A non-positive amount, such as a fully paid check, ends the flow without a request or
        // any message.
        if (amount <= 0) {
            return
        }

        val payRequestObject = MPPaymentRequestObject()
        payRequestObject.amount = amount
        payRequestObject.refID = accountNumber
        // The gateway may be null; the request builders then return a request with no headers or
        // URL.
        payRequestObject.gateway = MPPaymentGatewayManager.getCurrentConnectPayGatewayByType()

        // Cleared first so restock data from an earlier attempt cannot survive if validation
        // returns none.
        MPPaymentManager.dictReStock = null

        // The triple holds the inventory pass flag, an optional error message and an optional
        // restock dictionary.
        val invResp = MPCommonFunctions().validateCartItems()
        var checkInv = invResp.first
        val invMessage = invResp.second
        val dictReStock = invResp.third

        if (dictReStock != null) {
            MPPaymentManager.dictReStock = dictReStock
        } else {
            MPPaymentManager.dictReStock = null
        }

        val isInvoiced = MPAddOrderManager.getCurrentOrder()?.isInvoiced() == 1

        // Invoiced orders, and setups that handle inventory when items are added to the cart,
        // bypass the stock check: they always pass and carry no restock data.
        if (isInvoiced || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
            checkInv = true
            MPPaymentManager.dictReStock = null
        }

        if (checkInv) {
            showConnectPayBalanceNRedeem(payRequestObject)
        } else {
            // A failed check with no message gives no user feedback.
            if (invMessage != null) {
                MPAddOrderManager.setInventoryErrorMessageForItem(invMessage)
                QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
            }
        }
    }

    /**
     * Balance must be fetched before redeeming, because the dialog shows the balance response and
     * only its confirm callback triggers the redeem request.
     */
    private fun showConnectPayBalanceNRedeem(payRequestObject: MPPaymentRequestObject) {
        createBalanceRequest(payRequestObject) { apiResponse, mpError ->
            if (mpError == null && apiResponse != null) {
                // With no foreground activity, a successful balance response is dropped and
                // nothing is shown.
                val activity = MPUtility.getTopActivity()
                activity?.let {
                    val dialog = MPConnectPayBalanceDialog(it, apiResponse) {
                        createRedeemRequest(payRequestObject) { apiRespData, apiError ->
                            if (apiError == null && apiRespData != null) {
                                // The response is copied and given approvedAmount and
                                // accountNumber, which parseConnectPayCCResponse later reads into
                                // the transaction detail.
                                val responseObj = HashMap<String, Any?>(apiRespData)
                                responseObj["approvedAmount"] = payRequestObject.amount
                                responseObj["accountNumber"] = payRequestObject.refID
                                // Falls back to the global context when no activity is in front,
                                // so the payment is still recorded.
                                MPUtility.getTopActivity()?.let { ctx ->
                                    onCreditPaySalePayment(ctx, responseObj)
                                } ?: onCreditPaySalePayment(MPGlobalCache.globalContext, responseObj)
                            } else {
                                // Uses a generic text when the error is null, which covers a null
                                // response with no error.
                                val msg = apiError?.displayMessage ?: "Failed."
                                MPDialogManager.showSmallMessageDialog(message = msg)
                            }
                        }
                    }
                    dialog.show()
                }
            } else {
                // An empty displayMessage is treated like a missing error and replaced by the
                // generic text.
                if (mpError != null && mpError.displayMessage.isNotEmpty()) {
                    QMessage.showErrorMessagePrompt(mpError.displayMessage)
                } else {
                    QMessage.showErrorMessagePrompt("Failed.")
                }
            }
        }
    }

    /**
     * Returns at once; the request runs in a new CoroutineScope on Dispatchers.IO that is not tied
     * to any lifecycle, and the result arrives only through the callback.
     */
    fun createBalanceRequest(payRequestObject: MPPaymentRequestObject, callback: (HashMap<String, Any>?, MPError?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            runBalanceRequest(payRequestObject, callback)
        }
    }

    private fun createRedeemRequest(payRequestObject: MPPaymentRequestObject, callback: (Map<String, Any?>?, MPError?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            redeemRequestFlow(payRequestObject, callback)
        }
    }

    /**
     * The request is built and logged synchronously before the coroutine starts. If logging yields
     * null, an empty map is passed on instead.
     */
    fun createRefundRequest(model: MPTransactionObject, callback: (Map<String, Any?>?, MPError?) -> Unit) {
        val req = this.getRefundRequest(model)
        var dictLog: HashMap<String, Any>? = null

        model.let {
            val strRequest = toJsonString(req)
            dictLog = MPDeviceLogManager.createTransactionRequestLoging(it, strRequest)
        }

        CoroutineScope(Dispatchers.IO).launch {
            refundRequestFlow(req, dictLog ?: HashMap(), callback)
        }
    }

    /**
     * The URL is the gateway URL after appendBaseURLSlashIfNotExist, with the account number
     * (refID) appended. The Authorization header is the Basic credential built from the gateway
     * user and password. It sends no body parameters.
     */
    internal fun getBalanceRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest {
        val req = MPServiceRequest()
        val gateway = payRequestObject.gateway ?: return req
        val headers = HashMap<String, Any>()
        val basicCred: String = Credentials.basic(gateway.gatewayUser, gateway.gatewayPassword)
        headers["Authorization"] = basicCred
        req.requestHeaders = headers

        var serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateway.gateWayURL)
        serviceURl += payRequestObject.refID
        req.serviceURl = serviceURl

        return req
    }

    /**
     * Same URL and auth as the balance request, plus a body whose balance is the positive redeem
     * amount, for example 25.0.
     */
    internal fun getRedeemRequest(payRequestObject: MPPaymentRequestObject): MPServiceRequest {
        val req = MPServiceRequest()
        val gateway = payRequestObject.gateway ?: return req

        val headers = HashMap<String, Any>()
        val basicCred = Credentials.basic(gateway.gatewayUser, gateway.gatewayPassword)
        headers["Authorization"] = basicCred
        req.requestHeaders = headers

        var serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateway.gateWayURL)
        serviceURl += payRequestObject.refID
        req.serviceURl = serviceURl

        val dict = HashMap<String, Any>()
        val amount = payRequestObject.amount
        dict["balance"] = amount

        req.requestParams = dict
        return req
    }

    /**
     * Unlike the other builders, a missing gateway does not return early: empty credentials and an
     * empty base URL are used instead.
     */
    private fun getRefundRequest(model: MPTransactionObject): MPServiceRequest {
        val req = MPServiceRequest()
        val gtw = model.gtWayObject
        val headers = HashMap<String, Any>()
        val user = gtw?.gatewayUser ?: ""
        val pass = gtw?.gatewayPassword ?: ""
        val basic = Credentials.basic(user, pass)
        headers["Authorization"] = basic
        req.requestHeaders = headers

        val url = MPCommonFunctions.appendBaseURLSlashIfNotExist(gtw?.gateWayURL ?: "")
        // The account comes from the parent transaction's stored detail, not from the refund model
        // itself.
        req.serviceURl = url + model.parentObject?.transactionDetail?.account

        val dict = HashMap<String, Any>()
        // Negated so the refund credits the account; refunding 12.5 sends -12.5.
        dict["balance"] = -model.currentAmount
        req.requestParams = dict

        return req
    }

    /**
     * Turns an approved redemption into a ConnectPay transaction and hands it on to the
     * post-payment flow.
     */
    private fun onCreditPaySalePayment(ctx: Context, apiResponse: HashMap<String, Any?>) {
        val trnObj: MPTransactionObject? = MPPaymentManager.createTransactionObject("")

        if (trnObj != null) {
            val cgtw: CBPaymentGateway? = MPPaymentGatewayManager.getCurrentConnectPayGatewayByType()
            trnObj.gatewayID = cgtw?.gatewayID
            trnObj.gtWayObject = cgtw
            trnObj.paymentType = MPOrderPayType.CONNECT_PAY.rawValue
            trnObj.gateway = MPPaymentGateway.CONNECT_PAY

            // The tab portion is removed from the amount; for example, 30 with a tab of 5 records
            // 25.
            var balance = trnObj.currentAmount
            balance -= trnObj.tabAmount
            trnObj.currentAmount = balance

            trnObj.currentAction = MPTransactionAction.PAYMENT
            trnObj.responseObject = apiResponse

            val resp: MPTransactionObject = MPPaymentManager.createATransactionDocument(trnObj)

            // paymentObject must be set before the callback, which runs with the newly created
            // payment.
            MPPaymentManager.paymentObject = resp.currentPayment
            MPPaymentManager.handleCallBackAfterPayment(ctx, resp)
        } else {
            // Without a transaction object nothing is recorded, so pending restock data is
            // dropped.
            MPPaymentManager.dictReStock = null
        }
    }

    /**
     * The explicit JvmName avoids a JVM signature clash between this getter and the
     * getConnectPayName function.
     */
    val connectPayName: String
        @JvmName("connectPayNameValue") get() = getConnectPayName()

    /**
     * Returns the localized default label unless the current ConnectPay gateway has a non-empty
     * processorName.
     */
    fun getConnectPayName(): String {
        var connectPayName = localizedString(R.string.union_student_id)

        val currentGateway = MPPaymentGatewayManager.getCurrentConnectPayGatewayByType()

        if (currentGateway != null && !currentGateway.processorName.isNullOrEmpty()) {
            connectPayName = currentGateway.processorName ?: ""
        }

        return connectPayName
    }

    /**
     * Parses the raw response into transDet, then adjusts amount and surcharge by transaction type
     * and action. It applies a payment-specific split and a return override, writes the final
     * amount back to the transaction object, and fills blank card fields from an earlier detail.
     */
    fun getTransactionDetailFromConnectPayResponse(
        transObj: MPTransactionObject,
        transDet: CBTransactionDetail
    ): Pair<MPTransactionObject, CBTransactionDetail> {
        val dict = transObj.responseObject

        // A responseObject that is not a HashMap passes null, so parsing leaves the detail
        // unchanged.
        val resPons = this.parseConnectPayCCResponse(transDet, dict as? HashMap<String, Any?>, transObj)

        val tranDet = resPons.first
        val trnObj = resPons.second

        if (trnObj.transactionType == MPTransactionType.TIPADD) {
            tranDet.cashRewardCharge = trnObj.tipCashCharge
            if (trnObj.preTipAmount != null) {
                tranDet.amount = trnObj.preTipAmount

                if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                    if (!tranDet.surChargeFee.isNilOrZero() && tranDet.surChargeFee!! > 0) {
                        val paidTransaction: Double = trnObj.parentObject?.transaction?.paidAmount ?: 0.0

                        if (paidTransaction > 0) {
                            //Split the Credit card surcharge in proportion manner
                            val paidTransaction: Double = trnObj.parentObject?.transaction?.paidAmount ?: 0.0

                            // The surcharge is prorated over the paid amount plus the tip. For
                            // example, paid 40, tip 10 and surcharge 1.5 give 1.5 / 50 × 10 =
                            // 0.30.
                            val totalAmount: Double = paidTransaction + trnObj.preTipAmount!!

                            val updatedCCSurCharge: Double = tranDet.surChargeFee!! / totalAmount

                            tranDet.surChargeFee = roundTo2Decimal(updatedCCSurCharge * trnObj.preTipAmount!!)
                        }
                    }
                } else {
                    // This else belongs to the processor-surcharge check, so without that setting
                    // the stored pre-tip surcharge is used as is.
                    tranDet.surChargeFee = trnObj.preTipSurcharge
                }
            } else {
                // With no pre-tip amount, the tip is what the response amount exceeds the parent's
                // paid amount by; for example, 50 - 40 = 10. Rounding is applied only when a
                // surcharge is present.
                if (!tranDet.surChargeFee.isNilOrZero() && tranDet.surChargeFee!! > 0) {
                    val amount = tranDet.amount ?: 0.0
                    tranDet.amount = roundTo2Decimal(amount - (trnObj.parentObject!!.transaction!!.paidAmount ?: 0.0))
                } else {
                    var amount = tranDet.amount
                    if (amount == null) amount = 0.0
                    var paidAmount: Double = trnObj.parentObject?.transaction?.paidAmount ?: 0.0
                    tranDet.amount = amount - paidAmount
                }
            }
        } else if (trnObj.transactionType == MPTransactionType.REFUND) {
            // Refunds start from the pre-surcharge; partial refunds then round it and remove it
            // from the amount.
            tranDet.surChargeFee = trnObj.preSurcharge

            if (trnObj.currentAction == MPTransactionAction.PARTIALREFUND) {
                tranDet.surChargeFee = trnObj.preSurcharge?.let { roundTo2Decimal(it) }

                val amount = tranDet.amount ?: 0.0
                tranDet.amount = roundTo2Decimal(amount - (trnObj.preSurcharge ?: 0.0))
            } else if (trnObj.currentAction == MPTransactionAction.FULLREFUND && trnObj.parentObject?.transaction?.transactionID != null &&
                MPPaymentManager.getTipTransactions(trnObj.currentPayment?.transactionList, trnObj.parentObject?.transaction?.transactionID!!) != null
            ) {
                // A full refund that has a tip transaction excludes both the surcharge and the tip
                // with its own surcharge. For example, 60 - 2 - (8 + 0.3) = 49.7.
                var amt: Double = 0.0
                val tipTrans: CBTransaction? =
                    MPPaymentManager.getTipTransactions(trnObj.currentPayment?.transactionList, trnObj.parentObject?.transaction?.transactionID!!)

                if (tipTrans != null) {
                    amt = tipTrans.paidAmount ?: 0.0
                    amt += tipTrans.surChargeFee ?: 0.0
                }
                val sur = trnObj.preSurcharge ?: 0.0
                tranDet.amount = trnObj.currentAmount - sur - amt
            } else if (trnObj.currentAction == MPTransactionAction.FULLREFUND && trnObj.preSurcharge != null) {
                tranDet.amount = trnObj.currentAmount - trnObj.preSurcharge!!
            } else {
                tranDet.amount = trnObj.currentAmount
            }
        } else if (trnObj.transactionType == MPTransactionType.TIPREFUND) {
            // Partial tip refunds subtract the pre-tip surcharge from the response amount, while
            // full ones use the transaction's current amount.
            if (trnObj.currentAction != MPTransactionAction.FULLREFUND) {
                val amount = tranDet.amount ?: 0.0
                val preTip = amount - (trnObj.preTipSurcharge ?: 0.0)
                tranDet.amount = preTip
            } else {
                tranDet.amount = trnObj.currentAmount
            }

            tranDet.surChargeFee = trnObj.preTipSurcharge
            tranDet.cashRewardCharge = trnObj.parentObject?.transaction?.cashRewardCharge
        } else if (trnObj.transactionType == MPTransactionType.VOID_BALANCE) {
            // Void-balance takes the current amount directly, with the pre-surcharge rounded to
            // two decimals.
            tranDet.surChargeFee = trnObj.preSurcharge?.let { roundTo2Decimal(it) }
            tranDet.amount = trnObj.currentAmount
        } else if (trnObj.transactionType == MPTransactionType.VOID_BALANCE && trnObj.currentAction == MPTransactionAction.VOID_BALANCE) {
            tranDet.amount = trnObj.currentAmount
        } else {
            // Any other type adds the tab amount to the response amount; for example, 20 + 5 = 25.
            var amount = tranDet.amount
            if (amount == null) amount = 0.0
            tranDet.amount = amount + trnObj.tabAmount
        }

        // The response value takes priority, and the transaction object's entry data only fills a
        // blank.
        if (tranDet.entryMethod.isNullOrEmpty()) {
            tranDet.entryMethod = trnObj.entryMethod
        }

        if (tranDet.entryModeBitmap.isNullOrEmpty()) {
            tranDet.entryModeBitmap = trnObj.entryModeBitmap
        }

        if (trnObj.currentAction == MPTransactionAction.PAYMENT) {
            // Without credit surcharge, tip window or pre-tip only the pre-surcharge is split off
            val surchargeAndTipOff = MPCommonFunctions.enableCreditSurcharge != 1 && trnObj.gtWayObject?.enableTipWindow != 1 && trnObj.preTipAmount.isNilOrZero()

            // When the split applies, the detail amount is net of the surcharge, tip surcharge and
            // tip. For example, 55 - 2 - 0.1 - 5 = 47.9, and the surcharge fee becomes the
            // pre-surcharge.
            if (!surchargeAndTipOff && (!trnObj.preTipAmount.isNilOrZero() || !trnObj.preSurcharge.isNilOrZero() || trnObj.isNoTip)) {
                var bal: Double = (tranDet.amount ?: 0.0) - (trnObj.preSurcharge ?: 0.0) - (trnObj.preTipSurcharge ?: 0.0)

                if (trnObj.preTipAmount != null) {
                    bal -= trnObj.preTipAmount!!
                }
                tranDet.amount = bal

                tranDet.surChargeFee = trnObj.preSurcharge ?: 0.0
            } else if ((trnObj.preSurcharge ?: 0.0) > 0) {
                var amount = tranDet.amount ?: 0.0

                if (trnObj.preTipAmount != null) {
                    val preTipAmount = trnObj.preTipAmount!!

                    amount -= preTipAmount

                    if ((tranDet.surChargeFee ?: 0.0) > 0) {
                        val amountFromSurcharge: Double = roundTo2Decimal((tranDet.surChargeFee!! / (tranDet.amount ?: 0.0)) * preTipAmount)
                        tranDet.surChargeFee = roundTo2Decimal((tranDet.surChargeFee ?: 0.0) - amountFromSurcharge)
                    }
                }
                tranDet.amount = roundTo2Decimal(amount - (trnObj.preSurcharge ?: 0.0))
                tranDet.surChargeFee = trnObj.preSurcharge ?: 0.0
            }
        }

        // Returns override any amount set above with the current amount minus the pre-surcharge.
        if (trnObj.transactionType == MPTransactionType.RETURN) {
            tranDet.surChargeFee = trnObj.preSurcharge
            tranDet.amount = trnObj.currentAmount - (trnObj.preSurcharge ?: 0.0)
        }

        // The reconciled amount becomes both the current and the actual paid amount, with null
        // treated as 0.
        trnObj.currentAmount = tranDet.amount ?: 0.0
        trnObj.actualPaidAmount = tranDet.amount ?: 0.0

        // currentOrder must be non-null here, or the forced unwrap throws.
        val transDTen: CBTransactionDetail? = CouchbaseDBHelper.getTransactionDetailForTransID(trnObj.originalTransDID, trnObj.currentOrder!!.locationID)

        var conDict: CBTransactionDetail? = null

        // A stored detail for a non-empty originalTransDID is preferred, and otherwise the
        // parent's detail is used. Either way, only blank fields are filled, so values from the
        // response are never overwritten.
        if (trnObj.originalTransDID.length > 0 && transDTen != null) {
            conDict = transDTen
        } else if (trnObj.parentObject?.transactionDetail != null) {
            conDict = trnObj.parentObject?.transactionDetail
        }

        if (conDict != null) {
            if (tranDet.account.isNullOrEmpty())
                tranDet.account = conDict.account

            if (tranDet.authCode.isNullOrEmpty())
                tranDet.authCode = conDict.authCode

            if (tranDet.cardHolderName.isNullOrEmpty())
                tranDet.cardHolderName = conDict.cardHolderName

            if (tranDet.cardType.isNullOrEmpty())
                tranDet.cardType = conDict.cardType

            if (tranDet.maskedCardNumber.isNullOrEmpty())
                tranDet.maskedCardNumber = conDict.maskedCardNumber

            if (tranDet.merchantID.isNullOrEmpty())
                tranDet.merchantID = conDict.merchantID

            if (tranDet.token.isNullOrEmpty())
                tranDet.token = conDict.token

            if (tranDet.tokenExpiry.isNullOrEmpty())
                tranDet.tokenExpiry = conDict.tokenExpiry

            if (tranDet.entryMethod.isNullOrEmpty())
                tranDet.entryMethod = conDict.entryMethod

            if (tranDet.entryModeBitmap.isNullOrEmpty())
                tranDet.entryModeBitmap = conDict.entryModeBitmap

            if (tranDet.giftBalance.isNilOrZero())
                tranDet.giftBalance = conDict.giftBalance

            // expDate is copied together with cardExpDate, so it changes only when the expiry was
            // blank.
            if (tranDet.cardExpDate.isNullOrEmpty()) {
                tranDet.cardExpDate = conDict.cardExpDate
                tranDet.expDate = tranDet.cardExpDate
            }
        }

        return Pair(trnObj, tranDet)
    }

    /**
     * Mutates and returns the same detail instance, and returns the transaction object unchanged.
     * A null dict leaves the detail untouched.
     */
    private fun parseConnectPayCCResponse(detail: CBTransactionDetail, dict: HashMap<String, Any?>?, transObject: MPTransactionObject): Pair<CBTransactionDetail, MPTransactionObject> {
        val responseCC: CBTransactionDetail = detail

        if (dict != null) {
            val transactionRef = dict["transactionID"] as? String
            if (transactionRef != null) {
                responseCC.transactionRef = transactionRef
            }

            // responseText is always overwritten, with an empty string when the message is missing
            // or not a string.
            val msgStr = dict["message"] as? String ?: ""
            responseCC.responseText = msgStr

            val account = dict["accountNumber"] as? String
            if (account != null) {
                responseCC.account = account
            }

            // The balance goes through fromAnyToDouble, so a non-string value can still be read.
            // It is stored only when conversion yields a value.
            val balance: Double? = fromAnyToDouble(dict["balance"])
            balance?.let {
                responseCC.giftBalance = it
            }

            val accountNumber = dict["accountNumber"] as? String
            // Keeps only the last four characters; for example, "123456789" becomes "6789".
            // Numbers of three characters or fewer leave the masked number unchanged.
            if (accountNumber != null && accountNumber.length > 3) {
                val cardNo = accountNumber.takeLast(4)
                responseCC.maskedCardNumber = cardNo
            }

            // approvedAmount is trusted only for plain sale payments, and other types keep the
            // detail's existing amount.
            if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                val amount: Double? = fromAnyToDouble(dict["approvedAmount"])
                amount?.let {
                    responseCC.amount = it
                }
            }
        }
        return Pair(responseCC, transObject)
    }
}
