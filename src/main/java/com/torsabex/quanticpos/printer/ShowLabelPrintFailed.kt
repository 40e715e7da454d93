/*
 * Shows a toast with a fixed message saying the label print failed.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.QMessage

private suspend fun showLabelPrintFailed() {
    QMessage.showToast("Label print failed.")
}
