/*
 * Issues a gift card by sending one request to the gift card API and handing the response to the
 * success or error handler on the main thread. It picks an endpoint and builds either a physical
 * or a digital issue request. Before the call, it registers a background execution task under a
 * fresh unique ID. The handlers later use that ID to delete the task or mark it not running. The
 * caller's ignoreSMS reference may be changed here, so the caller sees the value that was sent.
 */
package com.torsabex.quanticpos.managers

import android.content.Context

import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPBackgroundExecutionActionType
import com.torsabex.quanticpos.helpers.MPBackgroundExecutionModuleType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGiftCardActionMode
import com.torsabex.quanticpos.helpers.MPGiftCardOption
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPBackgroundExecutionDM
import com.torsabex.quanticpos.model.datamodels.MPBackgroundExecutionPayLoad
import com.torsabex.quanticpos.model.datamodels.MPBackgroundExecutionRule
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil

import kotlin.jvm.internal.Ref
import kotlin.properties.Delegates

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun issueGiftCard(
    currentItemModel: MPAddItemModel,
    ignoreSMS: Ref.BooleanRef, cardNumber: String, expiryDate: Ref.ObjectRef<String>, customFields: HashMap<String, Any>,
    completionHandler: ((MPGiftCardPrintObject, MPAddItemModel) -> Unit)?,
    ctx: Context
) {
    var giftEndPoint = ""
    // A non-empty SSO POS API URL takes priority; otherwise digital cards go to the custom portal
    // base and all other modes go to the web service base, each with index.php appended.
    if (MPSSOManager.getSSOAuthObject()?.posApiURL?.isNotEmpty() == true) {
        val posApiURL = MPSSOManager.getSSOAuthObject()?.posApiURL
        giftEndPoint = MPCommonFunctions.appendBaseURLSlashIfNotExist(posApiURL!!)
    } else {
        if (currentItemModel.giftMode == MPGiftCardActionMode.DIGITAL) {
            giftEndPoint = "${CBConstants.customPortalURL}index.php"
        } else {
            giftEndPoint = "${CBConstants.webServiceBaseURL}index.php"
        }
    }


    // Delegates.notNull throws if the value is read before it is assigned, so the assignment below
    // must stay ahead of its only use in the success call.
    var shouldPrintReceipt by Delegates.notNull<Boolean>()
    var isGiftCardValidated = currentItemModel.gcValidate
    // A validated card on a return or refund is treated as unvalidated, and SMS is turned back on.
    // For example, gcValidate true with returnRefund true gives isGiftCardValidated false and
    // shouldPrintReceipt true, while gcValidate true alone gives no receipt print.
    if (currentItemModel.returnRefund && isGiftCardValidated) {
        ignoreSMS.element = false
        isGiftCardValidated = false
    }
    shouldPrintReceipt = !isGiftCardValidated
    // This replaces the shared apiService, so MPApiHelper.giftCard below, and any later
    // MPApiHelper call, goes to this endpoint.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiService(giftEndPoint)

    val last4CardNumber = Ref.ObjectRef<String>()
    last4CardNumber.element = cardNumber
    // Only the last four characters are kept. For example, "123456789" drops 5 characters to give
    // "6789"; a number of four characters or fewer is kept whole.
    if (cardNumber.length > 4)
        last4CardNumber.element = cardNumber.drop(cardNumber.length - 4)
    // Physical cards send the card number, PIN and expiry. Digital cards send contact details
    // instead, with a null customer ID or description sent as an empty string.
    val request: HashMap<String, Any?> = if (currentItemModel.giftMode != MPGiftCardActionMode.DIGITAL) MPGiftCardManager.getIssueRequest(
            currentItemModel,
            currentItemModel.amount,
            cardNumber,
            currentItemModel.giftCardPin,
            MPGiftCardManager.entryType,
            expiryDate.element,
            ignoreSMS.element,
            isGiftCardValidated,
            customFields
        ) else
        MPGiftCardManager.getIssueRequestForDigital(
            currentItemModel.giftCardPhone,
            currentItemModel.giftCardEmail,
            currentItemModel.giftCardCustomerID ?: "",
            currentItemModel.giftCardDescription ?: "",
            currentItemModel.amount,
            MPGiftCardManager.entryType,
            ignoreSMS.element,
            isGiftCardValidated,
            customFields
        )

    val printObject = MPGiftCardPrintObject()
    val uniqueID = MPUtility.getUniqueUuid()
    val payload = MPBackgroundExecutionPayLoad()
    payload.requestBody = request
    payload.requestHeaders = MPSSOManager.getCommonApiHeader()
    val rule = MPBackgroundExecutionRule()
    rule.actionType = MPBackgroundExecutionActionType.GIFTCARD_ISSUE_RELOAD.rawValue
    rule.moduleType = MPBackgroundExecutionModuleType.GIFTCARDAPI.rawValue
    // Together with actionAfterTrigger, this tells the background executor what to do once the
    // task fires and that it should then be removed.
    rule.deleteAfterTrigger = 1
    rule.actionAfterTrigger = "sendGCReceiptForPrinting"
    val dictExtraParams = HashMap<String, Any?>()
    dictExtraParams["amount"] = currentItemModel.amount
    dictExtraParams["entryType"] = MPGiftCardManager.entryType
    // The balance comes from a freshly created print object, before any response has filled it;
    // the last digits come from the card number and the type is an issue.
    dictExtraParams["balanceValue"] = printObject.balanceValue
    dictExtraParams["cardLastDigit"] = last4CardNumber.element
    dictExtraParams["cardType"] = MPGiftCardOption.ISSUE.rawValue
    dictExtraParams["orderID"] = currentItemModel.orderID
    dictExtraParams["checkID"] = currentItemModel.cartItem?.checkID
    MPPrinterManager.getReceiptPrinter()?.let { dictExtraParams["printer"] = CBPeripheral().getHashMapFromObject(it) }
    rule.dictExtraParams = dictExtraParams as Map<String, Any>
    payload.rule = rule
    val backgroundFetchItem = MPBackgroundExecutionDM()
    backgroundFetchItem.uniqueID = uniqueID
    backgroundFetchItem.payLoad = payload
    // The trigger time is in epoch seconds as a Double, 60 seconds ahead. For example,
    // 1,700,000,000,000 ms gives 1,700,000,060.0.
    backgroundFetchItem.triggerAfter = (System.currentTimeMillis() / 1000.0) + 60.0
    // The task starts flagged as running; the error and failure paths clear this flag through
    // markBgExecutionNotRunning with the same uniqueID.
    backgroundFetchItem.running = 1
    // The task is registered before the network call, so it already exists while the request is in
    // flight.
    MPCBSocketManager.createBackgroundExecutionTask(backgroundFetchItem)
    val result = MPApiHelper.giftCard(request)
    // An Empty result does nothing: the background task stays as registered and the completion
    // handler is never called.
    when (val response = result) {
        is UseCaseResult.Success -> {
            // The handlers show toasts, dialogs and loaders, so they run on the main dispatcher.
            withContext(Dispatchers.Main) {
                issueGiftCardSuccess(response, currentItemModel, uniqueID, printObject, last4CardNumber, cardNumber, completionHandler, shouldPrintReceipt, ctx)
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                issueGiftCardError(uniqueID, currentItemModel, printObject, completionHandler)
            }
        }
        is UseCaseResult.Empty -> {
        }
    }
}
