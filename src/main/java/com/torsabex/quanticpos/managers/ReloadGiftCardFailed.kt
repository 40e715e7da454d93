/*
 * Reports a failed reload with the given message and hands the print object back with status -1.
 * When item.disableGiftCardLoadDisplay is true, nothing runs, so no dialog appears and the
 * completion handler is not called.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPAddItemModel

internal fun showReloadFailureMessage(
    item: MPAddItemModel,
    message: String?,
    mpGiftCardPrintObject: MPGiftCardPrintObject,
    completionHandler: ((MPGiftCardPrintObject, MPAddItemModel) -> Unit)?
) {
    if (item.disableGiftCardLoadDisplay != true) {
        QMessage.hideLoader()
        MPDialogManager.showSmallMessageDialog(
            title = localizedString(R.string.gift_card),
            message = message
        )
        mpGiftCardPrintObject.status = -1
        completionHandler?.invoke(mpGiftCardPrintObject, item)
    }
}
