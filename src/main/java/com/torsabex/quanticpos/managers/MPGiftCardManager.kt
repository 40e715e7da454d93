package com.torsabex.quanticpos.managers

import android.content.Context
import com.pax.poslink.ManageRequest
import com.pax.poslink.ManageResponse
import com.pax.poslink.poslink.POSLinkCreator
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.datamodels.MPBackgroundExecutionDM
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
// The pieces that run these requests, under other names than the members that start them
import com.torsabex.quanticpos.managers.requestToGetOTPForNumber as runOTPRequest
import com.torsabex.quanticpos.managers.requestToPerformBackgroundExecution as runBackgroundExecution

/**
 * Gift cards: the portal's gift card API (issue, reload, balance, deactivate, redeem, OTP and the
 * digital card's SMS), the Dejavoo reader's gift transactions, the PAX swipe, the receipt and the
 * background retry of issues and reloads that got no answer.
 */
object MPGiftCardManager {
    /** How the card number was entered: "manual", "swipe", "digital" ... */
    @get:JvmName("entryTypeValue")
    @set:JvmName("entryTypeAssign")
    var entryType: String = "manual"
    fun getEntryType(): String = entryType
    fun setEntryType(type: String) {
        entryType = type
    }

    /** The last PAX swipe's answer. */
    var currentGiftCardResponse: ManageResponse? = null

    private val scope get() = CoroutineScope(Dispatchers.IO)

    // ---------------------------------------------------------------- portal requests

    private fun commonRequest(type: String, amount: Double?, entryType: String, customFields: Map<String, Any?>?): HashMap<String, Any?> {
        val request = HashMap<String, Any?>()
        request["type"] = type
        amount?.let { request["amount"] = it }
        request["entryType"] = entryType
        request["connID"] = MPCommonFunctions.getBucketNameForAPIConnection()
        request["locationID"] = MPLocationManager.locationID
        request["commChannel"] = MPLocationManager.commChannel
        request["terminalID"] = MPTerminalManager.terminalID
        request["empID"] = MPEmployeeManager.currentEmployee?.empID
        customFields?.forEach { (key, value) -> if (value != null) request[key] = value }
        return request
    }

    private fun cardRequest(type: String, amount: Double?, cardNumber: String, pin: String, entryType: String, expiryDate: String?, customFields: Map<String, Any?>?) =
        commonRequest(type, amount, entryType, customFields).apply {
            this["cardNumber"] = cardNumber
            this["pin"] = pin
            if (!expiryDate.isNullOrEmpty()) this["expiryDate"] = expiryDate
        }

    private fun digitalRequest(type: String, amount: Double?, phone: String, email: String, customerID: String, description: String, entryType: String, customFields: Map<String, Any?>?) =
        commonRequest(type, amount, entryType, customFields).apply {
            this["phone"] = phone
            this["email"] = email
            this["customerID"] = customerID
            this["description"] = description
        }

    fun getIssueRequest(model: MPAddItemModel, amount: Double, cardNumber: String, pin: String, entryType: String, expiryDate: String?,
                        ignoreSMS: Boolean, isValidated: Boolean, customFields: Map<String, Any?>?): HashMap<String, Any?> =
        cardRequest("issue", amount, cardNumber, pin, entryType, expiryDate, customFields).apply {
            this["orderID"] = model.orderID
            this["ignoreSMS"] = if (ignoreSMS) 1 else 0
            this["isValidated"] = if (isValidated) 1 else 0
        }

    fun getIssueRequestForDigital(phone: String, email: String, customerID: String, description: String, amount: Double, entryType: String,
                                  ignoreSMS: Boolean, isValidated: Boolean, customFields: Map<String, Any?>?): HashMap<String, Any?> =
        digitalRequest("issue", amount, phone, email, customerID, description, entryType, customFields).apply {
            this["ignoreSMS"] = if (ignoreSMS) 1 else 0
            this["isValidated"] = if (isValidated) 1 else 0
        }

    fun getReloadRequest(model: MPAddItemModel, amount: Double, cardNumber: String, pin: String, entryType: String, expiryDate: String?,
                         ignoreSMS: Boolean, isValidated: Boolean, customFields: Map<String, Any?>?): HashMap<String, Any?> =
        getIssueRequest(model, amount, cardNumber, pin, entryType, expiryDate, ignoreSMS, isValidated, customFields).apply { this["type"] = "reload" }

    fun getReloadRequestForDigital(phone: String, email: String, customerID: String, description: String, amount: Double, entryType: String,
                                   ignoreSMS: Boolean, isValidated: Boolean, customFields: Map<String, Any?>?): HashMap<String, Any?> =
        getIssueRequestForDigital(phone, email, customerID, description, amount, entryType, ignoreSMS, isValidated, customFields)
            .apply { this["type"] = "reload" }

    fun getBalanceRequest(cardNumber: String, entryType: String, silverPin: String, expiryDate: String?): HashMap<String, Any?> =
        cardRequest("balance", null, cardNumber, silverPin, entryType, expiryDate, null)

    fun getBalanceRequestForDigital(phone: String, email: String, customerID: String, description: String, entryType: String): HashMap<String, Any?> =
        digitalRequest("balance", null, phone, email, customerID, description, entryType, null)

    fun getDeactivateRequest(cardNumber: String, pin: String, entryType: String, expiryDate: String?): HashMap<String, Any?> =
        cardRequest("deactivate", null, cardNumber, pin, entryType, expiryDate, null)

    fun getDeactivateRequestForDigital(phone: String, email: String, customerID: String, description: String, entryType: String): HashMap<String, Any?> =
        digitalRequest("deactivate", null, phone, email, customerID, description, entryType, null)

    fun getRedeemRequest(amount: Double, cardNumber: String, entryType: String, pin: String, expiryDate: String?, customFields: Map<String, Any?>?): HashMap<String, Any?> =
        cardRequest("redeem", amount, cardNumber, pin, entryType, expiryDate, customFields).apply {
            this["orderID"] = MPAddOrderManager.getCurrentOrder()?.orderID
        }

    /** The one-time code for a digital card; with [otp] given the code is checked instead. */
    fun requestToMetisGiftOTP(number: String, otp: String): HashMap<String, Any> = hashMapOf(
        "phone" to number, "otp" to otp,
        "connID" to MPCommonFunctions.getBucketNameForAPIConnection(), "locationID" to MPLocationManager.locationID
    )

    private fun giftServiceURL(): String = MPSSOManager.ssoAuthObject?.posApiURL?.takeIf { it.isNotEmpty() }
        ?.let { MPCommonFunctions.appendBaseURLSlashIfNotExist(it) } ?: (CBConstants.customPortalURL + "index.php")

    fun requestToresenddigittalGiftCard(phone: String, email: String): MPServiceRequest = MPServiceRequest().apply {
        serviceURl = giftServiceURL()
        requestHeaders = MPSSOManager.getCommonApiHeader()
        requestParams = hashMapOf("phone" to phone, "email" to email, "type" to "resend",
            "connID" to MPCommonFunctions.getBucketNameForAPIConnection(), "locationID" to MPLocationManager.locationID)
    }

    fun requestToSendGiftCardIssueReloadSMS(details: Map<String, Any?>): MPServiceRequest = MPServiceRequest().apply {
        serviceURl = giftServiceURL()
        requestHeaders = MPSSOManager.getCommonApiHeader()
        val params = HashMap<String, Any>()
        details.forEach { (key, value) -> if (value != null) params[key] = value }
        params["phone"] = details["customerPhone"] ?: ""
        params["connID"] = MPCommonFunctions.getBucketNameForAPIConnection()
        requestParams = params
    }

    // ---------------------------------------------------------------- portal flows

    fun issueGiftCard(ctx: Context, model: MPAddItemModel, params: HashMap<String, Any?> = HashMap(),
                      completion: (MPGiftCardPrintObject, MPAddItemModel) -> Unit) {
        QMessage.showLoader(localizedString(R.string.processing) + "...")
        val customFields = HashMap<String, Any>()
        params.forEach { (key, value) -> if (value != null) customFields[key] = value }
        scope.launch {
            com.torsabex.quanticpos.managers.issueGiftCard(model, Ref.BooleanRef(), model.giftCardNum,
                Ref.ObjectRef<String>().apply { element = model.giftCardExpiry }, customFields, completion, ctx)
        }
    }

    fun reloadGiftCard(ctx: Context, model: MPAddItemModel, params: HashMap<String, Any?> = HashMap(),
                       completion: (MPGiftCardPrintObject, MPAddItemModel) -> Unit) {
        QMessage.showLoader(localizedString(R.string.processing) + "...")
        scope.launch {
            reloadGiftCardRequest(model, model.giftCardNum, Ref.BooleanRef(),
                Ref.ObjectRef<String>().apply { element = model.giftCardExpiry }, params, completion, ctx)
        }
    }

    fun getBalance(models: MPAddItemModel, executeResponse: (MPGiftCardPrintObject) -> Unit) {
        QMessage.showLoader(localizedString(R.string.processing) + "...")
        scope.launch { fetchGiftCardBalance(models, models.giftCardNum, models.giftCardExpiry, executeResponse) }
    }

    fun deactivateGiftCard(ctx: Context, model: MPAddItemModel, completion: (MPGiftCardPrintObject, MPAddItemModel) -> Unit) {
        QMessage.showLoader(localizedString(R.string.processing) + "...")
        scope.launch { deactivateGiftCardRequest(model, model.giftCardNum, model.giftCardExpiry, completion, ctx) }
    }

    fun requestToGetOTPForNumber(number: String, onOTPReceived: ((String) -> Unit)?) {
        scope.launch { runOTPRequest(number, onOTPReceived) }
    }

    fun showOTPRequestLoader() = showOtpProcessingLoader()

    fun showOTPSentSuccess(response: UseCaseResult<HashMap<String, Any>>, handler: ((String) -> Unit)?) {
        @Suppress("UNCHECKED_CAST")
        handleOtpResponse(response as UseCaseResult<HashMap<String, Any?>>) { otp -> if (otp != null) handler?.invoke(otp) }
    }

    fun showOTPError() {
        QMessage.hideLoader()
        QMessage.showToast(localizedString(R.string.failed))
    }

    fun resendDigitalGiftCardSMS(phoneNumber: String, email: String) {
        QMessage.showLoader(localizedString(R.string.processing) + "...")
        scope.launch { ResendDigitalGiftCardSmsBlock(phoneNumber, email).run() }
    }

    /** After a payment: the SMS (or the undo on a voided order) of each gift card sold on the order. */
    fun sendGiftCardSMSIfValid(transactionObject: MPTransactionObject) {
        val giftCards = HashMap<String, CBCart>()
        transactionObject.currentOrder?.checkList?.forEach { check ->
            check.cartList?.filter { it.itemType == MPAddOrderManager.ITEM_TYPE_GIFT_CARD }?.forEach { giftCards[it.cartID] = it }
        }
        if (giftCards.isEmpty()) return
        scope.launch { SendGiftCardSmsIfValidBlock(giftCards, transactionObject, transactionObject.customTrans).run() }
    }

    // ---------------------------------------------------------------- background retry

    fun markBgExecutionNotRunning(uniqueID: String?) {
        if (uniqueID.isNullOrEmpty()) return
        MPCBSocketManager.updateDocumentInBluck(hashMapOf(backgroundKey(uniqueID) to hashMapOf("isRunning" to 0)))
    }

    private fun backgroundKey(uniqueID: String) = "${MPSocketDataManager.MPSocket_BodyType_BG_OPERATIONS}:$uniqueID"

    // Each failure waits a minute longer before the next try.
    fun performFailedBackground(task: MPBackgroundExecutionDM, idKey: String) {
        val failedCount = task.failedCount + 1
        MPCBSocketManager.updateDocumentInBluck(hashMapOf(idKey to hashMapOf(
            "isRunning" to 0, "failedCount" to failedCount,
            "triggerAfter" to System.currentTimeMillis() / 1000.0 + 60.0 * failedCount
        )))
    }

    fun requestToPerformBackgroundExecution() {
        scope.launch { runBackgroundExecution() }
    }

    // ---------------------------------------------------------------- receipt

    fun printGiftCardReceipt(ctx: Context, printObject: MPGiftCardPrintObject) {
        val rows = arrayListOf(
            MPPrintTriggerManager.centerRow(localizedString(R.string.gift_card), true),
            MPPrintTriggerManager.row(localizedString(R.string.gift_card_number), "XXXX" + printObject.cardLastDigit)
        )
        if (printObject.cardType.isNotEmpty()) rows.add(MPPrintTriggerManager.row(localizedString(R.string.gift_card_type), printObject.cardType))
        if (printObject.entryType.isNotEmpty()) rows.add(MPPrintTriggerManager.row(localizedString(R.string.gift_card_entry), printObject.entryType))
        if (printObject.requestedAmount != 0.0) rows.add(MPPrintTriggerManager.row(localizedString(R.string.amount), getAmountWithCurrency(printObject.requestedAmount)))
        rows.add(MPPrintTriggerManager.row(localizedString(R.string.balance), getAmountWithCurrency(printObject.balanceValue), true))
        MPPrintTriggerManager.startPrintingReport(MPPrintTriggerManager.imageObject(rows), ctx)
    }

    // ---------------------------------------------------------------- PAX

    fun swipeGiftCardOnPax(ctx: Context, completion: (ManageResponse) -> Unit) {
        val posLink = POSLinkCreator.createPoslink(ctx) ?: return
        posLink.SetCommSetting(MPGlobalCache.commSetting)
        val request = ManageRequest()
        request.TransType = ManageRequest.ParseTransType("INPUTACCOUNT")
        QMessage.showLoader(localizedString(R.string.swipe_card))
        MPPaxHelperManager.managePaxPayment(posLink, ctx, request, SwipeGiftCardOnPaxListener(completion))
    }

    // ---------------------------------------------------------------- Dejavoo

    /** Cancels the reader's pending gift transaction (the loader's cancel). */
    fun voidDejavooTransaction(paymentGateway: CBPaymentGateway) {
        scope.launch { com.torsabex.quanticpos.managers.voidDejavooTransaction(paymentGateway) }
    }

    private fun dejavooPrintObject(detail: CBTransactionDetail, model: MPAddItemModel, cardType: String) = MPGiftCardPrintObject().apply {
        status = 1
        balanceValue = detail.giftBalance ?: 0.0
        requestedAmount = model.amount
        entryType = this@MPGiftCardManager.entryType
        cardLastDigit = detail.maskedCardNumber?.takeLast(4) ?: ""
        this.cardType = cardType
    }

    /**
     * Sends a gift request to the Dejavoo reader; the answer's parsed detail goes to [onApproved],
     * a decline or a failure to [onFailed] with its message.
     */
    private fun runDejavooGift(
        gateway: CBPaymentGateway,
        request: MPServiceRequest,
        onApproved: suspend (HashMap<String, Any>, CBTransactionDetail) -> Unit,
        onFailed: suspend (MPError, HashMap<String, Any>?) -> Unit
    ) {
        QMessage.showLoader(localizedString(R.string.processing) + "...", DejavooLoaderListener(gateway))
        scope.launch {
            // The gift request goes through a service of the gateway's address; the shared one is put back for the other calls.
            val shared = MPApiHelper.apiService
            MPApiHelper.apiService = RetrofitUtil.createUnformattedApiServiceUnsafe(request.serviceURl, request.timeoutInterval, request.timeoutInterval)
            val answer = MPApiHelper.dejavooGiftCard(request)
            MPApiHelper.apiService = shared
            when (val result = answer) {
                is UseCaseResult.Success -> {
                    val approval = MPDejavooHelper.isDejavooTransactionApproved(result.data)
                    withContext(Dispatchers.Main) {
                        if (approval.first) {
                            val transObject = MPTransactionObject().apply { gtWayObject = gateway; currentAmount = 0.0 }
                            val detail = MPDejavooHelper.parseDejavooResponse(CBTransactionDetail(), result.data, transObject).first
                            onApproved(result.data, detail)
                        } else {
                            onFailed(approval.second ?: MPError(localizedString(R.string.failed)), result.data)
                        }
                    }
                }
                is UseCaseResult.Error -> withContext(Dispatchers.Main) {
                    onFailed(MPError(result.exception.message ?: localizedString(R.string.failed)), null)
                }
                else -> withContext(Dispatchers.Main) { QMessage.hideLoader() }
            }
        }
    }

    private suspend fun showDejavooFailure(error: MPError, printObject: MPGiftCardPrintObject) {
        QMessage.hideLoader()
        MPDialogManager.showSmallMessageDialog(title = localizedString(R.string.gift_card), message = error.displayMessage)
        printObject.status = -1
    }

    fun getDejavooBalance(paymentGateway: CBPaymentGateway, model: MPAddItemModel, executeResponse: (MPGiftCardPrintObject) -> Unit) {
        val printObject = MPGiftCardPrintObject()
        runDejavooGift(paymentGateway, MPDejavooHelper.createDejavooGiftCardBalanceCheckRequest(paymentGateway, model, emptyMap()),
            { _, detail -> completeDejavooBalance(executeResponse, dejavooPrintObject(detail, model, "balance")) },
            { error, _ -> showDejavooFailure(error, printObject); executeResponse(printObject) })
    }

    fun deactivateDejavooGiftCard(paymentGateway: CBPaymentGateway, model: MPAddItemModel, completion: (MPGiftCardPrintObject, MPAddItemModel) -> Unit) {
        val printObject = MPGiftCardPrintObject()
        val handler: (MPGiftCardPrintObject?, MPAddItemModel) -> Unit = { print, item -> completion(print ?: printObject, item) }
        runDejavooGift(paymentGateway, MPDejavooHelper.createDejavooGiftCardADectivateRequest(paymentGateway, model, emptyMap()),
            { _, detail -> DejavooDeactivateSuccessAction(handler, dejavooPrintObject(detail, model, "deactivate"), model)() },
            { error, _ -> DejavooDeactivateErrorAction(false to error, printObject, handler, model)() })
    }

    fun reloadDejavooGiftCard(ctx: Context, paymentGateway: CBPaymentGateway?, model: MPAddItemModel,
                              completion: ((MPGiftCardPrintObject, MPAddItemModel) -> Unit)?) {
        val gateway = paymentGateway ?: return
        val printObject = MPGiftCardPrintObject()
        runDejavooGift(gateway, MPDejavooHelper.createDejavooGiftCardReloadRequest(gateway, model, emptyMap()),
            { _, detail -> ReloadDejavooGiftCardSuccessCoroutine(completion, dejavooPrintObject(detail, model, "reload"), model, ctx).show() },
            { error, response ->
                QMessage.hideLoader()
                ReloadDejavooGiftCardRetryCoroutine(Ref.ObjectRef<MPError?>().apply { element = error }, ctx, gateway, model, completion,
                    Ref.ObjectRef(), printObject, HashMap(response ?: emptyMap())).retry()
            })
    }

    /** A new card is activated; an unissued card that was used before is reissued. */
    fun issueDejavooGiftCard(ctx: Context, paymentGateway: CBPaymentGateway, model: MPAddItemModel,
                             completion: (MPGiftCardPrintObject, MPAddItemModel) -> Unit) {
        val printObject = MPGiftCardPrintObject()
        val request = if (model.giftTransDetail != null) MPDejavooHelper.createDejavooGiftCardReissueRequest(paymentGateway, model, emptyMap())
        else MPDejavooHelper.createDejavooGiftCardActivateRequest(paymentGateway, model, emptyMap())
        runDejavooGift(paymentGateway, request,
            { _, detail ->
                val print = dejavooPrintObject(detail, model, "issue")
                completion(print, model)
                printGiftCardReceipt(ctx, print)
                QMessage.hideLoader()
            },
            { error, _ -> showDejavooFailure(error, printObject); completion(printObject, model) })
    }

    fun redeemDejavooGiftCard(gateway: CBPaymentGateway, context: Context, model: MPAddItemModel, completionHandler: (MPGiftCardPrintObject) -> Unit) {
        val printObject = MPGiftCardPrintObject()
        runDejavooGift(gateway, MPDejavooHelper.createDejavooGiftCardRedeemRequest(gateway, model, emptyMap()),
            { response, detail ->
                val transactionObject = MPTransactionObject().apply {
                    currentOrder = MPAddOrderManager.getCurrentOrder()
                    checkID = model.checkID
                    currentAmount = model.amount
                    gtWayObject = gateway
                    currentAction = MPTransactionAction.PAYMENT
                    transactionType = MPTransactionType.PAY
                }
                completeDejavooRedeemApproved(context, printObject, detail, model, detail.maskedCardNumber?.takeLast(4), response,
                    transactionObject, completionHandler)
            },
            { error, response ->
                QMessage.hideLoader()
                showDejavooRedeemRetryPrompt(error, gateway, context, model, completionHandler, null, printObject, response ?: HashMap())
            })
    }
}

/** A card deactivated by the portal: its receipt prints and the caller gets the print object. */
internal fun completeDeactivation(
    cardNumber: String,
    currentItemModel: MPAddItemModel,
    response: HashMap<String, Any?>,
    printObject: MPGiftCardPrintObject,
    balance: Double,
    last4CardNumber: String,
    completionHandler: (MPGiftCardPrintObject, MPAddItemModel) -> Unit,
    ctx: Context
) {
    printObject.status = 1
    printObject.balanceValue = balance
    printObject.cardLastDigit = last4CardNumber.ifEmpty { (response["cardNumber"] as? String ?: cardNumber).takeLast(4) }
    printObject.entryType = MPGiftCardManager.entryType
    printObject.cardType = "deactivate"
    printObject.giftMode = currentItemModel.giftMode
    QMessage.hideLoader()
    MPGiftCardManager.printGiftCardReceipt(ctx, printObject)
    completionHandler(printObject, currentItemModel)
}

/** The portal redeemed the whole amount: the payment is recorded and the receipt printed. */
internal fun redeemGiftCardConfirmed(printObject: MPGiftCardPrintObject, balance: Double, currentItemModel: MPAddItemModel, status: Int,
                                     last4CardNumber: Ref.ObjectRef<String>, result: HashMap<String, Any?>, ctx: Context,
                                     completionHandler: (MPGiftCardPrintObject) -> Unit) =
    recordGiftCardRedeem(printObject, balance, currentItemModel.amount, status, last4CardNumber.element ?: "", currentItemModel, ctx, completionHandler)

/** The portal approved part of the amount ([message] says so): that part is recorded as paid. */
internal fun redeemGiftCardApproved(printObject: MPGiftCardPrintObject, balance: Double, approvedAmount: Double, status: Int,
                                    last4CardNumber: Ref.ObjectRef<String>, result: HashMap<String, Any?>, ctx: Context,
                                    currentItemModel: MPAddItemModel, completionHandler: (MPGiftCardPrintObject) -> Unit, message: String) {
    if (message.isNotEmpty()) QMessage.showToast(message)
    recordGiftCardRedeem(printObject, balance, approvedAmount, status, last4CardNumber.element ?: "", currentItemModel, ctx, completionHandler)
}

/** The portal refused the redeem: its message only. */
internal fun redeemGiftCardMessage(message: String) {
    QMessage.hideLoader()
    if (message.isNotEmpty()) MPDialogManager.showSmallMessageDialog(title = localizedString(R.string.gift_card), message = message)
}

private fun recordGiftCardRedeem(printObject: MPGiftCardPrintObject, balance: Double, paid: Double, status: Int, last4: String,
                                 currentItemModel: MPAddItemModel, ctx: Context, completionHandler: (MPGiftCardPrintObject) -> Unit) {
    printObject.status = status
    printObject.balanceValue = balance
    printObject.requestedAmount = paid
    printObject.cardLastDigit = last4
    printObject.entryType = MPGiftCardManager.entryType
    printObject.cardType = com.torsabex.quanticpos.helpers.MPGiftCardOption.REDEEM.rawValue
    val detail = CBTransactionDetail().apply {
        amount = paid
        giftBalance = balance
        maskedCardNumber = last4
    }
    val transObject = MPTransactionObject().apply { paymentType = com.torsabex.quanticpos.helpers.MPOrderPayType.METIS_GIFT.rawValue }
    MPPaymentManager.onGiftCardPayment(ctx, paid, hashMapOf("cardEntry" to MPGiftCardManager.entryType), currentItemModel.giftCardType,
        detail, transObject, balance, paid)
    MPGiftCardManager.printGiftCardReceipt(ctx, printObject)
    QMessage.hideLoader()
    completionHandler(printObject)
}
