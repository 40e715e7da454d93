package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.model.MPPrinterObject

// Yields null when no delegate is set.
private suspend fun notifyPrintingFinished(helper: MPLyntekPrinterHelper, printerObject: MPPrinterObject): Unit? =
    helper.delegate?.lyntekPrinterHelperDidFinishPrinting(helper, printerObject)
