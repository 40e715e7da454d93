package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

/**
 * Interpolates the exception's toString, which normally holds the class name and message.
 */
private suspend fun showPrintError(e: Exception) {
    QMessage.showToast("Error $e")
}
