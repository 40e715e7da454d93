/*
 * Reports a reload for a card that is not activated by showing a fixed localized support message.
 * As in the failure path, it sets status -1 and calls the handler only when
 * item.disableGiftCardLoadDisplay is not true; a null flag counts as not disabled.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPAddItemModel

internal fun showReloadError(
    item: MPAddItemModel,
    mpGiftCardPrintObject: MPGiftCardPrintObject,
    completionHandler: ((MPGiftCardPrintObject, MPAddItemModel) -> Unit)?
) {
    if (item.disableGiftCardLoadDisplay != true) {
        QMessage.hideLoader()
        MPDialogManager.showSmallMessageDialog(
            title = localizedString(R.string.gift_card),
            message = localizedString(
                R.string.your_gift_card_process_not_act_plz_cont_support
            )
        )
        mpGiftCardPrintObject.status = -1
        completionHandler?.invoke(mpGiftCardPrintObject, item)
    }
}
