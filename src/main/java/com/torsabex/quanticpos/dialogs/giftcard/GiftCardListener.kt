/*
 * Callback contract for gift card dialogs and views. Every method has an empty default body, so an
 * implementer overrides only the events it cares about and the rest do nothing.
 */
package com.torsabex.quanticpos.dialogs.giftcard

import com.torsabex.quanticpos.helpers.MPGiftCardActionMode
import com.torsabex.quanticpos.helpers.MPGiftCardOption
import com.torsabex.quanticpos.model.MPAddItemModel

interface GiftCardListener {
    fun onEntryTypeChange(type: MPGiftCardActionMode){}
    fun onProcessed(model: MPAddItemModel){}
    fun onGiftCardRead(){}
    fun onGiftCardOption(type: MPGiftCardOption){}
    fun onCloseDialog(){}
    fun validateFields(){}
    fun onScanFromCamera(){}
    fun onPrint(){}
    fun sendOTP(cardNumber: String){}
    fun onReload(mpGiftCardPrintObject: MPGiftCardPrintObject){}
}
