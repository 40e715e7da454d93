/*
 * Handles a failed gift card issue that has no message of its own. It first marks the background
 * execution for uniqueID as not running. Then, unless the item disables load display, it hides the
 * loader, shows a fixed localized message, sets status -1 and calls the optional handler.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPAddItemModel

fun issueGiftCardWithoutMessage(
    uniqueID: String?,
    currentItemModel: MPAddItemModel,
    mpGiftCardPrintObject: MPGiftCardPrintObject,
    completionHandler: ((MPGiftCardPrintObject, MPAddItemModel) -> Unit)?
) {
    // This runs before the display check, so the background flag is cleared even when the dialog
    // and handler are skipped.
    MPGiftCardManager.markBgExecutionNotRunning(uniqueID)
    if (currentItemModel.disableGiftCardLoadDisplay != true) {
        QMessage.hideLoader()
        MPDialogManager.showSmallMessageDialog(
            title = R.string.gift_card.localizedString(),
            message = R.string.your_gift_card_process_not_act_plz_cont_support.localizedString()
        )
        // Status -1 is the value both failure paths set before handing the print object to the
        // handler.
        mpGiftCardPrintObject.status = -1
        completionHandler?.invoke(mpGiftCardPrintObject, currentItemModel)
    }
}
