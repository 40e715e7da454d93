/*
 * Redeems a gift card against the current order and sends the server's answer to the matching
 * handler. redeem() first needs a current order ID. It then points the shared MPApiHelper service
 * at the configured POS API URL, builds and logs a redeem request, and awaits
 * MPApiHelper.giftCard. In a successful response, the numeric status selects the confirmed,
 * approved or message path; a missing status or an error result shows a gift card dialog instead.
 * All UI work after the call runs on Dispatchers.Main, and completionHandler is passed on only to
 * the confirmed and approved paths.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the inputs for one redeem attempt; expiryDate is a shared holder whose element is read
 * only when the request is built, so a value set on it before redeem() runs is the one used.
 */
internal class RedeemGiftCardCoroutine(
    private val cardNumber: String,
    private val currentItemModel: MPAddItemModel,
    private val expiryDate: Ref.ObjectRef<String>,
    private val context: Context,
    private val completionHandler: ((MPGiftCardPrintObject) -> Unit)
) {

    suspend fun redeem() {
        // With a null or empty order ID the loader is hidden and redeem() returns silently, with
        // no dialog and no completion callback.
        val orderID = MPAddOrderManager.getCurrentOrder()?.orderID
        if (orderID.isNullOrEmpty()) {
            QMessage.hideLoader()
            return
        }
        // A null or empty posApiURL falls back to webServiceBaseURL plus index.php; otherwise the
        // SSO URL gets a trailing slash if it lacks one.
        val appendBaseURL = if (MPSSOManager.getSSOAuthObject()?.posApiURL.isNullOrEmpty()) {
            CBConstants.webServiceBaseURL + "index.php"
        } else {
            MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.getSSOAuthObject()?.posApiURL!!)
        }
        // Must run before MPApiHelper.giftCard below, since that call goes through the service set
        // here.
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(appendBaseURL))
        val newCardNumber = Ref.ObjectRef<String>()

        newCardNumber.element = cardNumber

        // Keep only the last four digits of the card number
        if (cardNumber.length > 3)
            newCardNumber.element = cardNumber.takeLast(4)

        // The request carries the full cardNumber, while only the shortened newCardNumber goes to
        // the result handlers.
        val request = MPGiftCardManager.getRedeemRequest(
            currentItemModel.amount,
            cardNumber,
            MPGiftCardManager.entryType,
            currentItemModel.giftCardPin,
            expiryDate.element,
            hashMapOf("saleReceivingEmp" to MPAddOrderManager.getCurrentOrder()?.saleReceivingEmp)
        )
        // The request log is paired with a response log in both the success and error branches.
        val requestLog = MPDeviceLogManager.createTransactionRequestLoging(currentItemModel, request)
        val printObject = MPGiftCardPrintObject()
        when (val response = MPApiHelper.giftCard(request)) {
            is UseCaseResult.Success -> {
                val resultMap = response.data as HashMap<String, Any?>
                MPDeviceLogManager.createTransactionResponseLoging(resultMap, requestLog)
                if (!resultMap.containsKey("status") || resultMap["status"] == null) {
                    withContext(Dispatchers.Main) {
                        QMessage.hideLoader()
                        MPDialogManager.showSmallMessageDialog(
                            headerText = localizedString(
                                R.string.gift_card
                            ),
                            bodyText = localizedString(R.string.failed)
                        )
                    }
                    return
                }
                // The status arrives as a Double and is truncated, so 1.0 selects the confirmed
                // branch and 2.0 the approved one.
                val status = (resultMap["status"] as Double).toInt()
                val message = resultMap["message"] as? String ?: ""

                when (status) {
                    1 -> {
                        withContext(Dispatchers.Main) {
                            redeemGiftCardConfirmed(printObject, resultMap["amount"].toString().toDoubleOrNull() ?: 0.0, currentItemModel, status, newCardNumber, resultMap, context, completionHandler)
                        }
                    }
                    2 -> {
                        withContext(Dispatchers.Main) {
                            redeemGiftCardApproved(printObject, resultMap["amount"].toString().toDoubleOrNull() ?: 0.0, resultMap["approvedAmount"].toString().toDoubleOrNull() ?: 0.0, status, newCardNumber, resultMap, context, currentItemModel, completionHandler, message)
                        }
                    }
                    else -> {
                        withContext(Dispatchers.Main) {
                            redeemGiftCardMessage(message)
                        }
                    }
                }
            }
            is UseCaseResult.Error -> {
                withContext(Dispatchers.Main) {
                    MPDeviceLogManager.createTransactionResponseLoging(
                        response.exception,
                        requestLog
                    )
                    QMessage.hideLoader()
                    MPDialogManager.showSmallMessageDialog(
                        headerText = localizedString(
                            R.string.gift_card
                        ),
                        bodyText = localizedString(R.string.your_gift_card_process_not_act_plz_cont_support)
                    )
                }
            }
            else -> {}
        }
    }
}
