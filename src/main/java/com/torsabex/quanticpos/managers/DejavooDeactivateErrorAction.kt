/*
 * Reports a gift card response that carries an error: it hides the loader, shows the error's
 * message in a gift card dialog, marks the print object with status -1 and passes it on to the
 * optional completion handler.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPError

class DejavooDeactivateErrorAction(
    private val handleResponse: Pair<Boolean, MPError?>,
    private val mpGiftCardPrintObject: MPGiftCardPrintObject,
    private val completionHandler: ((MPGiftCardPrintObject?, MPAddItemModel) -> Unit)?,
    private val currentItemModel: MPAddItemModel
) {
    suspend operator fun invoke() {
        QMessage.hideLoader()
        // Only the pair's second element is read; a null error or null display message gives an
        // empty message.
        MPDialogManager.showSmallMessageDialog(title = localizedString(R.string.gift_card), message = handleResponse.second?.displayMessage
            ?: "")
        // The handler receives the print object with this status already set.
        mpGiftCardPrintObject.status = -1
        completionHandler?.invoke(mpGiftCardPrintObject, currentItemModel)
    }
}
