/*
 * Forwards a finished-printing event to the helper's delegate, or does nothing when no delegate is
 * set.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.model.MPPrinterObject

internal fun notifyPrintingFinished(
    helper: MPLyntekPrinterHelper,
    printerObject: MPPrinterObject,
) {
    helper.delegate?.lyntekPrinterHelperDidFinishPrinting(helper, printerObject)
}
