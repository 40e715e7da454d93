package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.MPGiftCardOption
import com.torsabex.quanticpos.helpers.QMessage

/**
 * Apply gift card balance
 * @param printObject: object which holds infor for printing gift card balance
 */
fun showGiftCardBalance(printObject: MPGiftCardPrintObject, balanceAmount: Double,
                         last4CardNumber: String, completionHandler: (MPGiftCardPrintObject) -> Unit)
{
    // appling balance
    printObject.balanceValue = balanceAmount
    // Entry type is read from MPGiftCardManager at call time.
    printObject.entryType = MPGiftCardManager.entryType
    printObject.cardLastDigit = last4CardNumber
    printObject.cardType = MPGiftCardOption.BALANCE.rawValue

    // The handler runs before the loader is hidden.
    completionHandler(printObject)
    QMessage.hideLoader()
}
