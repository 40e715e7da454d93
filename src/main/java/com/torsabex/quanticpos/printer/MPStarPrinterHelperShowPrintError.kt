/*
 * Extension that forwards an error message to the helper's showError.
 */
package com.torsabex.quanticpos.printer

internal fun MPStarPrinterHelper.showPrintError(err_msg : String) {
    this.showError(err_msg)
}
