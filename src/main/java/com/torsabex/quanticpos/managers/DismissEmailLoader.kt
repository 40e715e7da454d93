package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

/**
 * Does the same as emailReceiptFailed; both only call QMessage.hideLoader.
 */
internal fun emailReceiptSentWithoutMessage() {
    QMessage.hideLoader()
}
