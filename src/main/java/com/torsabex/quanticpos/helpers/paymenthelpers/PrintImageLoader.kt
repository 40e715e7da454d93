package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage

/**
 * Shows the loader while an image is being printed.
 */
fun showPrintingLoader() {
    // Remains visible until QMessage.hideLoader is called.
    QMessage.showLoader("Printing...")
}
