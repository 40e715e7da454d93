/*
 * Reports a rejected gift card issue with a caller-supplied message. When the item allows load
 * display, it hides the loader, shows the message in a small gift card dialog, sets the print
 * object status to -1 and passes both objects to the optional handler.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPAddItemModel

fun issueGiftCardWithMessage(
    currentItemModel: MPAddItemModel,
    message: String,
    mpGiftCardPrintObject: MPGiftCardPrintObject,
    completionHandler: ((MPGiftCardPrintObject, MPAddItemModel) -> Unit)?
) {
    // A null flag counts as not disabled; when the flag is true nothing runs, so the handler is
    // not called either.
    if (currentItemModel.disableGiftCardLoadDisplay != true) {
        QMessage.hideLoader()
        MPDialogManager.showSmallMessageDialog(
            title = R.string.gift_card.localizedString(),
            message = message
        )
        mpGiftCardPrintObject.status = -1
        completionHandler?.invoke(mpGiftCardPrintObject, currentItemModel)
    }

}
