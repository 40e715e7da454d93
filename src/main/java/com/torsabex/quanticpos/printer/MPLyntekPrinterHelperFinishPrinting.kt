package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.model.MPPrinterObject

/** Notifies the helper's delegate, if any, that printing has finished; returns null when there is no delegate. */
internal class MPLyntekPrinterHelperFinishPrinting(private val helper: MPLyntekPrinterHelper, private val printerObject: MPPrinterObject) {
    /**
     * With no delegate set, the callback is skipped and null is returned instead of Unit.
     */
    suspend operator fun invoke(): Unit? =
        helper.delegate?.lyntekPrinterHelperDidFinishPrinting(helper, printerObject)
}
