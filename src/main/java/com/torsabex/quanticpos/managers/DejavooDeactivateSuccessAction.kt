/*
 * Finishes the success path by passing the nullable print object and the current item model to the
 * optional completion handler, then hiding the loader.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPAddItemModel

class DejavooDeactivateSuccessAction(
    private val completionHandler: ((MPGiftCardPrintObject?, MPAddItemModel) -> Unit)?,
    private val mpGiftCardPrintObject: MPGiftCardPrintObject?,
    private val currentItemModel: MPAddItemModel
) {
    suspend operator fun invoke() {
        // Status is left unchanged, and the handler runs before the loader is hidden.
        completionHandler?.invoke(mpGiftCardPrintObject, currentItemModel)
        QMessage.hideLoader()
    }
}
