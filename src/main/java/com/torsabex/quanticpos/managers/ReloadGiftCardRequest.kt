/*
 * Sends a gift card reload, physical or digital, and shows the outcome. Before calling the API it
 * registers a background task holding the same request body, headers and receipt details, set to
 * fire a minute later with a receipt-printing action. The API result decides the task's fate: it
 * is deleted on success or on a deactivated or unissued card, and marked not running on a failed
 * status or error. UI steps after the call run on the main dispatcher.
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
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPBackgroundExecutionDM
import com.torsabex.quanticpos.model.datamodels.MPBackgroundExecutionPayLoad
import com.torsabex.quanticpos.model.datamodels.MPBackgroundExecutionRule
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil

import java.util.Date
import java.util.HashMap

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun reloadGiftCardRequest(
	currentItemModel: MPAddItemModel,
	cardNumber: String,
	ignoreSMS: Ref.BooleanRef,
	expiryDate: Ref.ObjectRef<String>,
	customFields: HashMap<String, Any?>,
	completionHandler: (MPGiftCardPrintObject, MPAddItemModel) -> Unit,
	ctx: Context
) {

	// An SSO-provided POS API URL wins; otherwise digital cards use the custom portal and physical
	// cards the standard web service, both at index.php.
	val webServiceURL = if (!MPSSOManager.ssoAuthObject?.posApiURL.isNullOrEmpty())
		MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject!!.posApiURL!!)
	else if (currentItemModel.giftMode == MPGiftCardActionMode.DIGITAL)
		CBConstants.customPortalURL + "index.php"
	else
		CBConstants.webServiceBaseURL + "index.php"

	// Replaces the shared API service, so the giftCard call below goes to this URL.
	MPApiHelper.apiService = RetrofitUtil.createBaseApiService(webServiceURL)

	val cardNumberLastFourdigits = Ref.ObjectRef<String?>()
	cardNumberLastFourdigits.element = cardNumber
	// Keeps only the last four characters, e.g. "6012345678901234" becomes "1234"; numbers of four
	// or fewer characters are kept whole.
	if (cardNumber.length > 4)
		cardNumberLastFourdigits.element = cardNumber.drop(cardNumber.length - 4)

	var gcValidate = currentItemModel.gcValidate

	// For a return or refund with validation on, validation is dropped and SMS is forced on;
	// ignoreSMS is a Ref, so the caller sees the change.
	if (currentItemModel.returnRefund && gcValidate) {
		ignoreSMS.element = false
		gcValidate = false
	}

	val dictData: HashMap<String, Any?>
	if (currentItemModel.giftMode != MPGiftCardActionMode.DIGITAL)
		dictData = MPGiftCardManager.getReloadRequest(
			currentItemModel, currentItemModel.amount, cardNumber, currentItemModel.giftCardPin, MPGiftCardManager.entryType,
			expiryDate.element, ignoreSMS.element, gcValidate, customFields
		)
	else
		dictData = MPGiftCardManager.getReloadRequestForDigital(
			currentItemModel.giftCardPhone, currentItemModel.giftCardEmail, currentItemModel.giftCardCustomerID ?: "",
			currentItemModel.giftCardDescription ?: "", currentItemModel.amount, MPGiftCardManager.entryType, ignoreSMS.element,
			gcValidate, customFields
		)

	val mpGiftCard = MPGiftCardPrintObject()
	val bgUID = MPUtility.getUniqueUuid()

	val bgPayLoad = MPBackgroundExecutionPayLoad()
	bgPayLoad.requestBody = dictData
	bgPayLoad.requestHeaders = MPSSOManager.getCommonApiHeader()

	val rule = MPBackgroundExecutionRule()
	rule.actionType = MPBackgroundExecutionActionType.GIFTCARD_ISSUE_RELOAD.rawValue
	rule.moduleType = MPBackgroundExecutionModuleType.GIFTCARDAPI.rawValue
	rule.deleteAfterTrigger = 1
	rule.actionAfterTrigger = "sendGCReceiptForPrinting"

	val dictExtraDetails = hashMapOf<String, Any?>()
	dictExtraDetails["amount"] = currentItemModel.amount
	dictExtraDetails["entryType"] = MPGiftCardManager.entryType
	// Taken from a freshly created print object, so it holds that object's initial value rather
	// than any balance from the server.
	dictExtraDetails["balanceValue"] = mpGiftCard.balanceValue
	dictExtraDetails["cardLastDigit"] = cardNumberLastFourdigits.element
	dictExtraDetails["cardType"] = MPGiftCardOption.RELOAD.rawValue
	dictExtraDetails["orderID"] = currentItemModel.orderID
	dictExtraDetails["checkID"] = currentItemModel.cartItem?.checkID

	MPPrinterManager.receiptPrinter?.let {
		dictExtraDetails["printer"] = CBPeripheral().getHashMapFromObject(it)
	}

	rule.dictExtraParams = dictExtraDetails as Map<String, Any>

	bgPayLoad.rule = rule

	val bgTask = MPBackgroundExecutionDM()
	bgTask.uniqueID = bgUID
	bgTask.payLoad = bgPayLoad
	// Trigger time in epoch seconds, one minute ahead: a current time of 1000.0 s gives 1060.0.
	bgTask.triggerAfter = ((Date().time / 1000.0) + (1 * 60))
	bgTask.running = 1
	//Sending details to background to execute it
	MPCBSocketManager.createBackgroundExecutionTask(bgTask)

	val apiResult = MPApiHelper.giftCard(dictData)

	if (apiResult is UseCaseResult.Success) {
		var dictResult = apiResult.data as HashMap<String, Any?>

		// Unless load display is disabled, a deactivated or unissued card stops the flow: the
		// background task is deleted, the loader hidden and the completion handler never called.
		if (currentItemModel.disableGiftCardLoadDisplay != true) {
			(dictResult["transType"] as? String)?.let {
				val transAmount = fromAnyToDouble(dictResult["amount"])
				if (dictResult["transType"] == "deactivate") {
					QMessage.showToast("Card is deactivated.")
					MPCBSocketManager.deleteBackgroundExecutionForMetaID(bgUID)
					QMessage.hideLoader()
					return
				} else if (dictResult["transType"] == "unissued" || dictResult["transType"] == "" && transAmount.isNilOrZero()) {
					QMessage.showToast("Card unissued.")
					MPCBSocketManager.deleteBackgroundExecutionForMetaID(bgUID)
					QMessage.hideLoader()
					return
				}
			}
		}
		var actualGiftCardNumber = Ref.ObjectRef<String?>()
		actualGiftCardNumber.element = cardNumber
		var message = ""
		if (dictResult.containsKey("status") && dictResult["status"] != null) {
			// Status is read as a Double and truncated, and is stored on the print object before
			// branching.
			val reloadStatus = (dictResult["status"] as Double).toInt()
			message = dictResult["message"] as? String ?: ""
			mpGiftCard.status = reloadStatus

			if (reloadStatus == 1) {
				MPCBSocketManager.deleteBackgroundExecutionForMetaID(bgUID)
				// Digital reloads use the card number returned by the server when it is a string;
				// otherwise the entered number is kept.
				if (currentItemModel.giftMode == MPGiftCardActionMode.DIGITAL) {
					(dictResult["cardNumber"] as? String)?.let {
						actualGiftCardNumber.element = dictResult["cardNumber"].toString()
					}
				}
				// Missing or non-numeric amounts become 0.0, since a null renders as "null" and
				// fails parsing.
				val amountVal = dictResult["amount"].toString().toDoubleOrNull() ?: 0.0
				withContext(Dispatchers.Main) {
					// The display receives !gcValidate, which is true when validation was off or
					// was cleared for a refund above.
					showReloadResultOnMain(
						mpGiftCard,
						amountVal,
						cardNumberLastFourdigits,
						currentItemModel,
						actualGiftCardNumber,
						dictResult,
						completionHandler,
						!gcValidate,
						ctx
					)
				}

			} else {
				// A failed status keeps the background task but marks it not running, then shows
				// the server message on the main thread.
				MPGiftCardManager.markBgExecutionNotRunning(bgUID)
				withContext(Dispatchers.Main) {
					showReloadFailureMessage(currentItemModel, message, mpGiftCard, completionHandler)
				}
			}
		} else {
			MPGiftCardManager.markBgExecutionNotRunning(bgUID)
			withContext(Dispatchers.Main) {
				showReloadError(currentItemModel, mpGiftCard, completionHandler)
			}
		}
	} else if (apiResult is UseCaseResult.Error) {
		MPGiftCardManager.markBgExecutionNotRunning(bgUID)
		withContext(Dispatchers.Main) {
			showReloadError(currentItemModel, mpGiftCard, completionHandler)
		}
	} else {
		// UseCaseResult.Empty: nothing to do
	}
}
