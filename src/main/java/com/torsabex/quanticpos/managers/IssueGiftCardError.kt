/*
 * Handles a failed issue request: it clears the background task's running flag, then shows a
 * support message and reports failure to the caller, unless display is disabled.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPAddItemModel

fun issueGiftCardError(uniqueID: String?, currentItemModel: MPAddItemModel, printObject: MPGiftCardPrintObject, completionHandler: ((MPGiftCardPrintObject, MPAddItemModel) -> Unit)?) {
    // This runs before the display check, so the task is released even when nothing is shown.
    MPGiftCardManager.markBgExecutionNotRunning(uniqueID)
    // With display disabled, the loader stays up and no dialog or completion call happens.
    if (currentItemModel.disableGiftCardLoadDisplay == true) return
    QMessage.hideLoader()

    MPDialogManager.showSmallMessageDialog(
        title = localizedString(R.string.gift_card),
        message = localizedString(R.string.your_gift_card_process_not_act_plz_cont_support)
    )
    // A status of -1 tells the completion handler that the issue failed.
    printObject.status = -1
    completionHandler?.let { it(printObject, currentItemModel) }
}
