package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

private suspend fun showReceiptLoader() {
    // The loader stays up until hideLoader runs from a later step.
    QMessage.showLoader("Sending receipt....")
}
