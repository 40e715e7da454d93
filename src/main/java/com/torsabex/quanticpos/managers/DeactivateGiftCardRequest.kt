/*
 * Deactivates a gift card through the gift card API and reports the outcome through
 * completionHandler. It first picks and installs a base URL, then builds a request map that
 * depends on whether the card is digital, and calls MPApiHelper.giftCard. A success with status 1
 * is handed to completeDeactivation on the main thread. The other results shown here hide the
 * loader, show a gift card dialog, set printObject.status to -1 and call completionHandler on the
 * main thread.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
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

/**
 * Deactivate a gift card
 */
suspend fun deactivateGiftCardRequest(
    currentItemModel: MPAddItemModel,
    cardNumber: String, expiryDate: String,
    completionHandler: (MPGiftCardPrintObject, MPAddItemModel) -> Unit,
    ctx: Context
) {

    // A non-empty SSO POS API URL is used first, with a trailing slash added if needed. Otherwise
    // digital cards use the custom portal URL and other cards the web service URL, each followed
    // by "index.php".
    var activeBaseUrl = MPSSOManager.ssoAuthObject?.posApiURL?.takeIf {
        it.isNotEmpty()
    }?.let {
        MPCommonFunctions.appendBaseURLSlashIfNotExist(
            MPSSOManager.ssoAuthObject?.posApiURL!!
        )
    } ?: if (currentItemModel.giftMode == MPGiftCardActionMode.DIGITAL) {
        CBConstants.customPortalURL + "index.php"
    } else {
        CBConstants.webServiceBaseURL + "index.php"
    }

    // This replaces the shared API service, so it must run before giftCard below for the request
    // to go to activeBaseUrl.
    MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(activeBaseUrl))

    // searching last four digit of the number
    val last4CardNumber = if (cardNumber.length > 4) {
        // Dropping length minus four characters keeps the last four. For example, "1234567890"
        // drops 6 and gives "7890". A number of four or fewer characters is kept whole.
        val startIndex = 4
        cardNumber.drop(cardNumber.length - startIndex)
    } else {
        cardNumber
    }

    // Non-digital cards send number, PIN, entry type and expiry date. Digital cards send phone,
    // email, customer ID and description, with a null ID or description sent as an empty string.
    val map = if (currentItemModel.giftMode != MPGiftCardActionMode.DIGITAL) MPGiftCardManager
        .getDeactivateRequest(
            cardNumber = cardNumber,
            pin = currentItemModel.giftCardPin,
            entryType = MPGiftCardManager.entryType,
            expiryDate = expiryDate
        ) else MPGiftCardManager.getDeactivateRequestForDigital(
        currentItemModel.giftCardPhone,
        currentItemModel.giftCardEmail, currentItemModel.giftCardCustomerID ?: "",
        currentItemModel.giftCardDescription ?: "", MPGiftCardManager.entryType
    )

    val printObject = MPGiftCardPrintObject()

        when (val result = MPApiHelper.giftCard(map)) {
            is UseCaseResult.Success<*> -> {
                val response = result.data as HashMap<String, Any?>
                if (response.containsKey("status") && response["status"] != null) {
                    // The status is read as a Double and truncated, so 1.0 becomes 1.
                    val status: Int? = (response["status"]!! as Double?)!!
                        .toInt()

                    var message = response["message"] as? String

                    // A missing or non-string message becomes empty, which selects the generic
                    // support text further down.
                    if (message == null) {
                        message = ""
                    }
                    printObject.status = status!!

                    if (status == 1) {
                        withContext(Dispatchers.Main) {

                            // The amount is parsed from its string form. A missing key gives
                            // "null", which does not parse, so the amount falls back to 0.0.
                            completeDeactivation(
                                cardNumber, currentItemModel, response, printObject,
                                response["amount"].toString().toDoubleOrNull() ?: 0.0,

                                last4CardNumber, completionHandler, ctx
                            )
                        }

                    } else {
                        // A non-empty server message is shown as is. Otherwise a localized message
                        // asking the user to contact support is shown.
                        if (message.isNotEmpty()) {

                            withContext(Dispatchers.Main) {
                                QMessage.hideLoader()
                                MPDialogManager.showSmallMessageDialog(
                                    title = localizedString(R.string.gift_card),
                                    message = message
                                )
                                // Setting -1 overwrites the server status, so the handler sees a
                                // single failure value whatever non-1 code came back.
                                printObject.status = -1

                                completionHandler(printObject, currentItemModel)
                            }

                        } else {
                            withContext(Dispatchers.Main) {
                                QMessage.hideLoader()
                                MPDialogManager.showSmallMessageDialog(
                                    title = localizedString(R.string.gift_card),
                                    message = localizedString(R.string
                                        .your_gift_card_process_not_act_plz_cont_support)
                                )
                                printObject.status = -1

                                completionHandler(printObject, currentItemModel)
                            }
                        }

                        // Returning here keeps a failed status from also reaching the shared
                        // failure block at the end.
                        return
                    }
                }


                // With no "status" key, or a null one, the failure handling below is used.
                if (response["status"] != null) return
            }

            is UseCaseResult.Error -> {
                // A request error gets the same dialog and -1 status as the other failures.
                withContext(Dispatchers.Main) {
                    QMessage.hideLoader()
                    MPDialogManager.showSmallMessageDialog(
                        title = localizedString(R.string.gift_card),
                        message = localizedString(R.string
                            .your_gift_card_process_not_act_plz_cont_support)
                    )
                    printObject.status = -1

                    completionHandler(printObject, currentItemModel)
                }
                return
            }
            is UseCaseResult.Empty -> {
            }
        }


        // An Empty result, or a success with no status, is reported as a failure.
        withContext(Dispatchers.Main) {
            // Reached for an Empty result, or for a success whose response has no status or a null
            // status.
            QMessage.hideLoader()
            MPDialogManager.showSmallMessageDialog(
                title = localizedString(R.string.gift_card),
                message = localizedString(R.string
                    .your_gift_card_process_not_act_plz_cont_support)
            )
            printObject.status = -1

            completionHandler(printObject, currentItemModel)
        }
        return
    }
