/*
 * Interprets a successful issue response. When display is enabled, a transType that shows the card
 * is deactivated or already issued stops the flow early: it deletes the background task and calls
 * no completion. Otherwise a numeric status decides the next step. Status 1 deletes the task and
 * continues to the reload success handler with the parsed amount. Any other status goes to a
 * message or no-message failure handler, and a missing status only marks the task not running.
 */
package com.torsabex.quanticpos.managers

import android.content.Context

import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.MPGiftCardActionMode
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.model.MPAddItemModel

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun issueGiftCardSuccess(
    response: UseCaseResult.Success<HashMap<String, Any>>,
    currentItemModel: MPAddItemModel,
    uniqueID: String?,
    printObject: MPGiftCardPrintObject,
    last4CardNumber: Ref.ObjectRef<String>, cardNumber: String,
    completionHandler: ((MPGiftCardPrintObject, MPAddItemModel) -> Unit)?,
    shouldPrintReceipt: Boolean,
    ctx: Context
) {

    val jsonData = response.data
    if (currentItemModel.disableGiftCardLoadDisplay != true) {
        // Each early return below shows a toast, deletes the background task by uniqueID and hides
        // the loader, without calling the completion handler.
        if (jsonData["transType"] is String && jsonData["transType"] == "deactivate") {
            QMessage.showToast("Card is deactivated.")
            MPCBSocketManager.deleteBackgroundExecutionForMetaID(uniqueID)
            QMessage.hideLoader()
            return

        } else if (jsonData["transType"] is String && jsonData["transType"] != "unissued" && currentItemModel.giftMode != MPGiftCardActionMode.DIGITAL) {
            QMessage.showToast("Card is already issued.")
            MPCBSocketManager.deleteBackgroundExecutionForMetaID(uniqueID)
            QMessage.hideLoader()
            return
        } else if (jsonData["transType"] is String && jsonData["transType"] != "unissued" && jsonData["transType"] != "") {
            QMessage.showToast("Card issued.")
            MPCBSocketManager.deleteBackgroundExecutionForMetaID(uniqueID)
            QMessage.hideLoader()
            return
        }
    }
    var message = ""
    if (jsonData.containsKey("status") && jsonData["status"] != null) {
        // The status must arrive as a Double; any other type fails the cast.
        val status = (jsonData["status"] as Double).toInt()
        if (jsonData["message"] is String) message =
            jsonData["message"] as String
        printObject.status = status
        if (status == 1) {
            MPCBSocketManager.deleteBackgroundExecutionForMetaID(uniqueID)
            // The amount is parsed from its string form, so 25.0 gives 25.0, while a missing key
            // becomes "null" and falls back to 0.0.
            val amount =
                jsonData["amount"].toString().toDoubleOrNull()
                    ?: 0.0
            withContext(Dispatchers.Main) {
                issueGiftCardReloadSuccess(printObject, amount, last4CardNumber, currentItemModel, cardNumber, jsonData, completionHandler, shouldPrintReceipt, ctx)
            }
        } else  // failed
        {
            if (message.isNotEmpty()) {
                // A failure with a server message releases the task here; the no-message path
                // passes uniqueID on to its own handler instead.
                MPGiftCardManager.markBgExecutionNotRunning(uniqueID)
                withContext(Dispatchers.Main) {
                    issueGiftCardWithMessage(currentItemModel, message, printObject, completionHandler)
                }
            } else {
                withContext(Dispatchers.Main) {
                    issueGiftCardWithoutMessage(uniqueID, currentItemModel, printObject, completionHandler)
                }
            }
        }
    } else {
        // With no status, the task is only released; no message is shown and the completion
        // handler is not called.
        MPGiftCardManager.markBgExecutionNotRunning(uniqueID)
    }


}
