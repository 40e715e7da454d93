package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

/**
 * Shows the same loader text as the SMS receipt flow.
 */
internal fun MPExecutionManager.showEmailLoader() {
    QMessage.showLoader("Sending receipt....")
}
