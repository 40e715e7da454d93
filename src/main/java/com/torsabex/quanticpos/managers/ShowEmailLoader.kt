package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

/**
 * Shows the same loader text as the SMS receipt flow.
 */
internal fun sendReceiptOnEmailSetup() {
    QMessage.showLoader("Sending receipt....")
}
