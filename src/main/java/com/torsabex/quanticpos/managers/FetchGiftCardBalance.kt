/*
 * Looks up a gift card's balance on the server and reports the outcome through the completion
 * handler. It picks a base URL, rebuilds the shared MPApiHelper.apiService with it, and builds a
 * request map that depends on whether the card is digital. It then sends the request through
 * MPApiHelper.giftCard. A status of 1 passes the balance to showGiftCardBalance on the main
 * thread. Any other status, or an API error, hides the loader, shows a dialog, and completes with
 * a print object whose status is -1.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGiftCardActionMode
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ═══════════════════════════════════════════════════════════════
// MARK: - FETCH GIFTCARD BALANCE
// ═══════════════════════════════════════════════════════════════

suspend fun fetchGiftCardBalance(
    currentItemModel: MPAddItemModel,
    cardNumber: String,
    expiryDate: String?,
    completionHandler: (MPGiftCardPrintObject) -> Unit,
) {
    // If the SSO object has no posApiURL, digital cards use the custom portal URL and all other
    // cards use the web service URL, each with "index.php" appended. Otherwise posApiURL is used,
    // with a trailing slash added if it is missing.
    val baseURLNew: String = if (MPSSOManager.getSSOAuthObject()?.posApiURL.isNullOrEmpty()) {
        if (currentItemModel.giftMode == MPGiftCardActionMode.DIGITAL) {
            CBConstants.customPortalURL + "index.php"
        } else {
            CBConstants.webServiceBaseURL + "index.php"
        }
    } else {
        MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.getSSOAuthObject()?.posApiURL!!)
    }
    // Replaces the shared service object, so every later MPApiHelper call goes to this base URL
    // until another call swaps it again.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiService(baseURLNew)
    // Keeps only the last four characters for display; for example, "1234567890" drops 6 and
    // becomes "7890", while inputs of four or fewer characters stay whole.
    var cardSufix: String = cardNumber
    if (cardSufix.length > 4) {
        cardSufix = cardSufix.drop(cardSufix.length - 4)
    }
    val getBalanceObject: Map<String, Any?>

    // Physical cards are looked up by number, pin and expiry date. Digital cards are looked up by
    // phone, email and customer fields, and a null ID or description is sent as an empty string.
    if (currentItemModel.giftMode != MPGiftCardActionMode.DIGITAL) {
        getBalanceObject = MPGiftCardManager.getBalanceRequest(
            cardNumber = cardNumber,
            entryType = MPGiftCardManager.getEntryType(),
            silverPin = currentItemModel.giftCardPin,
            expiryDate = expiryDate
        )
    } else {
        getBalanceObject = MPGiftCardManager.getBalanceRequestForDigital(
            phone = currentItemModel.giftCardPhone,
            email = currentItemModel.giftCardEmail,
            customerID = currentItemModel.giftCardCustomerID ?: "",
            description = currentItemModel.giftCardDescription ?: "",
            entryType = MPGiftCardManager.getEntryType()
        )
    }
    val printObject = MPGiftCardPrintObject()
    when (val response = MPApiHelper.giftCard(getBalanceObject)) {
        is UseCaseResult.Success<Any?> -> {
            run {
                val mRet = response.data as HashMap<*, *>

                var status: Int = 0
                if (mRet.containsKey("status") && mRet["status"] != null) {
                    // The cast expects the parsed status as a Double, so 1.0 becomes status 1.
                    status = (mRet["status"] as Double).toInt()
                    val responseMessage = mRet["message"] as? String ?: ""
                    // When no card number was entered, the suffix comes from the last four
                    // characters of the cardNumber the server returns.
                    if (cardSufix.isEmpty()) {
                        val mNewCardNumber = mRet["cardNumber"] as? String
                        if (!mNewCardNumber.isNullOrEmpty()) {
                            cardSufix = mNewCardNumber.takeLast(4)
                        }
                    }

                    if (status == 1) {
                        val currentBalance = mRet["amount"].toString()
                        withContext(Dispatchers.Main) {
                            showGiftCardBalance(printObject, currentBalance.toDoubleOrNull() ?: 0.0, cardSufix, completionHandler)
                        }
                    } else {
                        // The server's own message is shown when present; otherwise a generic
                        // support message is shown. Both paths complete with status -1 so the
                        // caller can tell the lookup failed.
                        if (responseMessage.isNotEmpty()) {
                            withContext(Dispatchers.Main) {
                                QMessage.hideLoader()
                                MPDialogManager.showSmallMessageDialog(
                                    message = responseMessage,
                                    title = localizedString(R.string.gift_card))
                                printObject.status = -1
                                completionHandler(printObject)
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                QMessage.hideLoader()
                                printObject.status = -1
                                MPDialogManager.showSmallMessageDialog(
                                    message = localizedString(R.string.your_gift_card_process_not_act_plz_cont_support),
                                    title = localizedString(R.string.gift_card))
                                completionHandler(printObject)
                            }
                        }
                    }
                }
            }
        }

        is UseCaseResult.Error -> {
            // A failed request takes the same route as a failure with no message: generic dialog,
            // status -1, then completion.
            withContext(Dispatchers.Main) {
                QMessage.hideLoader()
                MPDialogManager.showSmallMessageDialog(
                    message = localizedString(R.string.your_gift_card_process_not_act_plz_cont_support),
                    title = localizedString(R.string.gift_card))

                printObject.status = -1
                completionHandler(printObject)
            }
        }

        is UseCaseResult.Empty -> {}
    }
}
