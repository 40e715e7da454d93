/*
 * Reports a gift card request that ended in an exception: it hides the loader, shows the exception
 * message in a gift card dialog, sets the print object's status to -1 and hands it with the
 * current item model to the optional completion handler.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPAddItemModel

class DejavooDeactivateExceptionAction(
    private val result: UseCaseResult<HashMap<String, Any?>>,
    private val mpGiftCardPrintObject: MPGiftCardPrintObject,
    private val completionHandler: ((MPGiftCardPrintObject?, MPAddItemModel) -> Unit)?,
    private val currentItemModel: MPAddItemModel
) {
    suspend operator fun invoke() {
        QMessage.hideLoader()
        // Callers must pass an Error result, since any other variant makes this cast throw before
        // the status is set or the handler runs; a null message falls back to the localized failed
        // text.
        MPDialogManager.showSmallMessageDialog(title = localizedString(R.string.gift_card), message = (result as UseCaseResult.Error).exception.message
            ?: localizedString(R.string.failed))
        mpGiftCardPrintObject.status = -1
        completionHandler?.invoke(mpGiftCardPrintObject, currentItemModel)
    }
}
