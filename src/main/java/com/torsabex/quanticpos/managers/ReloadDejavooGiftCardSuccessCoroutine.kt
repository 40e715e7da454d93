/*
 * Finishes a successful reload: the completion handler gets the print object and item first, then
 * the receipt is printed and the loader hidden, in that order.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPAddItemModel

class ReloadDejavooGiftCardSuccessCoroutine(
    private val completionHandler: ((MPGiftCardPrintObject, currentItemModel:MPAddItemModel) -> Unit)?,
    private val printObject: MPGiftCardPrintObject,
    private val currentItemModel: MPAddItemModel, private val context: Context,
) {

    fun show() {
        completionHandler?.invoke(printObject, currentItemModel)
        MPGiftCardManager.printGiftCardReceipt(context, printObject)
        QMessage.hideLoader()
    }
}
