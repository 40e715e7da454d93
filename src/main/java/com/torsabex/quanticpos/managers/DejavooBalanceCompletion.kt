package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject

/**
 * Completion handler for Dejavoo Balance — just calls the original completion.
 */
fun completeDejavooBalance(
    completionHandler: (MPGiftCardPrintObject) -> Unit,
    printObject: MPGiftCardPrintObject,
) {
    // Passes printObject through unchanged; no extra handling happens here.
    completionHandler(printObject)
}
