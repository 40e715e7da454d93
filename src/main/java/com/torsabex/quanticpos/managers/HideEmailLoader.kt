/*
 * Dismisses the receipt loader without showing the user any message.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

internal fun emailReceiptFailed() {
    QMessage.hideLoader()
}
