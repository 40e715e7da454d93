/*
 * Mutable holder for one gift card transaction's details. The balance dialog passes it to its view
 * and to receipt printing. Every field starts empty, zero or NONE.
 */
package com.torsabex.quanticpos.dialogs.giftcard

import com.torsabex.quanticpos.helpers.MPGiftCardActionMode

class MPGiftCardPrintObject {
    var amount = 0.0
    var entryType: String = ""
    var pnRef: String = ""
    var cardType: String  = ""
    var cardLastDigit: String = ""
    var giftMode = MPGiftCardActionMode.NONE
    var balanceValue: Double = 0.0
    var status: Int = 0
    var phoneNumber: String = ""
    var email: String = ""
    var requestedAmount: Double = 0.0

}
