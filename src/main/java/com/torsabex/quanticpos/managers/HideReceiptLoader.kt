/*
 * Hides the QMessage loader, the counterpart to showReceiptLoader.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

private suspend fun hideReceiptLoader() {
    QMessage.hideLoader()
}
